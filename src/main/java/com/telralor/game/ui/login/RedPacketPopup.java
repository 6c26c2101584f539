/*
 * Dialog built on BaseDialog whose inflated view has one open button; tapping it dismisses the
 * dialog and then calls the listener given at construction.
 */
package com.telralor.game.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.BaseDialog;

/**
 * 注册红包弹窗: 点击"拆开"后通知监听者
 */
public class RedPacketPopup extends BaseDialog {

    public interface RedPacketOpenListener {
        void onOpened(boolean success);
    }

    private RedPacketOpenListener listener;

    public RedPacketPopup(Context context, RedPacketOpenListener listener) {
        super(context);
        this.listener = listener;
    }

    public void show(View anchor, boolean cancelable) {
        // Only true turns cancel on; false leaves BaseDialog's default in place.
        if (cancelable) {
            enableCancel();
        }
        show(anchor);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.red_packet_popup, null, false);
        view.findViewById(R.id.red_packet_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Always reports true; this class has no failure path.
                listener.onOpened(true);
            }
        });
        return view;
    }
}

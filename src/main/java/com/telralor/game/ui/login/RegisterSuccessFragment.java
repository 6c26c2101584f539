/*
 * Shows the registered phone and, when done is tapped, finishes the activity with RESULT_OK and
 * that phone under PHONE_KEY, which LoginActivity reads back. setPhone must come before the view
 * is created, since the label is filled once there.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 注册成功: 显示注册的手机号, 返回时带回手机号用于登录
 */
public class RegisterSuccessFragment extends FragmentRoot {
    /**
     * Starts empty so the label and the result extra are not null when setPhone is never called.
     */
    private String phone = "";

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_success, container, false);
        // The title bar is rebuilt here and again on every refresh call.
        setupTitleBar();

        ((TextView) rootView.findViewById(R.id.register_success_phone)).setText(phone);
        rootView.findViewById(R.id.register_success_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Reads the field at click time, so a later setPhone changes what is returned but
                // not what is shown.
                data.putExtra(RegisterFragment.PHONE_KEY, phone);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return rootView;
    }

    private void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.setTitle(getString(R.string.register_success_title));
        titleBar.show();
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
    }
}

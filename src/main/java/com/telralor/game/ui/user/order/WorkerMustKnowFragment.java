/*
 * Shows the worker notice text fetched from the static host and lets the user accept it.
 * createContentView sets the title, wires the agree button and starts loadContent. The callback
 * puts the downloaded text into the content view when the request succeeds. Agree sets RESULT_OK
 * on the host activity and finishes it, so a caller that started it for a result learns the notice
 * was accepted.
 */
package com.telralor.game.ui.user.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 打手须知: 第一次进入打手订单前阅读, 同意后返回RESULT_OK
 */
public class WorkerMustKnowFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.worker_must_know, container, false);
        showTitle();

        rootView.findViewById(R.id.must_know_agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish to be delivered to the starting activity.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        loadContent();
        return rootView;
    }

    private void showTitle() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("打手须知");
        title.show();
    }

    @Override
    public void refresh(int mode) {
        showTitle();
    }

    private void loadContent() {
        showLoading(true, false);
        // The body comes back as a plain string through ItemCallback.onItem rather than as parsed
        // JSON.
        new HttpRequest(HttpRequest.STATIC_HOST + "/help/jiedan/worker_must_know.txt", 0).executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object sender, String content, boolean ok) {
                showLoading(false, false);
                // On failure the loading indicator still goes away and the content view keeps its
                // layout text; the agree button works either way.
                if (ok) {
                    ((TextView) rootView.findViewById(R.id.must_know_content)).setText(content);
                }
            }
        });
    }
}

/*
 * Shows one example picture with a caption under a title bar. createContentView sets the hint text
 * and asks ImageLoader2 to load the finish example image from the static host. refresh only
 * rebuilds the title bar.
 */
package com.telralor.game.ui.user.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 代练图片示例: 代练完成图应该拍成什么样 (示例只有完成图一种)
 */
public class WorkerExamplePicFragment extends FragmentRoot {
    public static final int TYPE_FINISH = 2;

    View rootView;

    public void setPicType(int picType) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.worker_example_pic, container, false);
        setupTitleBar();

        TextView hint = (TextView) rootView.findViewById(R.id.example_pic_hint);
        hint.setText("代练完成图: 代练完成后, 截取显示角色名和达到的段位的画面");
        // The image path is fixed, so every instance shows the same picture.
        ImageLoader2.displayImage(HttpRequest.STATIC_HOST + "/images/example/dd_finish.png",
                (ImageView) rootView.findViewById(R.id.example_pic_image), true);
        return rootView;
    }

    void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.show();
        titleBar.setTitle("示例图");
        titleBar.setCancelable(true);
        // The right button is hidden because this page offers no action of its own.
        titleBar.showRightButton(false);
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
    }
}

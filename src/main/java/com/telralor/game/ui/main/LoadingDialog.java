/*
 * Wraps the host activity's title bar, found by id under a root view (the window decor view by
 * default), and a separate LoadingPopup overlay. Each title method does nothing when the view it
 * needs was not found, so callers can use it on any host layout. An instance holds only view
 * references and the activity, and the back area defaults to the activity's back action. The
 * overlay is opened by show(boolean, boolean, String) and closed by setShowing(false, ...), which
 * also runs first in each show call, so one instance keeps at most one popup open.
 */
package com.telralor.game.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.LoadingPopup;

/**
 * 界面的标题栏 (宿主Activity布局中的title_bar) 和加载中的遮罩
 */
public class LoadingDialog {
    private Activity activity;
    private View titleBar;
    private TextView titleText;
    private ImageView backButton;
    private View backLayout;
    private Button rightButton;
    private LoadingPopup loadingPopup;

    public LoadingDialog(Activity activity) {
        // With a null activity no root is searched, so every view field stays null.
        this(activity, activity != null ? activity.getWindow().getDecorView() : null);
    }

    public LoadingDialog(Activity activity, View root) {
        this.activity = activity;
        if (root == null) {
            return;
        }
        titleBar = root.findViewById(R.id.title_bar);
        // Child views are looked up only when the layout has a title_bar.
        if (titleBar != null) {
            titleText = (TextView) titleBar.findViewById(R.id.title_text);
            backButton = (ImageView) titleBar.findViewById(R.id.title_back);
            backLayout = titleBar.findViewById(R.id.title_back_ll);
            rightButton = (Button) titleBar.findViewById(R.id.title_right);
            // The default back action calls onBackPressed on the stored activity; setLeftButton
            // replaces this listener.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingDialog.this.activity.onBackPressed();
                }
            });
        }
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void show() {
        setTitleVisible(true);
    }

    public void hide() {
        setTitleVisible(false);
    }

    public void setTitleVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 是否显示返回按钮
     */
    public void setCancelable(boolean cancelable) {
        if (backButton != null) {
            // INVISIBLE rather than GONE, so the hidden back area keeps its layout space in the
            // bar.
            backLayout.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setLeftButton(int iconId, View.OnClickListener listener) {
        if (backButton != null) {
            // An icon id of 0 keeps the current icon and only swaps the click listener.
            if (iconId != 0) {
                backButton.setImageResource(iconId);
            }
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(listener);
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        if (rightButton != null) {
            rightButton.setText(text);
            // Clears any icon left by the icon overload, so the text is not shown beside a stale
            // drawable.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setOnClickListener(listener);
            showRightButton(true);
        }
    }

    public void setRightButton(int iconId, View.OnClickListener listener) {
        if (rightButton != null) {
            // The label is chosen from the icon: order_more gets the "more" string, and any other
            // icon gets the refresh string. The icon is drawn to the left of the text.
            rightButton.setText(iconId == R.drawable.order_more ? R.string.title_more : R.string.jiedan_refresh);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            rightButton.setOnClickListener(listener);
            showRightButton(true);
        }
    }

    public void showRightButton(boolean visible) {
        if (rightButton != null) {
            rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---------------------------------------------------------------
    // 加载中遮罩: show 为 false 时关闭 (请求结束时的 showLoading(false, false))
    public void show(boolean show, boolean cancelable, String text) {
        // Any popup this instance already shows is closed first, so repeated calls replace the
        // popup rather than stack a new one.
        setShowing(false, cancelable);
        // Nothing new is shown when hiding, when there is no activity, or when the activity is
        // finishing.
        if (!show || activity == null || activity.isFinishing()) {
            return;
        }
        loadingPopup = new LoadingPopup(activity, text);
        loadingPopup.showAt(activity.getWindow().getDecorView(), true);
    }

    public void setShowing(boolean show, boolean cancelable) {
        // Only the hide path acts here; clearing the reference makes a second hide do nothing.
        if (!show && loadingPopup != null) {
            loadingPopup.showAt(activity.getWindow().getDecorView(), false);
            loadingPopup = null;
        }
    }
}

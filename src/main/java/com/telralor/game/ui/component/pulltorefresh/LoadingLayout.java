/*
 * Builds a vertical pair of text views, a status line and an optional last-updated line, whose
 * status text switches among three states, with different strings for the header and footer
 * variants. PullToRefreshView drives it through the package-private state methods.
 */
package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

/**
 * 下拉刷新的提示栏: 状态文字和上次更新时间
 */
public class LoadingLayout extends LinearLayout {
    private final TextView labelView;
    private final TextView subLabelView;
    private final boolean header;

    LoadingLayout(Context context, PullToRefreshView.PullMode mode) {
        super(context);
        // Only PULL_FROM_START makes a header; any other mode, including BOTH, gets the footer
        // strings.
        this.header = (mode == PullToRefreshView.PullMode.PULL_FROM_START);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setTextColor(0xff666666);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subLabelView = new TextView(context);
        subLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subLabelView.setTextColor(0xff999999);
        // Hidden until setLastUpdatedLabel receives non-empty text.
        subLabelView.setVisibility(View.GONE);
        addView(subLabelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts with the pull hint so the status line is never blank.
        reset();
    }

    /** 上次更新时间, 空值时隐藏 */
    public void setLastUpdatedLabel(CharSequence label) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the line.
        if (TextUtils.isEmpty(label)) {
            subLabelView.setVisibility(View.GONE);
        } else {
            subLabelView.setText(getContext().getString(R.string.ptr_last_updated, label));
            subLabelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RESET and PULL_TO_REFRESH share the same wording; resetting restores only the pull hint and
     * leaves the sub-label as it was.
     */
    void reset() {
        pullToRefresh();
    }

    void pullToRefresh() {
        labelView.setText(header ? R.string.ptr_pull_label : R.string.ptr_from_bottom_pull_label);
    }

    void releaseToRefresh() {
        labelView.setText(header ? R.string.ptr_release_label : R.string.ptr_from_bottom_release_label);
    }

    void refreshing() {
        labelView.setText(header ? R.string.ptr_refreshing_label : R.string.ptr_from_bottom_refreshing_label);
    }
}

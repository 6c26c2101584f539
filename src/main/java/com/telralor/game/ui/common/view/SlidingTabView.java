/*
 * Declares a package-private callback giving tab indicator and divider colors per position.
 */
package com.telralor.game.ui.common.view;

/** 滑动标签: 下划线条(TabIndicatorView)按位置取颜色 */
class SlidingTabView {
    interface RequestSender {
        int getColor(int position);

        int getDividerColor(int position);
    }
}

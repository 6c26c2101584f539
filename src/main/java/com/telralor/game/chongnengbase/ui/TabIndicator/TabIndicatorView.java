/*
 * Horizontal strip that asks a TabAdapter to create one child per item, gives each child an equal
 * share of the width, and keeps the selected index inside the adapter. Every selection change
 * rebinds all children, so the adapter's bindTabView sets each tab's look from
 * getSelectedPosition.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 横向标签栏: 标签视图由 TabAdapter 创建和绑定; 选中的标签变化时重新绑定所有标签.
 * 适配器可选择时, 点击标签选中它并调用 TabAdapter.onTabSelected
 */
public class TabIndicatorView extends LinearLayout {

    public static abstract class TabAdapter {
        /**
         * Held by the adapter and not by the view, so a view given an adapter that was used before
         * keeps its old selection; it starts at 0.
         */
        private int selectedPosition = 0;
        /**
         * Clicks select tabs only after setSelectable(true); selectTab still works from code
         * either way.
         */
        private boolean selectable = false;

        public abstract View createTabView(LayoutInflater inflater, ViewGroup parent);

        public abstract void bindTabView(View view, int position);

        public abstract void onTabSelected(int position);

        public abstract int getItemCount();

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }

    private TabAdapter adapter;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTabViewAdapter(TabAdapter tabAdapter) {
        adapter = tabAdapter;
        // Existing tabs are removed, so calling this again rebuilds the strip from the new
        // adapter's count.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.createTabView(inflater, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is read at click time, so changing selectable later also applies to
                    // tabs that are already built.
                    if (adapter.selectable) {
                        selectTab(position, true);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among all tabs.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            addView(tab, params);
        }
        bindTabs();
    }

    /**
     * 选中标签
     * @param notify 为 true 时调用 TabAdapter.onTabSelected
     */
    public void selectTab(int index, boolean notify) {
        // Needs setTabViewAdapter first, because adapter is dereferenced; the index is stored as
        // given, and since bindTabs passes only child positions, an index outside 0 to count-1
        // matches no tab.
        adapter.selectedPosition = index;
        bindTabs();
        if (notify) {
            adapter.onTabSelected(index);
        }
    }

    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            adapter.bindTabView(getChildAt(i), i);
        }
    }
}

/*
 * A horizontally scrolling tab bar tied to a ViewPager. setViewPager registers it as the pager's
 * page-change listener and builds one equal-width TabView per page, titled from getPageTitle.
 * Tapping a tab moves the pager, and the pager's onPageSelected then calls setCurrentItem, which
 * marks only that tab as selected. Every page event is also forwarded to the optional listener.
 * setViewPager must come before setCurrentItem, which uses the pager.
 */
package com.telralor.game.ui.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

/**
 * 与 ViewPager 绑定的标签栏: 每页一个标签(标题取自 PagerAdapter.getPageTitle),
 * 点击标签切换页面, 页面切换时选中对应标签并通知 OnPageChangeListener
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's only child; it holds every tab.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The last chosen page. buildTabs reapplies it, so tabs rebuilt by a later setViewPager keep
     * the same selection.
     */
    private int selectedTabIndex;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // Only the pager is changed here; the tab selection follows through onPageSelected.
            viewPager.setCurrentItem(tabView.index);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches tabLayout to the full width, so the weight-1 tabs can share all
        // of it.
        setFillViewport(true);

        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        view.addOnPageChangeListener(this);
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        selectedTabIndex = item;
        // When this changes the page, the pager calls onPageSelected, which re-enters this method
        // with the same item. The pager does not dispatch again for an unchanged item, so the
        // calls stop there.
        viewPager.setCurrentItem(item);

        int tabCount = tabLayout.getChildCount();
        // Each tab is set, so exactly one is selected when item is in range. An item outside the
        // range leaves none selected.
        for (int i = 0; i < tabCount; i++) {
            tabLayout.getChildAt(i).setSelected(i == item);
        }
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabView tabView = new TabView(getContext(), i);
            tabView.setText(title == null ? "" : title);
            tabView.setOnClickListener(tabClickListener);
            // Zero width with weight 1 gives the tabs equal shares of the width. For example,
            // three tabs in 360 px get 120 px each.
            tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(selectedTabIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab state is updated first, so a listener sees the tab selection already matching
        // the page.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** 一个标签: 选中时文字变色并在底部画出指示条 */
    private static class TabView extends TextView {
        final int index;
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private final int normalColor;
        private final int selectedColor;

        TabView(Context context, int index) {
            super(context);
            this.index = index;
            float density = getResources().getDisplayMetrics().density;
            // The indicator is 2 dp tall; at density 3.0 that rounds to 6 px.
            indicatorHeight = Math.round(2 * density);
            normalColor = ContextCompat.getColor(context, R.color.accountmanage_black);
            selectedColor = ContextCompat.getColor(context, R.color.btn_blue);
            indicatorPaint.setColor(selectedColor);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Horizontal padding is 12 dp; at density 2.0 that is 24 px on each side.
            int padding = Math.round(12 * density);
            setPadding(padding, 0, padding, 0);
            setTextColor(normalColor);
        }

        @Override
        public void setSelected(boolean selected) {
            // View.setSelected invalidates the view when the state changes, so onDraw adds or
            // drops the indicator.
            super.setSelected(selected);
            setTextColor(selected ? selectedColor : normalColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected()) {
                // The bar spans the full width along the bottom edge, indicatorHeight pixels tall,
                // and is drawn after the text.
                canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
            }
        }
    }
}

/*
 * Pages a fixed list of ready-made views: each page is the view itself, added to the container
 * when the pager asks for it and removed when the page is destroyed.
 */
package com.telralor.game.ui.welcome.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组视图为页面的ViewPager适配器
 */
public class SelfViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public SelfViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so changes to it take effect only after
        // notifyDataSetChanged.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Fragment hosting tab pages in a ViewPager with a TabPageIndicator. createContentView runs
 * prepareTabs, initTabs and setupPager in that order. The adapter then builds each TabPage lazily
 * through obtainTabView. selectTab loads a page the first time it is selected and refreshes it
 * afterwards. The tabPages and tabLoaded arrays, indexed by tab position, are shared by the
 * adapter, selection and refresh.
 */
package com.telralor.game.roots;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.esports.R;
import com.telralor.game.ui.pageindicator.TabPageIndicator;

public abstract class TabViewBase extends FragmentRoot {

    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object.
            return (view == (View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = obtainTabView(position);
            container.addView(view);
            // The first page instantiated while nothing is selected becomes the current tab, so
            // the initial tab loads without a page-change event.
            if (currentTab == -1) {
                selectTab(position);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            container.removeView((View) o);
            // With recycling on, the page is dropped and is rebuilt and loaded again when it
            // returns. Otherwise it is kept for reuse.
            if (recycleTabs) {
                tabLoaded[position] = false;
                tabPages[position] = null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }

    /**
     * Tab pages are built by calling createContentView directly, not through a fragment
     * transaction. So isActive and showLoading defer to the owning fragment when one is set.
     */
    public static abstract class TabPage extends FragmentRoot {

        public TabViewBase owner;

        @Override
        public boolean isActive() {
            if (owner != null) {
                return owner.isActive();
            }
            return super.isActive();
        }

        @Override
        public void showLoading(boolean bModelDailog, boolean cancelable) {
            if (owner != null) {
                owner.showLoading(bModelDailog, cancelable);
            } else {
                super.showLoading(bModelDailog, cancelable);
            }
        }

        @Override
        public abstract View createContentView(LayoutInflater inflater,
                                               @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

        public abstract View getTabView();

        public abstract void loadTab();

        public abstract void pauseTab();
    }

    protected View contentView;
    TabPage[] tabPages = null;
    boolean[] tabLoaded = null;
    int currentTab = -1;
    private int tabCount = 0;
    boolean recycleTabs = false;

    public void initTabs() {
        tabCount = getTabCount();
        // With no tabs the arrays stay null. getCount returns 0 and pauseTabs loops zero times, so
        // nothing indexes them.
        if (tabCount > 0) {
            tabPages = new TabPage[tabCount];
            tabLoaded = new boolean[tabCount];
            for (int i = 0; i < tabCount; ++i) {
                tabLoaded[i] = false;
            }
        }
    }

    public abstract int getTabCount();

    public void prepareTabs() {

    }

    public abstract String getTabTitle(int index);

    public abstract TabPage createTab(int index);

    public void setRecycleTabs(boolean bRecycle) {
        recycleTabs = bRecycle;
    }

    public void pauseTabs() {
        // Calls pauseTab only on pages built so far.
        for (int i = 0; i < tabCount; ++i) {
            if (tabPages[i] != null) {
                tabPages[i].pauseTab();
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.common_viewpage, container, false);
        prepareTabs();
        initTabs();
        setupPager();
        return contentView;
    }

    @Override
    public void refresh(int mode) {
        prepareTabs();

        // Relies on a tab having been selected. currentTab is -1 until the pager instantiates its
        // first page.
        if (tabPages[currentTab] != null) {
            tabPages[currentTab].refresh(mode);
        }
    }

    public TabPage getCurrentTabPage() {
        return tabPages[currentTab];
    }

    private void setupPager() {

        TabViewBase.TabPagerAdapter adapter = new TabPagerAdapter();
        ViewPager pagerView = (ViewPager) contentView.findViewById(R.id.pager);
        pagerView.setVisibility(View.VISIBLE);
        pagerView.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)contentView.findViewById(R.id.indicator);
        // Page changes come from the indicator's listener and are routed to selectTab.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        indicator.setViewPager(pagerView);
    }

    private void selectTab(int tabIndex) {
        currentTab = tabIndex;
        if (tabPages[tabIndex] != null) {
            // The first selection calls loadTab and later ones call refresh(0). A page not yet
            // built only updates currentTab.
            if (!tabLoaded[tabIndex]) {
                tabLoaded[tabIndex] = true;
                tabPages[tabIndex].loadTab();
            } else {
                tabPages[tabIndex].refresh(0);
            }
        }
    }

    private View obtainTabView(int tabIndex) {
        if (tabPages[tabIndex] == null) {
            TabPage page = createTab(tabIndex);
            page.owner = this;
            // The content view is created without a container or saved state. getTabView then
            // supplies the view the pager adds.
            page.createContentView(LayoutInflater.from(getActivity()), null, null);
            tabPages[tabIndex] = page;
            // A new page starts unloaded, so its first selection calls loadTab.
            tabLoaded[tabIndex] = false;
        }
        return tabPages[tabIndex].getTabView();
    }
}

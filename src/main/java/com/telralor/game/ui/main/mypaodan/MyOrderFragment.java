/*
 * Tabbed order list in which a TabIndicatorView and a ViewPager share tab indices 0 to 5. Each
 * page is an ObligationCentreFragment, created on first request and cached in pages. The starting
 * tab comes from the hosting activity's intent extra pageTypeKey, mapped to an index by
 * findTabIndex. Tapping a tab and swiping the pager both go through selectTab, which moves the
 * indicator, the pager and currentTab together. initTitleBar builds a LoadingDialog whose right
 * button opens the customer service screen.
 */
package com.telralor.game.ui.main.mypaodan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabTextView;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.CustomerServiceFgt;
import com.telralor.game.util.FragmentNavigator;

/*
* 我的订单
*/
public class MyOrderFragment extends FragmentRoot {

    private View rootView;
    /**
     * Intent extra key read in createContentView. LoginVecodeAbnoramlFragment puts TAB_DELIVERY
     * under it.
     */
    public static String pageTypeKey = "PageTypeKey";
    /**
     * Each TAB_ code equals its position in tabCodes, so findTabIndex maps 0 to 5 onto the same
     * index.
     */
    public static int TAB_ALL = 0;
    public static int TAB_OBLIGATION = 1;
    public static int TAB_DELIVERY = 2;
    public static int TAB_RECEIVE = 3;
    public static int TAB_COMMENT = 4;
    public static int TAB_REFUND = 5;
    /**
     * Its length of 6 drives both adapters' counts. It must match the sizes of pages and tabCodes.
     */
    private static final String[] tabTitles = new String[] {
            "","","",
            "","",""
    };
    private static int[] tabCodes = new int[]{
            TAB_ALL,
            TAB_OBLIGATION,
            TAB_DELIVERY,
            TAB_RECEIVE,
            TAB_COMMENT,
            TAB_REFUND
    };
    TabIndicatorView tabIndicator;
    ViewPager pager;
    private OrderPagerAdapter pagerAdapter;
    int currentTab = 0;
    /**
     * Page cache indexed by tab. getPage fills a slot only when it is still null.
     */
    OrderPageBase[] pages = new OrderPageBase[6];

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order, container, false);
        // When the extra is absent, the list opens on TAB_ALL.
        int type = getActivity().getIntent().getIntExtra(pageTypeKey, TAB_ALL);
        currentTab = findTabIndex(type);
        initTitleBar();
        initViewPager();
        return rootView;
    }

    /**
     * Returns the position of type in tabCodes, or 0 when there is no match: type 3 gives 3, type
     * 9 gives 0.
     */
    private int findTabIndex(int type) {
        int tab = 0;
        for (int i = 0; i < tabCodes.length; i++) {
            if (type == tabCodes[i]) {
                tab = i;
                break;
            }
        }
        return tab;
    }


    /**
     * Each call builds and shows a new dialog. refresh(0) calls it again.
     */
    private void initTitleBar() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.show();
        ld.setTitle("");
        ld.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerServiceFgt customerServiceFgt = new CustomerServiceFgt();
                FragmentNavigator.showFragment(MyOrderFragment.this, customerServiceFgt, 0, false);
            }
        });

    }

    private void initViewPager() {
        tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.indicator_order);
        OrderTabAdapter tabAdapter = new OrderTabAdapter();
        tabIndicator.setTabViewAdapter(tabAdapter);
        tabAdapter.setSelectable(true);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        this.pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
        this.pager = (ViewPager) rootView.findViewById(R.id.pager);
        this.pager.setVisibility(View.VISIBLE);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the indicator through the same path as a tap.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs after the pager has its adapter, so the tab taken from the intent can be shown.
        selectTab(currentTab);
    }



    @Override
    public void refresh(int type) {
        // Only type 0 rebuilds the title bar; other types do nothing.
        if (type == 0) {
            initTitleBar();
        }
    }

    /**
     * Every index from 0 to 5 gets its own ObligationCentreFragment, created once. An index
     * outside that range matches no case and throws ArrayIndexOutOfBoundsException at
     * pages[index].
     */
    OrderPageBase getPage(int index) {
        switch (index) {
            case 0:
                if(pages[0] == null){
                    pages[0] = new ObligationCentreFragment();
                }
                break;
            case 1:
                if(pages[1] == null){
                    pages[1] = new ObligationCentreFragment();
                }
                break;
            case 2:
                if(pages[2] == null){
                    pages[2] = new ObligationCentreFragment();
                }
                break;
            case 3:
                if(pages[3] == null){
                    pages[3] = new ObligationCentreFragment();
                }
                break;
            case 4:
                if(pages[4] == null){
                    pages[4] = new ObligationCentreFragment();
                }
                break;
            case 5:
                if(pages[5] == null){
                    pages[5]= new ObligationCentreFragment();
                }
                break;
        }

        // Parent and tab index are set on every request, including for cached pages.
        pages[index].setParentFragment(this);
        pages[index].setTabIndex(index);
        return pages[index];
    }

    class OrderPagerAdapter extends FragmentStatePagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getPage(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Updates indicator, pager and currentTab together, so the three stay in step whichever one
     * started the change.
     */
    private void selectTab(int index) {
        tabIndicator.selectTab(index, false);
        pager.setCurrentItem(index);
        currentTab = index;
    }



    class OrderTabAdapter extends TabIndicatorView.TabAdapter {
        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.orders_tab_oneitem, parent, false);
        }

        @Override
        public void bindTabView(View view, int position) {
            // Each tab gets its title from tabTitles[position], a 2-pixel indicator, and a blue
            // colour when selected or near-black when not.
            TabTextView tab = (TabTextView) view.findViewById(R.id.tab_title);
            tab.setIndicatorColor(0xff489CEA);
            tab.setIndicatorHeight(2);
            boolean selected = false;
            for (int i = 0;i<tabTitles.length;i++) {
                tab.setText(tabTitles[position]);
            }
            tab.setTextColor(0xff222222);
            // Only the position equal to the adapter's selected position is drawn as selected.
            if (position == getSelectedPosition()) {
                tab.setTextColor(0xff489CEA);
                selected = true;
            }
            tab.setSelect(selected);
        }


        @Override
        public void onTabSelected(int position) {
            // Routes a tap through selectTab so the pager follows the indicator.
            selectTab(position);
        }
        @Override
        public int getItemCount() {
            return tabTitles.length;
        }
    }
}

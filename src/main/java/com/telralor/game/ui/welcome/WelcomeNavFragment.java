/*
 * Builds a guide ViewPager from three images: the earlier pages are plain full-screen ImageViews,
 * and the last page is an inflated layout with a start button. That button finishes the guide
 * activity and opens MainActivity. createContentView must run initData, initViews and
 * bindListeners in that order, since each step reads fields the one before sets. The current page
 * is saved in onSaveInstanceState and restored in onActivityCreated.
 */
package com.telralor.game.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.welcome.adapter.SelfViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 *
 */
public class WelcomeNavFragment extends FragmentRoot {

    /**
     * 保存当前页码
     */
    private static final String KEY_CURRENT_PAGE = "current_page";
    /**
     * 引导页图片id
     */
    private int[] pageImageIds;
    /**
     * 页容器，空间需要复制到的容器对象
     */
    private List<View> pageViews;
    /**
     * 进入主界面按钮，在最后一页
     */
    private ImageView startButton;
    /**
     * 引导页页面管理器
     */
    private ViewPager viewPager;
    private static final int PAGE_COUNT = 3;
    /**
     * 最终引导页布局
     */
    private View lastPageView;
    /**
     * 最终引导页位于adapter的位置
     */
    private int lastPageIndex = -1;
    /**
     * 当前页码
     */
    private int currentPage = 0;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_nav, container, false);
        initData();
        initViews();
        bindListeners();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is set in createContentView, so the page index saved here is the one the user
        // last looked at.
        outState.putInt(KEY_CURRENT_PAGE, viewPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int pageIndex = 0;
        if (savedInstanceState != null) {
            // getInt returns 0 if the key is absent, so the pager then starts at the first page.
            pageIndex = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }
        setCurrentPage(pageIndex);
    }

    private void initData() {
        pageImageIds = new int[]{R.drawable.welcome_nav_1, R.drawable.welcome_nav_2,
                R.drawable.welcome_nav_3};//三张引导页图片
        pageViews = new ArrayList<View>();
    }

    private void initViews() {

        // 除最后一页外，每张引导页图片创建一个ImageView
        for (int i = 0; i < pageImageIds.length - 1; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(pageImageIds[i]);
            iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            iv.setScaleType(ScaleType.FIT_XY);
            pageViews.add(iv);
        }

        lastPageView = View.inflate(getActivity(), R.layout.item_welcome_nav_last, null);
        ImageView imageView = (ImageView) lastPageView.findViewById(R.id.image_nav_last);
        // The last image goes into the inflated layout, not a plain ImageView, so it can sit under
        // the start button.
        imageView.setImageResource(pageImageIds[pageImageIds.length - 1]);
        startButton = (ImageView) lastPageView
                .findViewById(R.id.game_welcome_start);

        pageViews.add(lastPageView);
        // With three images this is 2, the position of the last page in the adapter.
        lastPageIndex = pageViews.size() - 1;

        viewPager = (ViewPager) rootView.findViewById(R.id.game_welcome_nav);
    }

    private void bindListeners() {
        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                enterMain();
            }
        });

        setupAdapter();
    }

    /**
     * 绑定适配器
     */
    private void setupAdapter() {
        // The adapter gets the page list that initViews has already filled.
        SelfViewPagerAdapter mAdapter = new SelfViewPagerAdapter(pageViews);
        viewPager.setAdapter(mAdapter);
    }

    /**
     * 设置当前页码
     *
     * @param position 页码
     */
    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    private void enterMain() {
        // Finishing the guide activity means pressing back in MainActivity does not return to the
        // guide.
        getActivity().finish();

        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    @Override
    public void refresh(int msgid) {

    }
}

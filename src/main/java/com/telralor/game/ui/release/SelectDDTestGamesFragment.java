/*
 * Lets the user pick a region and then a server in a bottom popup with two linked wheels, and
 * shows the chosen pair in a toast. A click on the page button builds the popup and asks
 * AutoCompleteBinder for the server list of gameKey. The result callback stores the regions and
 * fills the region wheel, which in turn fills the server wheel from the region under its current
 * item. Wheel changes then update the two selected-name fields that the confirm button reads.
 */
package com.telralor.game.ui.release;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.callback.ServerlistInfo;
import com.telralor.game.master.callback.ServerlistListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.action.ItemWheelAdapter;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.StringWheelAdapter;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.user.seller.AutoCompleteBinder;

import java.util.ArrayList;

/**
 * 功能：选择游戏
 */

public class SelectDDTestGamesFragment extends FragmentRoot implements View.OnClickListener, OnWheelChangedListener {

    // popup Wheelview
    private View rootView;
    private PopupWindow popupWindow;
    private WheelView provinceWheel;// 省
    private WheelView cityWheel;// 市
    private String selectedProvince;// 选中的省
    private String selectedCity;// 选中的市
    private ServerlistInfo serverList;
    private ArrayList<String> cityNames;
    private ArrayList<ServerlistInfo.Region> provinces = null;
    private AutoCompleteBinder serverLoader;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment framework attaches the returned view itself, so inflate must not attach it
        // to container.
        boolean attachToRoot = false;
        rootView = inflater.inflate(R.layout.fragment_select_ddtest_games, container, attachToRoot);
        initViews();
        return rootView;
    }

    private void initViews() {
        Button bt = (Button) rootView.findViewById(R.id.bt);
        bt.setOnClickListener(this);
        // The loader is created only once and then reused by every later loadServers call.
        if (serverLoader == null) {
            serverLoader = new AutoCompleteBinder();
        }

    }

    /**
     * A new PopupWindow and new wheels are built on each call, so onChanged always compares
     * against the wheels of the current popup.
     */
    public void showLocationPopup() {
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose, null);
        // The last constructor argument makes the popup focusable, so it receives key and touch
        // input ahead of the fragment.
        popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);      //设置可触摸
        popupWindow.setFocusable(true);        //设置可聚焦
        popupWindow.setOutsideTouchable(true);   //设置外部可触摸
        popupWindow.setAnimationStyle(R.style.popup_locationchoose_bottom);//设置popupwindow的入场和出场动画

        provinceWheel = (WheelView) parent.findViewById(R.id.provinceView);
        cityWheel = (WheelView) parent.findViewById(R.id.cityView);
        TextView tvSure = (TextView) parent.findViewById(R.id.btn_myinfo_sure);
        TextView tvCancel = (TextView) parent.findViewById(R.id.btn_myinfo_cancel);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        // Each wheel shows 7 rows at a time.
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        // The wheels must already be found here, because the load callback writes straight into
        // provinceWheel and cityWheel.
        loadServers();
    }

    private String gameKey = "lol";

    private void loadServers() {
        serverLoader.setOptions(new ServerlistListener() {
            @Override
            public boolean isActive() {
                return SelectDDTestGamesFragment.this.isActive();
            }

            @Override
            public void onResult(Object info_, boolean success) {
                // The result is handled only when hideLoading returns true; otherwise it is
                // dropped.
                if (SelectDDTestGamesFragment.this.hideLoading()) {
                    if (success) {
                        ServerlistInfo info = (ServerlistInfo) info_;
                        serverList = info;
                        provinces = serverList.regions;
                    } else {
                        ToastUtils.showToast(getActivity(), "无法获取服务器列表!");
                    }
                    // After a failed load, provinces still holds any earlier list, and the wheels
                    // are rebuilt from that list.
                    if (provinces != null) {
                        setupProvinceWheel();
                    }
                }
            }
        }, gameKey);
    }

    /**
     * Calls setupCityWheel right after setting the adapter, so the server wheel matches the region
     * at the wheel's current item.
     */
    private void setupProvinceWheel() {
        ItemWheelAdapter regionAdapter = new ItemWheelAdapter(getActivity(), provinces);
        regionAdapter.setTextSize(16);
        provinceWheel.setViewAdapter(regionAdapter);

        setupCityWheel();
    }

    private void setupCityWheel() {
        int index = provinceWheel.getCurrentItem();
        // With no regions, the server list is emptied (or created empty) so that the adapter below
        // never gets null.
        if (provinces.size() > 0) {
            cityNames = provinces.get(index).getServers();
        } else if (cityNames != null) {
            cityNames.clear();
        } else {
            cityNames = new ArrayList<>();
        }
        StringWheelAdapter adapter = new StringWheelAdapter(getActivity(), cityNames);
        adapter.setTextSize(16);
        cityWheel.setViewAdapter(adapter);

        // Preselects the first server. For example, a region with servers [a, b] gives
        // selectedCity "a"; an empty list gives "".
        if (cityNames.size() > 0) {
            cityWheel.setCurrentItem(0);
            selectedCity = cityNames.get(0);
        } else {
            selectedCity = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                showLocationPopup();
                // The popup must be built by showLocationPopup before it can be shown; it is
                // anchored to the bottom of rootView's window.
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.btn_myinfo_cancel:
                popupWindow.dismiss();
                break;

            case R.id.btn_myinfo_sure:
                // Shows the region and server joined by "-", for example "R-S".
                ToastUtils.showToast(getActivity(), selectedProvince + "-" + selectedCity);
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            selectedProvince = provinces.get(newValue).getName();
            setupCityWheel();
        }

        if (wheel == cityWheel) {
            selectedCity = cityNames.get(newValue);
        }
    }

    @Override
    public void refresh(int flag) {

    }
}

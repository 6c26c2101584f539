/*
 * Builds an order form for one game and sends it for a price quote. The game code, name and
 * platform type come from the hosting activity's intent. The code is used to download a JSON
 * config, which is flattened into rows of a RecyclerView. Rows in "input" mode are typed into
 * directly; other rows open a bottom popup of up to three linked wheels, and the confirmed choice
 * is stored in selectedTexts and written back into the row. A second popup picks a region and
 * server from a server list. The next button sends every row's hint, which each row's TextWatcher
 * keeps equal to its text, plus the region and server, then opens ReleaseSelectDDGamesFragment
 * with the result.
 */
package com.telralor.game.ui.release;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.action.CityWheelAdapter;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.ProvinceWheelAdapter;
import com.telralor.game.ui.action.RegionWheelAdapter;
import com.telralor.game.ui.action.ServerWheelAdapter;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.bean.PDInfoData;
import com.telralor.game.ui.bean.ParseAllGamesTypeData;
import com.telralor.game.ui.bean.ServerRegionData;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMotionDDGamesThreeFragment extends FragmentRoot implements View.OnClickListener,
        OnWheelChangedListener {
    /**
     * Inflated layout root; it also anchors both popups at the bottom of the screen.
     */
    private View rootView;
    private TextView osText;
    /**
     * Shows the confirmed region, or "region/server" when platformType is not 1.
     */
    private TextView regionOrServerText;
    /**
     * Rebuilt on every tap of the region row, so each showing starts from a fresh server-list
     * request.
     */
    private PopupWindow regionPopup;
    /**
     * Region wheel of regionPopup; cityWheel beside it lists the servers of the selected region.
     */
    private WheelView provinceWheel;
    private WheelView cityWheel;
    /**
     * Reassigned in GamesTypeAdapter.convert for every bound row, so it refers to the EditText of
     * the most recently bound row rather than a fixed row. Writing to it fires that row's
     * TextWatcher.
     */
    private EditText valueEdit;
    /**
     * Three wheels of categoryPopup: a value, an item of that value, and a second item. The last
     * two share one adapter over currentItems.
     */
    private WheelView categoryProvinceWheel;
    private WheelView categoryCityWheel;
    private WheelView categoryAreaWheel;
    private RecyclerView recyclerView;
    private GamesTypeAdapter adapter;
    /**
     * Intent extra keys read in createContentView. The platform extra is an int, and a value of 1
     * selects the region-only and OS-row behaviour.
     */
    public static String EXTRA_GAME_TYPE = "SelectMotionDDGamesFragment";
    public static String EXTRA_GAME_NAME = EXTRA_GAME_TYPE + "_Name";
    public static String EXTRA_PLATFORM_KEY = EXTRA_GAME_TYPE + "_MobieKey";

    /**
     * Current wheel selections in the region popup. They are seeded from the first entries on load
     * and updated by onChanged.
     */
    private String regionName;
    private String serverName;
    private PopupWindow categoryPopup;
    /**
     * Current selections in the category popup. They are joined with "/" when the popup is
     * confirmed.
     */
    private String categoryValue;
    private String categoryItemValue;
    private String categoryItemValue2;
    /**
     * Values list behind categoryProvinceWheel; onChanged indexes it by the new wheel position.
     */
    private List<ParseAllGamesTypeData.ValuesBean> provinceValues;
    /**
     * Items of the currently selected value; they back both categoryCityWheel and
     * categoryAreaWheel.
     */
    private List<ParseAllGamesTypeData.ValuesBean.ItemsBean> currentItems = null;
    /**
     * Raw JSONObjects flattened from the game config. loadGameConfig clears it at the start of
     * each call.
     */
    private List<Object> collectedItems = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so parseGameTypes refills it in place
     * instead of replacing it.
     */
    private List<ParseAllGamesTypeData> gameTypes = new ArrayList<>();

    private MultiWheelDialog pickerOne = null;
    private MultiWheelDialog pickerTwo = null;
    private MultiWheelDialog pickerThree = null;
    private MultiWheelDialog pickerFour = null;
    private MultiWheelDialog pickerFive = null;
    /**
     * Created on the first tap of the OS row and reshown afterwards, so it keeps its last
     * selection.
     */
    private MultiWheelDialog osPicker = null;
    private MultiWheelDialog[] pickers = new MultiWheelDialog[]{pickerOne, pickerTwo, pickerThree, pickerFour,
            pickerFive};
    /**
     * Chosen text per row, indexed by adapter position, so it covers positions 0 to 9.
     */
    private String[] selectedTexts = new String[10];
    /**
     * Position of the last tapped row; the category popup's confirm button writes selectedTexts at
     * this index.
     */
    private int selectedIndex;

    /**
     * Server data from the last loadServerRegions response; serverLists holds the servers of the
     * region currently shown.
     */
    private List<ServerRegionData.ServerListsBean> serverRegions = null;
    private List<ServerRegionData.ServerListsBean.ListsBean> serverLists = null;
    private String gameCode2 = "";
    private String gameName2 = "";
    /**
     * The game code plus ".json"; the same file name is used for both the game config URL and the
     * server list URL.
     */
    private String jsonFileName = "";
    private String[] osOptions = new String[]{"", ""};

    /**
     * Read from the intent with a default of -1, so a missing extra behaves like any value other
     * than 1.
     */
    private int platformType = 0;


    /**
     * The intent extras must be read before initViews, because initViews uses platformType.
     * setupRecyclerView runs after the config request is issued. If the result arrives before the
     * adapter exists, parseGameTypes skips the notify but still fills gameTypes, which the adapter
     * is then built on.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_motion_ddgames_two, container, false);
        // With ADJUST_PAN the soft keyboard pans the window instead of resizing it, so the focused
        // input row stays on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        gameCode2 = getActivity().getIntent().getStringExtra(EXTRA_GAME_TYPE);
        gameName2 = getActivity().getIntent().getStringExtra(EXTRA_GAME_NAME);
        platformType = getActivity().getIntent().getIntExtra(EXTRA_PLATFORM_KEY, -1);
        // Example: a game code "glory" gives "glory.json".
        jsonFileName = gameCode2 + ".json";

        // The dialog is titled with the game name and cannot be cancelled by the user. No
        // reference to it is kept here.
        showLoadingDialog();
        initViews();
        loadGameConfig(0, jsonFileName);
        setupRecyclerView();

        return rootView;
    }

    /**
     * Wires the OS row, the region row and the next button to onClick. The OS row is shown only
     * when platformType is 1.
     */
    private void initViews() {
        LinearLayout ll_sys = (LinearLayout) rootView.findViewById(R.id.ll_oprationSys);
        ll_sys.setOnClickListener(this);
        osText = (TextView) rootView.findViewById(R.id.tv_singleOS);
        Button bt_next = (Button) rootView.findViewById(R.id.bt_next);
        LinearLayout ll_regionOrServer = (LinearLayout) rootView.findViewById(R.id.ll_regionOrServer);
        bt_next.setOnClickListener(this);
        ll_regionOrServer.setOnClickListener(this);
        regionOrServerText = (TextView) rootView.findViewById(R.id.tv_singleRegionOrSever);
        if (platformType == 1) {
            ll_sys.setVisibility(View.VISIBLE);
        } else {
            ll_sys.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle(gameName2);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Builds a vertical list over gameTypes. A tap on a row that has values opens the category
     * wheels for that row.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVDDType);
        recyclerView.setHasFixedSize(true);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        //将布局管理器关联到RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        // gameTypes is passed by reference, so later clear and add calls in parseGameTypes change
        // the adapter's data directly.
        adapter = new GamesTypeAdapter(R.layout.list_item_all_games_type_two, gameTypes);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Recorded before the popup opens, because the popup's confirm handler stores its
                // result at selectedIndex.
                selectedIndex = position;
                ParseAllGamesTypeData itemData = gameTypes.get(position);
                List<Integer> columns = itemData.getColumns();
                if (itemData != null) {
                    // Rows without values, such as plain input rows, open no popup but are still
                    // marked selected below.
                    List<ParseAllGamesTypeData.ValuesBean> values = itemData.getValues();
                    if (values != null && values.size() > 0) {
                        // The popup is rebuilt on each tap, so its wheels start at the first value
                        // and the first item again.
                        showCategoryPopup(values, position,columns);
                        categoryPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    }
                }
                // Marks this row selected and rebinds it, so convert puts its stored text from
                // selectedTexts back into the field.
                adapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Creates the category popup and shows one wheel per entry in columns, for one to three
     * entries. A null list or any other size leaves the layout's own wheel visibility. Finally it
     * fills the wheels from values.
     */
    private void showCategoryPopup(List<ParseAllGamesTypeData.ValuesBean> values, int position, List<Integer> columns) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose_orgion, null);
        categoryPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        categoryPopup.setTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setAnimationStyle(R.style.popup_locationchoose_bottom);

        categoryProvinceWheel = (WheelView) popView.findViewById(R.id.provinceView);
        categoryCityWheel = (WheelView) popView.findViewById(R.id.cityView);
        categoryAreaWheel = (WheelView) popView.findViewById(R.id.areaView);
        if (columns!=null && columns.size()==1){
            categoryProvinceWheel.setVisibility(View.VISIBLE);
            categoryCityWheel.setVisibility(View.GONE);
            categoryAreaWheel.setVisibility(View.GONE);
        }else if(columns!=null &&columns.size()==2){
            categoryProvinceWheel.setVisibility(View.VISIBLE);
            categoryCityWheel.setVisibility(View.VISIBLE);
            categoryAreaWheel.setVisibility(View.GONE);
        }else if(columns!=null && columns.size()==3){
            categoryProvinceWheel.setVisibility(View.VISIBLE);
            categoryCityWheel.setVisibility(View.VISIBLE);
            categoryAreaWheel.setVisibility(View.VISIBLE);
        }

        TextView sureBtn = (TextView) popView.findViewById(R.id.btn_myinfo_sure_orgion);
        TextView cancelBtn = (TextView) popView.findViewById(R.id.btn_myinfo_cancel_orgion);

        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        // All three wheels report to this fragment, and onChanged tells them apart by identity.
        categoryProvinceWheel.setVisibleItems(7);
        categoryCityWheel.setVisibleItems(7);
        categoryAreaWheel.setVisibleItems(7);
        categoryProvinceWheel.addChangingListener(this);
        categoryCityWheel.addChangingListener(this);
        categoryAreaWheel.addChangingListener(this);

        setupProvinceWheel(values);
    }

    /**
     * Keeps the list for onChanged lookups, puts it on the value wheel and seeds categoryValue
     * from the first value before loading that value's items. A null or empty list leaves the
     * wheel empty and the earlier selections unchanged.
     */
    private void setupProvinceWheel(final List<ParseAllGamesTypeData.ValuesBean> valuesBeen) {
        provinceValues = valuesBeen;
        if (valuesBeen != null && valuesBeen.size() > 0) {
            ProvinceWheelAdapter adapter = new ProvinceWheelAdapter(getActivity(), valuesBeen);
            adapter.setTextSize(15);
            categoryProvinceWheel.setViewAdapter(adapter);

            ParseAllGamesTypeData.ValuesBean valuesBean = valuesBeen.get(0);
            if (valuesBean != null) {
                categoryValue = valuesBean.getValue();
                updateCityWheel();
            }

        }
    }

    /**
     * Reads the value wheel's position, which is 0 in a freshly built popup, and takes that
     * value's items. Both item wheels then get one shared adapter and reset to the first item, and
     * both item selections become that item's value. Example: with values [A(items x, y), B(items
     * z)], scrolling to B leads here with currentItems [z], and both selections become z. If the
     * items are null or empty, the wheels and selections keep their previous state.
     */
    private void updateCityWheel() {
        int current = categoryProvinceWheel.getCurrentItem();
        if (provinceValues.size() > 0) {
            ParseAllGamesTypeData.ValuesBean serverList = provinceValues.get(current);
            if (serverList != null) {
                currentItems = serverList.getItems();
            }
        } else {
            currentItems.clear();
        }
        if (currentItems != null && currentItems.size() > 0) {
            CityWheelAdapter adapter = new CityWheelAdapter(getActivity(), currentItems);
            adapter.setTextSize(15);
            categoryCityWheel.setViewAdapter(adapter);
            categoryAreaWheel.setViewAdapter(adapter);
            if (currentItems.size() > 0) {
                categoryCityWheel.setVisibility(View.VISIBLE);
                categoryCityWheel.setCurrentItem(0);
                categoryAreaWheel.setCurrentItem(0);
                categoryItemValue = currentItems.get(0).getValue();
                categoryItemValue2 = currentItems.get(0).getValue();
            } else {
                categoryCityWheel.setVisibility(View.GONE);
                categoryItemValue = "";
                categoryItemValue2 = "";
            }
        }
    }


    /**
     * 显示列表选择器
     */
    @SuppressWarnings("unchecked")
    private MultiWheelDialog createPicker(final int index, List<ParseAllGamesTypeData.ValuesBean> values, List<Integer> columns) {
        final MultiWheelDialog pickerOne = new MultiWheelDialog<>(getActivity());
        pickerOne.setItemHeight(86);
        pickerOne.show();
        pickerOne.setTitle("");

        //左边按钮监听
        pickerOne.setCancelButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem one, @Nullable OptionItem two, @Nullable OptionItem three, @Nullable OptionItem four, @Nullable OptionItem five) {
                valueEdit.setText("");
                return false;
            }
        });
        //右边按钮监听
        pickerOne.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem one, @Nullable OptionItem two, @Nullable OptionItem three, @Nullable OptionItem four, @Nullable OptionItem five) {
                // Every branch below joins the chosen entries the same way. Example: one "A", two
                // "x", three "y" gives "A/x/y", and a null column is simply left out.
                String selectStr = "";
                if (gameCode2.equals("")) {
                    if (one != null) {
                        selectStr += "" + one.getValue();
                        if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(0, jsonFileName);
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(1, jsonFileName);
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(2, jsonFileName);
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(3, jsonFileName);
                        }
                    }
                    if (two != null) {
                        selectStr += "/" + two.getValue();
                    }
                    if (three != null) {
                        selectStr += "/" + three.getValue();
                    }
                } else if (gameCode2.equals("glory")) {
                    if (one != null) {
                        selectStr += "" + one.getValue();
                        if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(0, jsonFileName);
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(1, jsonFileName);
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(2, jsonFileName);
                        }
                    }
                    if (two != null) {
                        selectStr += "/" + two.getValue();
                    }
                    if (three != null) {
                        selectStr += "/" + three.getValue();
                    }
                } else {

                    if (one != null) {
                        selectStr += "" + one.getValue();
                    }
                    if (two != null) {
                        selectStr += "/" + two.getValue();
                    }
                    if (three != null) {
                        selectStr += "/" + three.getValue();
                    }
                }

                // The stored text is what convert puts back into the row when it is rebound as the
                // selected position.
                selectedTexts[index] = selectStr;
                valueEdit.setText(selectStr);
               if (adapter!=null){
                   // Rebinds the rows from index onward, so the stored text is applied again.
                   adapter.notifyItemRangeChanged(index,gameTypes.size());
               }
                return false;
            }
        });

        // The third column appears only for a three-column row, and it is built from the same
        // first-value items as the second.
        if (columns!=null && columns.size()==3){
            pickerOne.setItems(buildValueOptions(values), buildItemOptions(values),buildExtraItemOptions(values), null, null);
        }else {
            pickerOne.setItems(buildValueOptions(values), buildItemOptions(values), null, null, null);
        }
        // Every column starts at its first entry.
        pickerOne.setSelection(0, 0, 0, 0, 0);
        return pickerOne;
    }

    /**
     * Builds a new region/server popup and starts the server-list request. The caller shows the
     * popup at once, so the wheels stay empty until the response fills them.
     */
    public void showRegionPopup() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose, null);
        regionPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        regionPopup.setTouchable(true);
        regionPopup.setFocusable(true);
        regionPopup.setOutsideTouchable(true);
        regionPopup.setAnimationStyle(R.style.popup_locationchoose_bottom);

        provinceWheel = (WheelView) popView.findViewById(R.id.provinceView);
        cityWheel = (WheelView) popView.findViewById(R.id.cityView);
        TextView sureBtn = (TextView) popView.findViewById(R.id.btn_myinfo_sure);
        TextView cancelBtn = (TextView) popView.findViewById(R.id.btn_myinfo_cancel);

        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);

        loadServerRegions();
    }

    /**
     * Picks the mobile_games folder when platformType is 1, otherwise client_games. The file name
     * is the same one used for the game config.
     */
    private void loadServerRegions() {
        // 手游区服
        String url = "";
        if (platformType == 1) {
            url = String.format("%s/json/serverlists/mobile_games/" + jsonFileName, HttpRequest.STATIC_HOST);
        } else {
            url = String.format("%s/json/serverlists/client_games/" + jsonFileName, HttpRequest.STATIC_HOST);
        }

        HttpRequest req = new HttpRequest(url, 0);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object task, String response, JSONObject jResponse, boolean success) {
                // The raw response string is parsed with Gson; jResponse is only checked for null.
                // The wheels are filled only when the list has at least one region.
                if (jResponse != null) {
                    ServerRegionData regionData = new Gson().fromJson(response, ServerRegionData.class);
                    if (regionData != null) {
                        serverRegions = regionData.getServerLists();
                        if (serverRegions != null && serverRegions.size() > 0) {
                            ServerRegionData.ServerListsBean regionZhuan = serverRegions.get(0);
                            setupServerWheel();
                        }
                    }
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    /**
     * Puts the regions on the left wheel, seeds regionName from the first region and then loads
     * that region's servers.
     */
    private void setupServerWheel() {
        if (serverRegions != null && serverRegions.size() > 0) {
            RegionWheelAdapter adapter = new RegionWheelAdapter(getActivity(), serverRegions);
            adapter.setTextSize(15);
            provinceWheel.setViewAdapter(adapter);
            ServerRegionData.ServerListsBean serverListRegion = serverRegions.get(0);
            if (serverListRegion != null) {
                regionName = serverListRegion.getRegion();
                updateServerWheel();
            }

        }
    }

    /**
     * Takes the servers of the region at the left wheel's position, resets the server wheel to its
     * first entry and sets serverName from it. Example: regions [East(S1, S2), West(S3)] at
     * position 1 give serverName "S3". A null or empty server list leaves the wheel and serverName
     * unchanged.
     */
    private void updateServerWheel() {
        int current = provinceWheel.getCurrentItem();
        if (serverRegions.size() > 0) {
            ServerRegionData.ServerListsBean serverList = serverRegions.get(current);
            if (serverList != null) {
                serverLists = serverList.getLists();
            }
        } else {
            serverLists.clear();
        }
        if (serverLists != null && serverLists.size() > 0) {
            ServerWheelAdapter adapter = new ServerWheelAdapter(getActivity(), serverLists);
            adapter.setTextSize(15);
            cityWheel.setViewAdapter(adapter);
            if (serverLists.size() > 0) {
                cityWheel.setVisibility(View.VISIBLE);
                cityWheel.setCurrentItem(0);
                serverName = serverLists.get(0).getServer();
            } else {
                cityWheel.setVisibility(View.GONE);
                serverName = "";
            }
        }
    }


    /**
     * A single handler serves the main layout and the buttons of both popups, and dispatches by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                calculatePrice();
                break;
            case R.id.ll_oprationSys:
                // createOsPicker shows the dialog itself, so only later taps need the explicit
                // show.
                if (osPicker == null) {
                    osPicker = createOsPicker();
                } else {
                    osPicker.show();
                }
                break;
            case R.id.ll_regionOrServer:
                // 选择区服
                showRegionPopup();
                // showRegionPopup has just reassigned regionPopup, so the popup shown here is the
                // new one.
                regionPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_myinfo_cancel:
                regionPopup.dismiss();
                break;
            case R.id.btn_myinfo_sure:
                // Example: region "East" and server "S1" display "East" when platformType is 1,
                // and "East/S1" otherwise.
                if (platformType == 1) {
                    regionOrServerText.setText(regionName);
                } else {
                    regionOrServerText.setText(regionName + "/" + serverName);
                }
                // 区服确定
                regionPopup.dismiss();
                break;
            case R.id.btn_myinfo_cancel_orgion:
                // 出现列表的取消按钮
                categoryPopup.dismiss();
                break;
            case R.id.btn_myinfo_sure_orgion:
                // 出现列表的确定按钮
                boolean isNotifyAll=false;
                String selectStr = "";
                // Each branch joins categoryValue, then "/" plus the first item, then "/" plus the
                // second item, leaving out empty parts. Example: A, x and y give "A/x/y".
                if (gameCode2.equals("")) {
                    if (!TextUtils.isEmpty(categoryValue)) {
                        selectStr += "" + categoryValue;
                        if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(0, jsonFileName);
                            isNotifyAll = true;
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(1, jsonFileName);
                            isNotifyAll = true;
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(2, jsonFileName);
                            isNotifyAll = true;
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(3, jsonFileName);
                            isNotifyAll = true;
                        }
                    }
                    if (!TextUtils.isEmpty(categoryItemValue)) {
                        selectStr += "/" + categoryItemValue;
                    }
                    if (!TextUtils.isEmpty(categoryItemValue2)) {
                        selectStr += "/" + categoryItemValue2;
                    }
                } else if (gameCode2.equals("glory")) {
                    if (!TextUtils.isEmpty(categoryValue)) {
                        selectStr += "" + categoryValue;
                        if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(0, jsonFileName);
                            isNotifyAll = true;
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(1, jsonFileName);
                            isNotifyAll = true;
                        } else if (!TextUtils.isEmpty(selectStr) && selectStr.equals("")) {
                            loadGameConfig(2, jsonFileName);
                            isNotifyAll = true;
                        }
                    }
                    if (!TextUtils.isEmpty(categoryItemValue)) {
                        selectStr += "/" + categoryItemValue;
                    }
                    if (!TextUtils.isEmpty(categoryItemValue2)) {
                        selectStr += "/" + categoryItemValue2;
                    }
                } else {
                    if (!TextUtils.isEmpty(categoryValue)) {
                        selectStr += "" + categoryValue;
                    }
                    if (!TextUtils.isEmpty(categoryItemValue)) {
                        selectStr += "/" + categoryItemValue;
                    }
                    if (!TextUtils.isEmpty(categoryItemValue2)) {
                        selectStr += "/" + categoryItemValue2;
                    }
                }

                // Setting the text fires the watcher of the EditText that valueEdit refers to,
                // which copies the text into that row's hint. The rebind below then restores the
                // selected row from selectedTexts.
                selectedTexts[selectedIndex] = selectStr;
                valueEdit.setText(selectStr);
                if (adapter!=null){
                    if (!isNotifyAll){
                        adapter.notifyItemChanged(selectedIndex);
                    }else {
                        adapter.notifyItemRangeChanged(selectedIndex,gameTypes.size());
                    }
                }

                categoryPopup.dismiss();
                break;
        }
    }

    /**
     * Shows a loading state and posts the game code with the serialized rows. On success it opens
     * ReleaseSelectDDGamesFragment with the returned pd_info; on failure it shows the server's
     * error message as a toast.
     */
    private void calculatePrice() {
        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/paodan/order/calc_pd_price";

        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("game", gameCode2);

        // Kept final so the callback passes exactly the submitted JSON on to the next fragment.
        final String jsonData = buildJsonData();
        req.addParam("json_data", jsonData);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object task, String response, JSONObject jResponse, boolean success) {
                showLoading(false, false);
                if (success) {
                    // Navigation happens only when both the parsed body and its pd_info are
                    // non-null; otherwise the loading state just ends.
                    PDInfoData pdData = new Gson().fromJson(response, PDInfoData.class);
                    if (pdData != null) {
                        PDInfoData.PdInfoBean infoBean = pdData.getPd_info();
                        if (infoBean != null) {
                            ReleaseSelectDDGamesFragment fragment = new ReleaseSelectDDGamesFragment();
                            fragment.setOrderData(infoBean, gameName2, jsonData,gameCode2);
                            FragmentNavigator.showFragment(SelectMotionDDGamesThreeFragment.this, fragment, 0, false);
                        }
                    }
                } else {
                    String errorMg = HttpRequest.getErrorMessage(jResponse, response, "");
                    ToastUtils.showToast(getContext(), errorMg);
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });

    }

    /**
     * Produces a JSON array text with one object per gameTypes row, in list order, followed by one
     * region_server object. Example: two rows give "[row0,row1,region]". Each row's value is its
     * hint, which the row's TextWatcher overwrites with whatever was typed or chosen. An untouched
     * row therefore sends its configured hint.
     */
    private String buildJsonData() {
        StringBuilder builder = new StringBuilder();
        NamePairsList regionOrServer = new NamePairsList();
        regionOrServer.clear();
        NamePairsList temp = new NamePairsList();
        builder.append("[");
        regionOrServer.addPair("title", "");
        // The region object carries only the region when platformType is 1, and "region/server"
        // otherwise.
        if (platformType == 1) {
            regionOrServer.addPair("value", regionName);
        } else {
            regionOrServer.addPair("value", regionName + "/" + serverName);
        }
        regionOrServer.addPair("key", "region_server");
        String temp2 = JsonUtils.toJson2(regionOrServer);
        for (int i = 0; i < gameTypes.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            ParseAllGamesTypeData itemData = gameTypes.get(i);
            temp.addPair("title", itemData.getTitle());
            temp.addPair("key", itemData.getKey());
            temp.addPair("value", itemData.getHint());
            String content = JsonUtils.toJson2(temp);
            builder.append(content);
        }
        builder.append(",").append(temp2).append("]");
        return builder.toString();
    }

    /**
     * Maps the new position of whichever wheel moved to its data list. Moving either left wheel
     * reloads its dependent wheels and resets them to their first entry. Moving a dependent wheel
     * only records its value.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            regionName = serverRegions.get(newValue).getRegion();
            updateServerWheel();
        }
        if (wheel == cityWheel) {
            serverName = serverLists.get(newValue).getServer();
        }
        if (wheel == categoryProvinceWheel) {
            categoryValue = provinceValues.get(newValue).getValue();
            updateCityWheel();
        }
        if (wheel == categoryCityWheel) {
            categoryItemValue = currentItems.get(newValue).getValue();
        }
        if (wheel == categoryAreaWheel) {
            categoryItemValue2 = currentItems.get(newValue).getValue();
        }
    }


    /**
     * Only shows the loading dialog again; it does not reload the config.
     */
    @Override
    public void refresh(int what) {
        showLoadingDialog();
    }

    /**
     * Fetches the game config and flattens its "list" into collectedItems. Entries whose mode is
     * not select_category are kept as they are. A select_category entry uses categorys[index] and
     * values[index]: it takes that value, is added itself, and is followed by each of that
     * category's items as its own row. Items with use_preset are expanded first. The index
     * therefore chooses which category's rows appear.
     */
    private void loadGameConfig(final int index, String jsonFileName) {
        collectedItems.clear();
        String url = String.format("%s/paodan/game/" + jsonFileName, HttpRequest.STATIC_HOST);

        HttpRequest req = new HttpRequest(url, 0);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object task, String response, JSONObject jResponse, boolean success) {
                if (!success) {
                    ToastUtils.showToast(getContext(), HttpRequest.getErrorMessage(jResponse, response, ""));
                    return;
                }
                try {
                    // Any exception in this walk is caught below and ends it quietly. The rows
                    // gathered before the error are still parsed.
                    JSONArray jArray = (JSONArray) jResponse.get("list");
                    if (null != jArray) {
                        for (int i = 0; i < jArray.length(); ++i) {
                            JSONObject json = (JSONObject) jArray.get(i);

                            JsonUtils.getInt(json, "column");
                            String gival = JsonUtils.getString(json, "mode");
                            if (!TextUtils.isEmpty(gival) && gival.equals("select_category")) {
                                // An entry without categorys throws at this get, which ends the
                                // walk.
                                String categorys = "" + json.get("categorys");
                                if (!TextUtils.isEmpty(categorys)) {
                                    JSONArray cagorysArray = json.getJSONArray("categorys");
                                    JSONArray valuesArray = json.getJSONArray("values");
                                    // index must exist in both arrays; otherwise the walk ends
                                    // with an exception.
                                    JSONObject cagorysObject = (JSONObject) cagorysArray.get(index);
                                    JSONArray categorysItems = (JSONArray) cagorysObject.get("values");
                                    JSONObject values2 = (JSONObject) valuesArray.get(index);

                                    json.put("value", values2.get("value"));
                                    collectedItems.add(json);
                                    for (int k = 0; k < categorysItems.length(); ++k) {
                                        JSONObject json2;
                                        String categorysItemStr = categorysItems.get(k) + "";
                                        json2 = (JSONObject) categorysItems.get(k);
                                        String key = "";
                                        // The serialized item is checked for the text use_preset
                                        // before its value is read; an empty key leaves the item
                                        // as it is.
                                        if (categorysItemStr.contains("use_preset")) {
                                            key = json2.optString("use_preset");
                                        }
                                        if (!TextUtils.isEmpty(key)) {
                                            // The preset named by the item supplies one option per
                                            // preset entry. q names the field used as the option's
                                            // value, and p is the prefix of that entry's _min,
                                            // _max and _step fields.
                                            JSONObject usePreset = (JSONObject) cagorysObject.get("preset");
                                            JSONObject item = (JSONObject) usePreset.get(key);
                                            JSONArray usePresetArray = (JSONArray) item.get("items");
                                            String q = "" + json2.get("key");
                                            String p = "" + json2.get("range_prefix_key");

                                            List<JSONObject> jsonList = new ArrayList<>();
                                            for (int u = 0; u < usePresetArray.length(); u++) {
                                                JSONObject json22 = new JSONObject();
                                                JSONObject subItem = (JSONObject) usePresetArray.get(u);
                                                if (!TextUtils.isEmpty(q)) {
                                                    json22.put("value", subItem.get(q));
                                                }
                                                if (!TextUtils.isEmpty(p)) {
                                                    // A range is built only when p plus "_max" is
                                                    // present and non-empty, and only when max and range
                                                    // are both greater than 0.
                                                    if (!subItem.optString(p + "_max").equals("")) {
                                                        Integer sc = Integer.parseInt("" + json2.get("range"));
                                                        int max = subItem.getInt(p + "_max");
                                                        int min = subItem.getInt(p + "_min");
                                                        int step = subItem.getInt(p + "_step");
                                                        int j = 0;
                                                        int beginNum = 0;
                                                        if (max > 0 && sc.intValue() > 0) {
                                                            List<JSONObject> subItemList = new ArrayList<>();
                                                            // Range 1 lists single numbers from min up to max in
                                                            // steps of step. Example: min 0, max 10, step 5
                                                            // gives 0, 5 and 10; min ends at 15.
                                                            if (sc.intValue() == 1) {
                                                                while (min <= max) {
                                                                    JSONObject subJson = new JSONObject();
                                                                    subJson.put("value", min);
                                                                    subItemList.add(subJson);
                                                                    min += step;
                                                                }
                                                                if (min < max) {
                                                                    JSONObject subJson = new JSONObject();
                                                                    subJson.put("value", max);
                                                                    subItemList.add(subJson);
                                                                }
                                                                JSONArray itemsArray = new JSONArray(subItemList);
                                                                json22.put("items", itemsArray);
                                                            }
                                                            // Range 2 lists spans ending one below each next
                                                            // start. Example: min 0, max 10, step 5: the first
                                                            // pass only records 0, the second adds "0~4", and
                                                            // the third adds "5~9" before min reaches 15 and the
                                                            // loop stops.
                                                            if (sc.intValue() == 2) {
                                                                while (min <= max) {
                                                                    if (j > 0) {
                                                                        JSONObject subJson = new JSONObject();
                                                                        subJson.put("value", beginNum + "~" + (min - 1));
                                                                        subItemList.add(subJson);
                                                                    }
                                                                    j += 1;
                                                                    beginNum = min;
                                                                    min += step;
                                                                }
                                                                if (min < max) {
                                                                    JSONObject subJson = new JSONObject();
                                                                    subJson.put("value", beginNum + "~" + min);
                                                                    subItemList.add(subJson);
                                                                }
                                                                JSONArray itemsArray = new JSONArray(subItemList);
                                                                json22.put("items", itemsArray);
                                                            }
                                                        }
                                                    }
                                                }
                                                jsonList.add(json22);
                                            }
                                            JSONArray items = new JSONArray(jsonList);
                                            // The generated options replace the item's own values,
                                            // so its row offers them in the category popup.
                                            json2.put("values", items);
                                            collectedItems.add(json2);
                                        } else {
                                            collectedItems.add(json2);
                                        }
                                    }
                                }
                            } else {
                                collectedItems.add(json);
                            }
                        }
                    }

                } catch (Exception e) {

                }
                // When nothing was collected, gameTypes and the list on screen keep their previous
                // contents.
                if (collectedItems != null && collectedItems.size() > 0) {
                    parseGameTypes(collectedItems);
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    /**
     * List.toString puts each JSONObject's JSON text between brackets with commas, so Gson can
     * read the result as a list of ParseAllGamesTypeData. gameTypes is cleared first, so the new
     * config replaces the old rows.
     */
    private void parseGameTypes(List collectedItems) {
        gameTypes.clear();
        String jsonData = collectedItems.toString();
        List<ParseAllGamesTypeData> parseGamesTypes = new Gson().fromJson(jsonData, new TypeToken<List<ParseAllGamesTypeData>>() {
        }.getType());
        if (parseGamesTypes != null && parseGamesTypes.size() > 0) {
            for (int i = 0; i < parseGamesTypes.size(); i++) {
                ParseAllGamesTypeData parseAllGamesTypeData = parseGamesTypes.get(i);
                gameTypes.add(parseAllGamesTypeData);
                if (gameTypes != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * One option per value, in order, labelled with the value's own value string.
     */
    private OptionItem[] buildValueOptions(List<ParseAllGamesTypeData.ValuesBean> values) {
        int size = values.size();
        OptionItem[] options = new OptionItem[size];
        for (int i = 0; i < size; i++) {
            String value = values.get(i).getValue();
            options[i] = new OptionItem(value);
        }
        return options;
    }

    /**
     * Builds options only from the items of the first value, whatever position the wheel is at. It
     * returns null when there is no first value or it has no items.
     */
    private OptionItem[] buildItemOptions(List<ParseAllGamesTypeData.ValuesBean> values) {
        if (values != null && values.size() > 0) {
            ParseAllGamesTypeData.ValuesBean valuesBean = values.get(0);
            if (valuesBean != null) {
                List<ParseAllGamesTypeData.ValuesBean.ItemsBean> items = valuesBean.getItems();
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    OptionItem[] options = new OptionItem[size];
                    for (int i = 0; i < size; i++) {
                        String value = items.get(i).getValue();
                        options[i] = new OptionItem(value);
                    }
                    return options;
                }
            }
        }
        return null;
    }
    /**
     * Reads the same first-value items as buildItemOptions, so the third column offers the same
     * entries as the second.
     */
    private OptionItem[] buildExtraItemOptions(List<ParseAllGamesTypeData.ValuesBean> values) {
        if (values != null && values.size() > 0) {
            ParseAllGamesTypeData.ValuesBean valuesBean = values.get(0);
            if (valuesBean != null) {
                List<ParseAllGamesTypeData.ValuesBean.ItemsBean> items = valuesBean.getItems();
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    OptionItem[] options = new OptionItem[size];
                    for (int i = 0; i < size; i++) {
                        String value = items.get(i).getValue();
                        options[i] = new OptionItem(value);
                    }
                    return options;
                }
            }
        }
        return null;
    }

    /**
     * A one-column dialog over osOptions that is shown before it is configured. Cancel has no
     * listener. Confirm writes the chosen entry into osText, or an empty text if none was chosen.
     */
    private MultiWheelDialog createOsPicker() {
        MultiWheelDialog picker4 = new MultiWheelDialog<>(getActivity());
        picker4.setItemHeight(86);
        picker4.show();
        picker4.setTitle("");
        //左边按钮监听
        picker4.setCancelButton("", null);
        //右边按钮监听
        picker4.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem one, @Nullable OptionItem two, @Nullable OptionItem three, @Nullable OptionItem four, @Nullable OptionItem five) {
                String selectedStr = "";
                if (one != null) {
                    selectedStr += "" + one.getValue();
                }

                osText.setText(selectedStr);
                return false;
            }
        });

        picker4.setItems(buildOsOptions(), null, null, null, null);
        picker4.setSelection(0, 0, 0, 0, 0);
        return picker4;
    }

    /**
     * One option per osOptions entry, in the same order.
     */
    private OptionItem[] buildOsOptions() {
        OptionItem[] internationServerOptions = new OptionItem[osOptions.length];
        for (int i = 0; i < osOptions.length; i++) {
            String value = osOptions[i];
            internationServerOptions[i] = new OptionItem(value);
        }
        return internationServerOptions;
    }

    /**
     * Binds one config row. It sets the title, a 13dp hint (the row's hint, or the title when the
     * hint is empty), a text or phone keypad, and either direct editing or an arrow for popup
     * rows. Each bound field gets a fresh TextWatcher that writes its text into the item's hint.
     */
    private class GamesTypeAdapter extends BaseQuickAdapter<ParseAllGamesTypeData, BaseViewHolder> {
        /**
         * -1 means no row has been selected yet.
         */
        private int selectedPosition = -1;

        private GamesTypeAdapter(@LayoutRes int layoutResId, @Nullable List<ParseAllGamesTypeData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ParseAllGamesTypeData item) {
            String title = item.getTitle();
            helper.setText(R.id.tv_title, title);
            ImageView iv_next = (ImageView) helper.getView(R.id.iv_next);
            String hint = item.getHint();
            String type = item.getType();
            final String mode = item.getMode();
            int position = helper.getLayoutPosition();

            // Overwrites the fragment-wide field on every bind; see the field's note.
            valueEdit = (EditText) helper.getView(R.id.tv_regionOrSever);
            // Only the type "text" gets a full keyboard; any other or missing type gets the phone
            // keypad.
            if (!TextUtils.isEmpty(type) && type.equals("text")) {
                valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // Row views are recycled, so the watcher from an earlier bind is removed first.
            // Without this, the old watcher would keep writing into the hint of the item this view
            // showed before.
            if (valueEdit.getTag() != null && valueEdit.getTag() instanceof TextWatcher) {
                valueEdit.removeTextChangedListener((TextWatcher) valueEdit.getTag());
            }
            SpannableString hintStr;
            if (TextUtils.isEmpty(hint)) {
                hintStr = new SpannableString(title + "");
            } else {
                hintStr = new SpannableString(hint);
            }
            // Only "input" rows can take keyboard focus; other rows show the arrow and get their
            // text from the popups.
            if (!TextUtils.isEmpty(mode) && mode.equals("input")) {
                valueEdit.setFocusable(true);
                valueEdit.setFocusableInTouchMode(true);
                iv_next.setVisibility(View.GONE);
            } else {
                valueEdit.setFocusable(false);
                valueEdit.setFocusableInTouchMode(false);
                iv_next.setVisibility(View.VISIBLE);
            }

            // 新建一个属性对象,设置文字的大小
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
            // 附加属性到文本
            hintStr.setSpan(ass, 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置hint
            valueEdit.setHint(new SpannedString(hintStr)); // 一定要进行转换,否则属性会消失
            // Keeps the item's hint equal to the field's text, and buildJsonData sends that hint
            // as the row's value.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    item.setHint(s.toString());
                }
            };
            valueEdit.addTextChangedListener(textWatcher);
            // Stored so the next bind of this view can find and remove this watcher.
            valueEdit.setTag(textWatcher);

            // Only the selected row gets its text back from selectedTexts; other rows are left
            // with whatever their EditText holds.
            if (selectedPosition == position){
                valueEdit.setText(selectedTexts[position]);
            }
        }
        /**
         * Rebinds only the new position; a previously selected row is not rebound here.
         */
        private void setSelectedPosition(int position){
            selectedPosition = position;
            notifyItemChanged(position);
        }
    }
}

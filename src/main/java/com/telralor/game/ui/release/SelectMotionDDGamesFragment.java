/*
 * Lets the user fill in order options for one game and request a price for them. createContentView
 * reads the game type and name from the hosting activity's intent, then loadColumns fetches
 * <gameType>.json from the server, flattens its list into JSON objects, and parseColumns turns
 * those objects into the types rows that GamesTypeAdapter shows. Tapping a row opens a cached
 * MultiWheelDialog whose confirm listener stores the pick in selectedValues at that row's
 * position. The region row opens a two-wheel popup, filled through AutoCompleteBinder, that sets
 * provinceValue and cityValue. The next button sends the game type and the JSON array from
 * buildJsonData to the price endpoint and, on success, moves to ReleaseSelectDDGamesFragment with
 * the returned price info.
 */
package com.telralor.game.ui.release;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.callback.ServerlistInfo;
import com.telralor.game.master.callback.ServerlistListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.action.ItemWheelAdapter;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.StringWheelAdapter;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.bean.GamesListData;
import com.telralor.game.ui.bean.PDInfoData;
import com.telralor.game.ui.bean.ParseAllGamesTypeData;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.AutoCompleteBinder;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for every view it wires up and the change listener for both
 * popup wheels; onClick tells the sources apart by view id and onChanged by wheel identity.
 */
public class SelectMotionDDGamesFragment extends FragmentRoot implements View.OnClickListener, OnWheelChangedListener {


    /**
     * Intent extra key whose value is the game type; the same value names the configuration file
     * <type>.json and is sent as the game parameter.
     */
    public static String EXTRA_GAME_TYPE = "SelectMotionDDGamesFragment";
    /**
     * Intent extra key for the display name, which becomes the loading dialog title and is handed
     * to the next fragment.
     */
    public static String EXTRA_GAME_NAME = "SelectMotionDDGamesFragment_Name";

    /**
     * Raw JSONObjects collected by loadColumns in display order; each load clears it first, then
     * hands it to parseColumns.
     */
    private List gameItems = new ArrayList();
    private LinearLayout priceLayout;
    private TextView suggestPriceText;
    private TextView finishTimeText;
    private TextView osText;
    private TextView regionText;
    /**
     * Set from GameConfig.isSpecialCategory(gameType) in initViews; when true the OS row is
     * visible and the region value holds only the province, otherwise province/server.
     */
    private boolean isSpecial;
    /**
     * Not owned by one row: GamesTypeAdapter.convert reassigns it to the value text of whichever
     * row it bound last, and the dialog listeners write into it before asking the adapter to
     * rebind the row they belong to.
     */
    private TextView regionOrServerText;
    private View contentView;
    /**
     * Replaced by a freshly inflated window each time the region row is tapped.
     */
    private PopupWindow popup;
    private WheelView cityWheel;
    private WheelView provinceWheel;
    /**
     * Name of the region at the province wheel's current item; set when regions load and again on
     * every province change.
     */
    private String provinceValue;
    /**
     * Server at the city wheel's current item, or empty when the selected region has no servers.
     */
    private String cityValue;
    private ServerlistInfo serverlistInfo;
    private AutoCompleteBinder binder;
    /**
     * Regions from the last successful server list load; each region supplies its name to the
     * province wheel and its servers to the city wheel.
     */
    private ArrayList<ServerlistInfo.Region> regions = null;
    private ArrayList<String> cities = null;
    private RecyclerView recyclerView;
    private GamesTypeAdapter adapter;
    /**
     * Same list instance given to GamesTypeAdapter, so parseColumns changes what the adapter shows
     * by clearing and refilling it and then calling notifyDataSetChanged.
     */
    private List<ParseAllGamesTypeData> types = new ArrayList<>(); // 游戏品残排位等类别
    /**
     * Lazily created dialogs; dialog5 to dialog8 belong to the title-specific pickers in
     * onItemClick and are reused once created.
     */
    private MultiWheelDialog dialog0 = null;
    private MultiWheelDialog dialog1 = null;
    private MultiWheelDialog dialog2 = null;
    private MultiWheelDialog dialog3 = null;
    private MultiWheelDialog dialog4 = null;
    private MultiWheelDialog dialog5 = null;
    private MultiWheelDialog dialog6 = null;
    private MultiWheelDialog dialog7 = null;
    private MultiWheelDialog dialog8 = null;
    private MultiWheelDialog dialog9 = null;
    private MultiWheelDialog osDialog;
    /**
     * Per-row dialog cache indexed by adapter position. It is filled with the values dialog0 to
     * dialog4 hold at construction, which are null, so every entry starts empty; onItemClick grows
     * the array when a position lies past its end.
     */
    private MultiWheelDialog[] dialogs = {dialog0, dialog1, dialog2, dialog3, dialog4};
    /**
     * Confirmed value per row, indexed by the row's position in types; convert reads it for the
     * selected row and buildJsonData reads it for every row.
     */
    private String[] selectedValues = new String[10];//记录选中的值
    private String gameType = "";
    private String gameName = "";
    private String jsonFileName = "";
    /**
     * Each entry becomes one item of the single wheel in the OS dialog, in this order.
     */
    private String[] osOptions = {"", ""};
    /**
     * Filled by loadGames from the games endpoint, one GamesListData per item.
     */
    private List<GamesListData> gamesList = new ArrayList<GamesListData>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_select_motion_ddgames, container, false);
        gameType = getActivity().getIntent().getStringExtra(EXTRA_GAME_TYPE);
        gameName = getActivity().getIntent().getStringExtra(EXTRA_GAME_NAME);
        // For example, a game type of glory yields glory.json, which loadColumns fetches from
        // baseUrl/paodan/game/glory.json.
        jsonFileName = gameType+".json";
        showLoadingDialog();
        initViews();
        // Index 0 selects the first category for configuration entries whose mode is
        // select_category.
        loadColumns(0, jsonFileName);
        setupRecyclerView();
        return contentView;
    }

    /**
     * Replaces gamesList with the items array of the games endpoint, appending entries in server
     * order; a missing or malformed array ends parsing through the caught JSONException and keeps
     * whatever was added so far.
     */
    private void loadGames() {
        gamesList.clear();
        String url = String.format("%s/paodan/home/games", HttpRequest.baseUrl);
        new HttpRequest(url, 0).executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object param, String msg, JSONObject jsonReq, boolean bSuccess) {
                if (bSuccess) {
                    JSONArray items;
                    try {
                        items = (JSONArray) jsonReq.get("items");
                        // An empty array leaves gamesList empty.
                        if (items != null && items.length() > 0) {
                            JSONObject objTemp = null;
                            int size = items.length();
                            for (int i = 0; i < size; i++) {
                                objTemp = items.getJSONObject(i);
                                GamesListData item = new GamesListData();
                                item.game = JsonUtils.getString(objTemp, "game");
                                item.game_category = JsonUtils.getInt(objTemp, "game_category");
                                item.name = JsonUtils.getString(objTemp, "name");
                                gamesList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    String defMsg = "";
                    // defMsg is the fallback text that getErrorMessage receives alongside the
                    // response and message.
                    String errorMsg = HttpRequest.getErrorMessage(jsonReq, msg, defMsg);
                    ToastUtils.showToast(getActivity(), errorMsg);
                }
            }

            // The callback reports the fragment's isActive() as its validity, the same check every
            // other request callback here uses.
            @Override
            public boolean isValid() {
                return SelectMotionDDGamesFragment.this.isActive();
            }
        });
    }

    //初始化控件
    private void initViews() {
        // Every click target shares this fragment as its listener; onClick later routes the region
        // row, OS row and next button by their ids.
        LinearLayout llOS = (LinearLayout) contentView.findViewById(R.id.ll_oprationSys);
        llOS.setOnClickListener(this);
        osText = (TextView) contentView.findViewById(R.id.tv_singleOS);
        Button btNext = (Button) contentView.findViewById(R.id.bt_next);
        LinearLayout llRegionOrServer = (LinearLayout) contentView.findViewById(R.id.ll_regionOrServer);

        btNext.setOnClickListener(this);
        llRegionOrServer.setOnClickListener(this);
        regionText = (TextView) contentView.findViewById(R.id.tv_singleRegionOrSever);

        // The binder is created only once per fragment instance, so a second initViews call keeps
        // the existing one that loadRegions uses.
        if (null == binder) {
            binder = new AutoCompleteBinder();
        }

        priceLayout = (LinearLayout) contentView.findViewById(R.id.ll_showPrice);
        suggestPriceText = (TextView) contentView.findViewById(R.id.tv_suggestPrice);
        finishTimeText = (TextView) contentView.findViewById(R.id.tv_suggestFinishTime);

        // isSpecial must be set here, before any region confirm or buildJsonData call reads it.
        isSpecial = GameConfig.isSpecialCategory(gameType);
        if (isSpecial) {
            llOS.setVisibility(View.VISIBLE);
        } else {
            llOS.setVisibility(View.GONE);
        }
    }


    /**
     * Each call builds and shows a new non-cancelable LoadingDialog titled with the game name; no
     * reference to it is kept in this class.
     */
    private void showLoadingDialog() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle(gameName);
        dlg.show();
        dlg.setCancelable(false);
    }

    /**
     * Rows are bound from the types list; nested scrolling is turned off on the RecyclerView
     * before the vertical layout manager is attached.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.mRVDDType);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GamesTypeAdapter(R.layout.list_item_all_games_type, types);
        recyclerView.setAdapter(adapter);
        // On a tap: open or reshow the row's value dialog when the row has values, then a
        // title-specific picker for matching titles, and finally mark the row selected so convert
        // shows its stored value.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                ParseAllGamesTypeData parseData = types.get(position);
                final List<Integer>  columns = parseData.getColumns();
                if (parseData != null){
                    List<ParseAllGamesTypeData.ValuesBean> values = parseData.getValues();
                    if (values != null && values.size()>0 ) {
                        // Growth example: with the initial length of 5, a tap on position 6 copies
                        // the array to length 7, and the new slots 5 and 6 start null.
                        if (position >= dialogs.length) {   // 类别多于五行时扩大对话框缓存
                            dialogs = Arrays.copyOf(dialogs, position + 1);
                        }
                        // createColumnDialog shows the dialog itself, so the first tap needs no
                        // separate show; later taps reuse the cached dialog with its wheels and
                        // its listener bound to this position.
                        if (dialogs[position] == null){
                            dialogs[position] = createColumnDialog(position,values,columns);
                        }else {
                            dialogs[position].show();
                        }
                    }

                    // Each branch below follows the same create-or-show pattern for one of dialog5
                    // to dialog8, passing the row position so the picker writes into that row's
                    // slot.
                    String title = parseData.getTitle();
                    if (!TextUtils.isEmpty(title) && title.equals("")){
                        if (dialog5 == null){
                            dialog5 = createGradeDialog(position);
                        }else {
                            dialog5.show();
                        }
                    }else if (!TextUtils.isEmpty(title) && title.equals("")){
                        if (dialog6 == null){
                            dialog6 = createSlotDialog(position);
                        }else {
                            dialog6.show();
                        }
                    }else if (!TextUtils.isEmpty(title) && title.equals("")){
                        if (dialog7 == null){
                            dialog7 = createScoreDialog(position);
                        }else {
                            dialog7.show();
                        }
                    }else if (!TextUtils.isEmpty(title) && title.equals("")){
                        if (dialog8 == null){
                            dialog8 = createRankDialog(position);
                        }else {
                            dialog8.show();
                        }
                    }
                }
                // Runs on every tap, even when no dialog opens, so the tapped row becomes the one
                // whose stored value convert displays.
                adapter.setSelected(position);
            }
        });
    }

    /**
     * Builds and shows a value dialog for row pos with two or three wheels taken from the row's
     * values; confirming joins the picks with slashes, stores them for the row, and may reload the
     * configuration for a new category.
     */
    private MultiWheelDialog createColumnDialog(final int pos, List<ParseAllGamesTypeData.ValuesBean> values, List<Integer> columns) {
        MultiWheelDialog dg = new MultiWheelDialog(getActivity()) ;
        dg.setItemHeight(86) ;
        // The dialog is shown before its title, buttons and items are set, so those are applied to
        // an already open dialog.
        dg.show() ;

        dg.setTitle("") ;

        dg.setCancelButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                // Cancel clears the text view of the last bound row and leaves selectedValues
                // untouched.
                regionOrServerText.setText("");
                return false;
            }
        });

        dg.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                // The stored value joins the present options with slashes: options a, b and c give
                // a/b/c, and a and b alone give a/b. For a game type matching neither branch it
                // stays empty.
                String value ="";
                if (gameType.equals("")){
                    if (optionA != null) {
                        value +=optionA.getValue();
                        if (!TextUtils.isEmpty(value) && value.equals("")){
                            // The first wheel's value picks a category index; loadColumns then
                            // refetches the configuration and rebuilds the rows from
                            // categorys[index].
                            loadColumns(0, jsonFileName);
                        }else if (!TextUtils.isEmpty(value) && value.equals("")){
                            loadColumns(1, jsonFileName);
                        }else if (!TextUtils.isEmpty(value) && value.equals("")){
                            loadColumns(2, jsonFileName);
                        }else if (!TextUtils.isEmpty(value) && value.equals("")){
                            loadColumns(3, jsonFileName);
                        }
                    }

                    if (optionB != null){
                        value +="/"+optionB.getValue();
                    }

                    if (optionC != null){
                        value +="/"+optionC.getValue();
                    }

                }else if (gameType.equals("glory")){
                    // Same pattern for glory, where only category indices 0 to 2 can be reached.
                    if (optionA != null) {
                        value +=optionA.getValue();
                        if (!TextUtils.isEmpty(value) && value.equals("")){
                            loadColumns(0, jsonFileName);
                        }else if (!TextUtils.isEmpty(value) && value.equals("")){
                            loadColumns(1, jsonFileName);
                        }else if (!TextUtils.isEmpty(value) && value.equals("")){
                            loadColumns(2, jsonFileName);
                        }
                    }

                    if (optionB != null){
                        value +="/"+optionB.getValue();
                    }

                    if (optionC != null){
                        value +="/"+optionC.getValue();
                    }

                }

                // Stored at the row position captured when the dialog was created, so later taps
                // on the same row keep writing to the same slot.
                selectedValues[pos] = value;
                regionOrServerText.setText(selectedValues[pos]);

                // Rebinding the row lets convert redraw it from selectedValues.
                if (adapter != null){
                    adapter.notifyItemChanged(pos);
                }

                return false;
            }
        });

        // The second and third wheels come from itemOptions and subItemOptions, which both read
        // only the items of the first value; the two wheels therefore hold the same entries and do
        // not follow the first wheel's choice.
        if (columns != null && columns.size() == 3) {
            OptionItem[] option = valueOptions(values);
            OptionItem[] options2 = itemOptions(values);
            OptionItem[] options3 = subItemOptions(values);
            dg.setItems(option, options2, options3, null, null);
        } else {
            OptionItem[] option = valueOptions(values);
            OptionItem[] options2 = itemOptions(values);
            dg.setItems(option, options2, null, null, null);
        }

        // Every wheel starts on its first entry.
        dg.setSelection(0, 0, 0,0,0);
        return dg;
    }


    /**
     * Each call inflates a new popup with fresh wheels, wires its buttons and both wheels to this
     * fragment, and starts loadRegions; onClick shows the popup right after this returns, so the
     * wheels can appear before the regions arrive.
     */
    public void showLocationPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose, null);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true) ;
        popup.setFocusable(true) ;
        popup.setOutsideTouchable(true) ;
        popup.setAnimationStyle(R.style.popup_locationchoose_bottom) ;

        provinceWheel = (WheelView) popupView.findViewById(R.id.provinceView);
        cityWheel = (WheelView) popupView.findViewById(R.id.cityView);
        TextView sure = (TextView) popupView.findViewById(R.id.btn_myinfo_sure);
        TextView cancel = (TextView) popupView.findViewById(R.id.btn_myinfo_cancel);

        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        //设置城市的显示数量
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);

        // Both wheels report to onChanged, which compares the wheel reference to decide what to
        // update.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);


        //加载城市列表
        loadRegions();
    }

    /**
     * 加载城市
     */
    private void loadRegions() {
        // Asks the binder for the server list of gameType. The result is handled only when
        // hideLoading() returns true, and a successful result replaces regions and fills the
        // province wheel.
        binder.setOptions(new ServerlistListener() {
            @Override
            public boolean isActive() {
                return SelectMotionDDGamesFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, boolean isSuccess) {
                if (hideLoading()) {
                    if (isSuccess) {
                        serverlistInfo = (ServerlistInfo) result;

                        // A null region list leaves both wheels without data.
                        regions = serverlistInfo.regions;

                        if (regions != null) {
                            setupProvinceWheel();
                        }

                    } else {
                        // A failed load shows a toast and leaves the previous regions in place.
                        ToastUtils.showToast(getActivity(), "");
                    }
                }
            }
        }, gameType);
    }

    /**
     * 设置省份选择轮子
     */
    private void setupProvinceWheel() {
        //省份选择轮子
        ItemWheelAdapter regtionAdapter = new ItemWheelAdapter(getActivity(), regions);
        // Requires at least one region, because the first region's name becomes the initial
        // province value below; the city wheel is then filled for the wheel's current item.
        regtionAdapter.setTextSize(15);
        provinceWheel.setViewAdapter(regtionAdapter);

        provinceValue = regions.get(0).getName();

        //更新城市列表
        updateCityWheel();
    }

    /**
     * 根据选择的省份
     * 更新城市列表
     */
    private void updateCityWheel() {
        // The region is picked from the province wheel's current item, so the wheel must already
        // show the new selection when onChanged calls this.
        int position = provinceWheel.getCurrentItem();
        if (regions.size() > 0) {
            // For example, province index 2 whose region lists servers s1 and s2 leads to a
            // two-row city wheel with cityValue s1.
            cities = regions.get(position).getServers();
        } else {
            cities.clear();
        }

        //城市选择轮子
        StringWheelAdapter adapter1 = new StringWheelAdapter(getActivity(), cities);
        adapter1.setTextSize(15);
        cityWheel.setViewAdapter(adapter1);

        // An empty server list hides the city wheel and blanks cityValue, so a non-special confirm
        // then shows the province followed by a slash.
        if (cities.size() > 0) {
            cityWheel.setVisibility(View.VISIBLE);
            cityWheel.setCurrentItem(0);
            cityValue = cities.get(0);
        } else {
            cityWheel.setVisibility(View.GONE);
            cityValue = "";
        }
    }

    @Override
    public void onClick(View v) {
        // The popup buttons exist only inside the popup built by showLocationPopup, so their cases
        // are reached only while such a popup is present.
        switch (v.getId()) {
            case R.id.ll_regionOrServer://请选择大区/服务器
                showLocationPopup();
                // showLocationPopup must run first because it creates the popup shown here.
                popup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_oprationSys:
                    // The OS dialog is created once, and creating it already shows it; later
                    // clicks reshow the same instance.
                    if (osDialog == null){
                        osDialog = createOsDialog();
                    }else {
                        osDialog.show();
                    }
                break;
            case R.id.btn_myinfo_cancel://取消
                popup.dismiss();

                break;
            case R.id.btn_myinfo_sure://确定
                //显示所选地址信息
                if (isSpecial) {
                    // Special categories show only the region name; others show region/server, so
                    // a region R1 with server S2 reads R1/S2.
                    regionText.setText(provinceValue);
                } else {
                    regionText.setText(provinceValue + "/" + cityValue);
                }

                popup.dismiss();

                break;
            case R.id.bt_next:
                // The region text shown on screen is not read back; buildJsonData uses
                // provinceValue and cityValue directly.
                submitPrice();
                break;
            default:
                break;
        }


    }


    /**
     * Sends the game type and the built JSON to the price endpoint behind a loading indicator; on
     * success it opens ReleaseSelectDDGamesFragment with the returned pd_info, and on failure it
     * shows a toast.
     */
    private void submitPrice() {
        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/paodan/order/calc_pd_price";

        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("game", gameType);

        // Built once and captured by the callback, so the next fragment receives exactly the JSON
        // that was priced.
        String jsonData = buildJsonData();
        request.addParam("json_data", jsonData);

        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object param, String msg, JSONObject jsonObject, boolean bSuccess) {
                // The indicator is hidden before either outcome is handled.
                showLoading(false, false);
                if (bSuccess) {
                    Gson gson = new Gson();
                    // The response body is parsed from msg with Gson, not from jsonObject; a
                    // missing pd_info skips navigation without any message.
                    PDInfoData pdInfoData = gson.fromJson(msg, PDInfoData.class);
                    if (pdInfoData != null) {
                        PDInfoData.PdInfoBean pdInfo = pdInfoData.getPd_info();
                        if (pdInfo != null) {
                            ReleaseSelectDDGamesFragment fragment = new ReleaseSelectDDGamesFragment();
                            // setOrderData receives the price info together with the name, JSON
                            // and type that the next step needs.
                            fragment.setOrderData(pdInfo, gameName, jsonData, gameType);
                            FragmentNavigator.showFragment(SelectMotionDDGamesFragment.this, fragment, 0, false);

                            //价格
                            pdInfo.getDeposit_complete();
                            pdInfo.getDeposit_ddsafe();
                            pdInfo.getPrice();
                            pdInfo.getFinish();
                        }
                    }
                } else {
                    String defMsg = "";
                    String errorMsg = HttpRequest.getErrorMessage(jsonObject, msg, defMsg);
                    ToastUtils.showToast(getContext(), errorMsg);
                }
            }

            @Override
            public boolean isValid() {
                return SelectMotionDDGamesFragment.this.isActive();
            }
        });


    }



    /**
     * 构建json字符串
     */
    private String buildJsonData() {
        // Produces JSON array text with one object per row of types, each holding title, key and
        // the row's stored value, followed by one region object keyed region_server; with two rows
        // the result has the shape [row0,row1,region].
        StringBuilder jsonData = new StringBuilder();
        NamePairsList params = new NamePairsList();
        params.clear();

        NamePairsList paires = new NamePairsList();


        //动态布局
        jsonData.append("[");

        //大区/服务器
        params.addPair("title", "");
        // Same value rule as the region confirm button: the province alone for special categories,
        // otherwise province/server.
        if (isSpecial) {
            params.addPair("value", provinceValue);
        } else {
            params.addPair("value", provinceValue + "/" + cityValue);
        }
        params.addPair("key", "region_server");
        String regionServer = JsonUtils.toJson2(params);

        //动态
        for (int i = 0; i < types.size(); i++) {

            // A comma goes before every row except the first; the region object gets its own comma
            // when it is appended.
            if (i > 0) {
                jsonData.append(",");
            }

            // Row i pairs with selectedValues[i], so a row that was never confirmed contributes a
            // null value.
            ParseAllGamesTypeData models = types.get(i);

            // paires is created once before the loop and filled with the same three names for each
            // row.
            paires.addPair("title", models.getTitle());
            paires.addPair("key", models.getKey());
            paires.addPair("value", selectedValues[i]);

            jsonData.append(JsonUtils.toJson2(paires));
        }

        // The region entry is always the last element of the array.
        jsonData.append(",").append(regionServer).append("]");
        return jsonData.toString();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change updates provinceValue and rebuilds the city wheel, which resets
        // cityValue to the first server; a city change only updates cityValue.
        if (wheel == provinceWheel) {
            provinceValue = regions.get(newValue).getName();
            updateCityWheel();
        }

        if (wheel == cityWheel) {
            cityValue = cities.get(newValue);
        }

    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }

    /**
     * Fetches the configuration file and flattens its list into gameItems, then hands them to
     * parseColumns. Entries whose mode is select_category are expanded for the category at index
     * pos: the entry itself is kept with the value of values[pos], then each entry of
     * categorys[pos].values follows, and entries naming a preset get their values generated from
     * that preset.
     */
    private void loadColumns(final int pos,String jsonFileName){
        // Clearing first means a failed or empty response leaves nothing to parse; parseColumns is
        // then skipped and the current rows stay.
        gameItems.clear();

        String url = String.format("%s/paodan/game/"+jsonFileName, HttpRequest.baseUrl);
        new HttpRequest(url, 0).executeWithCallback(new HttpRequest.HttpCallback(){

            @Override
            public void onResult(Object param, String msg, JSONObject jsonReq, boolean bSuccess) {

                try {
                    // Runs whether or not bSuccess is set; a response without a list array ends in
                    // the catch below.
                    JSONArray items = (JSONArray) jsonReq.get("list");

                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject itemOb = (JSONObject) items.get(i);
                            JsonUtils.getInt(itemOb, "column");
                            String mode = JsonUtils.getString(itemOb, "mode");
                            if (!TextUtils.isEmpty(mode) && mode.equals("select_category")) {
                                String categorysValue = itemOb.get("categorys")+"";
                                if (!TextUtils.isEmpty(categorysValue)){
                                    JSONArray categorys = itemOb.getJSONArray("categorys");
                                    JSONArray values = itemOb.getJSONArray("values");
                                    // pos must be a valid index into both categorys and values;
                                    // otherwise the exception ends parsing for the remaining
                                    // items.
                                    JSONObject categorysIndex = (JSONObject) categorys.get(pos);
                                    JSONArray itV = (JSONArray) categorysIndex.get("values");

                                    JSONObject pz = (JSONObject) values.get(pos);
                                    // The entry keeps the value of values[pos] under value before
                                    // it is added as a row.
                                    itemOb.put("value", pz.get("value"));
                                    gameItems.add(itemOb);

                                    // Each entry of the chosen category becomes its own row,
                                    // placed after the category entry.
                                    for (int j = 0; j < itV.length(); j++) {
                                        String values2 = itV.get(j)+"";
                                        JSONObject values3 = (JSONObject) itV.get(j);
                                        String use_presetval = "";
                                        // The entry's JSON text is searched for use_preset before
                                        // optString reads the field; optString yields an empty
                                        // string when the key is absent, and the entry then takes
                                        // the plain branch.
                                        if (values2.contains("use_preset")){
                                            use_presetval = values3.optString("use_preset");
                                        }

                                        if (!TextUtils.isEmpty(use_presetval)){
                                            // The preset is looked up by name in the chosen
                                            // category's preset object, and its items array drives
                                            // the generated values.
                                            JSONObject preset = (JSONObject) categorysIndex.get("preset");
                                            JSONObject presetItem = (JSONObject) preset.get(use_presetval);
                                            JSONArray itemsArray = (JSONArray) presetItem.get("items");


                                            // key names the field copied from each preset item
                                            // into value; range_prefix_key names the prefix of the
                                            // _max, _min and _step fields used for generated
                                            // ranges.
                                            String jsonvaluesKey = values3.get("key")+"";
                                            String rangevaluePrefixKey = values3.get("range_prefix_key")+"";
                                            List listItems = new ArrayList<List<Object>>();
                                            List listItems2 = null;

                                            // One settings object is built per preset item, so the
                                            // generated values list has the same length as the
                                            // preset's items.
                                            for (int k = 0; k < itemsArray.length(); k++) {
                                                JSONObject settings = new JSONObject();
                                                JSONObject  itemSetting = (JSONObject) itemsArray.get(k);
                                                if (!TextUtils.isEmpty(jsonvaluesKey)){
                                                    settings.put("value", itemSetting.get(jsonvaluesKey));
                                                }

                                                if (!TextUtils.isEmpty(rangevaluePrefixKey)){
                                                    // optString returns an empty string when the _max
                                                    // field is missing, and range generation is then
                                                    // skipped for that item.
                                                    String range_prefix_key_max = itemSetting.optString(rangevaluePrefixKey+"_max");
                                                    if (!range_prefix_key_max.equals("")){//##value 里面存在range_prefix_key_max
                                                        Integer range = Integer.parseInt(values3.get("range")+"");
                                                        int range_prefix_key_max2 = itemSetting.getInt(rangevaluePrefixKey+"_max");
                                                        int range_prefix_key_min2 = itemSetting.getInt(rangevaluePrefixKey+"_min");
                                                        int range_prefix_key_step2 = itemSetting.getInt(rangevaluePrefixKey+"_step");
                                                        // Ranges are generated only when both the maximum
                                                        // and the range mode are positive; range values
                                                        // other than 1 and 2 leave items unset.
                                                        if (range_prefix_key_max2 >0 && range >0){
                                                            listItems2 = new ArrayList<List<Object>>();

                                                            // Mode 1 lists single values from min to max by
                                                            // step; for example, min 0, max 10 and step 3 give
                                                            // 0, 3, 6 and 9.
                                                            if (range == 1){//###range==1
                                                                int end = range_prefix_key_max2, start = range_prefix_key_min2, step = range_prefix_key_step2;
                                                                while(start <= end) {
                                                                    JSONObject items2 = new JSONObject();
                                                                    items2.put("value", start);
                                                                    listItems2.add(items2);
                                                                    start+=step;
                                                                }
                                                                if (start <end){
                                                                    JSONObject items3 = new JSONObject();
                                                                    items3.put("value", end);
                                                                    listItems2.add(items3);
                                                                }
                                                                settings.put("items", new JSONArray(listItems2));
                                                            }

                                                            // Mode 2 lists intervals between consecutive steps.
                                                            // With min 0, max 10 and step 5, the pass at 0 only
                                                            // records it, the pass at 5 adds 0~4, the pass at 10
                                                            // adds 5~9, and start then becomes 15, ending the
                                                            // loop with two intervals.
                                                            if (range == 2){//###range==2, values as "from~to" intervals

                                                                int end = range_prefix_key_max2, start = range_prefix_key_min2, step = range_prefix_key_step2;
                                                                int n = 0 ;
                                                                int lastValue = 0;
                                                                String key = "";
                                                                while(start <= end) {
                                                                    // The first pass has no previous step to close, so
                                                                    // it only records lastValue.
                                                                    if (n > 0){
                                                                        JSONObject items3 = new JSONObject();
                                                                        key = lastValue + "~" + (start-1);
                                                                        items3.put("value", key);
                                                                        listItems2.add(items3);
                                                                    }
                                                                    n++;
                                                                    lastValue = start;
                                                                    start+=step;
                                                                }

                                                                if (start < end){
                                                                    JSONObject items3 = new JSONObject();
                                                                    key = lastValue + "~" + (start);
                                                                    items3.put("value", key);
                                                                    listItems2.add(items3);
                                                                }
                                                                settings.put("items", new JSONArray(listItems2));
                                                            }
                                                        }

                                                    }

                                                }
                                                // An item with neither key nor range prefix still
                                                // adds an empty settings object.
                                                listItems.add(settings);
                                            }

                                            // The generated list replaces the entry's values array
                                            // before the entry becomes a row.
                                            values3.put("values",new JSONArray(listItems));
                                            gameItems.add(values3);

                                        }else{
                                            // Entries without a preset are added unchanged.
                                            gameItems.add(values3);
                                        }

                                    }


                                }

                            }else {
                                // Items of any other mode become rows as they are.
                                gameItems.add(itemOb);
                            }

                        }

                    }

                } catch (Exception e) {

                }

                // Any exception above is swallowed, so rows collected before it are still parsed
                // while the rest of the list is dropped.
                if (gameItems != null && gameItems.size() > 0) {
                    parseColumns(gameItems);
                }
            }

            @Override
            public boolean isValid() {
                return SelectMotionDDGamesFragment.this.isActive();
            }
        });

    }

    /**
     * 动态加载控件
     */
    private void parseColumns(List list){
        // Clears types before parsing, then relies on List.toString, which for JSONObject elements
        // yields JSON array text such as [{...}, {...}] that Gson maps to ParseAllGamesTypeData.
        // selectedValues and the cached dialogs are left as they are, still keyed by position.
        types.clear();
        String json = list+"";
        Type rawType = new TypeToken<List<ParseAllGamesTypeData>>(){}.getType();
        List<ParseAllGamesTypeData> modeList = new Gson().fromJson(json, rawType);

        if (modeList != null && modeList.size() > 0 ){
            for (int i = 0; i < modeList.size(); i++) {
                ParseAllGamesTypeData models = modeList.get(i);
                types.add(models);
                // The adapter is notified after each added row, so a list of n rows triggers n
                // full refreshes.
                if (types != null && adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Binds each row's title and value text and remembers one selected position; a
     * selectedPosition of -1 means no row is selected yet.
     */
    class GamesTypeAdapter extends BaseQuickAdapter<ParseAllGamesTypeData, BaseViewHolder> {

        private int selectedPosition = -1;

        private GamesTypeAdapter(@LayoutRes int layoutResId, @Nullable List<ParseAllGamesTypeData> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, ParseAllGamesTypeData item) {
            helper.setText(R.id.tv_title, item.getTitle());
            // The layout position indexes selectedValues, matching the position onItemClick passes
            // to the dialogs.
            int position = helper.getLayoutPosition();
            regionOrServerText = helper.getView(R.id.tv_regionOrSever);
            // Every row shows its title as its value text unless it is the selected row, which
            // shows its stored value instead.
            regionOrServerText.setText(""+item.getTitle());
            if (selectedPosition == position){
                regionOrServerText.setText(selectedValues[position]);
            }

        }

        /**
         * Only the newly selected row is rebound; the previously selected row keeps its old text
         * until it is bound again.
         */
        private void setSelected(int position) {
            selectedPosition = position;
            notifyItemChanged(position);
        }

    }

    /**
     * Single-wheel OS picker: confirm writes the first wheel's value into osText, and cancel has
     * no listener. The choice is only displayed and is not part of buildJsonData.
     */
    private MultiWheelDialog createOsDialog() {
        MultiWheelDialog dg = new MultiWheelDialog(getActivity()) ;
        dg.setItemHeight(86) ;
        dg.show() ;

        dg.setTitle("") ;
        dg.setCancelButton("", null);
        dg.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                String value ="";
                if (optionA != null) {
                    value +=optionA.getValue();
                }
                osText.setText(value);
                return false;
            }

        });

        // Only the first wheel gets items; the others receive null.
        dg.setItems(osOptions(), null, null, null, null);
        dg.setSelection(0, 0, 0,0,0);

        return dg;
    }

    /**
     * Maps osOptions one to one onto OptionItems in the same order.
     */
    private OptionItem[] osOptions() {
        OptionItem[] options = new OptionItem[osOptions.length];
        for (int i = 0; i < osOptions.length; i++) {
            String item = osOptions[i];
            options[i] = new OptionItem(item);
        }

        return options;
    }


    /**
     * Number picker for row pos; confirm stores the picked number as text for the row and rebinds
     * it, the same handling the slot, score and rank dialogs use.
     */
    private MultiWheelDialog createGradeDialog(final int pos) {
        MultiWheelDialog dg = new MultiWheelDialog(getActivity()) ;
        dg.setItemHeight(86) ;
        dg.show() ;
        dg.setTitle("选择铭文等级") ;
        dg.setCancelButton("", null);
        dg.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                String value ="";
                if (optionA != null) {
                    value +=optionA.getValue();
                }
                selectedValues[pos] = value;
                regionOrServerText.setText(selectedValues[pos]);

                if (adapter != null){
                    adapter.notifyItemChanged(pos);
                }

                return false;
            }
        });

        dg.setItems(gradeOptions(), null, null, null, null);
        // The wheel opens on a random index from 0 to 99 within its 150 entries.
        dg.setSelection(new Random().nextInt(100), 0, 0,0,0);

        return dg;
    }

    /**
     * Entries 0 to 149, each labelled with its own number.
     */
    private OptionItem[] gradeOptions() {
        OptionItem[] options = new OptionItem[150];
        for (int i = 0; i < 150; i++) {
            options[i] = new OptionItem(i+"");
        }

        return options;
    }

    /**
     * Same as the grade dialog, but with 200 entries.
     */
    private MultiWheelDialog createSlotDialog(final int pos) {
        MultiWheelDialog dg = new MultiWheelDialog(getActivity()) ;
        dg.setItemHeight(86) ;
        dg.show() ;
        dg.setTitle("") ;
        dg.setCancelButton("", null);
        dg.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                String value ="";
                if (optionA != null) {
                    value +=optionA.getValue();
                }
                selectedValues[pos] = value;
                regionOrServerText.setText(selectedValues[pos]);

                if (adapter != null){
                    adapter.notifyItemChanged(pos);
                }
                return false;
            }
        });

        dg.setItems(slotOptions(), null, null, null, null);
        // Starts on a random index from 0 to 99 of the 200 entries.
        dg.setSelection(new Random().nextInt(100), 0, 0,0,0);

        return dg;
    }

    /**
     * Entries 0 to 199, each labelled with its own number.
     */
    private OptionItem[] slotOptions() {
        OptionItem[] options = new OptionItem[200];
        for (int i = 0; i < 200; i++) {
            options[i] = new OptionItem(i+"");
        }

        return options;
    }

    /**
     * Score picker for row pos, with the same confirm handling as the grade dialog.
     */
    private MultiWheelDialog createScoreDialog(final int pos) {
        MultiWheelDialog dg = new MultiWheelDialog(getActivity()) ;
        dg.setItemHeight(86) ;
        dg.show() ;
        dg.setTitle("选择当前分数") ;
        dg.setCancelButton("", null);
        dg.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                String value ="";
                if (optionA != null) {
                    value +=optionA.getValue();
                }
                selectedValues[pos] = value;
                regionOrServerText.setText(selectedValues[pos]);

                if (adapter != null){
                    adapter.notifyItemChanged(pos);
                }
                return false;
            }
        });

        dg.setItems(scoreOptions(), null, null, null, null);
        // Starts on a random index from 0 to 2499 of the 4999 entries.
        dg.setSelection(new Random().nextInt(2500), 0, 0,0,0);

        return dg;
    }

    /**
     * Entries 0 to 4998; the count is 4999, one fewer than rankOptions builds.
     */
    private OptionItem[] scoreOptions() {
        OptionItem[] options = new OptionItem[4999];
        for (int i = 0; i < 4999; i++) {
            options[i] = new OptionItem(i+"");
        }

        return options;
    }

    /**
     * Rank picker for row pos, with the same confirm handling as the grade dialog.
     */
    private MultiWheelDialog createRankDialog(final int pos) {
        MultiWheelDialog dg = new MultiWheelDialog(getActivity()) ;
        dg.setItemHeight(86) ;
        dg.show() ;
        dg.setTitle("") ;
        dg.setCancelButton("", null);
        dg.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem optionA, @Nullable OptionItem optionB, @Nullable OptionItem optionC, @Nullable OptionItem optionD, @Nullable OptionItem optionE) {
                String value ="";
                if (optionA != null) {
                    value +=optionA.getValue();
                }
                selectedValues[pos] = value;
                regionOrServerText.setText(selectedValues[pos]);

                if (adapter != null){
                    adapter.notifyItemChanged(pos);
                }
                return false;
            }
        });

        dg.setItems(rankOptions(), null, null, null, null);
        // Starts on a random index from 0 to 2499 of the 5000 entries.
        dg.setSelection(new Random().nextInt(2500), 0, 0,0,0);

        return dg;
    }

    /**
     * Entries 0 to 4999, each labelled with its own number.
     */
    private OptionItem[] rankOptions() {
        OptionItem[] options = new OptionItem[5000];
        for (int i = 0; i < 5000; i++) {
            options[i] = new OptionItem(i+"");
        }

        return options;
    }



    /**
     * One option per value, in list order, labelled with that value's own value; an empty list
     * gives an empty array.
     */
    private OptionItem[] valueOptions(List<ParseAllGamesTypeData.ValuesBean> values) {
        int count = values.size();
        OptionItem[] options = new OptionItem[count];
        for (int i = 0; i < count; i++) {

            ParseAllGamesTypeData.ValuesBean genDay = values.get(i);

            String item = genDay.getValue();
            options[i] = new OptionItem(item);
        }

        return options;
    }

    /**
     * Options come from the items of the first value only; returns null when values is null or
     * empty, when the first value is null, or when it has no items.
     */
    private OptionItem[] itemOptions(List<ParseAllGamesTypeData.ValuesBean> values){
        if (values != null && values.size()>0){
            ParseAllGamesTypeData.ValuesBean genDay = values.get(0);
            if (genDay != null){
                List<ParseAllGamesTypeData.ValuesBean.ItemsBean> items = genDay.getItems();
                if (items != null && items.size()>0 ){
                    int count = items.size();
                    OptionItem[] options = new OptionItem[count];
                    for (int i = 0; i < count; i++) {

                        ParseAllGamesTypeData.ValuesBean.ItemsBean itemsBean = items.get(i);

                        String item = itemsBean.getValue();
                        options[i] = new OptionItem(item);
                    }
                    return options;
                }
            }

        }
        return null;
    }

    /**
     * Reads the same source as itemOptions and builds an equal array, so the third wheel repeats
     * the second.
     */
    private OptionItem[] subItemOptions(List<ParseAllGamesTypeData.ValuesBean> values){
        if (values != null && values.size()>0){
            ParseAllGamesTypeData.ValuesBean genDay = values.get(0);
            if (genDay != null){
                List<ParseAllGamesTypeData.ValuesBean.ItemsBean> items = genDay.getItems();
                if (items != null && items.size()>0 ){
                    int count = items.size();
                    OptionItem[] options = new OptionItem[count];
                    for (int i = 0; i < count; i++) {

                        ParseAllGamesTypeData.ValuesBean.ItemsBean itemsBean = items.get(i);

                        String item = itemsBean.getValue();
                        options[i] = new OptionItem(item);
                    }
                    return options;
                }
            }

        }
        return null;
    }


}

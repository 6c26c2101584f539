/*
 * Builds a game-order form: the game key, name and platform come from the host activity's intent,
 * and a per-game JSON definition is fetched and flattened into rows shown in a RecyclerView.
 * Tapping a row opens a cached wheel dialog, or for one case a wheel popup. The confirmed text
 * goes into slotValues and into regionEdit, whose TextWatcher copies it into the row item's hint.
 * A second popup fetches a region/server list into two linked wheels, with onChanged keeping
 * regionName and serverName current. The next button serializes every row plus the region/server
 * pair into a JSON array, posts it for pricing and, on success, opens the payment fragment.
 */
package com.telralor.game.ui.release;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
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
import com.telralor.game.master.callback.ServerlistInfo;
import com.telralor.game.master.callback.ServerlistListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.action.CityWheelAdapter;
import com.telralor.game.ui.action.ItemWheelAdapter;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.ProvinceWheelAdapter;
import com.telralor.game.ui.action.RegionWheelAdapter;
import com.telralor.game.ui.action.ServerWheelAdapter;
import com.telralor.game.ui.action.StringWheelAdapter;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.bean.PDInfoData;
import com.telralor.game.ui.bean.ParseAllGamesTypeData;
import com.telralor.game.ui.bean.ParseAllGamesTypeData.ValuesBean;
import com.telralor.game.ui.bean.ParseAllGamesTypeData.ValuesBean.ItemsBean;
import com.telralor.game.ui.bean.ServerRegionData;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.AutoCompleteBinder;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and for the buttons inside both popups, so
 * onClick dispatches on view id. It also listens to all five wheels, and onChanged tells them
 * apart by identity.
 */
public class SelectMotionDDGamesTwoFragment extends FragmentRoot implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Inflated once and then reused, so the setup inside the null check runs only on the first
     * createContentView call for this instance.
     */
    private View rootView;
    // 展示出来游戏以及分区信息
    private String serverName;
    /**
     * Defaults to the first region when a region wheel is bound and follows later region-wheel
     * changes; both the confirm button and buildJsonData read it.
     */
    private String regionName;
    /**
     * Intent extra keys read in createContentView; the platform key carries an int extra.
     */
    public static String EXTRA_GAME = "SelectMotionDDGamesFragment";
    public static String EXTRA_GAME_NAME = "SelectMotionDDGamesFragment_Name";
    public static String EXTRA_PLATFORM_KEY = "SelectMotionDDGamesFragment_MobieKey";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // On later calls the existing view is returned, so the dialogs, adapters and listeners
        // built below are not created twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_select_motion_ddgames_two, container, false);

            // Pans the window instead of resizing it when the soft keyboard opens over the form's
            // EditText rows.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            gameKey = getActivity().getIntent().getStringExtra(EXTRA_GAME);
            gameName = getActivity().getIntent().getStringExtra(EXTRA_GAME_NAME);
            // Defaults to -1 when the extra is absent; only the value 1 selects the mobile layout
            // and URLs, and any other value takes the PC path.
            platform = getActivity().getIntent().getIntExtra(EXTRA_PLATFORM_KEY, -1);

            // Shared by loadGameData and loadServerRegions to build both request URLs; a key of
            // "glory" gives "glory.json".
            jsonFileName = gameKey + ".json";

            // initViews has to run before loadGameData because the click handlers and sellerPanel
            // it sets up are used later, and initRecycler creates typeAdapter over the same
            // gameTypes list that bindGameTypes fills.
            showGameTitle();
            initViews();
            loadGameData(0, jsonFileName);
            initRecycler();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the option confirmed in the dialog from createSellPricePopup.
     */
    private TextView sinleSystemText;
    // 展示选择的分区/大区/地区/服务器
    private TextView regionText;
    // 价格
    private TextView priceText;
    private LinearLayout priceLayout;
    private TextView osStatuText;


    /**
     * Looks up the fixed form views and routes their clicks to onClick; the operating-system row
     * is shown only when platform is 1.
     */
    private void initViews() {
        LinearLayout operationSysLayout = (LinearLayout) rootView.findViewById(R.id.ll_oprationSys);
        operationSysLayout.setOnClickListener(this);


        sinleSystemText = (TextView) rootView.findViewById(R.id.tv_singleOS);

        // 下一步
        Button nextButton = (Button) rootView.findViewById(R.id.bt_next);
        LinearLayout originRegionLayout = (LinearLayout) rootView.findViewById(R.id.ll_regionOrServer);

        nextButton.setOnClickListener(this);
        originRegionLayout.setOnClickListener(this);

        regionText = (TextView) rootView.findViewById(R.id.tv_singleRegionOrSever);

        // Created once and kept; loadMasterInfo passes its server-list request through this
        // object.
        if (sellerPanel == null) {
            sellerPanel = new AutoCompleteBinder();
        }

        priceLayout = (LinearLayout) rootView.findViewById(R.id.ll_showPrice);
        priceText = (TextView) rootView.findViewById(R.id.tv_suggestPrice);
        osStatuText = (TextView) rootView.findViewById(R.id.tv_suggestFinishTime);

        if(platform==1){
            operationSysLayout.setVisibility(View.VISIBLE);
        }else{
            operationSysLayout.setVisibility(View.GONE);
        }
    }

    // 初始化标题栏
    private void showGameTitle() {
        // A new LoadingDialog titled with the game name is built and shown on every call,
        // including each call to refresh, and setCancelable(false) stops the back key from
        // dismissing it.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle(gameName);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /************************ 下面是动态的游戏类型信息 ********************/
    // 游戏信息相关
    private RecyclerView typeRecycler;
    private GameTypeAdapter typeAdapter;

    private AutoCompleteBinder sellerPanel;
    /**
     * Holds the ServerlistInfo delivered to loadMasterInfo's listener; masterGroups is taken from
     * its regions.
     */
    private ServerlistInfo masterInfo;

    /**
     * Sets up the vertical list of game-type rows and the tap handler that opens each row's
     * picker.
     */
    private void initRecycler() {
        typeRecycler = (RecyclerView) rootView.findViewById(R.id.mRVDDType);
        typeRecycler.setHasFixedSize(true);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Nested scrolling is turned off so the list scrolls together with its enclosing layout
        // instead of on its own.
        typeRecycler.setNestedScrollingEnabled(false);
        typeRecycler.setLayoutManager(layoutManager);
        // The adapter is created only once, wrapping gameTypes, so later calls to bindGameTypes
        // only need to notify it.
        if (typeAdapter == null) {
            typeAdapter = new GameTypeAdapter(R.layout.list_item_all_games_type_two, gameTypes);
            typeRecycler.setAdapter(typeAdapter);
        }
        // On each tap the tapped row's definition supplies the column count, the unit, the limits
        // and the option values; its dialog is then built or reshown, and the row is marked
        // selected.
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                ParseAllGamesTypeData parseAllGamesTypeData = gameTypes.get(position);
                if (parseAllGamesTypeData != null) {
                    List<Integer> columns = parseAllGamesTypeData.getColumns();
                    List<String> range_units = parseAllGamesTypeData.getRange_unit();
                    if(range_units!=null && range_units.size()>0){
                        // rangeUnit is assigned only when the row has at least one unit, so a row
                        // without units keeps the unit of the previously tapped row;
                        // buildItemValues appends it to wheel labels.
                        rangeUnit = range_units.get(0);
                    }
                    int less_next = parseAllGamesTypeData.getLess_next();
                    int greater_last = parseAllGamesTypeData.getGreater_last();

                    List<ValuesBean> values = parseAllGamesTypeData.getValues();
                    String key = parseAllGamesTypeData.getTitle();
                    // The cache starts with 5 slots, so tapping position 6 copies it to length 7,
                    // keeping the existing dialogs and adding null slots.
                    if (position >= slotDialogs.length) {   // 类别多于五行时扩大对话框缓存
                        slotDialogs = Arrays.copyOf(slotDialogs, position + 1);
                    }
                    // For "glory" a title check decides between the three-wheel popup and the
                    // cached per-row dialog; every other game always uses the cached dialog.
                    if (gameKey.equals("glory")) {
                        if (!TextUtils.isEmpty(key) && key.equals("") || key.equals("")) {
                            showPricePopup(values, less_next, greater_last, columns);
                            // showPricePopup builds a new PopupWindow on each tap, and it is then
                            // anchored at the bottom of the fragment's root view.
                            originPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        } else {
                            if (values != null && values.size() > 0) {
                                // createSlotDialog already calls show, so the first tap shows the
                                // dialog through creation and later taps call show on the cached
                                // instance; rows with no values open nothing.
                                if (slotDialogs[position] == null) {
                                    slotDialogs[position] = createSlotDialog(position, values, columns);
                                } else {
                                    slotDialogs[position].show();
                                }
                            }
                        }
                    } else {
                        if (values != null && values.size() > 0) {
                            if (slotDialogs[position] == null) {
                                slotDialogs[position] = createSlotDialog(position, values, columns);
                            } else {
                                slotDialogs[position].show();
                            }
                        }
                    }
                }
                // 更新选择的位置
                typeAdapter.setSelected(position);
            }
        });
    }


    // 加载地点
    private List<ItemsBean> itemBeans;
    /**
     * The options list behind provinceWheel; onChanged and updateCities index it with wheel
     * positions, so it must stay in step with the adapter set in bindProvinces.
     */
    private List<ValuesBean> valueBeans;

    private PopupWindow originPopup;
    /**
     * Current first-wheel and second-wheel selections of the three-wheel popup, joined with "/"
     * when its confirm button is pressed.
     */
    private String provinceValue;
    private String cityValue;
    private String areaValue;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;
    /**
     * Unit suffix added to second- and third-wheel labels by buildItemValues and
     * buildItemSubValues.
     */
    private String rangeUnit;

    /**
     * Builds a new bottom popup with up to three wheels; columns sizes of 1, 2 or 3 choose how
     * many wheels are visible, and a null list or any other size leaves the layout's own
     * visibility. All three wheels report to onChanged, and bindProvinces fills them from values.
     */
    private void showPricePopup(List<ValuesBean> values, int less_next, int greater_last, List<Integer> columns) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose_orgion, null);
        originPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        originPopup.setTouchable(true);
        originPopup.setFocusable(true);
        originPopup.setOutsideTouchable(true);
        originPopup.setAnimationStyle(R.style.popup_locationchoose_bottom);
        provinceWheel = (WheelView) view.findViewById(R.id.provinceView);
        cityWheel = (WheelView) view.findViewById(R.id.cityView);
        areaWheel = (WheelView) view.findViewById(R.id.areaView);
        // 根据列代表的是不同的列信息进行显示
        if (columns != null && columns.size() == 1) {
            provinceWheel.setVisibility(View.VISIBLE);
            cityWheel.setVisibility(View.GONE);
            areaWheel.setVisibility(View.GONE);
        } else if (columns != null && columns.size() == 2) {
            provinceWheel.setVisibility(View.VISIBLE);
            cityWheel.setVisibility(View.VISIBLE);
            areaWheel.setVisibility(View.GONE);
        } else if (columns != null && columns.size() == 3) {
            provinceWheel.setVisibility(View.VISIBLE);
            cityWheel.setVisibility(View.VISIBLE);
            areaWheel.setVisibility(View.VISIBLE);
        }
        TextView sureTxt = (TextView) view.findViewById(R.id.btn_myinfo_sure_orgion);
        TextView cancelTxt = (TextView) view.findViewById(R.id.btn_myinfo_cancel_orgion);

        cancelTxt.setOnClickListener(this);
        sureTxt.setOnClickListener(this);

        // Each wheel shows 7 rows at once.
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        areaWheel.setVisibleItems(7);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        areaWheel.addChangingListener(this);
        bindProvinces(values, less_next, greater_last);
    }

    // 填充省名
    private void bindProvinces(List<ValuesBean> values, int less_next, int greater_last) {
        valueBeans = values;
        if (values != null && values.size() > 0) {
            ProvinceWheelAdapter provinceWheelAdapter = new ProvinceWheelAdapter(getActivity(), values);
            provinceWheelAdapter.setTextSize(15);
            provinceWheel.setViewAdapter(provinceWheelAdapter);
            ValuesBean provinceData = values.get(0);
            if (provinceData != null) {
                provinceValue = provinceData.getValue();
                updateCities();
            }
        }
    }

    // 填充市名
    private void updateCities() {
        // Reads the province wheel's current index to choose which ValuesBean supplies the city
        // list, so it must be called after the province wheel moves, as onChanged does.
        int currentItem = provinceWheel.getCurrentItem();
        if (valueBeans.size() > 0) {
            ValuesBean cityData = valueBeans.get(currentItem);
            if (cityData != null) {
                itemBeans = cityData.getItems();
            }
        } else {
            itemBeans.clear();
        }

        // When the chosen province has items, the city wheel gets a new adapter, the city and area
        // wheels go back to index 0, and cityValue becomes the first city; with no items the city
        // wheel keeps its previous adapter and cityValue.
        if (itemBeans != null && itemBeans.size() > 0) {
            CityWheelAdapter cityWheelAdapter = new CityWheelAdapter(getActivity(), itemBeans);
            cityWheelAdapter.setTextSize(15);
            cityWheel.setViewAdapter(cityWheelAdapter);
            if (itemBeans.size() > 0) {
                cityWheel.setVisibility(View.VISIBLE);
                cityWheel.setCurrentItem(0);
                areaWheel.setCurrentItem(0);
                cityValue = itemBeans.get(0).getValue();
            } else {
                cityWheel.setVisibility(View.GONE);
                cityValue = "";
            }
        }
    }






    // 游戏类型列表


    private List<ParseAllGamesTypeData> gameTypes = new ArrayList<>();
    /**
     * Raw JSONObject rows collected by loadGameData; it is cleared at the start of each load, and
     * its toString output is what bindGameTypes parses.
     */
    private List selectedItems = new ArrayList<>();
    /**
     * Holds the intent extra, which is -1 when missing; only 1 is checked anywhere in this class.
     */
    private int platform = 0;   // 0 - PC端，1- 手游端

    /**
     * Binds each ParseAllGamesTypeData to a row with a title, an EditText and an arrow.
     * selectedPosition marks the one row whose text is restored from slotValues during binding.
     */
    private class GameTypeAdapter extends BaseQuickAdapter<ParseAllGamesTypeData, BaseViewHolder> {
        /**
         * -1 means no row has been selected yet, so no row gets its text restored.
         */
        private int selectedPosition = -1;

        private GameTypeAdapter(@LayoutRes int layoutResId, @Nullable List<ParseAllGamesTypeData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ParseAllGamesTypeData item) {
            // The row's mode and type decide how its EditText behaves, and its hint text doubles
            // as storage for the row's current value.
            String key = item.getTitle();
            helper.setText(R.id.tv_title, key);
            ImageView nextImg = (ImageView) helper.getView(R.id.iv_next);
            String hintStr = item.getHint();
            String keyType = item.getType();
            String mode = item.getMode();
            int layoutPosition = helper.getLayoutPosition();
            // regionEdit is reassigned on every bind, so it always points to the EditText of the
            // row bound most recently; the dialogs write through it, and the notify that follows
            // rebinds the selected row from slotValues.
            regionEdit = (EditText) helper.getView(R.id.tv_regionOrSever);
            // Row views are recycled, so the watcher from the previous item, kept in the view tag,
            // is removed first; otherwise typing would also write into a stale item's hint.
            if (regionEdit.getTag() != null && regionEdit.getTag() instanceof TextWatcher) {
                regionEdit.removeTextChangedListener((TextWatcher) regionEdit.getTag());
            }
            // A type of "text" gets a text keyboard and every other type gets the phone keypad.
            if(!TextUtils.isEmpty(keyType) && keyType.equals("text")){
                regionEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }else{
                regionEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            SpannableString ss;
            // The hint shows the item's hint when present and falls back to its title.
            if(TextUtils.isEmpty(hintStr)){
                ss = new SpannableString("" + key);
            }else{
                ss = new SpannableString(hintStr);
            }
            // Rows with mode "input" are typed into directly and hide the arrow; other modes are
            // not focusable, so a tap falls through to the adapter's item click and opens a picker
            // instead.
            if(!TextUtils.isEmpty(mode) && mode.equals("input")){
                regionEdit.setFocusable(true);
                regionEdit.setFocusableInTouchMode(true);
                nextImg.setVisibility(View.GONE);
            }else{
                regionEdit.setFocusable(false);
                regionEdit.setFocusableInTouchMode(false);
                nextImg.setVisibility(View.VISIBLE);
            }

            // Shrinks the whole hint to 13dp, and the span is wrapped in a SpannedString before
            // being set as the hint.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true); // dp
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            regionEdit.setHint(new SpannedString(ss));
            TextWatcher tw = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes every change back into the item's hint, which is how typed or picked
                    // values reach buildJsonData (it reads getHint as "value") and why a rebound
                    // row then shows that value as its hint.
                    item.setHint(s.toString());
                }
            };
            regionEdit.addTextChangedListener(tw);
            regionEdit.setTag(tw);
            // Only the selected row takes its text from slotValues, indexed by its adapter
            // position.
            if(selectedPosition == layoutPosition){
                regionEdit.setText(slotValues[layoutPosition]);
            }
        }

        /**
         * Records the selection and rebinds only that row, which triggers the restore in convert.
         */
        private void setSelected(int position) {
            selectedPosition = position;
            notifyItemChanged(position);
        }
    }
    private EditText regionEdit;

    /**
     * Fields 0 to 4 are read only to seed slotDialogs, which copies their initial null values;
     * slotDialog10 caches the dialog opened from the operating-system row.
     */
    private MultiWheelDialog slotDialog0 = null;
    private MultiWheelDialog slotDialog1 = null;
    private MultiWheelDialog slotDialog2 = null;
    private MultiWheelDialog slotDialog3 = null;
    private MultiWheelDialog slotDialog4 = null;
    private MultiWheelDialog slotDialog5 = null;
    private MultiWheelDialog slotDialog6 = null;
    private MultiWheelDialog slotDialog7 = null;
    private MultiWheelDialog slotDialog8 = null;
    private MultiWheelDialog slotDialog9 = null;
    private MultiWheelDialog slotDialog10 = null;

    /**
     * Confirmed picker text for each row, indexed by adapter position, with room for 10 positions;
     * convert reads it back for the selected row.
     */
    private String[] slotValues = new String[10];

    /**
     * Single-wheel picker with labels "0" to "149". Confirming stores the first wheel's label in
     * slotValues[position], writes it to regionEdit and rebinds that row.
     */
    private MultiWheelDialog createLevelDialog(final int position) {
        final MultiWheelDialog dialog = new MultiWheelDialog(getActivity());
        dialog.setItemHeight(86);
        dialog.show();
        dialog.setTitle("选择铭文等级");
        dialog.setCancelButton("", null);
        dialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                String value = "";
                value = item0 != null ? (item0.getValue() + "") : "";
                slotValues[position] = value;
                regionEdit.setText(slotValues[position]);
                if (typeAdapter != null) typeAdapter.notifyItemChanged(position);
                return false;
            }
        });

        dialog.setItems(buildLevelValues(), null, null, null, null);
        // The initial wheel position is random, in the range 0 to 99.
        int level = new Random().nextInt(100);
        dialog.setSelection(level, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Builds 150 options labeled with their own index, "0" to "149".
     */
    private OptionItem[] buildLevelValues() {
        OptionItem[] scores = new OptionItem[150];
        for (int i = 0; i < 150; i++) {
            String score = i + "";
            scores[i] = new OptionItem(score);
        }
        return scores;
    }

    /**
     * Same flow as createLevelDialog over the 200 options from buildRankValues, starting at a
     * random index from 0 to 99.
     */
    private MultiWheelDialog createRankDialog(final int position) {
        final MultiWheelDialog dialog = new MultiWheelDialog(getActivity());
        dialog.setItemHeight(86);
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelButton("", null);
        dialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                String value = "";
                value = item0 != null ? (item0.getValue() + "") : "";
                slotValues[position] = value;
                regionEdit.setText(slotValues[position]);
                if (typeAdapter != null) typeAdapter.notifyItemChanged(position);
                return false;
            }
        });

        dialog.setItems(buildRankValues(), null, null, null, null);
        int level = new Random().nextInt(100);
        dialog.setSelection(level, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Builds 200 options labeled "0" to "199".
     */
    private OptionItem[] buildRankValues() {
        OptionItem[] scores = new OptionItem[200];
        for (int i = 0; i < 200; i++) {
            String score = i + "";
            scores[i] = new OptionItem(score);
        }
        return scores;
    }

    /**
     * Same confirm flow over buildScoreValues' 4999 options, labeled "0" to "4998", starting at a
     * random index from 0 to 2499.
     */
    private MultiWheelDialog createScoreDialog(final int position) {
        final MultiWheelDialog dialog = new MultiWheelDialog(getActivity());
        dialog.setItemHeight(86);
        dialog.show();
        dialog.setTitle("选择当前分数");
        dialog.setCancelButton("", null);
        dialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                String value = "";
                value = item0 != null ? (item0.getValue() + "") : "";
                slotValues[position] = value;
                regionEdit.setText(slotValues[position]);
                if (typeAdapter != null) typeAdapter.notifyItemChanged(position);
                return false;
            }
        });

        dialog.setItems(buildScoreValues(), null, null, null, null);
        int level = new Random().nextInt(2500);
        dialog.setSelection(level, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Same confirm flow over buildNumberValues' 5000 options, labeled "0" to "4999", starting at a
     * random index from 0 to 2499.
     */
    private MultiWheelDialog createNumberDialog(final int position) {
        final MultiWheelDialog dialog = new MultiWheelDialog(getActivity());
        dialog.setItemHeight(86);
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelButton("", null);
        dialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                String value = "";
                value = item0 != null ? (item0.getValue() + "") : "";
                slotValues[position] = value;
                regionEdit.setText(slotValues[position]);
                if (typeAdapter != null) typeAdapter.notifyItemChanged(position);
                return false;
            }
        });

        dialog.setItems(buildNumberValues(), null, null, null, null);
        int level = new Random().nextInt(2500);
        dialog.setSelection(level, 0, 0, 0, 0);

        return dialog;
    }

    private OptionItem[] buildNumberValues() {
        OptionItem[] scores = new OptionItem[5000];
        for (int i = 0; i < 5000; i++) {
            String score = i + "";
            scores[i] = new OptionItem(score);
        }
        return scores;
    }

    private OptionItem[] buildScoreValues() {
        OptionItem[] scores = new OptionItem[4999];
        for (int i = 0; i < 4999; i++) {
            String score = i + "";
            scores[i] = new OptionItem(score);
        }
        return scores;
    }

    /**
     * Single-wheel dialog over priceOptions; unlike the row pickers, its confirm writes the label
     * into sinleSystemText and leaves slotValues and the rows untouched. It starts at index 0.
     */
    private MultiWheelDialog createSellPricePopup() {
        final MultiWheelDialog dialog = new MultiWheelDialog(getActivity());
        dialog.setItemHeight(86);
        dialog.show();
        dialog.setTitle("");

        dialog.setCancelButton("", null);
        dialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                String value = "";
                value = item0 != null ? (item0.getValue() + "") : "";
                sinleSystemText.setText(value);
                return false;
            }
        });

        dialog.setItems(buildSlotValues(), null, null, null, null);
        dialog.setSelection(0, 0, 0, 0, 0);
        return dialog;
    }

    /**
     * The two options offered by the operating-system picker.
     */
    private String[] priceOptions = {"","",};

    /**
     * Wraps each priceOptions entry, in order, as an OptionItem.
     */
    private OptionItem[] buildSlotValues() {
        OptionItem[] scores = new OptionItem[priceOptions.length];
        for (int i = 0; i < priceOptions.length; i++) {
            String score = priceOptions[i];
            scores[i] = new OptionItem(score);
        }
        return scores;
    }

    // 筛选起始条件数值的范围
    private class NumberRangeFilter implements InputFilter {
        private int min;
        private int max;

        private NumberRangeFilter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Integer.parseInt throws NumberFormatException for non-numeric bounds, so this
         * constructor needs numeric strings.
         */
        private NumberRangeFilter(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                //判断边界值


                int input = Integer.parseInt(dest.toString() + source.toString());

                if (inRange(min, max, input))
                    return null;
            } catch (Exception ignore) {
            }
            return "";
        }

        /**
         * The bounds work in either order: with min 100 and max 1, the input 50 passes. With equal
         * bounds only that one value passes.
         */
        private boolean inRange(int min, int max, int input) {
            return max > min ? input >= min && input <= max : input >= max && input <= min;
        }

    }

    // 显示分区信息或者服务器信息
    public void showRegionPopup() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose, null);
        regionPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        regionPopup.setTouchable(true);
        regionPopup.setFocusable(true);
        regionPopup.setOutsideTouchable(true);
        regionPopup.setAnimationStyle(R.style.popup_locationchoose_bottom);
        regionProvinceWheel = (WheelView) view.findViewById(R.id.provinceView);
        regionCityWheel = (WheelView) view.findViewById(R.id.cityView);
        TextView sureTxt = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        TextView cancelTxt = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
        cancelTxt.setOnClickListener(this);
        sureTxt.setOnClickListener(this);

        regionProvinceWheel.setVisibleItems(7);
        regionCityWheel.setVisibleItems(7);
        regionProvinceWheel.addChangingListener(this);
        regionCityWheel.addChangingListener(this);

        loadServerRegions();

    }

    // 从服务器获取大区及服务器列表
    private void loadServerRegions(){
        // With platform 1 and "glory.json" the URL is baseUrl +
        // "/json/serverlists/mobile_games/glory.json"; any other platform uses client_games.
        String regionsUrl = platform == 1
                ? String.format("%s/json/serverlists/mobile_games/" + jsonFileName, HttpRequest.baseUrl)
                : String.format("%s/json/serverlists/client_games/" + jsonFileName, HttpRequest.baseUrl);
        new HttpRequest(regionsUrl, 0).executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject errInfo, boolean isReLogin) {
                // Gson parsing and wheel binding happen only in the branch where errInfo is
                // non-null, and a missing or empty server list leaves the wheels without adapters.
                if (errInfo != null) {
                    ServerRegionData serverRegionData = new Gson().fromJson(response, ServerRegionData.class);
                    if(serverRegionData!=null){
                        serverRegions = serverRegionData.getServerLists();
                        if(serverRegions!=null && serverRegions.size()>0){
                            ServerRegionData.ServerListsBean serverListsBean = serverRegions.get(0);
                            bindRegionWheel();
                        }
                    }
                }
            }

            @Override
            public boolean isValid() {
                // Ties the callback to the fragment's isActive state.
                return SelectMotionDDGamesTwoFragment.this.isActive();
            }
        });
    }


    /**
     * Fills the region wheel and defaults regionName to the first region, then fills the server
     * wheel for the current region index.
     */
    private void bindRegionWheel() {
        if (serverRegions != null && serverRegions.size() > 0) {
            RegionWheelAdapter provinceWheelAdapter = new RegionWheelAdapter(getActivity(), serverRegions);
            provinceWheelAdapter.setTextSize(15);
            regionProvinceWheel.setViewAdapter(provinceWheelAdapter);
            ServerRegionData.ServerListsBean provinceData = serverRegions.get(0);
            if (provinceData != null) {
                regionName = provinceData.getRegion();
                // 更新服务器下的信息
                updateServerWheel();
            }
        }
    }

    /**
     * Picks the server list of the region at the wheel's current index; when that list is
     * non-empty the server wheel is reset to 0 and serverName defaults to its first server, and
     * otherwise both are left as they were.
     */
    private void updateServerWheel() {
        int currentItem = regionProvinceWheel.getCurrentItem();
        if (serverRegions.size() > 0) {
            ServerRegionData.ServerListsBean cityData = serverRegions.get(currentItem);
            if (cityData != null) {
                serverLists = cityData.getLists();
            }
        } else {
            serverLists.clear();
        }

        if (serverLists != null && serverLists.size() > 0) {
            ServerWheelAdapter cityWheelAdapter = new ServerWheelAdapter(getActivity(), serverLists);
            cityWheelAdapter.setTextSize(15);
            regionCityWheel.setViewAdapter(cityWheelAdapter);
            if (serverLists.size() > 0) {
                regionCityWheel.setVisibility(View.VISIBLE);
                regionCityWheel.setCurrentItem(0);
                serverName = serverLists.get(0).getServer();
            } else {
                regionCityWheel.setVisibility(View.GONE);
                serverName = "";
            }
        }
    }

    private PopupWindow regionPopup;
    private WheelView regionProvinceWheel;
    private WheelView regionCityWheel;
    /**
     * Regions and their server names from ServerlistInfo, an alternative source for the same two
     * region wheels used by the server-list JSON path.
     */
    private ArrayList<ServerlistInfo.Region> masterGroups = null;
    private ArrayList<String> regionServers = null;


    private List<ServerRegionData.ServerListsBean> serverRegions = null;
    private List<ServerRegionData.ServerListsBean.ListsBean> serverLists = null;

    /**
     * Asks sellerPanel for this game's server list. On success (errCode true) the tag is taken as
     * a ServerlistInfo and its regions fill the wheels; otherwise a toast is shown. Results
     * arriving after the fragment stops being active are dropped.
     */
    private void loadMasterInfo() {
        sellerPanel.setOptions(new ServerlistListener() {
            @Override
            public boolean isActive() {
                return SelectMotionDDGamesTwoFragment.this.isActive();
            }
            @Override
            public void onResult(Object tag, boolean errCode) {
                if (isActive() == false) {
                    return ;
                }

                if (errCode) {
                    masterInfo = (ServerlistInfo) tag;
                    masterGroups = masterInfo.regions;
                    if (masterGroups != null) {
                        bindMasterWheel();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "");
                }
            }
        }, gameKey);
    }

    /**
     * Reuses regionProvinceWheel for ServerlistInfo regions and defaults regionName to the first
     * region's name, so masterGroups needs at least one entry here.
     */
    private void bindMasterWheel() {
        ItemWheelAdapter provinceWheelAdapter = new ItemWheelAdapter(getActivity(), masterGroups);
        provinceWheelAdapter.setTextSize(15);
        regionProvinceWheel.setViewAdapter(provinceWheelAdapter);
        regionName = masterGroups.get(0).getName();
        updateMasterWheel();
    }

    // 填充第二个滚轮中的数值
    private void updateMasterWheel() {
        int currentItem = regionProvinceWheel.getCurrentItem();

        if (masterGroups.size() > 0) {
            regionServers = masterGroups.get(currentItem).getServers();
        } else {
            regionServers.clear();
        }

        StringWheelAdapter cityWheelAdapter = new StringWheelAdapter(getActivity(), regionServers);
        cityWheelAdapter.setTextSize(15);
        regionCityWheel.setViewAdapter(cityWheelAdapter);

        if (regionServers.size() > 0) {
            regionCityWheel.setVisibility(View.VISIBLE);
            regionCityWheel.setCurrentItem(0);
            serverName = regionServers.get(0);
        } else {
            regionCityWheel.setVisibility(View.GONE);
            serverName = "";
        }
    }


    /**
     * Dispatches clicks from the form and from the buttons in both popups, which also have this
     * fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_oprationSys:
                // 打开游戏点击popup框
                if (slotDialog10 == null) {
                    slotDialog10 = createSellPricePopup();
                } else {
                    slotDialog10.show();
                }
                break;
            // 用户选择弹出相应的地区popup框或者服务器popup框
            case R.id.ll_regionOrServer:
                // A new popup is created on every click before it is shown at the bottom.
                showRegionPopup();
                regionPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.bt_next:
                submitOrder();
                break;
            // 取消地区选择
            case R.id.btn_myinfo_cancel:
                regionPopup.dismiss();
                break;
            // 确认地区选择
            case R.id.btn_myinfo_sure:
                // Mobile games show only the region and PC games show "region/server", the same
                // format buildJsonData sends.
                if (platform == 1) {
                    regionText.setText(regionName);
                } else {
                    regionText.setText(regionName + "/" + serverName);
                }
                regionPopup.dismiss();

                break;
            case R.id.btn_myinfo_cancel_orgion:
                originPopup.dismiss();
                break;
            // Joins the selections: province "A" and city "B" give "A/B", and an empty province
            // gives "/B". Writing into regionEdit fires its watcher, so the value lands in the
            // hint of the row bound most recently.
            case R.id.btn_myinfo_sure_orgion:
                String values = "";
                if (!TextUtils.isEmpty(provinceValue)) {
                    values += provinceValue + "";
                }
                if (!TextUtils.isEmpty(cityValue)) {
                    values += "/" + cityValue;
                }
                regionEdit.setText(values + "");
                originPopup.dismiss();
                break;
        }
    }


    private String gameName = "";    // 游戏名称
    /**
     * Shows the loading state, then posts the game key and the JSON from buildJsonData to the
     * price-calculation endpoint. On success the parsed pd_info, the game name, the same JSON
     * string and the key go to ReleaseSelectDDGamesFragment, which is then shown.
     */
    private void submitOrder() {
        showLoading(true, false);

        String baseURL = HttpRequest.baseUrl;
        String url = baseURL + "/paodan/order/calc_pd_price";
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("game", gameKey);
        String s1 = buildJsonData();
        httpRequest.addParam("json_data", s1);
        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject errInfo, boolean success) {
                // The loading state is cleared before the branch, so it ends on both success and
                // error.
                showLoading(false, false);
                if (success) {
                    // 获取到计算后的价格等数据
                    PDInfoData pdInfoData = new Gson().fromJson(response, PDInfoData.class);
                    if (pdInfoData != null) {
                        PDInfoData.PdInfoBean pdInfo = pdInfoData.getPd_info();
                        if (pdInfo != null) {
                            ReleaseSelectDDGamesFragment payFragment = new ReleaseSelectDDGamesFragment();
                            payFragment.setOrderData(pdInfo, gameName, s1, gameKey);
                            // The next fragment is opened only when both the parsed response and
                            // its pd_info are non-null; otherwise nothing visible happens.
                            FragmentNavigator.showFragment(SelectMotionDDGamesTwoFragment.this, payFragment, 0, false);
                        }
                    }
                } else {
                    // On failure the message is taken from errInfo and the response by
                    // HttpRequest.getErrorMessage and shown as a toast.
                    String errorMessage = HttpRequest.getErrorMessage(errInfo, response, "");
                    ToastUtils.showToast(getContext(), errorMessage);
                }
            }

            @Override
            public boolean isValid() {
                return SelectMotionDDGamesTwoFragment.this.isActive();
            }
        });
    }

    private String gameKey = "";

    /**
     * Builds the JSON array text by hand: one object per gameTypes row with title, key and value
     * (the row's hint, which holds its current input), followed by a region_server object. With
     * two rows the output is "[" + row0 + "," + row1 + "," + region + "]".
     */
    private String buildJsonData() {
        StringBuilder JsonData = new StringBuilder();
        NamePairsList priceList = new NamePairsList();
        priceList.clear();
        NamePairsList rrId = new NamePairsList();
        JsonData.append("[");
        priceList.addPair("title", "");

        // The region value follows the rule used in onClick: only the region for mobile,
        // "region/server" otherwise.
        if (platform == 1) {
            priceList.addPair("value", regionName);
        } else {
            priceList.addPair("value", regionName + "/" + serverName);
        }
        priceList.addPair("key", "region_server");
        // The region object is serialized here but appended only after the loop, so it always
        // comes last in the array.
        String s = JsonUtils.toJson2(priceList);
        for (int i = 0; i < gameTypes.size(); i++) {
            if (i > 0) {
                JsonData.append(",");
            }
            ParseAllGamesTypeData parseAllGamesTypeData = gameTypes.get(i);
            rrId.addPair("title", parseAllGamesTypeData.getTitle());
            rrId.addPair("key", parseAllGamesTypeData.getKey());
            rrId.addPair("value", parseAllGamesTypeData.getHint());
            String alldata = JsonUtils.toJson2(rrId);
            JsonData.append(alldata);
        }
        JsonData.append(",");
        JsonData.append(s);
        JsonData.append("]");
        return JsonData.toString();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == regionProvinceWheel) {
            // Reads serverRegions even when the wheel was filled from masterGroups, so the index
            // must be valid in serverRegions.
            regionName = serverRegions.get(newValue).getRegion();
            updateServerWheel();
        }
        if (wheel == regionCityWheel) {
            serverName = serverLists.get(newValue).getServer();
        }
        if (wheel == provinceWheel) {
            provinceValue = valueBeans.get(newValue).getValue();
            updateCities();
        }
        if (wheel == cityWheel) {
            cityValue = itemBeans.get(newValue).getValue();
        }

    }

    private String jsonFileName = "";

    @Override
    public void refresh(int containerId) {
        showGameTitle();
    }

    /**
     * Fetches the game definition and flattens it into rows, using value as the category index. A
     * "select_category" entry is added with the chosen category's "value", followed by each field
     * of that category as a row of its own; fields that name a preset get their options generated.
     * Other entries are added unchanged.
     */
    private void loadGameData(final int value, final String fileName) {
        // Cleared first so that a reload, such as a category change from createSlotDialog,
        // replaces the rows instead of adding to them.
        selectedItems.clear();
        String url = String.format("%s/paodan/game/" + fileName, HttpRequest.baseUrl);
        new HttpRequest(url, 0).executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject errInfo, boolean isReLogin) {
                try {
                    JSONObject list = null;
                    // The "list" array is read from the errInfo JSONObject passed to this
                    // callback.
                    JSONArray jsonArray = (JSONArray) errInfo.get("list");
                    if (null != jsonArray) {
                        for (int i = 0; i < (jsonArray.length()); i++) {
                            list = (JSONObject) jsonArray.get(i);
                            JsonUtils.getInt(list, "column");
                            String mode = JsonUtils.getString(list, "mode");
                            if(!TextUtils.isEmpty(mode) && mode.equals("select_category")){
                                // JSONObject.get throws when "categorys" is missing, which ends
                                // parsing in the catch below while keeping the rows collected so
                                // far.
                                String categorys = ""+list.get("categorys");
                                if(!TextUtils.isEmpty(categorys)){
                                    JSONArray jsonArrayTemp = list.getJSONArray("categorys");
                                    JSONArray jsonArrayCategory = list.getJSONArray("values");
                                    // Picks the category at the requested index, and the row's own
                                    // "value" entry at that same index is copied into the row.
                                    JSONObject categoryTemp = (JSONObject) jsonArrayTemp.get(value);
                                    JSONArray values = (JSONArray) categoryTemp.get("values");
                                    JSONObject categoryTemp2 = (JSONObject) jsonArrayCategory.get(value);
                                    list.put("value",categoryTemp2.get("value"));
                                    selectedItems.add(list);
                                    for (int c = 0;c<values.length() ; c++){
                                        String rawJsonStr =""+values.get(c);
                                        JSONObject values_temp = (JSONObject) values.get(c);

                                        String use_preset = "";
                                        // The raw text is checked for "use_preset" before
                                        // optString is read, so fields without it go straight to
                                        // the else branch.
                                        if(rawJsonStr.contains("use_preset")){
                                            use_preset = values_temp.optString("use_preset");
                                        }

                                        if(!TextUtils.isEmpty(use_preset)){
                                            // Resolves the preset named by use_preset inside the
                                            // chosen category and walks its items, making one
                                            // option per item whose "value" is taken from the
                                            // field named by "key".
                                            JSONObject presetJsonObject = (JSONObject) categoryTemp.get("preset");
                                            JSONObject random_match = (JSONObject) presetJsonObject.get(use_preset);
                                            JSONArray items = (JSONArray) random_match.get("items");
                                            String field = ""+values_temp.get("key");
                                            String range_prefix_key = ""+values_temp.get("range_prefix_key");
                                            List list1 = new ArrayList();
                                            for (int j = 0;j < items.length() ; j++ ){
                                                JSONObject temp = new JSONObject();
                                                JSONObject numberJsonObject = (JSONObject) items.get(j);
                                                if(!TextUtils.isEmpty(field)){
                                                    temp.put("value",numberJsonObject.get(field));
                                                }
                                                // Options get generated sub-items only when a prefix
                                                // is set and the item has a non-empty
                                                // "<prefix>_max"; min, max and step are then read
                                                // from "<prefix>_min", "<prefix>_max" and
                                                // "<prefix>_step".
                                                if(!TextUtils.isEmpty(range_prefix_key) &&
                                                        !numberJsonObject.optString(range_prefix_key+"_max").equals("") ){
                                                    int range = Integer.parseInt(""+values_temp.get("range"));
                                                    int max = numberJsonObject.getInt(range_prefix_key+"_max");
                                                    int min = numberJsonObject.getInt(range_prefix_key+"_min");
                                                    int step = numberJsonObject.getInt(range_prefix_key+"_step");
                                                    // Generation happens only for a positive max and a
                                                    // positive range mode.
                                                    if(max > 0 && range >0 ){
                                                        List list2 = new ArrayList();
                                                        // Mode 1 lists single values: min 0, max 10, step 3
                                                        // gives 0, 3, 6 and 9.
                                                        if(range ==1 ){
                                                            for(;min<=max;min+=step){
                                                                JSONObject temp2 = new JSONObject();
                                                                temp2.put("value",min);
                                                                list2.add(temp2);
                                                            }
                                                            if(min < max){
                                                                JSONObject temp2 = new JSONObject();
                                                                temp2.put("value",max);
                                                                list2.add(temp2);
                                                            }
                                                            temp.put("items",new JSONArray(list2));
                                                        }
                                                        // Mode 2 lists buckets ending just before each next
                                                        // step: min 0, max 10, step 3 gives "0~2", "3~5" and
                                                        // "6~8", because the first pass only records its
                                                        // start value.
                                                        if(range ==2 ){
                                                            int start = 0;int startTemp =0;
                                                            for(;min<=max;min+=step){
                                                                if(start > 0){
                                                                    JSONObject temp2 = new JSONObject();
                                                                    temp2.put("value",startTemp+"~"+(min-1));
                                                                    list2.add(temp2);
                                                                }
                                                                start++;
                                                                startTemp = min;
                                                            }
                                                            if(min < max){
                                                                JSONObject temp2 = new JSONObject();
                                                                temp2.put("value",startTemp+"~"+min);
                                                                list2.add(temp2);
                                                            }
                                                            temp.put("items",new JSONArray(list2));
                                                        }
                                                    }

                                                }
                                                // Every preset item yields one option, with or
                                                // without generated sub-items.
                                                list1.add(temp);
                                            }
                                            // The generated options replace the field's "values"
                                            // before it is added as a row.
                                            values_temp.put("values",new JSONArray(list1));
                                            selectedItems.add(values_temp);
                                        }else{
                                            selectedItems.add(values_temp);
                                        }

                                    }
                                }
                            }else{
                                selectedItems.add(list);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Rows are rebound only if the parse collected something; otherwise gameTypes
                // keeps its previous rows.
                if (selectedItems != null && selectedItems.size() > 0) {
                    bindGameTypes(selectedItems);
                }
            }

            @Override
            public boolean isValid() {
                return SelectMotionDDGamesTwoFragment.this.isActive();
            }
        });
    }

    /**
     * ArrayList.toString joins each JSONObject's JSON text as "[a, b]", which is valid JSON, so
     * Gson can turn it straight into ParseAllGamesTypeData rows. gameTypes is cleared first and
     * refilled, with the adapter notified after each add.
     */
    private void bindGameTypes(List selectedGames) {
        // 清空数据
        gameTypes.clear();
        String toJson = selectedGames.toString();
        List<ParseAllGamesTypeData> parseAllGamesTypeData = new Gson().fromJson(toJson, new TypeToken<List<ParseAllGamesTypeData>>() {
        }.getType());
        if (parseAllGamesTypeData != null && parseAllGamesTypeData.size() > 0) {
            for (int i = 0; i < parseAllGamesTypeData.size(); i++) {
                ParseAllGamesTypeData parseGamesTypeData = parseAllGamesTypeData.get(i);
                gameTypes.add(parseGamesTypeData);
                if (gameTypes != null && typeAdapter != null) {
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Per-row dialog cache indexed by adapter position; it starts with five null slots and is
     * grown in the tap handler.
     */
    private MultiWheelDialog[] slotDialogs = {slotDialog0, slotDialog1, slotDialog2, slotDialog3, slotDialog4,};


    /**
     * First-wheel labels, taken from each ValuesBean's value in order with no unit added.
     */
    private OptionItem[] toDialogItems(List<ValuesBean> values) {

        int len = values.size();
        OptionItem[] items = new OptionItem[len];
        for (int i = 0; i < len; i++) {
            ValuesBean item = values.get(i);
            String itemTemp = item.getValue();
            items[i] = new OptionItem(itemTemp);
        }
        return items;
    }

    /**
     * Second-wheel labels, always taken from the items of the first ValuesBean whatever
     * first-wheel entry is chosen, with rangeUnit appended when set: item "5" with unit "U"
     * becomes "5U". Returns null when there are no items.
     */
    private OptionItem[] buildItemValues(List<ValuesBean> optionsItems) {
        if (optionsItems != null && optionsItems.size() > 0) {
            ValuesBean valuesBean = optionsItems.get(0);
            if (valuesBean != null) {
                List<ItemsBean> items = valuesBean.getItems();
                if (items != null && items.size() > 0) {
                    int len = items.size();
                    OptionItem[] item1Items = new OptionItem[len];
                    for (int i = 0; i < len; i++) {
                        ItemsBean item1Bean = items.get(i);
                        String tempItem1 = item1Bean.getValue();
                        if(TextUtils.isEmpty(rangeUnit)){
                            item1Items[i] = new OptionItem(tempItem1);
                        }else{
                            item1Items[i] = new OptionItem(tempItem1+rangeUnit);
                        }
                    }
                    return item1Items;
                }
            }
        }
        return null;
    }

    // 生成每个类型对应的数组数据信息
    private OptionItem[] buildItemSubValues(List<ValuesBean> optionsItems) {
        if (optionsItems != null && optionsItems.size() > 0) {
            ValuesBean valuesBean = optionsItems.get(0);
            if (valuesBean != null) {
                List<ItemsBean> items = valuesBean.getItems();
                if (items != null && items.size() > 0) {
                    int len = items.size();
                    OptionItem[] item2Items = new OptionItem[len];
                    for (int i = 0; i < len; i++) {
                        ItemsBean item2Bean = items.get(i);
                        String tempItem2 = item2Bean.getValue();
                        if(TextUtils.isEmpty(rangeUnit)){
                            item2Items[i] = new OptionItem(tempItem2);
                        }else{
                            item2Items[i] = new OptionItem(tempItem2+rangeUnit);
                        }
                    }
                    return item2Items;
                }
            }
        }
        return null;
    }

    /**
     * Builds, shows and returns a picker for one row. Cancel clears regionEdit. Confirm joins up
     * to three wheel labels as "a/b/c", stores the result in slotValues[position], writes it into
     * regionEdit and rebinds the affected rows.
     */
    private MultiWheelDialog createSlotDialog(final int position, List<ValuesBean> optionsItems, List<Integer> columns) {
        final MultiWheelDialog dialog = new MultiWheelDialog(getActivity());
        dialog.setItemHeight(86);
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                regionEdit.setText("");
                return false;
            }
        });
        dialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View v, @Nullable OptionItem item0, @Nullable OptionItem item1, @Nullable OptionItem item2, @Nullable OptionItem item3, @Nullable OptionItem item4) {
                String value = "";
                // 选择项触发重新加载时，需刷新其后的所有条目
                boolean update = false;
                if (gameKey.equals("")) {
                    if (item0 != null) {
                        value = "" + item0.getValue();
                        if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(0, jsonFileName);
                        } else if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(1, jsonFileName);
                        } else if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(2, jsonFileName);
                        } else if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(3, jsonFileName);
                        }
                    }
                    value += item1 != null ? ("/" + item1.getValue()) : "";
                    value += item2 != null ? ("/" + item2.getValue()) :"";
                } else if(gameKey.equals("glory")){
                    if (item0 != null) {
                        value = "" + item0.getValue();
                        if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(0, jsonFileName);
                        } else if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(1, jsonFileName);
                        } else if (!TextUtils.isEmpty(value) && value.equals("")) {
                            update = true;
                            loadGameData(2, jsonFileName);
                        }
                    }
                    value += item1 != null ? ("/" + item1.getValue()) : "";
                    value += item2 != null ? ("/" + item2.getValue()) :"";
                }else{
                    value = item0 != null ? (item0.getValue()+"") : "";
                    value += item1 != null ? ("/" + item1.getValue()) : "";
                    value += item2 != null ? ("/" + item2.getValue()) :"";
                }
                slotValues[position] = value;
                regionEdit.setText(value);
                if (typeAdapter != null) {
                    if (!update) {
                        typeAdapter.notifyItemChanged(position);
                    } else {
                        // After a category reload the rows from position onward are rebound; the
                        // count passed is the full gameTypes size.
                        typeAdapter.notifyItemRangeChanged(position, gameTypes.size());
                    }
                }
                return false;
            }
        });

        // Three columns give three wheels; any other column count gives two, and a wheel whose
        // builder returned null gets no items.
        if(columns != null && columns.size() ==3){
            dialog.setItems(toDialogItems(optionsItems), buildItemValues(optionsItems), buildItemSubValues(optionsItems), null, null);
        }else{
            dialog.setItems(toDialogItems(optionsItems), buildItemValues(optionsItems), null, null, null);
        }
        dialog.setSelection(0, 0, 0, 0, 0);
        return dialog;
    }


}

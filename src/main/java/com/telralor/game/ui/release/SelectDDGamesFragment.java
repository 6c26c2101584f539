/*
 * Lets the user pick a game region and server, a rank type and a boosting type for a new order. On
 * creation it shows a loading dialog, binds the row views and fetches the form description JSON;
 * loadGameForm flattens that JSON into the shared list, whose first entry feeds the boosting type
 * picker and whose second feeds the rank type picker. Tapping the region row builds a popup with
 * two wheels; loadRegionData fills them from AutoCompleteBinder, and onChanged keeps strProvince
 * and strCity in step with the wheels until the confirm button writes province/server into the
 * label. Both type pickers are built on first tap and read list at that moment, so they stay empty
 * if the form JSON has not arrived yet.
 */
package com.telralor.game.ui.release;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.callback.ServerlistInfo;
import com.telralor.game.master.callback.ServerlistListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.action.ItemWheelAdapter;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.StringWheelAdapter;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.AutoCompleteBinder;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDDGamesFragment extends FragmentRoot implements View.OnClickListener, OnWheelChangedListener {
    private View rootView;
    private TextView regionOrSever, rankTypeTv, ddTypeTv;

    /**
     * Created on the first tap of their row and then reused, so the options they show are fixed at
     * creation time.
     */
    private MultiWheelDialog rankTypeDig = null, ddTypeDig = null;
    /**
     * Rebuilt on every tap of the region row; the cancel and confirm clicks close whichever popup
     * was built last.
     */
    private PopupWindow regionPopup;

    private WheelView provincesView;
    private WheelView cityView;
    private AutoCompleteBinder mAutoCompleteBinder;
    private ServerlistInfo mGameAreaData;
    private String strProvince, strCity;
    /**
     * Raw list of JSONObjects in parse order. Index 0 feeds buildDdTypeOptions and index 1 feeds
     * buildRankTypeOptions, so the order in which loadGameForm adds entries decides what each
     * picker shows.
     */
    private List list = new ArrayList();
    /**
     * Index into both the categorys and values arrays of the select_category item, taken from its
     * column field.
     */
    private int selectOrderTypeIndex = 0;
    private String gameName = "";
    /**
     * After updateCityWheel runs, this points at the server list of the selected region rather
     * than holding a copy of it.
     */
    private ArrayList<String> mListCity = new ArrayList<String>();
    private ArrayList<ServerlistInfo.Region> aryProvinces = null;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_ddgames, container, false);
        // View setup runs before the form request, so the row listeners are attached while list is
        // still empty.
        showLoading();
        bindViews();
        loadGameForm("");
        return rootView;
    }

    /**
     * Builds a focusable bottom popup with a province wheel and a server wheel, each showing seven
     * rows. It routes its two buttons to onClick and both wheels to onChanged. The wheels stay
     * empty until loadRegionData delivers the server list, and the caller shows the popup right
     * after this returns.
     */
    public void showRegionPicker(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_locationchoose, null);
        regionPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        regionPopup.setTouchable(true);
        regionPopup.setFocusable(true);
        regionPopup.setOutsideTouchable(true);
        regionPopup.setAnimationStyle(R.style.popup_locationchoose_bottom);

        provincesView = (WheelView) view.findViewById(R.id.provinceView);
        cityView = (WheelView) view.findViewById(R.id.cityView);
        TextView btnSure = (TextView)view.findViewById(R.id.btn_myinfo_sure);
        view.findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
        btnSure.setOnClickListener(this);

        provincesView.setVisibleItems(7);
        cityView.setVisibleItems(7);

        provincesView.addChangingListener(this);
        cityView.addChangingListener(this);

        loadRegionData();

    }

    private void loadRegionData() {
        // The listener's isActive reports the fragment state to the binder, and gameName (empty
        // here) selects which game's server list is requested.
        mAutoCompleteBinder.setOptions(new ServerlistListener() {
            @Override
            public boolean isActive() {
                return SelectDDGamesFragment.this.isActive();
            }

            @Override
            public void onResult(Object objResult, boolean bSuccess) {
                // The wheels are filled only when hideLoading() returns true. A failed load shows
                // a toast with empty text, and a result without regions leaves the wheels blank.
                boolean bLoading = hideLoading();
                if (bLoading) {
                    if (bSuccess) {
                        mGameAreaData = (ServerlistInfo) objResult;
                        aryProvinces = mGameAreaData.regions;
                        if (aryProvinces != null) {
                            setupProvinceWheel();
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "");
                    }
                }
            }
        }, gameName);
    }

    /**
     * Fills the province wheel from aryProvinces and preselects the first region name, so
     * confirming without scrolling yields that region and its first server.
     */
    private void setupProvinceWheel() {
        ItemWheelAdapter provinceAdapter = new ItemWheelAdapter(getActivity(), aryProvinces);
        provinceAdapter.setTextSize(15);
        provincesView.setViewAdapter(provinceAdapter);

        strProvince = aryProvinces.size() > 0 ? aryProvinces.get(0).getName() : "";
        updateCityWheel();
    }

    /**
     * Reloads the server wheel for the province currently shown, resets it to the first server and
     * updates strCity. An empty region list gives an empty wheel and an empty strCity.
     */
    private void updateCityWheel() {
        int pCurrent = provincesView.getCurrentItem();
        if (aryProvinces.size() > 0) {
            mListCity = aryProvinces.get(pCurrent).getServers();
        } else {
            mListCity.clear();
        }

        StringWheelAdapter cityAdapter = new StringWheelAdapter(getActivity(), mListCity);
        cityAdapter.setTextSize(15);
        cityView.setViewAdapter(cityAdapter);

        if (mListCity.size() > 0) {
            cityView.setCurrentItem(0);
            strCity = mListCity.get(0);
        } else {
            strCity = "";
        }
    }

    /**
     * Fetches the form JSON and walks its list array. Items whose mode is not select_category are
     * stored as they are. For the select_category item, it stores the item itself with the chosen
     * default value, then stores each value of the chosen category; a value marked use_preset
     * first has its values rebuilt from the matching preset items. Any exception stops the walk,
     * but entries added before it stay in list.
     */
    private void loadGameForm(String id){
        String url = String.format("%s/paodan/game/lol.json", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url,0);

        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object result, String errorTip, JSONObject jsonResult, boolean isSuccess) {
                try {
                    // A null jsonResult or a missing list key throws here; the catch below
                    // swallows it and list stays as it was.
                    JSONArray arrCellManager = (JSONArray) jsonResult.get("list");
                    if (arrCellManager != null) {
                        for (int i = 0; i < arrCellManager.length(); i++) {
                            JSONObject itemObj = (JSONObject)arrCellManager.get(i);
                            int column = JsonUtils.getInt(itemObj, "column");
                            String type = JsonUtils.getString(itemObj, "mode");
                            if (!TextUtils.isEmpty(type) && type.equals("select_category")) {
                                // A negative column falls back to index 0; a column beyond the
                                // array length throws on the lookup below.
                                if (column < 0)
                                    selectOrderTypeIndex = 0;
                                else
                                    selectOrderTypeIndex = column;

                                // get throws when categorys is absent, which ends parsing through
                                // the catch. When the key exists, the concatenated text is never
                                // empty, so this test passes.
                                if (!TextUtils.isEmpty("" + itemObj.get("categorys"))) {
                                    JSONArray arrCategorys = itemObj.getJSONArray("categorys");
                                    JSONArray arrValues = itemObj.getJSONArray("values");
                                    JSONObject category = (JSONObject)arrCategorys.get(selectOrderTypeIndex);
                                    JSONArray valuesArray = (JSONArray)category.get("values");
                                    JSONObject selectedValue = (JSONObject)arrValues.get(selectOrderTypeIndex);
                                    // Copies the default value at the same index onto the item
                                    // before storing it, so that item carries the chosen default
                                    // in its value field.
                                    itemObj.put("value", selectedValue.get("value"));
                                    list.add(itemObj);

                                    for (int j = 0; j < valuesArray.length(); j++) {
                                        String strTemp = "" + valuesArray.get(j);
                                        JSONObject real = (JSONObject)valuesArray.get(j);
                                        String type_key_value = "";
                                        // The test is a text search on the serialized object, and
                                        // optString then reads the actual preset name; an empty
                                        // name takes the plain-store branch.
                                        if (strTemp.contains("use_preset")) {
                                            type_key_value = real.optString("use_preset");
                                        }
                                        if (!TextUtils.isEmpty(type_key_value)) {
                                            JSONObject presetValue = (JSONObject)category.get("preset");
                                            JSONObject object = (JSONObject)presetValue.get(type_key_value);
                                            JSONArray itemsValue = (JSONArray) object.get("items");
                                            // Both key and range_prefix_key must be present on a
                                            // use_preset value; a missing one makes get throw and
                                            // stops all parsing.
                                            String attach_key = "" + real.get("key");
                                            String preFix_key = "" + real.get("range_prefix_key");

                                            List itemList = new ArrayList();
                                            for (int k = 0; k < itemsValue.length(); k++) {
                                                JSONObject tempObj = new JSONObject();
                                                JSONObject temp = (JSONObject) itemsValue.get(k);
                                                if (!TextUtils.isEmpty(attach_key)) {
                                                    tempObj.put("value", temp.get(attach_key));
                                                }

                                                // Without a prefix key, or when the preset item has
                                                // no prefix_max field, the item is kept with only
                                                // its value copied from the attach key.
                                                if (TextUtils.isEmpty(preFix_key) || temp.optString(preFix_key + "_max").equals("")) {
                                                    itemList.add(tempObj);
                                                    continue;
                                                }

                                                // range picks the expansion: 1 lists single values
                                                // and 2 lists intervals. Other values, or max_value
                                                // of 0 or less, leave the item without sub-items.
                                                Integer range = Integer.parseInt("" + real.get("range"));
                                                int max_value = temp.getInt(preFix_key + "_max");
                                                int min_value = temp.getInt(preFix_key + "_min");
                                                int step_value = temp.getInt(preFix_key + "_step");

                                                if (max_value > 0 && range > 0) {
                                                    List rangeList = new ArrayList();
                                                    if (range == 1) {
                                                        // step_value must be positive or this loop never
                                                        // ends. For example, min 0, max 10 and step 5 give
                                                        // 0, 5 and 10. The loop exits only once min_value
                                                        // has passed max_value, so the check after it adds
                                                        // nothing.
                                                        while (min_value <= max_value) {
                                                            JSONObject rangeObj = new JSONObject();
                                                            rangeObj.put("value", min_value);
                                                            rangeList.add(rangeObj);
                                                            min_value = min_value + step_value;
                                                        }

                                                        if (min_value < max_value) {
                                                            JSONObject rangeObj = new JSONObject();
                                                            rangeObj.put("value", max_value);
                                                            rangeList.add(rangeObj);
                                                        }

                                                        tempObj.put("items", rangeList);
                                                    }

                                                    if (range == 2) {
                                                        int idx = 0;
                                                        int min = 0;
                                                        // Each pass after the first closes the previous
                                                        // interval one below the new start. For example, min
                                                        // 0, max 10 and step 5 give 0~4 and 5~9; the last
                                                        // start, 10, opens no interval of its own because
                                                        // the loop then exits.
                                                        while (min_value <= max_value) {
                                                            if (idx > 0) {
                                                                JSONObject rangeObj = new JSONObject();
                                                                rangeObj.put("value", min + "~" + (min_value - 1));
                                                                rangeList.add(rangeObj);
                                                            }
                                                            idx ++;
                                                            min = min_value;
                                                            min_value = min_value + step_value;
                                                        }
                                                        if (min_value < max_value) {
                                                            JSONObject rangeObj = new JSONObject();
                                                            rangeObj.put("value", min + "~" + min_value);
                                                            rangeList.add(rangeObj);
                                                        }
                                                        tempObj.put("items", rangeList);
                                                    }
                                                }

                                                itemList.add(tempObj);
                                            }
                                            // Replaces the preset reference with the expanded item
                                            // list, so the stored value object carries its own
                                            // options.
                                            real.put("values", itemList);
                                            list.add(real);
                                        } else {
                                            list.add(real);
                                        }
                                    }
                                }
                            } else {
                                list.add(itemObj);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are swallowed after printing the partial list, so a malformed
                    // form simply leaves fewer entries for the pickers.
                    System.out.print(list);
                }
                System.out.print(list);
            }

            @Override
            public boolean isValid() {
                return SelectDDGamesFragment.this.isActive();
            }
        });
    }

    private void bindViews(){
        Button nextBtn = (Button) rootView.findViewById(R.id.bt_next);
        LinearLayout regionServer = (LinearLayout) rootView.findViewById(R.id.ll_regionOrServer);
        LinearLayout rankType = (LinearLayout) rootView.findViewById(R.id.ll_rankType);
        LinearLayout ddType = (LinearLayout) rootView.findViewById(R.id.ll_DDType);
        LinearLayout currentDuanWei = (LinearLayout) rootView.findViewById(R.id.ll_currentDuanWei);
        LinearLayout targetDuanWei = (LinearLayout) rootView.findViewById(R.id.ll_targetDuanWei);
        nextBtn.setOnClickListener(this);
        regionServer.setOnClickListener(this);
        rankType.setOnClickListener(this);
        ddType.setOnClickListener(this);
        currentDuanWei.setOnClickListener(this);
        targetDuanWei.setOnClickListener(this);

        regionOrSever = (TextView) rootView.findViewById(R.id.tv_regionOrSever);
        rankTypeTv = (TextView) rootView.findViewById(R.id.tv_rankType);
        ddTypeTv = (TextView) rootView.findViewById(R.id.tv_ddType);

        // The binder survives view rebuilds and is created only once per fragment instance.
        if(mAutoCompleteBinder == null) {
            mAutoCompleteBinder = new AutoCompleteBinder();
        }
    }

    /**
     * Shows a LoadingDialog with an empty title and a right button whose click does nothing. The
     * dialog is not stored; the region loader's hideLoading() call is what checks the loading
     * state.
     */
    private void showLoading() {
        LoadingDialog dig = new LoadingDialog(getActivity());
        dig.setTitle("");

        dig.show();
        dig.showRightButton(true);
        dig.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    @Override
    public void refresh(int reqType) {
        // A refresh only shows the loading dialog again; it does not reload the form or the region
        // data.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_rankType:
                // createRankTypePicker shows the dialog itself, so the first tap both builds and
                // shows it, and later taps reuse the same instance.
                if(rankTypeDig == null){
                    rankTypeDig = createRankTypePicker(1);
                }else {
                    rankTypeDig.show();
                }
                break;
            case R.id.ll_DDType:
                if(ddTypeDig == null){
                    ddTypeDig = createDdTypePicker(1);
                }else {
                    ddTypeDig.show();
                }
                break;
            case R.id.ll_regionOrServer:
                showRegionPicker();
                // showRegionPicker has just replaced regionPopup, so this shows the freshly built
                // popup anchored to the bottom of the root view.
                regionPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_myinfo_cancel:
                regionPopup.dismiss();
                break;
            case R.id.btn_myinfo_sure:
                // Writes the values tracked by onChanged, which default to the first region and
                // its first server after loading.
                regionOrSever.setText(strProvince+"/"+strCity);
                regionPopup.dismiss();
                break;
        }
    }

    /**
     * Builds and shows a one-column picker whose confirm listener copies the first selected
     * option's value into the rank type label. Options are filled only when count is 1, and every
     * call here passes 1.
     */
    private MultiWheelDialog createRankTypePicker(int count) {
        MultiWheelDialog picker = new MultiWheelDialog<>(getActivity());
        picker.setItemHeight(86);
        picker.show();
        picker.setTitle("");
        picker.setCancelButton("", null);
        picker.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {

            @Override
            public boolean onSelect(View view, @Nullable OptionItem o1, @Nullable OptionItem o2, @Nullable OptionItem o3, @Nullable OptionItem o4, @Nullable OptionItem o5) {
                String s = o1 != null ? "" + o1.getValue() : "";
                rankTypeTv.setText(s);
                return false;
            }
        });
        if (count == 1) {
            // Options are read from list now, so a tap before the form JSON has loaded gives a
            // picker with no items, and that picker is reused on later taps.
            picker.setItems(buildRankTypeOptions(), null, null, null, null);
            picker.setSelection(0, 0, 0, 0, 0);
        }
        return picker;
    }

    private MultiWheelDialog createDdTypePicker(int count) {
        MultiWheelDialog picker = new MultiWheelDialog<>(getActivity());
        picker.setItemHeight(86);
        picker.show();
        picker.setTitle("");
        picker.setCancelButton("", null);
        picker.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {

            @Override
            public boolean onSelect(View view, @Nullable OptionItem o1, @Nullable OptionItem o2, @Nullable OptionItem o3, @Nullable OptionItem o4, @Nullable OptionItem o5) {
                String s = o1 != null ? "" + o1.getValue() : "";
                ddTypeTv.setText(s);
                return false;
            }
        });
        if (count == 1) {
            picker.setItems(buildDdTypeOptions(), null, null, null, null);
            picker.setSelection(0, 0, 0, 0, 0);
        }
        return picker;
    }

    /**
     * Returns one option per object in the values array of list entry 1, using each object's value
     * string. It returns null when list has fewer than two entries, or when that entry has no
     * values array. If a later object fails to parse, the partly filled array is returned.
     */
    private OptionItem[] buildRankTypeOptions() {
        OptionItem[] aryOptions = null;
        if (list != null && list.size() > 1) {
            JSONObject rcategory = (JSONObject)list.get(1);
            try {
                JSONArray values = rcategory.getJSONArray("values");
                aryOptions = new OptionItem[values.length()];
                for (int i = 0; i < values.length(); i++) {
                    JSONObject object = (JSONObject)values.get(i);
                    String string = object.getString("value");
                    aryOptions[i] = new OptionItem(string);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return aryOptions;
    }

    /**
     * Same as buildRankTypeOptions but reads list entry 0, so it needs only one parsed entry.
     */
    private OptionItem[] buildDdTypeOptions() {
        OptionItem[] aryOptions = null;
        if (list != null && list.size() > 0) {
            JSONObject rcategory = (JSONObject)list.get(0);
            try {
                JSONArray values = rcategory.getJSONArray("values");
                aryOptions = new OptionItem[values.length()];
                for (int i = 0; i < values.length(); i++) {
                    JSONObject object = (JSONObject)values.get(i);
                    String string = object.getString("value");
                    aryOptions[i] = new OptionItem(string);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return aryOptions;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change updates the name and rebuilds the server wheel, which resets the
        // server to the first one of the new region.
        if (wheel == provincesView) {
            strProvince = aryProvinces.get(newValue).getName();
            updateCityWheel();
        }

        if (wheel == cityView) {
            // newValue indexes the list last loaded by updateCityWheel.
            strCity = mListCity.get(newValue);
        }
    }
}

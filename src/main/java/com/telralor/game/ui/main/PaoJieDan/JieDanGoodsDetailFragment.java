/*
 * Shows the detail screen for one PaoJieDanEditor.OrderInfo and runs the flow for taking that
 * order. createContentView waits for the game source to load if needed, then initViews wires the
 * title bar and pay button and requests the order detail, which is merged into goods. When
 * loadingCount reaches zero, refreshAllViews stacks new display sections into displayArea. The pay
 * button leads through seller access, a fast check, a confirm popup and the fast request, while
 * startCheckJieDan begins a deposit-based path that ends in the pay screen; each HTTP callback
 * ties isValid to the fragment's isActive state.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.master.filter.FilterLabels;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.common.ServiceContactPopup;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.DetailViewFactory;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.ui.user.seller.SellerAccess;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class JieDanGoodsDetailFragment extends FragmentRoot {
    public static final int REQUEST_CODE = 0x1001;

    /**
     * Must be set through setGoods before createContentView runs, because createContentView reads
     * goods.game at once and the whole screen is built from this object.
     */
    PaoJieDanEditor.OrderInfo goods;
    /**
     * Sum of goods.depositComplete and goods.depositDdsafe, computed in updatePriceViews; it stays
     * 0 until the price views have run, and it is the amount used by the deposit dialog and by
     * submitPaymentOrder.
     */
    float totalPrice;
    /**
     * Parsed from goods.price each time updatePriceViews runs.
     */
    float deposit;
    String goodsName;

    LoadingImageView picView;

    /**
     * Value view of the price row in showBasicInfo; while null, updatePriceViews does nothing.
     */
    TextView dingjinText;
    Button payButton;
    private View rootView = null;
    private LinearLayout displayArea = null;

    TextView goodsPriceText, extraText;
    /**
     * When null the picture container keeps its layout visibility and no image is loaded.
     */
    String[] picUris;

    NamePairsList namePairs = null;

    private int titleColor = 0;

    /**
     * Number of outstanding loads before the views may be built; it starts at 1 for the single
     * detail request and onDetailLoaded counts it down.
     */
    private int loadingCount = 1;

    /**
     * Told about the close when onActivityResult receives an OK result for request code 260.
     */
    private OnCloseListener callback = null;

    /**
     * Creates, shows and makes cancelable a new LoadingDialog whose right button opens
     * OpenSecondListFragment; it runs from initViews and again from every refresh call, so each
     * call shows another dialog.
     */
    private void initTitleBar() {
        LoadingDialog ld = new LoadingDialog(getActivity());

        if (GameApp.getGameSource(null).getTitleByCode(goods.game).equals("")) {
            ld.setTitle("");
        } else {
            if (GameApp.getGameSource(null).getTitleByCode(goods.game).equals("")) {
                ld.setTitle("");
            }
        }
        ld.show();
        ld.setCancelable(true);
        ld.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.startFragment(JieDanGoodsDetailFragment.this.getActivity(), OpenSecondListFragment.class.getName());
            }
        });
    }

    private void loadTitleColor() {
        titleColor = getResources().getColor(R.color.lightblue);
    }

    /**
     * rootView is returned at once and filled later: if the game source has no getZhiYe data for
     * goods.game, loading is shown and initViews runs only after a successful async load; a failed
     * load just hides loading and leaves the layout unpopulated.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goods_detail, null);

        if (GameApp.getGameSource(null).getZhiYe(goods.game) == null) {
            showLoading(true, false);
            GameApp.getGameSource(null).loadAsync(goods.game, new HomeData.DataListener() {
                @Override
                public boolean isActive() {
                    // Lets the async loader check whether this fragment is still active before it
                    // reports back.
                    return JieDanGoodsDetailFragment.this.isActive();
                }

                @Override
                public void onLoaded(String game, boolean success) {
                    if (success) {
                        initViews();
                    } else {
                        showLoading(false, false);
                    }
                }
            });
        } else {
            initViews();
        }

        return rootView;
    }

    /**
     * View lookups must come first, because setupPayButton uses payButton and picView, and
     * loadDetail can end in refreshAllViews, which appends to displayArea.
     */
    private void initViews() {
        GameApp.getGameSource(null).getZhiYe(goods.game);
        goodsName = goods.title;

        displayArea = (LinearLayout) rootView.findViewById(R.id.displayArea);

        picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        payButton = (Button) rootView.findViewById(R.id.pay_btn);
        payButton.setText("");

        initTitleBar();
        loadTitleColor();
        setupPayButton();
        loadDetail();
    }

    /**
     * Requests the nopay_kefu endpoint; on success it reads the kefu_qq and kefu_weixin fields and
     * shows a ServiceContactPopup over the fragment's view, and on failure it shows the server's
     * error message as a toast.
     */
    private void showKefuDialog() {
        String url = String.format("%s/order/nopay_kefu", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userTag, String identify, JSONObject result, boolean success) {
                if (success) {
                    String kefuQQ = JsonUtils.getString(result, "kefu_qq");
                    String kefuWx = JsonUtils.getString(result, "kefu_weixin");

                    ServiceContactPopup pop =
                            new ServiceContactPopup(JieDanGoodsDetailFragment.this.getContext(),
                                    "\u5e73\u53f0\u91c7\u7528\u201c\u4e00\u5bf9\u4e00\u201d\u670d\u52a1\u6a21\u5f0f\uff0c\u52a1\u5fc5\u5148\u6dfb\u52a0\u5ba2\u670dQQ\u53f7\u6216\u5fae\u4fe1\u53f7\uff0c\u4ee5\u4fbf\u4e3a\u60a8\u66f4\u597d\u670d\u52a1\u3002",
                                    kefuQQ, kefuWx, new ServiceContactPopup.ContactCallback() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    pop.show(JieDanGoodsDetailFragment.this.getView());
                } else {
                    String error = HttpRequest.getErrorMessage(result, identify, "");
                    ToastUtils.showToast(JieDanGoodsDetailFragment.this.getContext(), error);
                }
            }
        };
        request.executeWithCallback(callback);
    }

    private static String getUserName(Context context) {
        return GameApp.getLoginManager(context).getUserInfo().getUserId();
    }

    /**
     * Returns true and locks the button (new background, disabled) only when the logged-in user id
     * equals goods.buyerUuid; a null user id or any other id returns false and leaves the button
     * as it is.
     */
    private boolean refreshPayButton() {
        String userName = getUserName(this.getActivity());
        if (userName != null && userName.equals(goods.buyerUuid)) {
            payButton.setText("");
            payButton.setBackgroundColor(getResources().getColor(R.color.lightblue));
            payButton.setEnabled(false);
            return true;
        } else {
            return false;
        }
    }

    private void setupPayButton() {
        // The click listener is attached only when the viewer is not the order's buyer, so a buyer
        // can never start the take-order flow from this screen.
        if (refreshPayButton() == false) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onJieDanClick();
                }
            });
        }
        picView.setPreviewFragment(this, true);
        picView.setShowCountInfo(true);
    }

    public void setGoods(PaoJieDanEditor.OrderInfo newGoods) {
        this.goods = newGoods;
    }

    /**
     * Rebuilds only the title bar and the pay button state; the order detail is not requested
     * again.
     */
    @Override
    public void refresh(int nFlag) {
        initTitleBar();
        refreshPayButton();
    }

    private void loadDetail() {
        // Once the count is already zero, no request is made and the views are built from the data
        // held in goods.
        if (loadingCount == 0) {
            showLoading(false, false);
            refreshAllViews();
            return;
        }
        String url = HttpRequest.baseUrl + "/Paojiedan/detail";
        // The second constructor argument is 0 here, while the other requests in this class pass
        // 1.
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("", goods.pjNo);

        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userTag, String identify, JSONObject result, boolean success) {
                if (success == true) {
                    // Merges the response into the same goods object, so the views read the
                    // updated fields directly.
                    PaoJieDanEditor.OrderInfo.parseFields(JieDanGoodsDetailFragment.this.goods, result, true);
                }
                // Runs on failure as well, so loading always ends and the views are built from
                // whatever goods already held.
                onDetailLoaded();
            }
        };

        request.executeWithCallback(callback);
    }

    private void onDetailLoaded() {
        // With the starting count of 1, the single detail response brings it to 0 and triggers the
        // build; a count above 1 would wait for the remaining loads.
        loadingCount--;

        if (loadingCount == 0) {

            showLoading(false, false);
            refreshAllViews();
        }

    }

    /**
     * Each show method appends a new section to displayArea, so calling this twice duplicates the
     * sections; the call order is the on-screen order.
     */
    private void refreshAllViews() {
        showPictures();
        showBasicInfo();
        showOrderItems();
        showExtraCosts();
        // Despite its name this only updates the prices; it works here because showBasicInfo has
        // already set dingjinText, and updatePriceViews below recomputes the same values again.
        refreshPictures();

        showAccountInfo();

        updatePriceViews();
    }

    private void refreshPictures() {
        refreshPriceDisplay(1);
    }

    private void showPictures() {
        if (picUris != null) {
            rootView.findViewById(R.id.pic_container).setVisibility(View.VISIBLE);
            picView.setUris(picUris);
            // A non-null picUris must hold at least one entry, since index 0 is read directly.
            picView.loadImage(picUris[0], false);
        }
    }

    private void showBasicInfo() {
        FragmentActivity activity = getActivity();

        // Each bind call takes the next row index, so the debug-only order-number row shifts every
        // later row down by one.
        int row = 0;

        View displayArea = createDisplayArea(false, null, 0);

        View v = DetailViewFactory.bindAttrRow(activity, displayArea, row++, "", goods.title);

        if (GameApp.isDebugMode()) {
            DetailViewFactory.bindAttrRow(activity, displayArea, row++, "", goods.pjNo);
        }

        v =
                DetailViewFactory.bindAttrRowStyled(activity, displayArea, row++, "", null, null, NumberUtils.formatPriceString(goods.price, true), Color.RED);

        // Keeps the price row's value view so updatePriceViews can rewrite it later.
        dingjinText = (TextView) v.findViewById(R.id.item_value);

        v =
                DetailViewFactory.bindAttrRowStyled(activity, displayArea, row++, RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE), null,
                        R.drawable.pei, String.format(NumberUtils.formatPriceString(goods.depositComplete, true)), Color.BLACK);
        goodsPriceText = (TextView) v.findViewById(R.id.item_value);

        v =
                DetailViewFactory.bindAttrRowStyled(activity, displayArea, row++, RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE), null,
                        R.drawable.bao, String.format(NumberUtils.formatPriceString(goods.depositDdsafe, true)), Color.BLACK);

        String strFinish = "";
        // A finish count of 0 or less shows an empty value; for example, 3 is shown as "3".
        if (goods.finish > 0) {
            strFinish = goods.finish + "";
        }
        v = DetailViewFactory.bindAttrRow(activity, displayArea, row++, "", strFinish);

        String strEndTime = goods.pdDdEndTime;
        v =
                DetailViewFactory.bindAttrRowStyled(activity, displayArea, row++, "\u9884\u8ba1\u4ee3\u7ec3\u5b8c\u6210\u65f6\u95f4",
                        null, null, strEndTime, Color.RED);

        // Extra key/value pairs follow the fixed rows
        if (goods.externalInfo != null) {
            int count = goods.externalInfo.size();
            for (int i = 0; i < count; i++) {
                DetailViewFactory.bindAttrRow(activity, displayArea, row++, goods.externalInfo.getKeyAt(i),
                        goods.externalInfo.getValueAtOrDefault(i, ""));
            }
        }

        if (NumberUtils.parseInt(goods.buyExtraDeposit) > 0) {
            // The row index is not advanced because this is the last row in the section.
            DetailViewFactory.bindAttrRow(activity, displayArea, row, "", "");
        }
    }

    /**
     * Builds the account section: the game title, then for special categories region and OS joined
     * in one row with the server alone in the next, and for other games server and region joined
     * together in one row.
     */
    private void showAccountInfo() {
        FragmentActivity activity = getActivity();

        int row = 0;

        View displayArea = createDisplayArea(true, "", 0);
        GameApp.getGameSource(null).getGameByCode(goods.game).isZhenYing();

        View v =
                DetailViewFactory.bindAttrRow(activity, displayArea, row++, "", GameApp.getGameSource(null).getTitleByCode(goods.game));

        boolean isSpecialCategory = GameConfig.isSpecialCategory(goods.game);
        if (isSpecialCategory == true) {
            ArrayList<String> ar = new ArrayList<String>();
            ar.add(goods.buyerRegion);
            ar.add(goods.gameOs);
            String strRegion = FilterLabels.joinLabels(ar);

            v =
                    DetailViewFactory.bindAttrRow(activity, displayArea, row++, "", strRegion);
        }

        String strServer;
        if (isSpecialCategory) {
            ArrayList<String> arServer = new ArrayList<String>();
            arServer.add(goods.buyerServer);
            strServer = FilterLabels.joinLabels(arServer);
        } else {
            ArrayList<String> arServer = new ArrayList<String>();
            arServer.add(goods.buyerServer);
            arServer.add(goods.buyerRegion);
            strServer = FilterLabels.joinLabels(arServer);
        }

        v =
                DetailViewFactory.bindAttrRow(activity, displayArea, row++, "", strServer);

        v =
                DetailViewFactory.bindAttrRowStyled(activity, displayArea, row++, "", null, null, "", R.color.grey);
    }

    /**
     * Adds a section with a single row showing goods.webName, using titleColor for both the label
     * and the value.
     */
    private void showGoodsTitle() {
        FragmentActivity activity = getActivity();
        View displayArea = createDisplayArea(true, "", 0);
        String title = goods.webName;
        View v =
                DetailViewFactory.bindAttrRowStyled(activity, displayArea, 0, "", titleColor, null, title, titleColor);
    }

    private void showOrderItems() {
        FragmentActivity activity = getActivity();
        // goods.ddItems, goods.content, goods.require and each item's describe are used without
        // null checks, so the parsed order must supply them.
        int itemCount = goods.ddItems.size();
        if (itemCount > 0) {
            // The section is created with itemCount rows already in place, so the bind calls at
            // indices 0 to itemCount-1 find existing rows.
            View displayArea = createDisplayArea(true, "", itemCount);

            for (int i = 0; i < itemCount; ++i) {
                OrderInfo.OrderItem item = goods.ddItems.get(i);

                String qtyInfo = "";

                // Quantity text appears only for multi-quantity items with a positive buyQty; for
                // example, buyQty 2 with unitName "h" gives "2h".
                if (item.isMultiQty == 1 && item.buyQty > 0) {
                    qtyInfo = item.buyQty + "" + item.unitName;
                }

                View itemView = DetailViewFactory.bindAttrRow(activity, displayArea, i, item.pidTitle, qtyInfo);
                // 说明
                if (item.describe.length() > 0) {
                    itemView.findViewById(R.id.describe_ll).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.item_describe)).setText(item.describe);
                }

            }
        } else if (goods.content.length() > 0) {
            View displayArea = createDisplayArea(true, "", 1);
            View itemView = DetailViewFactory.bindAttrRow(activity, displayArea, 0, goods.content, "");
        }

        // Requirements get a separate section, with the text in red in the label position.
        if (goods.require.length() > 0) {
            View displayArea = createDisplayArea(true, "", 1);
            View itemView =
                    DetailViewFactory.bindAttrRowStyled(activity, displayArea, 0, goods.require, Color.RED, null, "", null);
        }
    }

    private void showExtraCosts() {
        // Three guards mean the section is added only when the extra flag is set and the list is
        // non-null and non-empty.
        if (!goods.hasExtraDd) return;
        if (goods.extraDdInfos == null) return;
        int itemCount = goods.extraDdInfos.size();
        if (itemCount == 0) return;

        FragmentActivity activity = this.getActivity();

        View displayArea = createDisplayArea(true, "", itemCount);
        int i = 0;
        int rowIndex = 0;
        for (i = 0; i < itemCount; i++, rowIndex++) {
            SortedParamMap ddInfo = goods.extraDdInfos.get(i);

            // Each entry supplies its title under extra_title and its cost under add_extra_cost,
            // and a missing key falls back to an empty string.
            View itemView =
                    DetailViewFactory.bindAttrRowStyled(activity, displayArea, rowIndex, ddInfo.getOrDefault("extra_title", ""), null, null,
                            NumberUtils.formatPriceString(ddInfo.getOrDefault("add_extra_cost", ""), false) + "", Color.BLUE);
        }
    }

    /**
     * Inflates one section and appends it to the displayArea field, the screen's container, not to
     * the local variables of the same name in the callers. A titled section with a null or empty
     * title hides the text and gets 5dp of top padding instead; an untitled one hides the whole
     * title bar. rowCount empty attribute rows are pre-added for the callers to bind.
     */
    private View createDisplayArea(boolean hasTotalTitle, String title, int rowCount) {
        FragmentActivity activity = this.getActivity();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout displayAreaLyout = (LinearLayout) inflater.inflate(R.layout.goods_detail_displayarea, null);

        if (hasTotalTitle) {
            TextView textView = (TextView) (displayAreaLyout.findViewById(R.id.area_title));

            if (title != null && title.length() != 0) {
                textView.setText(title);
            } else {
                displayAreaLyout.setPadding(0, EditDelCtrl.dpToPx(getActivity(), 5), 0, 0);
                textView.setVisibility(View.GONE);
            }
        } else {
            displayAreaLyout.findViewById(R.id.displayArea_titleBar).setVisibility(View.GONE);
        }

        for (int i = 0; i < rowCount; ++i) {
            DetailViewFactory.addAttrRow(activity, displayAreaLyout, inflater, i);
        }

        displayArea.addView(displayAreaLyout);
        return displayAreaLyout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the literal request code 260 only; on RESULT_OK the close listener is told
        // first, then the activity goes back.
        if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onClose(JieDanGoodsDetailFragment.class);
            }
            getActivity().onBackPressed();
        }
    }

    public void setCallback(OnCloseListener callback) {
        this.callback = callback;
    }

    /**
     * The type argument is ignored.
     */
    private void refreshPriceDisplay(int type) {
        updatePriceViews();
    }

    private void updatePriceViews() {
        if (dingjinText == null) {
            return;
        }

        // Example: price "12.5" gives deposit 12.5 shown in the price row, and depositComplete 20
        // with depositDdsafe 5 gives totalPrice 25 shown in pay_prices_tv.
        deposit = NumberUtils.parseFloat(goods.price);

        dingjinText.setText(NumberUtils.formatPriceString(deposit, false) + "");
        totalPrice = goods.depositComplete + goods.depositDdsafe;
        ((TextView) rootView.findViewById(R.id.pay_prices_des_tv)).setText("");
        ((TextView) rootView.findViewById(R.id.pay_prices_tv)).setText(NumberUtils.formatPriceString(totalPrice, false));

    }

    /*
     * 获取服务器时间
     */
    private String parseServerTime(String json) {

        // Returns the cur_time field only when HttpRequest.isSuccess accepts the body; an
        // unsuccessful or malformed body gives an empty string, and a parse error also prints a
        // stack trace.
        try {

            JSONObject inJson = new JSONObject(json);

            if (HttpRequest.isSuccess(inJson) == false) {
                return "";
            } else {
                String err = JsonUtils.getString(inJson, "cur_time", "");
                return err;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Only checks that both dates parse; the result is always 0
    private int checkOrderStatus(String json) {

        // The argument is parsed as a date by DateUtils2.parseCalendar, in the same way as
        // goods.expireDate; an empty expiry date skips both parses.
        if (goods.expireDate.length() > 0) {

            Calendar calOrdexpire = DateUtils2.parseCalendar(goods.expireDate);
            if (calOrdexpire == null) {
                return 0;
            }

            Calendar calServer = DateUtils2.parseCalendar(json);
            if (calServer == null) {
                return 0;
            }

            return 0;
        }

        return 0;
    }

    /**
     * Checks with the server, using goods.pjNo, whether the order can be taken. On success loading
     * stays visible and checkDeposit hides it later; on failure this callback hides loading and
     * toasts the server message.
     */
    private void checkCanJieDan() {
        String url = String.format("%s/paojiedan/check_can_jiedan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("", goods.pjNo);

        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userTag, String identify, JSONObject result, boolean success) {

                if (success) {
                    checkDeposit();
                } else {
                    showLoading(false, false);
                    String error = HttpRequest.getErrorMessage(result, identify, "");
                    ToastUtils.showToast(getActivity(), error);
                }
            }
        };
        request.executeWithCallback(callback);
    }

    /**
     * Sellers go straight to the fast check. Otherwise the access check runs with both listener
     * methods empty, so this fragment's flow stops there and the user must tap again.
     */
    private void onJieDanClick() {
        if (SellerAccess.isSellerEnabled()) {
            checkFastJieDan();
        } else {
            SellerAccess.checkSellerAccess(this, rootView, new SellerAccess.AccessListener() {
                @Override
                public void onGranted(boolean allGranted) {
                }

                @Override
                public void onDenied(boolean allGranted) {

                }
            });
        }
    }

    private void startCheckJieDan() {
        // Loading is shown before the chain starts and is hidden only by checkCanJieDan's failure
        // branch or checkDeposit's callback.
        showLoading(true, false);
        checkCanJieDan();
    }

    /**
     * The balance is read from request.getInfo() rather than from the result argument, and the
     * success flag is not consulted; a null info map shows an account-info toast.
     */
    private void checkDeposit() {
        final MoneyRequest request = new MoneyRequest();
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userTag, String identify, JSONObject result, boolean success) {
                showLoading(false, false);
                if (request.getInfo() != null) {
                    String depositCount = request.getInfo().getOrDefault("available_deposit", "");
                    float fDeposit = NumberUtils.parseFloat(depositCount);
                    // The product is negative exactly when fDeposit is; for example, -0.5 gives
                    // -50 and the error toast.
                    if (100.0f * fDeposit < 0.0f) {
                        ToastUtils.showToast(getActivity(), "\u7528\u6237\u4f59\u989d\u6570\u636e\u9519\u8bef!");
                    } else {
                        showDepositDialog(fDeposit);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "\u65e0\u6cd5\u83b7\u53d6\u7528\u6237\u8d26\u53f7\u4fe1\u606f!");
                }
            }
        };
        request.executeWithCallback(callback);

    }

    private void showDepositDialog(float fDeposit) {
        String prompt;
        // Both sides are compared in whole cents after truncation; for example, fDeposit 12.5
        // gives 1250 against totalPrice 25 giving 2500, so the shortfall prompt offers to pay the
        // 12.5 difference.
        if ((int) (fDeposit * 100.0f) < (int) (totalPrice * 100.0f)) {
            prompt =
                    "\u53ef\u7528\u5546\u54c1\u4fdd\u8bc1\u91d1\u4e0d\u8db3" + NumberUtils.formatPriceString(totalPrice, false)
                            + "\u5143, \u662f\u5426\u652f\u4ed8\u5dee\u989d" + NumberUtils.formatPriceString(totalPrice - fDeposit, false) + "?";
        } else {
            prompt =
                    "\u5c06\u4ece\u60a8\u7684\u53ef\u7528\u5546\u54c1\u4fdd\u8bc1\u91d1\u4e2d\u6263\u9664" + NumberUtils.formatPriceString(totalPrice, false) + "";
        }

        // Only confirming leads to the pay screen; cancelling does nothing.
        ConfirmPopup pop = new ConfirmPopup(getActivity(), prompt, new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
                submitPaymentOrder();
            }

            @Override
            public void onCancel() {
            }
        });
        pop.show(rootView);
    }

    private void submitPaymentOrder() {
        // Pays totalPrice for this order in the TYPE_JIEDAN role with payMask 1, passing this
        // fragment as the second argument, unlike rechargeBalance, which passes null.
        PayConstants payConstants = new PayConstants();
        payConstants.pjNo = goods.pjNo;
        payConstants.orderNo = goods.orderNo;
        payConstants.kefuIm = goods.kefuIm;
        payConstants.role = PayConstants.TYPE_JIEDAN;
        payConstants.amount = totalPrice;
        payConstants.payMask = 1;
        payConstants.remark = "";
        AppUtils.openPayGoods(getActivity(), this, payConstants, null, true);
    }

    /**
     * 快速接单入口
     */
    private void checkFastJieDan() {
        // Asks the server whether the fast path is allowed for goods.pjNo; success leads to the
        // confirm popup, and failure is examined for the reason.
        String url = String.format("%s/paojiedan/check_can_fast_jiedan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("", goods.pjNo);
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userTag, String identify, JSONObject result, boolean success) {
                if (success) {
                    confirmFastJieDan();
                } else {
                    int needOpen = JsonUtils.getInt(result, "need_open_fast_jiedan");
                    // When the server says the fast mode must be opened, its setup screen opens
                    // together with a toast.
                    if (needOpen == 1) {
                        CommonFragmentActivity.startFragment(getActivity(), OpenSecondListFragment.class.getName());
                        ToastUtils.showToast(getContext(), "\u8bf7\u5f00\u901a\u79d2\u63a5\u5355");
                    } else {
                        if (result != null) {
                            // need_cz_balance is the shortfall reported by the server; the
                            // recharge offer appears only when it is positive, and that amount is
                            // passed on to rechargeBalance.
                            final float lessBalance = JsonUtils.getFloat(result, "need_cz_balance");
                            if (lessBalance > 0) {
                                ConfirmPopup pop = new ConfirmPopup(getActivity(), "\u60a8\u7684\u4f59\u989d\u4e0d\u8db3,\u53bb\u5145\u503c",
                                        new ConfirmPopup.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        rechargeBalance(lessBalance);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                pop.show(JieDanGoodsDetailFragment.this.rootView);
                            }
                        }
                    }
                    // This runs in every failure branch, so the server's error message follows any
                    // screen or popup opened above.
                    String error = HttpRequest.getErrorMessage(result, identify, "");
                    ToastUtils.showToast(getContext(), error);
                }
            }
        };
        request.executeWithCallback(callback);
    }

    /**
     * 充值
     *
     * @param buyPrice 价格
     */
    private void rechargeBalance(float buyPrice) {
        // Opens the pay screen as a balance recharge for the amount given, with payMask 0 and no
        // fragment passed.
        PayConstants payConstants = new PayConstants();
        payConstants.role = PayConstants.pageSize;
        payConstants.rechargeTarget = PayConstants.RechargeTarget.ENRechargeTarget_Balance;
        payConstants.amount = buyPrice;
        payConstants.remark = "";
        payConstants.payMask = 0;
        AppUtils.openPayGoods(getActivity(), null, payConstants, null, true);
    }

    /**
     * 确认接单
     */
    private void confirmFastJieDan() {
        // Confirming sends the fast request; cancelling leaves the screen unchanged.
        ConfirmPopup pop = new ConfirmPopup(getActivity(), "\u60a8\u786e\u5b9a\u8981\u63a5\u5355\u5417\uff1f", new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
                doFastJieDan();
            }

            @Override
            public void onCancel() {

            }
        });
        pop.show(rootView);
    }

    /**
     * 执行接单
     */
    private void doFastJieDan() {
        // Posts the fast request for goods.pjNo; on success a toast is shown and the hosting
        // activity is finished, and on failure the server's error message is shown as a toast.
        String url = String.format("%s/paojiedan/fast_jiedan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("", goods.pjNo);
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return JieDanGoodsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userTag, String identify, JSONObject result, boolean success) {
                if (success) {
                    String msg = HttpRequest.getErrorMessage(result, identify, "");
                    ToastUtils.showToast(getContext(), "");
                    getActivity().finish();
                } else {
                    String error = HttpRequest.getErrorMessage(result, identify, "");
                    ToastUtils.showToast(getContext(), error);
                }
            }
        };
        request.executeWithCallback(callback);
    }
}

/*
 * Drives the worker's step-by-step screen for one boost order: it shows progress rows, an
 * exception-shortcut grid and a login code, and routes each tap to a sub-screen, a dialog or a
 * server call. setOrderArgs must run before the view is built, because createContentView reads
 * orderInfo at once. The view is built in a fixed order: bind the views, paint local status, then
 * start three requests (login code, extra step config, exception grid) whose callbacks repaint
 * shared widgets. canProceedTo gates the later steps on the first-picture state held in orderInfo
 * and on uphaoStatusCode from the extra-info response. Completion runs from picking a finish
 * picture, which is cached per order, to deliverOrder uploading it.
 */
package com.telralor.game.ui.user.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.master.order.OrderExtraInfo;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.adapter.ImageGridAdapter;
import com.telralor.game.ui.common.BaseDialog;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.common.NoticePopup;
import com.telralor.game.ui.component.CommonDialog;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.ViewFactory;
import com.telralor.game.ui.main.help.HelpFragment;
import com.telralor.game.ui.main.help.LivingStreamFragment;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;
import com.telralor.game.ui.external.ExternalInfoModel;
import com.telralor.game.ui.user.order.order_exception.OrderExceptionListFrag;
import com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionHandler;
import com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionSelectFrag;
import com.telralor.game.ui.user.order.sellerordermage.SubcontractOrderFgt;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.player.GameAccidDetailFgt;
import com.telralor.game.ui.user.player.NewOrderMsgFgt;
import com.telralor.game.ui.user.seller.ScheduleDetailFragment;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each numbered row in the layout is wired to onClick here; the step constants below give the
 * order that canProceedTo enforces between those rows.
 */
public class WorkerInstructDDFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Passed into showPicSourceDialog, but the picture picker itself is launched with request code
     * 4429, which is the code onActivityResult checks.
     */
    static final int REQUEST_FINISH_PIC = 3231;
    /**
     * When pendingResult equals this value, a result for request code 4097 makes this screen close
     * itself.
     */
    static final int RESULT_CLOSE = 3232;
    /**
     * Step numbers are compared as plain integers in canProceedTo, so their ascending values
     * define which steps must pass before a later one.
     */
    private static final int STEP_FIRST_PIC = 1;
    private static final int STEP_UPHAO = 2;
    private static final int STEP_SCHEDULE = 3;
    private static final int STEP_ACHIEVE_PIC = 4;
    private static final int STEP_SEND_GOODS = 5;
    /**
     * Holds the same value, 4097, that onActivityResult compares against literally.
     */
    private final int childRequestCode = 4097;

    /**
     * Read only in onActivityResult; with any value other than RESULT_CLOSE, a 4097 result leaves
     * the screen open.
     */
    int pendingResult = 0;

    private View rootView;
    /**
     * The list screen that opened this one; deliverOrder asks it to refresh, and the schedule
     * screen is shown on it rather than on this fragment.
     */
    private SellerOrderListFgt orderListFragment;
    private int position;
    private OrderInfo orderInfo;

    private TextView upHaoLabel;
    private TextView messageText;
    private LinearLayout upHaoLayout;
    private LinearLayout livingLayout;
    private LinearLayout firstPicLayout;
    private LinearLayout scheduleLayout;

    private TextView ddExceptionText;
    private TextView ddExceptionIcon;
    private TextView finishText;
    private ImageView rightIcon;
    private ImageView upHaoIcon;
    private TextView upHaoTitle;
    private TextView upHaoStatus;
    private TextView ddPicText;
    private ImageView ddPicIcon;

    /**
     * Starts at -1 before extra info arrives; canProceedTo blocks only on exactly 0, so -1 and
     * every nonzero code let later steps through.
     */
    private int uphaoStatusCode = -1;

    /**
     * Null until loadExtraInfo parses a response; the live-stream click does nothing while it is
     * null.
     */
    OrderExtraInfo orderExtra = null;

    /**
     * Set when the live-stream screen is opened and cleared by each loadExtraInfo response, so
     * refresh reloads extra info only after a visit to the stream.
     */
    boolean livingStarted = false;

    /**
     * The four arrays are parallel and indexed together: entry i pairs a code with a flag, an icon
     * and a label, and code 9 appears twice with flags 1 and 2 as different grid entries.
     */
    int[] itemCodes = {1, 9, 8, 9};
    int[] itemFlags = {0, 1, 0, 2};
    int[] itemIcons = {R.drawable.order_exp_account, R.drawable.order_exp_addprice, R.drawable.order_exp_maintain,
            R.drawable.order_exp_addprice};
    String[] itemLabels = {"", "补分需要加价", "申请延长代练时间", "不符要求需加价",};

    /**
     * Grid entry that carries the action code and flag into the item click handler, which uses
     * them to pick a server call or an exception form.
     */
    class WorkerInstructItem extends ImageGridAdapter.GridItem {
        public int action;
        public int flag;
    }

    /**
     * Stored by the setter only; no method here reads it.
     */
    OnCloseListener resultCallback = null;

    public void setResultCallback(OnCloseListener callback) {
        resultCallback = callback;
    }

    /**
     * The build order matters: bindViews fills the fields that updateStatusViews and the request
     * callbacks write to, so it must run first.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_worker_instruct_dd, container, false);

        this.setupToolbar();
        this.bindViews();

        this.updateStatusViews();

        loadLoginCode();
        loadExtraInfo();
        initOperationGrid();

        return rootView;
    }

    /**
     * Asks the server for the order's login code and writes it into the code text view, showing
     * six asterisks when the response holds no code.
     */
    private void loadLoginCode() {
        String url = HttpRequest.baseUrl + "/order_exception/get_login_code";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderInfo.orderNo);

        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response,
                                   JSONObject root, boolean isSuccess) {
                if (isSuccess) {
                    String code = JsonUtils.getString(root, "login_code");
                    TextView tv_code = (TextView) rootView.findViewById(R.id.tv_vCodeNum);
                    if (TextUtils.isEmpty(code)) {
                        tv_code.setText("******");
                    } else {
                        tv_code.setText(code);
                    }

                }
            }

            // Ties this callback to the fragment's active state, so the handler is judged by
            // whether the screen is still live.
            @Override
            public boolean isValid() {
                return WorkerInstructDDFragment.this.isActive();
            }
        });
    }

    /**
     * Kept as a single entry point that just builds the grid.
     */
    private void initOperationGrid() {
        this.buildOperationGrid();
    }

    /**
     * Refreshes the exception counter, then builds the two-column exception grid from the parallel
     * arrays, dropping entries the order's sale type or discount rules out.
     */
    private void buildOperationGrid() {
        this.updateExceptionCount();

        ArrayList<ImageGridAdapter.GridItem> arr = new ArrayList<ImageGridAdapter.GridItem>();
        for (int i = 0; i < itemCodes.length; i++) {
            int code = itemCodes[i];
            String title = itemLabels[i];
            // For sale types 7 and 8 both code-9 entries and the code-1 entry are skipped, so only
            // the code-8 entry remains; other sale types can show all four.
            if ((code == 9) && (this.orderInfo.saleType == 7 || this.orderInfo.saleType == 8)) {
                continue;
            }

            if (code == 1 && (this.orderInfo.saleType == 7 || this.orderInfo.saleType == 8)) {
                continue;
            }

            // Only the flag-2 copy of code 9 depends on the discount: it is dropped when
            // roleRangeDiscount parses to 0, otherwise its title becomes roleRangeName followed by
            // its label.
            if (code == 9) {
                if (this.itemFlags[i] == 2) {
                    if (NumberUtils.parseInt(this.orderInfo.roleRangeDiscount) == 0) {
                        continue;
                    }
                    title = this.orderInfo.roleRangeName + itemLabels[i];
                }
            } else if (code == 8) {
                // Sale types 7 and 8 replace the code-8 label with their own titles.
                if (this.orderInfo.saleType == 7) {
                    title = "";
                } else if (this.orderInfo.saleType == 8) {
                    title = "";
                }
            }

            WorkerInstructItem gridItem = new WorkerInstructItem();
            gridItem.title = title;
            gridItem.icon = "drawable://" + itemIcons[i];
            gridItem.action = itemCodes[i];
            gridItem.flag = itemFlags[i];
            arr.add(gridItem);
        }

        final ImageGridAdapter adapter = new ImageGridAdapter(this.getActivity(), arr,
                ImageView.ScaleType.CENTER_INSIDE);

        // Takes the first grid view in the root layout, index 0, which this screen uses for the
        // exception shortcuts.
        GridView gridView = ViewFactory.getGridView(this.rootView, 0);
        gridView.setAdapter(adapter);
        adapter.setColumns(2);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item from the adapter means there is nothing to act on, so the click is
                // ignored.
                WorkerInstructItem item = (WorkerInstructItem) adapter.getItemAt(position);
                if (item == null) {
                    return;
                }

                // Code 1 reports a wrong password straight to the server; codes 8 and 9 open a
                // form through handleException; code 300 asks for a login code.
                if (item.action == 1) {
                    reportPasswordError(); // 密码错误
                } else if (item.action == 9 || item.action == 8) {
                    // 不符要求，加价
                    handleException(item.action, item.flag, item.title);

                } else if (item.action == 300) {
                    // add_login_code
                    addLoginCode();
                }
            }
        });
    }

    /**
     * Asks the server to add a login code for the order; on failure the toast shows the server's
     * error message, with an empty fallback.
     */
    private void addLoginCode() {
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/order_exception/add_login_code";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderInfo.orderNo);

        request.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public boolean isValid() {
                return WorkerInstructDDFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject root, boolean isSuccess) {
                showLoading(false, false);
                if (isSuccess) {
                    ToastUtils.showToast(getActivity(), "");
                } else {
                    String strMsg = HttpRequest.getErrorMessage(root, response, "");
                    ToastUtils.showToast(getActivity(), strMsg);
                }
            }
        });
    }

    /**
     * For orders with gameCategory 1 the flag-1 exception is refused with a toast and no form
     * opens; every other combination opens the exception form.
     */
    private void handleException(int code, int flag, String title) {
        if (this.orderInfo.gameCategory == 1) {
            if (flag == 1) {
                ToastUtils.showToast(this.getActivity(), "王者荣耀没有该异常");
            } else {
                openExceptionHandler(this, this.orderInfo, code, flag, title, null);
            }
        } else {
            openExceptionHandler(this, this.orderInfo, code, flag, title, null);
        }
    }

    /**
     * Builds the exception form for one order: code 9 and code 8 each add one required integer
     * field, and any other code opens the form with an empty field list.
     */
    public static void openExceptionHandler(FragmentRoot parent, OrderInfo orderInfo, int code, int flag, String title,
                                            String trackAction) {
        SellerOrderExceptionHandler fragment = new SellerOrderExceptionHandler();
        ArrayList<ExternalInfoModel.ExternalInfoItem> infoList = new ArrayList<ExternalInfoModel.ExternalInfoItem>();
        // All three code-9 branches ask for the same role_range key; they differ only in label and
        // hint, and the last branch sets neither.
        if (code == 9) {// 不符要求，加价
            ExternalInfoModel.ExternalInfoItem info = new ExternalInfoModel.ExternalInfoItem();
            // Flag 2 asks for the player's current value of the role range, named by
            // roleRangeName.
            if (flag == 2) {
                info.required = true;
                info.key = "role_range";
                info.label = String.format("", orderInfo.roleRangeName);
                info.type = "int";
                info.hint = "请填写玩家当前的" + orderInfo.roleRangeName + "";
                infoList.add(info);
            } else if (orderInfo.gameCategory == 1) {
                info.required = true;
                info.key = "role_range";
                info.label = String.format("", orderInfo.roleRangeName);
                info.type = "int";
                info.hint = "请填写玩家需补" + orderInfo.roleRangeName + "";
                infoList.add(info);
            } else {
                info.required = true;
                info.key = "role_range";
                info.type = "int";
                infoList.add(info);
            }
        } else if (code == 8) {
            ExternalInfoModel.ExternalInfoItem info = new ExternalInfoModel.ExternalInfoItem();
            info.required = true;
            info.key = "add_time";
            info.label = "要求增加时间: ";
            info.type = "int";
            info.hint = "";
            infoList.add(info);
        }

        fragment.setOrder(orderInfo);
        fragment.setExternalInfos(infoList);
        fragment.setExceptionInfo(code, flag, title);
        // A null or empty trackAction leaves the form's picture URI unset.
        if (trackAction != null && trackAction.length() > 0) {
            fragment.setPicUri(trackAction);
        }

        FragmentNavigator.showFragment(parent, fragment, 0, false);
    }

    /**
     * Tells the server the player's password is wrong; on success it toasts that the player was
     * notified and leaves this screen, and on failure it stays and shows the server error.
     */
    void reportPasswordError() {

        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/Order_exception/add_password_error";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderInfo.orderNo);

        request.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public boolean isValid() {
                return WorkerInstructDDFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject root, boolean isSuccess) {
                showLoading(false, false);
                if (isSuccess) {
                    ToastUtils.showToast(getActivity(), "玩家密码错误已通知玩家，请耐心等待玩家处理");
                    // Going back here returns to the list after the report, so the worker does not
                    // stay on an order now waiting on the player.
                    getActivity().onBackPressed();
                } else {
                    String strMsg = HttpRequest.getErrorMessage(root, response, "");
                    ToastUtils.showToast(getActivity(), strMsg);
                }
            }
        });

    }

    /**
     * Rewrites the exception counter from orderInfo.ddExceptionNew and makes it open the exception
     * list; loadExceptionCount calls it again after fresh counts arrive.
     */
    private void updateExceptionCount() {
        TextView tvExceptionCount = (TextView) this.rootView.findViewById(R.id.tv_ddExceptionNum);
        // The count and a closing parenthesis are added only when ddExceptionNew is positive; for
        // 3 the inserted text is "3)", and for 0 nothing is inserted.
        tvExceptionCount.setText(Html
                .fromHtml("" + (this.orderInfo.ddExceptionNew > 0 ? "" + this.orderInfo.ddExceptionNew + ")" : "")
                        + ""));
        int color = getResources().getColor(R.color.lightred);
        tvExceptionCount.setTextColor(color);

        tvExceptionCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openExceptionList();
            }
        });
    }

    /**
     * Opens the list of exceptions already filed for this order.
     */
    private void openExceptionList() {
        OrderExceptionListFrag frag = new OrderExceptionListFrag();
        frag.setOrder(this.orderInfo);
        FragmentNavigator.showFragment(this, frag, 0, false);
    }

    /**
     * Fetches the per-order step config and shows or hides the login row ("uphao") and the
     * live-stream row ("zhibo") from its lists.
     */
    private void loadExtraInfo() {

        showLoading(true, false);
        String url = String.format("%s/order/order_extra_dd_list", HttpRequest.baseUrl);

        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderInfo.orderNo);

        request.executeWithCallback(new ItemCallback() {

            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object tag, String _data, boolean isSuccess) {
                showLoading(false, false);
                // Cleared on every response, success or not, so a later refresh skips this reload
                // until the stream is opened again.
                livingStarted = false;
                if (isSuccess) {
                    // A parse that returns null leaves both rows as they were.
                    orderExtra = OrderExtraInfo.fromJson(_data);
                    if (orderExtra != null) {
                        ArrayList<OrderExtraInfo.ConfigItem> configList = orderExtra.getConfigList("uphao");
                        ArrayList<OrderExtraInfo.ConfigItem> livingList = orderExtra.getConfigList("zhibo");

                        // A null "uphao" list hides the login row and its label; uphaoStatusCode
                        // then keeps its previous value.
                        if (configList != null) {
                            upHaoLabel.setVisibility(View.VISIBLE);
                            upHaoLayout.setVisibility(View.VISIBLE);
                            // Only the first config entry is read; its status code feeds
                            // canProceedTo for the steps after login.
                            uphaoStatusCode = configList.get(0).statusCode;
                            // Status 0 leaves the row unchecked; any other status turns the status
                            // text red and sets the checked icon.
                            if (uphaoStatusCode == 0) {
                                upHaoTitle.setText(configList.get(0).text);
                                upHaoStatus.setText("");
                            } else {
                                upHaoTitle.setText(configList.get(0).text);
                                upHaoStatus.setText("");
                                upHaoStatus.setTextColor(Color.RED);
                                upHaoIcon.setImageResource(R.drawable.checkbox_pressed);
                            }
                        } else {
                            upHaoLayout.setVisibility(View.GONE);
                            upHaoLabel.setVisibility(View.GONE);
                        }

                        // Shows the live-stream row only when a "zhibo" list exists; opening it
                        // later needs that list to hold exactly one item.
                        if (livingList != null) {
                            livingLayout.setVisibility(View.VISIBLE);
                        } else {
                            livingLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Paints the local progress marks from orderInfo and the cached snapshot without any network
     * call; it runs at build time, on refresh and after a picture is picked.
     */
    private void updateStatusViews() {

        // The first picture counts as done unless state is 1 and confirmState is -1, the same test
        // the first-picture click and canProceedTo use.
        if (orderInfo.state != 1 || orderInfo.confirmState != -1) {
            firstPicLayout.setFocusable(false);
            finishText.setText("");
            finishText.setTextColor(0xFFFD377B);
            rightIcon.setImageResource(R.drawable.checkbox_pressed);
        }

        // 修改已经完成订单的异常状态
        if (OrderInfo.isFinishedState(this.orderInfo.saleType)) {
            // Only for sale types that OrderInfo treats as finished: a positive new-exception
            // count is shown in red with a closing parenthesis, while zero hides the text and
            // shows the icon instead.
            if (this.orderInfo.ddExceptionNew > 0) {
                String value = "" + this.orderInfo.ddExceptionNew + ")";
                ddExceptionText.setText(value);
                ddExceptionText.setTextColor(0xFFFD377B);
            } else {
                ddExceptionText.setVisibility(View.INVISIBLE);
                ddExceptionIcon.setVisibility(View.VISIBLE);
            }
        }

        // A cached finish picture whose file still exists marks the picture row as done.
        if (this.getSnapshotPath() != null) {
            ddPicText.setText("");
            ddPicText.setTextColor(0xFFFD377B);
        }

        // Zero or negative unread seller messages choose the calm prompt, and any positive count
        // chooses the urgent one.
        if (this.orderInfo.msgSellerNewCnt <= 0) {
            messageText.setText("可以联系买家哦！！！");
        } else {
            messageText.setText("有新消息，请速查看哦 ！！！");
        }

    }

    /**
     * Builds a loading dialog that can be cancelled, sets its title by sale type 7 or 8 and hides
     * its right button; it runs at build time and on every refresh.
     */
    private void setupToolbar() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        loadingDialog.setCancelable(true);
        loadingDialog.setTitle("");

        // A null orderInfo keeps the default title.
        if (orderInfo != null) {
            if (orderInfo.saleType == 7) {
                loadingDialog.setTitle("");
            } else if (orderInfo.saleType == 8) {
                loadingDialog.setTitle("");
            }
        }

        loadingDialog.showRightButton(false);

    }

    /**
     * bindViews: 给所有组件注册事件
     */
    private void bindViews() {
        // Depends on rootView already being inflated and on orderInfo being set, since the title
        // reads orderInfo.title right away.
        upHaoLabel = (TextView) rootView.findViewById(R.id.tv_shanghao);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        upHaoLayout = (LinearLayout) rootView.findViewById(R.id.ll_newUpHao);
        livingLayout = (LinearLayout) rootView.findViewById(R.id.ll_newLiving);
        LinearLayout orderDescLayout = (LinearLayout) rootView.findViewById(R.id.ll_orderDetail);
        firstPicLayout = (LinearLayout) rootView.findViewById(R.id.ll_newFirstPic);
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_newUpDateSch);
        LinearLayout upPicLayout = (LinearLayout) rootView.findViewById(R.id.ll_newUpLoadingAchievePic);
        LinearLayout sendGoodsLayout = (LinearLayout) rootView.findViewById(R.id.ll_newSendGoods);
        LinearLayout liveLayout = (LinearLayout) rootView.findViewById(R.id.ll_newLiving);
        LinearLayout newDDException = (LinearLayout) rootView.findViewById(R.id.ll_newDDException);
        LinearLayout reBackLayout = (LinearLayout) rootView.findViewById(R.id.ll_newApplyReBack);
        LinearLayout newHuntingHelp = (LinearLayout) rootView.findViewById(R.id.ll_newHuntingHelp);
        LinearLayout newAssignment = (LinearLayout) rootView.findViewById(R.id.ll_newAssignment);
        LinearLayout leaveMessage = (LinearLayout) rootView.findViewById(R.id.ll_leaveMessage);

        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        // The order title is set once here; refresh does not call bindViews, so a changed title is
        // not repainted.
        title.setText(orderInfo.title);

        LinearLayout playerInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_playerInfo);
        LinearLayout llLoginCode = (LinearLayout) rootView.findViewById(R.id.ll_loginCode);
        // Every row shares this fragment as its click listener, and onClick tells the rows apart
        // by view id.
        playerInfoLayout.setOnClickListener(this);
        llLoginCode.setOnClickListener(this);

        orderDescLayout.setOnClickListener(this);
        firstPicLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        upPicLayout.setOnClickListener(this);
        sendGoodsLayout.setOnClickListener(this);
        newDDException.setOnClickListener(this);
        reBackLayout.setOnClickListener(this);
        newHuntingHelp.setOnClickListener(this);
        newAssignment.setOnClickListener(this);
        leaveMessage.setOnClickListener(this);

        upHaoLayout.setOnClickListener(this);

        liveLayout.setOnClickListener(this);

        ddExceptionText = (TextView) rootView.findViewById(R.id.tv_ddException);
        ddExceptionIcon = (TextView) rootView.findViewById(R.id.tv_ddExceptionIcon);
        finishText = (TextView) rootView.findViewById(R.id.tv_finish);
        rightIcon = (ImageView) rootView.findViewById(R.id.iv_right);
        upHaoIcon = (ImageView) rootView.findViewById(R.id.iv_uphao);
        upHaoTitle = (TextView) rootView.findViewById(R.id.tv_upHaoTitle);
        upHaoStatus = (TextView) rootView.findViewById(R.id.tv_upHaoStatus);
        ddPicText = (TextView) rootView.findViewById(R.id.tv_ddPic);
        ddPicIcon = (ImageView) rootView.findViewById(R.id.iv_ddPic);
        UserInfo2 user = null;
        // 转派单的入口
        int mask = 0;
        // The transfer row is shown only when state is 1, the logged-in user is a mall seller, and
        // the order identity is Owner_Normal or Owner_Subcontract_Refuse; in every other case mask
        // stays 0 and the row is hidden.
        if (this.orderInfo.state == 1) {
            user = GameApp.getLoginManager(null).getUserInfo();
            if (user != null && user.isMallSeller) {
                if (orderInfo.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Normal || orderInfo.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Subcontract_Refuse) {
                    mask = 1;
                }
            }
        }

        // Mask 0 means GONE rather than INVISIBLE, so the hidden row takes no space.
        newAssignment.setVisibility(mask == 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * A mask of 0 repaints local status, reloads the exception count, and reloads extra info only
     * after a live-stream visit; other masks only rebuild the toolbar dialog.
     */
    @Override
    public void refresh(int mask) {
        this.setupToolbar();
        if (mask == 0) {

            this.updateStatusViews();
            this.loadExceptionCount();
            // The live-stream screen can change the step config, so extra info is fetched again
            // only when that screen was opened.
            if (this.livingStarted) {
                this.loadExtraInfo();
            }
        }
    }

    /**
     * Reloads the exception totals for the order and repaints the counter from them.
     */
    private void loadExceptionCount() {

        this.showLoading(true, false);
        String url = HttpRequest.baseUrl + "/Order_exception/get_exception_count";

        HttpRequest request = new HttpRequest(url, -1);
        request.addParam("orderno", this.orderInfo.orderNo);

        request.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public void onResult(Object tag, String response, JSONObject root, boolean isSuccess) {
                showLoading(false, false);
                if (isSuccess) {
                    // If a key is missing, the current count is passed as the default, so it is
                    // kept rather than reset.
                    orderInfo.ddExceptionCnt = JsonUtils.getInt(root, "dd_exception_cnt", orderInfo.ddExceptionCnt);
                    orderInfo.ddExceptionNew = JsonUtils.getInt(root, "dd_exception_new", orderInfo.ddExceptionNew);
                    updateExceptionCount();
                }
            }

            @Override
            public boolean isValid() {
                return WorkerInstructDDFragment.this.isActive();
            }
        });
    }

    /*
     * 检查当前操作是否可以进行, ok表示结束, prepared只表示前置条件是否满足
     */
    private boolean canProceedTo(int step, int ok) {
        // Checks whether the worker may act on step "step", walking from step 1 up to ok; any ok
        // below 1 passes at once.
        if (ok < 1)
            return true;

        boolean prepared = true;
        // Checks the earlier steps first: for canProceedTo(4, 4) the calls nest down to ok 1, test
        // the first picture, then the login status at ok 2, pass ok 3 with no rule, and finally
        // reach ok 4.
        int prepareStep = ok - 1;
        if (prepareStep > 0) {
            prepared = this.canProceedTo(step, prepareStep);
        }
        // A failed earlier step returns false without testing later rules, so only the earliest
        // blocking step shows its toast.
        if (!prepared)
            return false;

        // The target step itself is never tested, only the steps before it; canProceedTo(2, 2)
        // therefore checks only the first picture.
        if (ok == step)
            return true;

        boolean parentPass = true;
        // Step 1 blocks while state is 1 and confirmState is -1, which means the first picture has
        // not been uploaded yet.
        if (ok == 1) { // 首图
            parentPass = !(this.orderInfo.state == 1 && this.orderInfo.confirmState == -1);
            if (!parentPass) {
                ToastUtils.showToast(this.getContext(), "请上传代练首图");
            }
        } else if (ok == 2) { // 上号
            // Step 2 blocks only when the login status is exactly 0; the initial -1 passes.
            parentPass = this.uphaoStatusCode != 0;
            if (!parentPass) {
                ToastUtils.showToast(this.getContext(), "请确定上号信息");
            }
        }
        return parentPass;
    }

    /**
     * Routes each row tap by view id; the schedule, finish-picture, delivery and login rows first
     * pass the canProceedTo gate for their step.
     */
    @Override
    public void onClick(View v) {

        int vId = v.getId();
        if (vId == R.id.ll_orderDetail) {
            SellerOrderDetailFgt fgtDescription = new SellerOrderDetailFgt();
            fgtDescription.setOrderInfo(this.orderListFragment, this.position, this.orderInfo);
            FragmentNavigator.showFragment(this, fgtDescription, 0, false);

        } else if (vId == R.id.ll_newFirstPic) {
            // The first-picture screen opens only while that picture is still pending; otherwise a
            // toast is shown and the row loses focusability.
            if (this.orderInfo.state == 1 && this.orderInfo.confirmState == -1) {
                WorkerPreDDFragment fgtPreDD = new WorkerPreDDFragment();
                fgtPreDD.setOrderArgs(this.orderListFragment, this.position, this.orderInfo);
                FragmentNavigator.showFragment(this, fgtPreDD, 0, false);
            } else {
                ToastUtils.showToast(this.getActivity(), "");
                firstPicLayout.setFocusable(false);
            }
        } else if (vId == R.id.ll_newUpLoadingAchievePic) {
            // A finish picture needs the first picture and a nonzero login status before the
            // source dialog opens.
            if (!this.canProceedTo(STEP_ACHIEVE_PIC, STEP_ACHIEVE_PIC)) {
                return; // 阻拦
            }
            showPicSourceDialog(REQUEST_FINISH_PIC);
        } else if (vId == R.id.ll_newSendGoods) {
            if (!this.canProceedTo(STEP_SEND_GOODS, STEP_SEND_GOODS)) {
                return; // 阻拦
            }
            // Delivery is gated the same way as the finish picture and then asks for confirmation;
            // only the confirm button calls deliverOrder, and cancel does nothing.
            final ConfirmPopup d = new ConfirmPopup(this.getActivity(), "请勿必确认代练已完成!\n确认代练完成?",

                    new ConfirmPopup.ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            deliverOrder();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            d.setOkText("");
            d.setCancelText("");

            d.show(this.rootView);
        } else if (vId == R.id.ll_newUpDateSch) {
            // 设置进度
            if (!this.canProceedTo(STEP_SCHEDULE, STEP_SCHEDULE)) {
                return; // 阻拦
            }

            ScheduleDetailFragment fgtSchedule = new ScheduleDetailFragment();
            fgtSchedule.setOrder(this.orderInfo);
            // The schedule screen is opened on the list fragment rather than on this one.
            FragmentNavigator.showFragment(this.orderListFragment, fgtSchedule, 0, false);

        } else if (vId == R.id.ll_newDDException) {
            SellerOrderExceptionSelectFrag frag = new SellerOrderExceptionSelectFrag();
            frag.setOrder(this.orderInfo);
            FragmentNavigator.showFragment(this, frag, 0, false);
        } else if (vId == R.id.ll_newApplyReBack) {

            showRebackDialog();

        } else if (vId == R.id.ll_newHuntingHelp) {
            // 猎手
            HelpFragment fgtHelp = new HelpFragment();
            fgtHelp.setSource(2, "");
            fgtHelp.setTitle("");
            FragmentNavigator.showFragment(this, fgtHelp, 0, false);

        } else if (vId == R.id.ll_newAssignment) {
            // 转派单
            SubcontractOrderFgt fragment = new SubcontractOrderFgt(this.orderInfo);
            FragmentNavigator.showFragment(this, fragment, 0, false);
        } else if (vId == R.id.ll_leaveMessage) {
            // 聊天
            NewOrderMsgFgt fgt = new NewOrderMsgFgt();
            fgt.setParams(NewOrderMsgFgt.MODE_ALT, this.orderInfo.orderNo, this.orderInfo.buyerUuid);
            FragmentNavigator.showFragment(this, fgt, 0, false);
        } else if (vId == R.id.ll_newUpHao) {
            if (!this.canProceedTo(STEP_UPHAO, STEP_UPHAO)) {
                return; // 阻拦
            }

            startUpHao();

        } else if (vId == R.id.ll_newLiving) {
            // Opens the live stream only when extra info is loaded and holds exactly one "zhibo"
            // item, and sets livingStarted so the next refresh reloads extra info.
            if (this.orderExtra != null) {
                ArrayList<OrderExtraInfo.ConfigItem> configList = orderExtra.getConfigList("zhibo");

                // Zero or several stream configs leave the tap with no effect.
                if (configList != null && configList.size() == 1) {
                    this.livingStarted = true;
                    LivingStreamFragment living = new LivingStreamFragment();
                    living.setOrder(this.orderInfo);
                    living.setConfig(configList.get(0));
                    FragmentNavigator.showFragment(this, living, 0, false);
                }
            }
        } else if (vId == R.id.ll_playerInfo) {
            openAccidentDetail(true);
        } else if (vId == R.id.ll_loginCode) {
            addLoginCode();
        }

    }

    /**
     * Tells the server that login has started; on success it shows the server's message and
     * reloads extra info, which repaints the login row and updates uphaoStatusCode.
     */
    private void startUpHao() {
        showLoading(true, false);
        String url = String.format("%s/order/start_uphao", HttpRequest.baseUrl);

        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderInfo.orderNo);

        request.executeWithCallback(new HttpRequest.HttpCallback() {


            @Override
            public boolean isValid() {
                return WorkerInstructDDFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject root, boolean isSuccess) {

                showLoading(false, false);

                // Both branches show the server's message; only success triggers the reload.
                if (isSuccess) {
                    String strMsg = HttpRequest.getErrorMessage(root, response, "");
                    ToastUtils.showToast(getContext(), strMsg);
                    loadExtraInfo();
                } else {
                    String strMsg = HttpRequest.getErrorMessage(root, response, "");
                    ToastUtils.showToast(getContext(), strMsg);
                }
            }
        });
    }

    /**
     * Shows the private-trade warning as a notice; closing it in any way opens the refund request.
     */
    void showConfirmDialog() {
        String message = "";
        message += "合格商城商人/打手是不会让玩家退单再进行私下交易的。平台对于私下交易, 一经发现立即封号。\n";
        message += "";
        NoticePopup notice = new NoticePopup(this.getActivity(), "", message, "");
        notice.setOkText("");

        // The close type is not checked, so every way of closing leads to the refund screen.
        notice.setCloseListener(new BaseDialog.CloseListener() {

            @Override
            public void onClose(BaseDialog.CloseType type) {
                openApplyRefund();
            }
        });
        notice.show(this.rootView);
    }

    /**
     * Opens the refund request for this order with mode 2 and a listener that ignores the result.
     */
    void openApplyRefund() {
        ApplyRefundFgt fgtDD = new ApplyRefundFgt();
        fgtDD.setContext(new ApplyRefundFgt.RefundResultListener() {

            @Override
            public void onResult(boolean isSuccess) {

            }
        }, this.orderInfo, 2);

        FragmentNavigator.showFragment(this, fgtDD, 0, false);
    }

    /**
     * Looks up the cached finish-picture path under "order_snap" plus the order number, and
     * returns null when none is stored or the file no longer exists.
     */
    String getSnapshotPath() {
        String key = "order_snap" + this.orderInfo.orderNo;
        String path = AppCache.get(key);
        File file = null;
        if (path != null && path.length() > 0) {
            file = new File(path);
        }
        // Checking that the file exists stops a stale cache entry from counting as an uploaded
        // picture.
        if (file == null || !file.exists()) {
            return null;
        }
        return path;
    }

    /**
     * Uploads the cached finish picture to the delivery endpoint with the order number; without a
     * picture it only shows a toast and sends nothing.
     */
    void deliverOrder() {
        String snapshotPath = this.getSnapshotPath();
        // getSnapshotPath already returns null for an empty path, so this test only meets null in
        // practice.
        if (snapshotPath == null || snapshotPath.length() == 0) {
            ToastUtils.showToast(this.getActivity(), "您还没有上传代练完成图片, 不能发货!");
            return;
        }

        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/order/deliver";

        FileUploader uploader = new FileUploader();
        uploader.setCheckLogin(true);
        uploader.addParam("orderno", this.orderInfo.orderNo);
        uploader.addParam("snap", "0");

        // Caps the upload at 800 * 1024 = 819200 bytes.
        uploader.setMaxSize(800 * 1024);
        uploader.addFile(snapshotPath);
        uploader.setUploadUrl(url);

        uploader.startWithCallback(new FileUploader.UploadCallback() {

            @Override
            public boolean isActive() {
                return WorkerInstructDDFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, boolean isSuccess, String msg) {
                showLoading(false, false);
                if (!isSuccess) {
                    String strMsg = HttpRequest.getErrorMessage(null, msg, "");
                    ToastUtils.showToast(WorkerInstructDDFragment.this.getActivity(), strMsg);
                } else {
                    ToastUtils.showToast(WorkerInstructDDFragment.this.getActivity(), "");

                    // 触发父窗口刷新
                    WorkerInstructDDFragment.this.orderListFragment.refreshOnResume(true);
                    // After a successful delivery the list is told to refresh when it resumes and
                    // this screen closes, so the list shows the order's new state.
                    WorkerInstructDDFragment.this.getActivity().onBackPressed();
                }
            }
        });

    }

    /**
     * Offers two choices: item 0 opens the example finish picture, and any other item opens the
     * picture picker.
     */
    private void showPicSourceDialog(final int requestCode) {
        String[] items = new String[]{"查看完成示例图", ""};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("上传代练完成图");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Choosing the example does not start an upload; the worker must come back and
                // choose the other item.
                if (which == 0) {
                    WorkerExamplePicFragment fragment = new WorkerExamplePicFragment();
                    fragment.setPicType(WorkerExamplePicFragment.TYPE_FINISH);
                    FragmentNavigator.showFragment(WorkerInstructDDFragment.this, fragment, 0, false);

                } else {
                    // album
                    Intent picSelectintent = CommonFragmentActivity.createIntent(
                            WorkerInstructDDFragment.this.getActivity(),
                            PictureSelectFragment.class.getName());
                    // The picker is limited to one picture and started with code 4429, the code
                    // onActivityResult handles.
                    picSelectintent.putExtra("SelectPicLimitKey", 1);
                    startActivityForResult(picSelectintent, 4429);
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * setOrderArgs: 设置传递过来的指定参数
     */
    public void setOrderArgs(SellerOrderListFgt orderFgp, int position, OrderInfo orderInfo) {
        // Must be called before the view is built; bindViews, the requests and every click handler
        // read these fields without checking for null.
        this.orderListFragment = orderFgp;
        this.position = position;
        this.orderInfo = orderInfo;
    }

    /**
     * Opens the order's account-detail screen; the showTitle argument is not read.
     */
    void openAccidentDetail(boolean showTitle) {
        GameAccidDetailFgt fgtAccid = new GameAccidDetailFgt(this.orderInfo);
        FragmentNavigator.showFragment(this, fgtAccid, 0, false);
    }

    /**
     * Handles two request codes: 4097 closes this screen when pendingResult is RESULT_CLOSE, and
     * 4429 with RESULT_OK saves the picked picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Compares against the literal 4097, the same value as childRequestCode.
        if (requestCode == 4097) {
            if (RESULT_CLOSE == this.pendingResult) {
                getActivity().onBackPressed();
            }
        } else if (requestCode == 4429 && resultCode == Activity.RESULT_OK) {
            // The picker returns its paths joined by ";", so "a.jpg" splits into one entry while
            // "a.jpg;b.jpg" gives two.
            String path = data.getStringExtra("SelectPicKey");
            String[] result = path.split(";");
            // Only a single picked path is saved as the order's snapshot; after that
            // updateStatusViews marks the picture row as done.
            if (result != null && result.length == 1) {
                SnapshotFragment.saveSnapshot(this.getActivity(), result[0], this.orderInfo.orderNo, null);
                this.updateStatusViews();
            }
        }
    }

    /**
     * Returns true for the first back-key event and not for repeats; a true return tells Android
     * the key was handled, so the first back press does not close the dialog.
     */
    DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
        }
    };

    /**
     * Shows the private-trade warning in a dialog that ignores outside taps; confirming dismisses
     * it and opens the refund request, and cancelling only dismisses it.
     */
    private void showRebackDialog() {

        View dview = View.inflate(getContext(), R.layout.dialog_two_btn_reback, null);
        final CommonDialog dialog = new CommonDialog(getContext(), 0, 0, dview,
                R.style.RoundCornerDialog);

        dialog.show();
        // These are set after show(); together with backKeyListener they leave the two buttons as
        // the way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backKeyListener);

        TextView tv_backMsg = (TextView) dview.findViewById(R.id.tv_message);
        TextView tv_logout_confirm = (TextView) dview.findViewById(R.id.tv_logout_confirm);
        TextView tv_logout_cancel = (TextView) dview.findViewById(R.id.tv_logout_cancel);
        String message = "";
        message += "合格商城商人/打手是不会让玩家退单再进行私下交易的。平台对于私下交易, 一经发现立即封号。\n";
        message += "";

        tv_backMsg.setText(message);

        // Dismisses before opening the refund screen so the dialog is not left over the new
        // screen.
        tv_logout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openApplyRefund();
            }
        });

        tv_logout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

}

/*
 * Runs the personal page: a fragment that inflates its layout once, wires each tappable entry to a
 * listener, and fills in login state, order badge counts, an allow-assign switch and a config line
 * from server requests. Taps take one of two routes: the shared clickListener, which sends most
 * entries through a login gate before openTarget runs, and the fragment's own onClick, which
 * handles the tab headers, the buyer order badges and the two web pages without that gate. Loading
 * is tracked by pendingLoadCount: startLoading expects two steps, loadUserInfo and loadTips each
 * end in finishLoadStep, and the refresh state is released only when both are done. refresh
 * repeats the requests that createContentView starts on first creation.
 */
package com.telralor.game.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.AppCache;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.Ordertips;
import com.telralor.game.ui.component.ScrollRefreshView;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.main.PaoJieDan.DDCompleteInfoFragment;
import com.telralor.game.ui.main.PaoJieDan.DealRuleAllBaseFragment;
import com.telralor.game.ui.main.PaoJieDan.OpenSecondListFragment;
import com.telralor.game.ui.main.PaoJieDan.PromoteJiedanLimitFragment;
import com.telralor.game.ui.main.PaoJieDan.SelectGameForPaojieDanFrag;
import com.telralor.game.ui.main.help.PointPenaltyRecordFragment;
import com.telralor.game.ui.main.help.SelectUserForHelpFrag;
import com.telralor.game.ui.main.mypaodan.MyOrderFragment;
import com.telralor.game.ui.main.mypaodan.ObligationCentreFragment;
import com.telralor.game.ui.promotioner.PromotionerPageFragment;
import com.telralor.game.ui.promotioner.QRCodeScan;
import com.telralor.game.ui.user.balance.BalanceActivity;
import com.telralor.game.ui.user.benefit.UserBenefitsFrag;
import com.telralor.game.ui.user.game_auth.SelectGameForAuthFrag;
import com.telralor.game.ui.user.order.WorkerMustKnowFragment;
import com.telralor.game.ui.user.seller.SellerOrderActivity;
import com.telralor.game.ui.user.seller.SellerShopInfoFrag;
import com.telralor.game.ui.user.seller.SystemMessagesConversationsFragment;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPageFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Holds per-role order counts parsed from the ordertips object in parseTips. Each field starts
     * at zero, so a count that is never assigned shows no badge; showTipCounts reads the four
     * worker counts.
     */
    class TipCounts {
        int buyerPayCount = 0;
        int buyerWaitAcceptCount = 0;
        int buyerDeliverCount = 0;
        int buyerReceiveCount = 0;
        int buyerRefundCount = 0;

        int sellerWaitAcceptCount = 0;
        int sellerWaitDeliverCount = 0;
        int sellerConfirmCount = 0;
        int sellerRefundCount = 0;

        int workerWaitAcceptCount = 0;
        int workerWaitDeliverCount = 0;
        int workerConfirmCount = 0;
        int workerRefundCount = 0;
    }

    /**
     * Filled only by a successful loadJieDanConfig reply; until then it keeps the text from the
     * layout.
     */
    private TextView jieDanNumberText;

    /**
     * Buyer pay badge written by showOrderTips; a tap goes to the fragment's onClick, which opens
     * MyOrderFragment on the pay tab.
     */
    private TipsTextView waitPayPaoDanTips;

    /**
     * Request codes handed to the page launches in openSet and openPersonalInfo; REQUEST_MUST_KNOW
     * is the code for the startActivityForResult call in openSellerOrder.
     */
    private static final int REQUEST_SET_PAGE = 4097;//打开设置页面
    private static final int REQUEST_INFO_PAGE = 4098;// 打开个人信息页面
    private static final int REQUEST_MUST_KNOW = 4100;

    /**
     * Inflated once and reused: createContentView inflates only while this is null, so views,
     * listeners and the first loads are set up a single time even if the content view is requested
     * again.
     */
    private View rootView;

    /**
     * Load steps still outstanding; startLoading sets it to 2 and each finishLoadStep lowers it,
     * so the refresh state is consumed after the second step.
     */
    private int pendingLoadCount = 0;
    /**
     * Checked for null in finishLoadStep; when set, its refresh state is consumed once every load
     * step has finished.
     */
    ScrollRefreshView refreshHelper;
    RelativeLayout loginInfoLayout;
    ImageView avatarView;
    LinearLayout unloginInfoLayout;

    LinearLayout gameAuthLayout;// 游戏授权

    LinearLayout promoteLimitLayout;// 提高接单上限、

    LinearLayout pwplLayout;
    LinearLayout setLayout;// 设置

    LinearLayout contactUsLayout;// 联系我们

    LinearLayout scanLayout;// 扫一扫
    LinearLayout promotionerLayout;// 推广员
    LinearLayout shopLayout;// 开通卖家申请

    /**
     * Unread message badge, fed from msg_count in parseTips and cleared by loadTips when no user
     * is logged in.
     */
    TipsTextView msgTips;

    LinearLayout helpLayout;
    TipsTextView openBusinessTips;
    TipsTextView assetTips;

    /**
     * First tab header; it uses the fragment as listener, so a tap switches panels in onClick and
     * skips the login gate and openTarget.
     */
    LinearLayout workerManageLayout;// 接手管理
    TipsTextView waitDeliverTips;
    TipsTextView waitConfirmTips;// 待确认收货
    TipsTextView waitAcceptTips;
    TipsTextView refundTips;
    TipsTextView benefitTips;

    /**
     * Opens SelectGameForPaojieDanFrag with Mode_Key 0 from openTarget, after the login gate.
     */
    LinearLayout workerJieDanLayout;

    private TipsTextView waitAcceptPaoDanTips;
    private TipsTextView waitConfirmPaoDanTips;

    private TipsTextView refundPaoDanTips;

    /**
     * The two panels swapped by the tab headers in onClick; after either tab tap exactly one of
     * them is visible.
     */
    private LinearLayout jieDanLayout;
    private LinearLayout paoDanLayout;
    private LinearLayout workerManagePaoDanLayout;

    private TextView jieDanNameText;
    private TextView paoDanNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so inflation, view wiring and the first loads happen only once per fragment
        // instance; later calls return the same view tree.
        if (null == rootView) {
            // No parent is passed, so layout params declared on the root element of the layout are
            // not applied by the inflater.
            rootView = inflater.inflate(R.layout.personalpage_fragment, null);

            prepareViews();
            // initViews must follow inflation because it finds each view inside rootView, and the
            // request callbacks started below write to those views.
            initViews();

            // startLoading covers user info and tips and drives the refresh counter;
            // loadJieDanConfig and loadOrderTips run alongside it but never call finishLoadStep.
            startLoading();
            loadJieDanConfig();
            loadOrderTips();

            viewCreated = true;
        }

        return rootView;
    }

    /**
     * Asks the server for the worker application state and routes by apply_state: -1 opens the
     * info form, 0 or 1 opens game authorization, and 2 shows the rejection reason in a toast and
     * a dialog offering to reapply; any other value does nothing. openTarget calls it when an
     * unverified user taps game authorization.
     */
    private void checkJieDanStatus() {
        String url = HttpRequest.baseUrl + "/Worker/get_apply_jiedan_status";
        HttpRequest httpRequest = new HttpRequest(url, 1);

        httpRequest.executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                // The callback counts as valid only while isActive returns true.
                return isActive();
            }

            @Override
            public void onItem(Object item, String result, boolean isSucc) {
                if (isSucc) {
                    try {
                        // A parse failure lands in the catch, which only prints the stack trace,
                        // so the tap has no visible effect.
                        JSONObject object = new JSONObject(result);
                        int applyState = JsonUtils.getInt(object, "apply_state");
                        String reason = JsonUtils.getString(object, "reject_reason");

                        // For example, apply_state 1 opens SelectGameForAuthFrag, the same page a
                        // verified user reaches directly from openTarget.
                        if (applyState == -1) {
                            // 去填写资料
                            CommonFragmentActivity.startFragment(getActivity(), DDCompleteInfoFragment.class.getName());
                        } else if (applyState == 0 || applyState == 1) {
                            CommonFragmentActivity.startFragment(getActivity(), SelectGameForAuthFrag.class.getName());
                        } else if (applyState == 2) {
                            // 提示拒绝原因
                            ToastUtils.showToast(getContext(), reason);

                            // The positive button reopens the info form; the negative button has
                            // no listener, so it just closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                .setTitle("是否重新申请")
                                .setMessage("拒绝原因:" + reason).setPositiveButton("重新申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonFragmentActivity.startFragment(getActivity(), DDCompleteInfoFragment.class.getName());
                                    }
                                }).setNegativeButton("取消", null).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The counter is set before either call because loadUserInfo calls finishLoadStep before
     * returning, and loadTips does the same when no one is logged in.
     */
    private void startLoading() {
        // 两个加载步骤: 用户信息和数量提示

        pendingLoadCount = 2;
        loadUserInfo();
        loadTips();
    }

    /**
     * Clamps at zero so extra finish calls cannot leave a negative count; with the counter at 2,
     * the first call leaves 1 and does nothing, the second reaches 0 and consumes the refresh
     * state.
     */
    private void finishLoadStep() {
        pendingLoadCount--;
        if(pendingLoadCount <= 0) {
            pendingLoadCount = 0;

            if( refreshHelper != null ){
                refreshHelper.consumeRefreshState();
            }
        }
    }

    @Override
    public void refresh(int pageID) {
        prepareViews();
        startLoading();
        loadJieDanConfig();
        loadOrderTips();
    }

    /**
     * Snapshot of the last user data taken from GameRoleManager, compared on each load to decide
     * whether the header needs redrawing.
     */
    private String userKey = "";
    private void loadUserInfo() {
        // Starts as changed, so with an empty or null key, as on the first load, the login view is
        // always redrawn.
        boolean bChanged = true;
        if( userKey != null && userKey.length() != 0 ){
            bChanged = GameRoleManager.isUserDataChanged(userKey);
        }
        if ( bChanged == true) {
            GameApp.getLoginManager(null);
            userKey = GameRoleManager.getLastUserData();
            updateLoginView(GameApp.getLoginManager(getActivity()).isLoggedIn());
        }
        // Counts as one load step whether or not the view was redrawn.
        finishLoadStep();
    }

    void reload() {
        startLoading();
    }

    private boolean viewCreated = false;

    void prepareViews() {
    }

    /**
     * Looks up each view once, stores it in a field and attaches one of two listeners: entries
     * that may need login get clickListener, while the tab headers, buyer order badges and policy
     * links get the fragment itself. Must run after rootView is inflated.
     */
    private void initViews() {
        jieDanNumberText = (TextView) rootView.findViewById(R.id.tv_jieDanNumer);

        // The penalty record, second list and deal rule entries have their own listeners and open
        // their pages directly, with no login gate.
        LinearLayout layout=(LinearLayout)rootView.findViewById(R.id.weigui_record_ll);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.startFragment(getActivity(), PointPenaltyRecordFragment.class.getName());
            }
        });

        LinearLayout secondJieDan = (LinearLayout) rootView.findViewById(R.id.personal_game_second_jiedan);
        secondJieDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFragmentActivity.startFragment(getActivity(), OpenSecondListFragment.class.getName());
            }
        });

        LinearLayout dealRule = (LinearLayout) rootView.findViewById(R.id.personal_game_deal_rule);
        dealRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFragmentActivity.startFragment(getActivity(), DealRuleAllBaseFragment.class.getName());
            }
        });
        loginInfoLayout = (RelativeLayout) rootView.findViewById(R.id.personal_login_info_manage);
        unloginInfoLayout = (LinearLayout) rootView.findViewById(R.id.personal_unlogin_info_manage);
        loginInfoLayout.setOnClickListener(clickListener);
        unloginInfoLayout.setOnClickListener(clickListener);

        avatarView = (ImageView) rootView.findViewById(R.id.personal_login_avatar);
        avatarView.setOnClickListener(clickListener);

        gameAuthLayout = (LinearLayout) rootView.findViewById(R.id.personal_game_auth_ll);
        gameAuthLayout.setOnClickListener(clickListener);

        promoteLimitLayout = (LinearLayout) rootView.findViewById(R.id.promote_jiedan_limit_ll);
        promoteLimitLayout.setOnClickListener(clickListener);

        pwplLayout = (LinearLayout) rootView.findViewById(R.id.pwpl_ll);
        pwplLayout.setOnClickListener(clickListener);

        setLayout = (LinearLayout) rootView.findViewById(R.id.personal_set_ll);
        setLayout.setOnClickListener(clickListener);

        contactUsLayout = (LinearLayout) rootView.findViewById(R.id.personal_conatct_us_ll);
        contactUsLayout.setOnClickListener(clickListener);

        scanLayout = (LinearLayout) rootView.findViewById(R.id.personal_scan_ll);
        scanLayout.setOnClickListener(clickListener);
        promotionerLayout = (LinearLayout) rootView.findViewById(R.id.personal_promotioner_ll);
        promotionerLayout.setOnClickListener(clickListener);
        shopLayout = (LinearLayout) rootView.findViewById(R.id.personal_shop_ll);
        shopLayout.setOnClickListener(clickListener);

        helpLayout = (LinearLayout) rootView.findViewById(R.id.help_linearlayout);
        helpLayout.setOnClickListener(clickListener);

        openBusinessTips = (TipsTextView) rootView.findViewById(R.id.personal_open_bussiness);
        openBusinessTips.setOnClickListener(clickListener);
        assetTips = (TipsTextView) rootView.findViewById(R.id.personal_asset);
        assetTips.setOnClickListener(clickListener);

        waitDeliverTips = (TipsTextView) rootView.findViewById(R.id.order_worker_wait_deliver);
        waitConfirmTips = (TipsTextView) rootView.findViewById(R.id.order_worker_wait_confirm);
        waitAcceptTips = (TipsTextView) rootView.findViewById(R.id.order_worker_wait_accept);
        refundTips = (TipsTextView) rootView.findViewById(R.id.order_worker_refund_btn);


        waitDeliverTips.setOnClickListener(clickListener);
        waitConfirmTips.setOnClickListener(clickListener);
        waitAcceptTips.setOnClickListener(clickListener);
        refundTips.setOnClickListener(clickListener);

        waitPayPaoDanTips = (TipsTextView)rootView.findViewById(R.id.order_worker_wait_pay_paodan);
        waitAcceptPaoDanTips = (TipsTextView)rootView.findViewById(R.id.order_worker_wait_accept_paodan);
        waitConfirmPaoDanTips = (TipsTextView)rootView.findViewById(R.id.order_worker_wait_confirm_paodan);
        refundPaoDanTips = (TipsTextView)rootView.findViewById(R.id.order_worker_refund_btn_paodan);

        waitPayPaoDanTips.setOnClickListener(this);
        waitAcceptPaoDanTips.setOnClickListener(this);
        waitConfirmPaoDanTips.setOnClickListener(this);
        refundPaoDanTips.setOnClickListener(this);

        jieDanLayout = (LinearLayout)rootView.findViewById(R.id.ll_jieDan);
        paoDanLayout = (LinearLayout)rootView.findViewById(R.id.ll_paoDan);

        jieDanNameText = (TextView)rootView.findViewById(R.id.tv_jieDanName);
        paoDanNameText = (TextView)rootView.findViewById(R.id.tv_paoDanName);

        msgTips = (TipsTextView) rootView.findViewById(R.id.personal_msg);
        msgTips.setOnClickListener(clickListener);
        benefitTips = (TipsTextView) rootView.findViewById(R.id.personal_benefit);
        benefitTips.setOnClickListener(clickListener);

        workerManageLayout = (LinearLayout)rootView.findViewById(R.id.worker_manage_linarlayout);
        workerManagePaoDanLayout = (LinearLayout)rootView.findViewById(R.id.worker_manage_paodan_linarlayout);
        workerManageLayout.setOnClickListener(this);
        workerManagePaoDanLayout.setOnClickListener(this);

        {
            UserInfo2 userInfo = GameApp.getLoginManager(null).getUserInfo();
            if (userInfo != null && userInfo.isVerified()) {
                toggleWorkerInfo(true);
            } else {
                toggleWorkerInfo(true);
            }
        }

        workerJieDanLayout=(LinearLayout)rootView.findViewById(R.id.worker_jiedan);
        workerJieDanLayout.setOnClickListener(clickListener);

        // Both policy links go to the fragment's onClick, which opens each page in a web view
        // chosen by the view id.
        LinearLayout privacyLayout = (LinearLayout)rootView.findViewById(R.id.personal_prihttp);
        LinearLayout userLayout = (LinearLayout)rootView.findViewById(R.id.personal_userhttp);
        privacyLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
    }

    /**
     * Shared listener for entries that go through the login gate in dispatchViewClick before
     * openTarget runs.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dispatchViewClick(view);
        }
    };

    /**
     * Five entries (contact us, settings, help, open business and scan) are exempt; any other view
     * tapped while no user is logged in opens the login screen. A one-shot result listener then
     * opens the original target only for request ID 257 with result code 1, and it clears itself
     * on the first result it receives, so after a cancelled login the user must tap again.
     */
    private void dispatchViewClick(View view) {
        View[] otherView = new View[] {contactUsLayout, setLayout, helpLayout,
                openBusinessTips, scanLayout};
        boolean withoutUserInfo = true;
        for (View v : otherView) {
            if (view == v) {
                withoutUserInfo = false;
                break;
            }
        }

        // For example, tapping the asset badge while logged out starts login, while tapping
        // settings opens it at once.
        if (withoutUserInfo && !GameApp.getLoginManager(getActivity()).isLoggedIn()) {
            setResultListener(new ResultListener() {
                @Override
                public boolean onResult(int reqeustID, int resultCode, final Intent data) {
                    setResultListener((ResultListener)null);

                    if( reqeustID == 257){
                        if( resultCode == 1){
                            openTarget(view);
                        }
                    }

                    return false;
                }
            });

            LoginActivity.start(getActivity(), this);
            return;
        }

        openTarget(view);
    }

    /**
     * Fills the nickname, falling back to a prompt when the display name is empty, and sets the
     * order stats line from mallInfo. The stats line is hidden when orderTotal is 0 and left as it
     * is when mallInfo is null; only the logged-in branch of updateLoginView calls this.
     */
    private void showUserInfo() {
        TextView nickname = (TextView) rootView.findViewById(R.id.personal_nickname);

        UserInfo2 userInfo2 = GameApp.getLoginManager(getActivity()).getUserInfo();
        String nickstr = userInfo2.getDisplayNameOrId();
        if (nickstr.isEmpty()) {
            nickname.setText("还没有昵称哦, 戳我");
        } else {
            nickname.setText(nickstr);
        }

        TextView viplevel = (TextView) rootView.findViewById(R.id.personal_vip_level);
        // The stats line opens the completion-rate help page in a web view; the listener is set
        // again on each redraw.
        viplevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openWebViewFromActivity(getActivity(), PersonalPageFragment.this, "https://www.app-site.example/m/help_worker.html", "完单率明细");
            }
        });

        if (userInfo2.mallInfo != null) {
            if (userInfo2.mallInfo.orderTotal != 0) {
                viplevel.setVisibility(View.VISIBLE);
                // For example, orderTotal 20 and orderClosed 18 give "接单量:20 完单量:18 完单率:" followed
                // by orderClosedPercent as it is stored.
                viplevel.setText("接单量:" + userInfo2.mallInfo.orderTotal + " 完单量:" + userInfo2.mallInfo.orderClosed +
                        " 完单率:" + userInfo2.mallInfo.orderClosedPercent);
            } else {
                viplevel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the logged-in and logged-out headers so exactly one is visible; the credit line is
     * hidden in both states.
     */
    void updateLoginView(Boolean bLogin) {
        GameApp.getLoginManager(null);
        if (bLogin) {
            loginInfoLayout.setVisibility(View.VISIBLE);
            unloginInfoLayout.setVisibility(View.GONE);

            showUserInfo();
            showCreditScore(false);
        } else {
            loginInfoLayout.setVisibility(View.GONE);
            unloginInfoLayout.setVisibility(View.VISIBLE);
            showCreditScore(false);
        }
    }

    /**
     * When asked to show, writes the user's score followed by the credit label and makes the line
     * visible; otherwise it only hides the line.
     */
    private void showCreditScore(boolean bShow) {
        TextView creditView = (TextView) rootView.findViewById(R.id.user_credit);
        if (bShow) {
            UserInfo2 userInfo = GameApp.getLoginManager(null).getUserInfo();
            creditView.setText(userInfo.score + "信誉积分");

            creditView.setVisibility(View.VISIBLE);
        } else {
            creditView.setVisibility(View.GONE);
        }
    }

    void toggleWorkerInfo(boolean show) {
        setWorkerInfoVisible(show);
    }

    /**
     * Puts the arrow on the right of the text view. Bounds come from the drawable's minimum size
     * because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing without
     * bounds; a missing view is skipped.
     */
    void setTipArrow(int tipTvId, boolean upDown) {
        int arrowDrawable = upDown ? R.drawable.indicator_up_normal : R.drawable.indicator_down_normal;
        Drawable indicator = getResources().getDrawable(arrowDrawable);
        TextView tipTv = (TextView) rootView.findViewById(tipTvId);
        if (tipTv != null) {
            indicator.setBounds(0, 0, indicator.getMinimumWidth(), indicator.getMinimumHeight());
            tipTv.setCompoundDrawables(null, null, indicator, null);
        }
    }

    /**
     * Expands or collapses the worker detail block, points the tip arrow up when expanded and down
     * when collapsed, then rebinds the allow-assign switch from the current user info.
     */
    void setWorkerInfoVisible(boolean show) {
        LinearLayout llWorkerDetailInfo = (LinearLayout) rootView.findViewById(R.id.worker_detail_info_ll);
        if( show ){
            llWorkerDetailInfo.setVisibility(View.VISIBLE);
            setTipArrow(R.id.worker_more_info_tip_tv, true);
        }else{
            llWorkerDetailInfo.setVisibility(View.GONE);
            setTipArrow(R.id.worker_more_info_tip_tv, false);
        }

        // 允许自动接单
        UserInfo2 userInfo2 = GameApp.getLoginManager(null).getUserInfo();
        bindAllowAssign(userInfo2);
    }

    /**
     * Maps a tapped view to its destination by comparing it against the stored fields; the first
     * match wins. The worker manage, avatar, logged-out header and pwpl branches are empty. Worker
     * order badges go through openSellerOrder with page types 0 to 3 and identity 1, and game
     * authorization and limit raising check the verified flag first.
     */
    void openTarget(View v) {
        int id = v.getId();

        if( v == workerManageLayout || v == avatarView){
        }else if( v == loginInfoLayout ){
            openPersonalInfo();
        }else if (v == unloginInfoLayout) {
        } else if (v == setLayout) {
            openSet();
        } else if (v == openBusinessTips) {
            CommonFragmentActivity.startFragment(getActivity(), CustomerServiceFgt.class.getName());
        } else if (v == assetTips) {
            Intent it = new Intent(getActivity(), BalanceActivity.class);
            it.putExtra("startfgt", "balancefgt");
            startActivity(it);
        } else if (v == helpLayout) {
            CommonFragmentActivity.startFragment(getActivity(), SelectUserForHelpFrag.class.getName());
        } else if (v == contactUsLayout) {
            // 联系我们
            CommonFragmentActivity.startFragment(getActivity(), this, 0, ContactUsFgt.class.getName(), null);
        } else if (v == scanLayout) {
            CommonFragmentActivity.startFragment(getActivity(), QRCodeScan.class.getName());
        } else if (v == promotionerLayout) {
            CommonFragmentActivity.startFragment(getActivity(), PromotionerPageFragment.class.getName());
        } else if (v == shopLayout) {
            CommonFragmentActivity.startFragment(getActivity(), SellerShopInfoFrag.class.getName());
        } else if (v == msgTips) {
            Intent it = new Intent();
            // The message list gets 100 under SystemMessagesConversationsFragment.EXTRA_TYPE.
            it.putExtra(SystemMessagesConversationsFragment.EXTRA_TYPE, 100);
            CommonFragmentActivity.startFragment(getActivity(), this, 0, SystemMessagesConversationsFragment.class.getName(), it);
        } else if (v == benefitTips) {
            // 我的福利
            CommonFragmentActivity.startFragment(getActivity(), UserBenefitsFrag.class.getName());
        } else if (v == workerJieDanLayout) {
            Intent it = new Intent();
            it.putExtra("Mode_Key", 0);
            CommonFragmentActivity.startFragment(getActivity(), this, 0, SelectGameForPaojieDanFrag.class.getName(), it);
        } else if (v == waitAcceptTips) {
            // Page types follow the tapped badge: 0 wait accept, 1 wait deliver, 2 wait confirm, 3
            // refund.
            openSellerOrder(0, 1);
        } else if (v == waitDeliverTips) {
            openSellerOrder(1, 1);
        } else if (v == waitConfirmTips) {
            openSellerOrder(2, 1);
        } else if (v == refundTips) {
            openSellerOrder(3, 1);
        } else if (v == gameAuthLayout) {
            // Verified users go straight to game authorization; others first get their application
            // state from the server in checkJieDanStatus.
            if (GameApp.getLoginManager(null).getUserInfo().isVerified()) {
                CommonFragmentActivity.startFragment(getActivity(), SelectGameForAuthFrag.class.getName());
            } else {
                checkJieDanStatus();
            }
        } else if (v == promoteLimitLayout) {
            // Limit raising is open only to verified users; others just get a toast.
            if (GameApp.getLoginManager(null).getUserInfo().isVerified()) {
                CommonFragmentActivity.startFragment(getActivity(), PromoteJiedanLimitFragment.class.getName());
            } else {
                ToastUtils.showToast(getActivity(), "请先认证打手!");
            }
        } else if (v == pwplLayout) {
        }
    }

    /**
     * Handles the views that use the fragment as listener, switching on the view id, so none of
     * these taps passes the login gate. The two tab cases recolor both headers and swap the
     * panels, and the four buyer badges open MyOrderFragment on the matching tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_worker_refund_btn_paodan:
                openMyOrder(ObligationCentreFragment.TAB_REFUND);
                break;
            case R.id.order_worker_wait_accept_paodan:
                openMyOrder(ObligationCentreFragment.TAB_TAKE_ORDER);
                break;
            case R.id.order_worker_wait_confirm_paodan:
                openMyOrder(ObligationCentreFragment.TAB_CONFIRM);
                break;
            case R.id.order_worker_wait_pay_paodan:
                openMyOrder(ObligationCentreFragment.TAB_PAY);
                break;
            case R.id.worker_manage_linarlayout:

                // Both headers, both text colors and both panels are set on each tap, so the
                // result does not depend on which tab was shown before.
                workerManageLayout.setBackgroundResource(R.drawable.circle_shape_new_green_mine);
                workerManagePaoDanLayout.setBackgroundResource(R.drawable.circle_shape_new_gray_mine);

                jieDanNameText.setTextColor(Color.WHITE);
                paoDanNameText.setTextColor(Color.BLACK);

                jieDanLayout.setVisibility(View.VISIBLE);
                paoDanLayout.setVisibility(View.GONE);
                break;
            case R.id.worker_manage_paodan_linarlayout:
                workerManagePaoDanLayout.setBackgroundResource(R.drawable.circle_shape_new_green_mine);
                workerManageLayout.setBackgroundResource(R.drawable.circle_shape_new_gray_mine);

                jieDanNameText.setTextColor(Color.BLACK);
                paoDanNameText.setTextColor(Color.WHITE);
                jieDanLayout.setVisibility(View.GONE);
                paoDanLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.personal_prihttp:
                String url = "http://static.app-site-static.example/app_html/service_wz.html";
                // Each policy page opens in a web view with its title passed as the last argument.
                AppUtils.openWebViewFromActivity(getActivity(),url,"服务条款");
                break;
            case R.id.personal_userhttp:
                String urls = "https://www.stamp-shop.example/ios/privacy.html";
                AppUtils.openWebViewFromActivity(getActivity(),urls,"隐私政策");
                break;
        }
    }

    /**
     * Opens MyOrderFragment inside a CommonFragmentActivity and passes the tab under pageTypeKey.
     */
    private void openMyOrder(int pageType) {
        Intent it = CommonFragmentActivity.createIntent(getActivity(), MyOrderFragment.class.getName());
        it.putExtra(MyOrderFragment.pageTypeKey, pageType);
        startActivity(it);
    }

    /**
     * Puts a one-time notice in front of the worker order pages: while the worker_must_know cache
     * key is absent it opens WorkerMustKnowFragment for a result and continues only after
     * RESULT_OK. Once the key is stored, later taps go straight to startSellerOrder.
     */
    void openSellerOrder(int pageType, int identify) {
        // 首次进入需先确认打手须知
        String seedGrassKey = AppCache.get("worker_must_know");
        if (seedGrassKey == null) {
            Intent intent = CommonFragmentActivity.createIntent(getActivity(), WorkerMustKnowFragment.class.getName());
            startActivityForResult(intent, REQUEST_MUST_KNOW);

            // The listener is registered right after the notice page starts and clears itself on
            // the first result, whatever its code, so a declined notice shows again on the next
            // tap.
            setResultListener(new ResultListener() {
                @Override
                public boolean onResult(int reqeustID, int resultCode, final Intent data) {
                    setResultListener( (ResultListener)null );

                    if (resultCode == Activity.RESULT_OK) {
                        // Only a null lookup triggers the notice, so any stored value skips it
                        // from then on.
                        AppCache.put("worker_must_know", "1", -1L);
                        startSellerOrder(pageType, identify);
                        return false;
                    }
                    return false;
                }
            });

            return;
        }

        startSellerOrder(pageType, identify);
    }

    /**
     * Launches SellerOrderActivity with the page type under pagetype and the identity under
     * Seller_Identify_Key.
     */
    void startSellerOrder(int pageType, int identify) {
        Intent it = new Intent(getActivity(), SellerOrderActivity.class);
        it.putExtra("pagetype", pageType);
        it.putExtra("Seller_Identify_Key", identify);
        startActivity(it);
    }

    private void openPersonalInfo() {
        // Opened with this fragment and REQUEST_INFO_PAGE, the same form openSet uses with
        // REQUEST_SET_PAGE.
        CommonFragmentActivity.startFragment(getActivity(), this, REQUEST_INFO_PAGE, PersonalInfoManageFgt.class.getName(), null);
    }

    private void openSet() {
        CommonFragmentActivity.startFragment(getActivity(), this, REQUEST_SET_PAGE, PersonalSetFgt.class.getName(), null);
    }

    /**
     * Second load step. When logged in, it fetches the tips and parses them on success, and
     * finishLoadStep runs in the callback whether or not the request succeeded. When logged out,
     * it clears the worker, message and benefit badges and the main badge, then finishes the step
     * at once.
     */
    void loadTips() {
        if (GameApp.getLoginManager(getActivity()).isLoggedIn()) {
            String url = HttpRequest.baseUrl + "/user/user_tips2";
            HttpRequest httpRequest = new HttpRequest(url, 1);
            httpRequest.executeWithCallback(new ItemCallback() {
                @Override
                public boolean isValid() {
                    return isActive();
                }

                @Override
                public void onItem(Object item, String result, boolean isSucc) {
                    if (isSucc) {
                        parseTips(result);
                    }
                    finishLoadStep();
                }
            });
        } else {
            // Null makes showTipCounts write zero to each worker badge, which setTipBadge turns
            // into empty text.
            showTipCounts(null);

            setTipBadge(msgTips, 0);
            setTipBadge(benefitTips, 0);
            showMainBadge();
            finishLoadStep();
        }
    }

    /**
     * Requests the same tips endpoint as loadTips but reads only the ordertips object into an
     * Ordertips bean for the buyer badges. It is not a load step, so pendingLoadCount is
     * untouched; when the request fails nothing is written and the badges keep their earlier
     * values.
     */
    private void loadOrderTips(){
        boolean isLogin = GameApp.getLoginManager(getActivity()).isLoggedIn();
        if( !isLogin  ){
            showOrderTips(null);
        }else{
            /** 提示信息URL */
            String url = String.format("%s/user/user_tips2", HttpRequest.baseUrl);

            HttpRequest httpRequest = new HttpRequest(url, 1);
            httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
                @Override
                public boolean isValid() {
                    return isActive();
                }

                @Override
                public void onResult(Object item, String body, JSONObject info, boolean isSucc) {
                    if( isSucc){
                        Ordertips ordertips = null;
                        try {
                            // A missing ordertips key makes get throw before the bean is created,
                            // so null reaches showOrderTips and all four buyer badges are cleared.
                            JSONObject ordertip = (JSONObject)info.get("ordertips");
                            ordertips = new Ordertips();
                            ordertips.parseAttFromJson(ordertip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showOrderTips(ordertips);
                    }
                }

            });
        }
    }

    /**
     * Each buyer badge shows its count only when the bean is present and the count is above zero;
     * otherwise its text is emptied. Unlike setTipBadge, these counts are not capped, so 150 shows
     * as 150.
     */
    private void showOrderTips(Ordertips ordertips){
        if( ordertips != null && ordertips.getBuyer_tip_pay() > 0){
            waitPayPaoDanTips.setTipsText(""+ordertips.getBuyer_tip_pay());
        }else{
            waitPayPaoDanTips.setTipsText("");
        }
        if( ordertips != null && ordertips.getBuyer_wait_accept() > 0){
            waitAcceptPaoDanTips.setTipsText(""+ordertips.getBuyer_wait_accept());
        }else{
            waitAcceptPaoDanTips.setTipsText("");
        }
        if( ordertips != null && ordertips.getBuyer_tip_receive() > 0){
            waitConfirmPaoDanTips.setTipsText(""+ordertips.getBuyer_tip_receive());
        }else{
            waitConfirmPaoDanTips.setTipsText("");
        }
        if( ordertips != null && ordertips.getBuyer_tip_refund() > 0){
            refundPaoDanTips.setTipsText(""+ordertips.getBuyer_tip_refund());
        }else{
            refundPaoDanTips.setTipsText("");
        }
    }

    /**
     * Only the four worker counts are shown here; a null argument writes zero to each badge.
     */
    void showTipCounts(TipCounts tipCounts) {
        setTipBadge(waitAcceptTips, tipCounts != null ? tipCounts.workerWaitAcceptCount : 0);
        setTipBadge(waitDeliverTips, tipCounts != null ? tipCounts.workerWaitDeliverCount : 0);
        setTipBadge(waitConfirmTips, tipCounts != null ? tipCounts.workerConfirmCount : 0);
        setTipBadge(refundTips, tipCounts != null ? tipCounts.workerRefundCount : 0);
    }

    /**
     * Formats a count for a badge: 0 gives empty text, 1 to 99 the number itself, and 100 or more
     * gives 99+. For example, 7 shows 7 and 150 shows 99+; a negative count is below 100 and shows
     * as the number.
     */
    public static void setTipBadge(TipsTextView tv, int count) {
        String cntStr = "";
        if (count == 0) {
        } else {
            if (count < 100) {
                cntStr = "" + count;
            } else {
                cntStr = "99+";
            }
        }

        tv.setTipsText(cntStr);
    }

    /**
     * Parses the tips response: benefits_count from the top level, then the buyer, seller and
     * worker counts and msg_count from the ordertips object. A missing ordertips makes
     * getJSONObject throw, so parsing stops after the benefits badge and the catch prints the
     * trace.
     */
    void parseTips(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            // 福利
            int benefiCount = JsonUtils.getInt(jsonObj, "benefits_count");
            setTipBadge(benefitTips, benefiCount);

            // 提示数量
            JSONObject subJsonObj = jsonObj.getJSONObject("ordertips");
            if (subJsonObj != null) {
                // 新订单提示
                TipCounts orderTipCounts = new TipCounts();
                {
                    orderTipCounts.buyerPayCount = JsonUtils.getInt(subJsonObj, "buyer_tip_pay");
                    orderTipCounts.buyerWaitAcceptCount = JsonUtils.getInt(subJsonObj, "buyer_tip_wait_accept");
                    orderTipCounts.buyerDeliverCount = JsonUtils.getInt(subJsonObj, "buyer_tip_deliver");
                    orderTipCounts.buyerReceiveCount = JsonUtils.getInt(subJsonObj, "buyer_tip_receive");
                    orderTipCounts.buyerRefundCount = JsonUtils.getInt(subJsonObj, "buyer_tip_refund");

                    orderTipCounts.sellerWaitAcceptCount = JsonUtils.getInt(subJsonObj, "seller_tip_wait_accept");
                    orderTipCounts.sellerWaitDeliverCount = JsonUtils.getInt(subJsonObj, "seller_tip_wait_deliver");
                    orderTipCounts.sellerConfirmCount = JsonUtils.getInt(subJsonObj, "seller_tip_confirm");
                    orderTipCounts.sellerRefundCount = JsonUtils.getInt(subJsonObj, "seller_tip_refund");

                    orderTipCounts.workerWaitAcceptCount = JsonUtils.getInt(subJsonObj, "worker_tip_wait_accept");
                    orderTipCounts.workerWaitDeliverCount = JsonUtils.getInt(subJsonObj, "worker_tip_wait_deliver");
                    orderTipCounts.workerConfirmCount = JsonUtils.getInt(subJsonObj, "worker_tip_confirm");
                    orderTipCounts.workerRefundCount = JsonUtils.getInt(subJsonObj, "worker_tip_refund");
                }

                showTipCounts(orderTipCounts);

                // The unread count is stored on the user info when one exists and also shown on
                // the message badge before the main activity badge is refreshed.
                int msgCount = JsonUtils.getInt(subJsonObj, "msg_count");
                UserInfo2 userInfo = GameApp.getLoginManager(null).getUserInfo();
                if (userInfo != null) {
                    userInfo.unreadMessageCount = msgCount;
                }

                setTipBadge(msgTips, msgCount);
                showMainBadge();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the host activity to MainActivity, so hosting this fragment in any other activity
     * throws a ClassCastException here.
     */
    private void showMainBadge() {
        MainActivity mainAct = (MainActivity) getActivity();
        mainAct.updateMsgBadge();
    }

    /**
     * Sends allow_assign as 1 or 0. On success the user info records the new value; on failure a
     * toast shows the server's message or a default. Either way the switch is reset from the
     * stored flag while the fragment is active, so turning it on and getting a failure leaves the
     * flag false and flips the switch back off.
     */
    private void setAllowAssign(View v, final boolean allow) {
        String url = HttpRequest.baseUrl + "/PlacingOrder/allow_assign_order";
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("allow_assign", allow ? "1" : "0");
        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // The callback is always treated as valid, so the user info is updated even after
                // the page is gone; only the switch redraw checks isActive.
                return true;
            }

            @Override
            public void onResult(Object item, String result, JSONObject jsonObj, boolean isSucc) {
                UserInfo2 userInfo = GameApp.getLoginManager(null).getUserInfo();
                if (userInfo == null) {
                    return;
                }

                if (isSucc) {
                    userInfo.setAllowAssign(allow);
                } else {
                    String message = HttpRequest.getErrorMessage(jsonObj, result, "操作失败!");
                    ToastUtils.showToast(getActivity(), message);
                }

                if (isActive()) {
                    setAllowAssignState(userInfo.isAllowAssign());
                }
            }
        });
    }

    /**
     * Sets the switch from the user's stored flag and adds the toggle listener only when none is
     * set, so repeated calls from setWorkerInfoVisible do not stack listeners. Each toggle moves
     * the switch at once, then the server reply may reset it.
     */
    void bindAllowAssign(UserInfo2 userInfo) {
        setAllowAssignState(userInfo.isAllowAssign());

        final SwitchView switchView = (SwitchView) rootView.findViewById(R.id.allow_assign_switch_btn);
        if (switchView.getOnStateChangedListener() == null) {
            switchView.setOnStateChangedListener(new SwitchView.SwitchListener() {
                @Override
                public void toggleToOn(View view) {
                    switchView.setState(true);
                    setAllowAssign(view, true);
                }

                @Override
                public void toggleToOff(View view) {
                    switchView.setState(false);
                    setAllowAssign(view, false);
                }
            });
        }


    }

    /**
     * Mirrors the boolean onto the switch without sending anything to the server.
     */
    void setAllowAssignState(boolean allowAssign) {
        final SwitchView switchView = (SwitchView) rootView.findViewById(R.id.allow_assign_switch_btn);
        if( allowAssign ){
            switchView.setState(true);
        }else{
            switchView.setState(false);
        }
    }

    /**
     * Fetches the order config and, on success, writes the maximum and current counts into
     * jieDanNumberText. For example, max_jiedan_count 5 and jiedan_count 2 give "最大秒接5单，已接单2单".
     */
    private void loadJieDanConfig() {
        String url = String.format("%s/dd/get_jiedan_config", HttpRequest.baseUrl);

        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object item, String body, JSONObject info, boolean isSucc) {
                if( isSucc ){
                    String jiedanCountStr = JsonUtils.getString(info, "jiedan_count");
                    String jiedanAmountStr = JsonUtils.getString(info, "jiedan_amount");
                    String maxJiedanCountStr = JsonUtils.getString(info, "max_jiedan_count");
                    jieDanNumberText.setText("最大秒接" + maxJiedanCountStr + "单，已接单" + jiedanCountStr + "单");
                }
            }
        });
    }
}

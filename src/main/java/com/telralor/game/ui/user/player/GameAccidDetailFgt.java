/*
 * Shows the game account, sub-account and password stored for an order's buyer. The view fetches
 * them from the server on creation and decrypts the account and password with StringCrypto. When
 * the order state is 1 it adds actions: the buyer can resubmit edited credentials, and any other
 * user gets buttons that send reminder SMS messages through OrderSmsHelper. It must be built with
 * the OrderInfo constructor, because createContentView reads the order at once.
 */
package com.telralor.game.ui.user.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.StringCrypto;

import org.json.JSONObject;

// 游戏角色账号信息
@SuppressLint("ValidFragment")
public class GameAccidDetailFgt extends FragmentRoot {
    OrderInfo order;

    View rootView;

    /**
     * Leaves order null; only the OrderInfo constructor supplies what createContentView reads.
     */
    public GameAccidDetailFgt() {
    }

    public GameAccidDetailFgt(OrderInfo orderInfo) {
        this.order = orderInfo;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_accid_detail_fgt, container, false);
        // The sub-account row is revealed only when buyerInfo.subAccount is the empty string.
        if (this.order.buyerInfo.subAccount.equals("")) {
            View v = rootView.findViewById(R.id.buyer_game_sub_account_ll);
            v.setVisibility(View.VISIBLE);
        }

        showWaitDialog();
        loadBuyerAccount();
        return rootView;
    }

    /**
     * Posts the order number; a success goes to bindAccount and a failure shows the server's error
     * message. isValid drops the result if the fragment is no longer active.
     */
    void loadBuyerAccount() {
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/order/get_order_buyer_account";

        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        request.submit(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return GameAccidDetailFgt.this.isActive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bRet) {
                showLoading(false, false);
                if (bRet) {
                    bindAccount(json, url);
                } else {
                    String sReason = HttpRequest.getErrorMessage(json, url, "");
                    ToastUtils.showToast(getActivity(), sReason);
                }
            }
        });
    }

    void bindAccount(JSONObject json, String url) {
        // 游戏账号
        String sAccount = JsonUtils.getString(json, "account");
        // Account and password arrive encrypted and are decrypted before display, while the
        // sub-account is shown as received.
        sAccount = StringCrypto.decrypt(sAccount);
        ((EditDelCtrl) this.rootView.findViewById(R.id.buyer_game_account)).setText(sAccount);

        // 子账号
        ((EditDelCtrl) this.rootView.findViewById(R.id.buyer_game_sub_account)).setText(JsonUtils.getString(json, "game_sub_account"));

        // 游戏密码
        String sPassword = JsonUtils.getString(json, "password");
        sPassword = StringCrypto.decrypt(sPassword);
        ((EditDelCtrl) this.rootView.findViewById(R.id.buyer_game_password)).setText(sPassword);

        // 订单状态为1时, 显示"更新账号"按钮
        if (this.order.state == 1
                || this.order.state == 1) {
            // One button serves both roles: if the logged-in user's id equals the order's
            // buyerUuid it saves the edited account, and otherwise it sends an SMS reminder.
            final Button bt = (Button) rootView.findViewById(R.id.update_game_accid);

            //
            // 根据当前登陆账号, 决定显示可否可以更新账号
            //
            if (GameApp.getLoginManager(getActivity()).getUserInfo().getUserId().equals(this.order.buyerUuid)) {
                // 买家账号, 可以更新用户名密码, 更新时可以修改子账号
                bt.setVisibility(View.VISIBLE);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAccount();
                    }
                });
            } else {
                // The SMS notice is shown only to non-buyers, next to the reminder buttons.
                TextView tvNotice = (TextView) rootView.findViewById(R.id.send_sms_tip);
                tvNotice.setVisibility(View.VISIBLE);

                // 卖家账号, 只能提醒买家更新账号密码
                bt.setText("");
                bt.setVisibility(View.VISIBLE);
                // OrderSmsHelper records message type 6 per order: if it was already sent the
                // button starts disabled, otherwise a confirmed, successful send disables it.
                if (OrderSmsHelper.isSmsSent(getActivity(), 6, this.order.orderNo) == false) {
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderSmsHelper.showSendSmsConfirm(GameAccidDetailFgt.this, GameAccidDetailFgt.this.rootView, 6, order.orderNo,
                                    new OrderSmsHelper.SmsCallback() {
                                        @Override
                                        public void onResult(boolean bRet) {
                                            if (bRet) {
                                                // Disabling after success keeps the same reminder
                                                // from being sent twice in this view.
                                                bt.setEnabled(false);
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    bt.setEnabled(false);
                }

                // 提醒保护账号
                final Button btProtect = (Button) rootView.findViewById(R.id.notice_buyer_accid_protect);
                btProtect.setVisibility(View.VISIBLE);
                // Message type 10 gets the same once-per-order handling, on the protection
                // reminder button.
                if (OrderSmsHelper.isSmsSent(getActivity(), 10, this.order.orderNo) == false) {
                    btProtect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderSmsHelper.showSendSmsConfirm(GameAccidDetailFgt.this, GameAccidDetailFgt.this.rootView, 10, order.orderNo,
                                    new OrderSmsHelper.SmsCallback() {
                                        @Override
                                        public void onResult(boolean bRet) {
                                            if (bRet) {
                                                btProtect.setEnabled(false);
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    btProtect.setEnabled(false);
                }
            }
        }
    }

    // 提交更新账号
    void saveAccount() {
        // Requires a non-empty account and password, while the sub-account may be empty. The
        // account and password are encrypted with StringCrypto before posting and the sub-account
        // is sent as typed.
        String sAccount = ((EditDelCtrl) this.rootView.findViewById(R.id.buyer_game_account)).getText().toString();
        String sSubAccount = ((EditDelCtrl) this.rootView.findViewById(R.id.buyer_game_sub_account)).getText().toString();
        String sPassword = ((EditDelCtrl) this.rootView.findViewById(R.id.buyer_game_password)).getText().toString();
        if (sAccount.isEmpty() || sPassword.isEmpty()) {
            ToastUtils.showToast(getActivity(), "");
            return;
        }

        String url = HttpRequest.baseUrl + "/order/update_order_buyer_account";

        NamePairsList extraParamList = new NamePairsList();
        extraParamList.addPair("orderno", order.orderNo);
        extraParamList.addPair("game_account", StringCrypto.encrypt(sAccount));
        extraParamList.addPair("game_sub_account", sSubAccount);
        extraParamList.addPair("game_password", StringCrypto.encrypt(sPassword));
        GameApp.getApiClient(getActivity()).post3(url, extraParamList, true, new SignedApiClient.StatusListener() {
            @Override
            public void onStatus(int nStatus, String statusText) {
                // Any status other than CODE_SUCCESS shows the returned status text, and the
                // entered values stay in the fields in both cases.
                if (nStatus != CODE_SUCCESS) {
                    ToastUtils.showToast(getActivity(), "" + statusText);
                    return;
                } else {
                    ToastUtils.showToast(getActivity(), "更新游戏账号成功");
                }
            }
        });
    }

    @Override
    public void refresh(int nEvent) {
        showWaitDialog();
    }

    /**
     * Each call creates and shows a new loading dialog that cannot be cancelled.
     */
    void showWaitDialog() {
        LoadingDialog waitDlg = new LoadingDialog(getActivity());
        waitDlg.show();
        waitDlg.setTitle("");
        waitDlg.setCancelable(false);
    }
}

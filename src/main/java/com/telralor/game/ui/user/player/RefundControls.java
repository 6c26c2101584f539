/*
 * Shows the refund record of an order and the buttons each side may use to answer it.
 * requestRefundDetail fetches the record. bindRefundInfo copies its state, applicant, agreement
 * and indemnity values into fields, fills the info texts and money lines, then calls bindControls,
 * which picks the seller's or buyer's buttons from those fields. Button handlers open a
 * confirmation popup, then either post the buyer's or seller's agree/decline choice or post a
 * request to recover the order from refund. Only a successful recovery notifies the
 * RefundResultListener.
 */
package com.telralor.game.ui.user.player;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.imageshare.ImageShareActivity;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

public class RefundControls {
    /**
     * Role codes, compared both with the viewer's role and directly with the apply_role value from
     * the refund detail.
     */
    public static final int BUYER = 1;
    public static final int SELLER = 2;

    /**
     * The viewer's side of the order. bindControls treats any value other than SELLER as the
     * buyer.
     */
    int role = 0;

    FragmentRoot fragment;
    View rootView;
    OrderInfo order;

    ApplyRefundFgt.RefundResultListener listener;

    /**
     * Only stores its arguments; nothing is shown until the detail response is bound. The listener
     * may be null and is used only after a successful recovery.
     */
    public RefundControls(int role, FragmentRoot fragment, View rootView, OrderInfo order, ApplyRefundFgt.RefundResultListener listener) {
        this.role = role;
        this.fragment = fragment;
        this.rootView = rootView;
        this.order = order;
        this.listener = listener;
    }

    /**
     * Makes the refund section visible and shows loading before the request. The callback hides
     * loading, then either binds the response or toasts the error text from
     * HttpRequest.getErrorMessage. Its isValid answer comes from fragment.isActive().
     */
    public void requestRefundDetail() {
        ((LinearLayout) rootView.findViewById(R.id.refund_info_ll)).setVisibility(View.VISIBLE);
        fragment.showLoading(true, false);

        String url = HttpRequest.baseUrl + "/refund/refund_detail";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.order.orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return fragment.isActive();
            }

            @Override
            public void onResult(Object session, String result, JSONObject response, boolean isSuccess) {
                fragment.showLoading(false, false);
                if (isSuccess) {
                    bindRefundInfo(response);
                } else {
                    String msg = HttpRequest.getErrorMessage(response, result, "");
                    ToastUtils.showToast(fragment.getActivity(), msg);
                }
            }
        });
    }

    /**
     * Fields filled by bindRefundInfo from the detail response. They stay 0 until then, and an
     * applyRole of 0 makes bindControls bind nothing.
     */
    int refundState;
    int applyRole;
    int buyerAgree;
    int sellerAgree;
    int requireIndemnity;

    /**
     * True when the viewer's own side has a nonzero agree flag. Any role other than BUYER reads
     * sellerAgree.
     */
    boolean isAgreedByRole() {
        if (this.role == BUYER) {
            return this.buyerAgree != 0;
        } else {
            return this.sellerAgree != 0;
        }
    }

    /**
     * States 0 to 2 count as early. The seller's accept/decline buttons for a buyer's application
     * appear only here. bindRefundMoney separately switches to final amounts at state 4 and above.
     */
    boolean isInEarlyState() {
        return this.refundState == 0 || this.refundState == 1 || this.refundState == 2;
    }

    void bindRefundInfo(JSONObject refundInfo) {
        TextView refund_state = (TextView) rootView.findViewById(R.id.refund_state);
        this.refundState = JsonUtils.getInt(refundInfo, "refund_state");
        // Also written back to the OrderInfo, so other holders of this order see the fetched
        // refund state.
        order.refundState = this.refundState;
        String refund_state_text = getRefundStateText(this.refundState);
        refund_state.setText(refund_state_text);

        this.applyRole = JsonUtils.getInt(refundInfo, "apply_role");
        this.buyerAgree = JsonUtils.getInt(refundInfo, "buyer_agree");
        this.sellerAgree = JsonUtils.getInt(refundInfo, "seller_agree");
        this.requireIndemnity = JsonUtils.getInt(refundInfo, "require_indemnity");

        TextView apply_role = (TextView) rootView.findViewById(R.id.apply_role);
        // When the viewer is the applicant, both branches set empty text. Only the other side gets
        // a line naming which party applied.
        if (role == applyRole) {
            if (applyRole == BUYER) {
                apply_role.setText("");
            } else if (applyRole == SELLER) {
                apply_role.setText("");
            }
        } else {
            if (applyRole == BUYER) {
                apply_role.setText("买家申请退款");
            } else if (applyRole == SELLER) {
                apply_role.setText("卖家申请退单");
            }
        }

        // bindRefundMoney reads refundState and requireIndemnity, so it must run after those
        // fields are set above.
        bindRefundMoney(refundInfo);

        TextView apply_time = (TextView)rootView.findViewById(R.id.refund_time);
        apply_time.setText(JsonUtils.getString(refundInfo, "applay_refund_time"));

        TextView refund_waiter = (TextView)rootView.findViewById(R.id.refund_waiter);
        refund_waiter.setText(JsonUtils.getString(refundInfo, "waiter_qq"));

        TextView refund_reason_group = (TextView)rootView.findViewById(R.id.refund_reason_group);
        refund_reason_group.setText(JsonUtils.getString(refundInfo, "group"));

        TextView refund_reason = (TextView)rootView.findViewById(R.id.refund_reason);
        refund_reason.setText(JsonUtils.getString(refundInfo, "refund_reason"));

        // Buttons are bound last, after every field they read has been updated from this response.
        bindControls();
    }

    /**
     * Chooses between final and reference amounts by refundState. At 4 or above, real_* amounts
     * are shown. Below 4, estimates are shown with the "reference, subject to both sides'
     * confirmation" suffix. For example, state 2 with requireIndemnity 1 seen by the seller shows
     * "-" plus the formatted indemnity_money plus that suffix.
     */
    void bindRefundMoney(JSONObject refundInfo) {

        TextView refund_to_balance_des = (TextView) rootView.findViewById(R.id.refund_to_balance_des);
        TextView compensate_des = (TextView) rootView.findViewById(R.id.compensate_des);
        if (role == BUYER) {
            refund_to_balance_des.setText("");
            compensate_des.setText("");
        } else {
            refund_to_balance_des.setText("");
            compensate_des.setText("");

        }
        TextView refund_to_balance = (TextView) rootView.findViewById(R.id.refund_to_balance);
        TextView compensate = (TextView) rootView.findViewById(R.id.compensate_money);

        // Subcontract personal deals ignore the viewer's role. Once final, the refund is shown
        // with "+" and the compensation with "-". Before that, both amount texts are set empty.
        if (this.order.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
            if (this.refundState >= 4) {
                refund_to_balance.setText("+" + NumberUtils.formatPriceString(JsonUtils.getString(refundInfo, "real_refund_money_to_subcontract", ""), false) + "");
                compensate.setText("-" + NumberUtils.formatPriceString(JsonUtils.getString(refundInfo, "real_subcontract_compensate", ""), false) + "");
            } else {
                refund_to_balance.setText("");
                compensate.setText("");
            }
        } else {
            // Read once and used for both the final and the reference compensation text.
            String required_indemnity = JsonUtils.getString(refundInfo, "indemnity_money");
            if (this.refundState >= 4) {
                // In the final state the buyer sees unsigned amounts, while the seller sees the
                // refund as "+" and the indemnity as "-".
                if (role == BUYER) {
                    refund_to_balance_des.setText("");
                    refund_to_balance.setText(NumberUtils.formatPriceString(JsonUtils.getString(refundInfo, "real_refund_money_to_buyer", ""), false) + "");
                    compensate.setText(NumberUtils.formatPriceString(required_indemnity, false) + "");
                } else {
                    refund_to_balance.setText("+" + NumberUtils.formatPriceString(JsonUtils.getString(refundInfo, "real_refund_money_to_seller", ""), false) + "");
                    compensate.setText("-" + NumberUtils.formatPriceString(required_indemnity, false) + "");
                }
            } else {
                if (role == BUYER) {
                    refund_to_balance.setText(NumberUtils.formatPriceString(JsonUtils.getString(refundInfo, "refund_money_to_buyer", ""), false) + "元(参考，以双方确认为准)");
                } else {
                    refund_to_balance.setText("+" + NumberUtils.formatPriceString(JsonUtils.getString(refundInfo, "refund_money_to_seller", ""), false) + "元(参考，以双方确认为准)");
                }
                String compensate_text = "";

                // Only requireIndemnity 1 shows an amount before the final state. Values 0 and 2
                // set empty text, and any other value keeps the initial empty string.
                if (requireIndemnity == 0) {
                    compensate_text = "";
                } else if (requireIndemnity == 1) {
                    if (role == SELLER ) {
                        compensate_text += "-";
                    }
                    compensate_text += NumberUtils.formatPriceString(required_indemnity, false) + "元(参考，以双方确认为准)";

                } else if (requireIndemnity == 2) {
                    compensate_text = "";
                }
                compensate.setText(compensate_text);
            }
        }
    }

    /**
     * Subcontract personal and studio member deals get no seller buttons. When the buyer applied,
     * accept and decline appear only in early states and only while sellerAgree is 0. Otherwise
     * the accept bar is always shown with the share button, plus a recover button when the seller
     * is the applicant and the state is not 5.
     */
    void bindSellerControls() {
        if (this.order.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
            return;
        }
        if (this.order.identity == OrderInfo.OrderIdentity.EnIdentity_Studio_Member_Deal) {
            return;
        }

        if (applyRole == BUYER) {
            // 玩家申请退款
            if (isInEarlyState() && isAgreedByRole() == false) {
                // The accept bar sits inside the controls layout, so both must be made visible for
                // the buttons to show.
                LinearLayout controls_ll = (LinearLayout)rootView.findViewById(R.id.order_control_ll);
                controls_ll.setVisibility(View.VISIBLE);
                final LinearLayout acceptBar = (LinearLayout) controls_ll.findViewById(R.id.order_accept_bar);
                acceptBar.setVisibility(View.VISIBLE);

                Button declineBtn = (Button)acceptBar.findViewById(R.id.seller_decline_btn);
                declineBtn.setText("");
                declineBtn.setVisibility(View.VISIBLE);
                declineBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both seller buttons post to the seller endpoint and differ only in the
                        // agree flag.
                        confirmRefundAgreement(acceptBar, SELLER, false);
                    }
                });

                Button agreeBtn = (Button) rootView.findViewById(R.id.seller_agree_btn);
                agreeBtn.setText("");
                agreeBtn.setVisibility(View.VISIBLE);
                agreeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmRefundAgreement(acceptBar, SELLER, true);
                    }
                });
            }
        } else {
            // Reached when apply_role is anything nonzero other than BUYER, including SELLER.
            LinearLayout controls_ll = (LinearLayout)rootView.findViewById(R.id.order_control_ll);
            controls_ll.setVisibility(View.VISIBLE);
            final LinearLayout acceptBar = (LinearLayout) controls_ll.findViewById(R.id.order_accept_bar);
            acceptBar.setVisibility(View.VISIBLE);

            // role here is SELLER, so this holds only when the seller applied. The button then
            // opens the recover-refund popup for the seller's own application.
            if (role == applyRole && this.refundState != 5) {
                Button agreeBtn = (Button) acceptBar.findViewById(R.id.seller_agree_btn);
                agreeBtn.setText("");
                agreeBtn.setVisibility(View.VISIBLE);
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmCancelRefund();
                    }
                });
            }

            bindAdditionalButton(acceptBar);
        }
    }

    /**
     * Nothing is shown in state 5. If the viewer applied, a single button opens the recover-refund
     * popup. If the other side applied, accept and decline appear only while refundState is below
     * 1. Unlike the seller path, neither the deal identity nor the agree flags are checked.
     */
    void bindPlayerControls() {
        if (this.refundState == 5) {
            return;
        }
        if (this.role == this.applyRole) {
            LinearLayout controls_ll = (LinearLayout)rootView.findViewById(R.id.order_control_ll);
            controls_ll.setVisibility(View.VISIBLE);
            LinearLayout acceptBar = (LinearLayout) controls_ll.findViewById(R.id.order_accept_bar);
            acceptBar.setVisibility(View.VISIBLE);

            Button agreeBtn = (Button)acceptBar.findViewById(R.id.player_agree_btn);
            agreeBtn.setText("");
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCancelRefund();
                }
            });

        } else {   // 申请方是卖家
            if (this.refundState >= 1) {
                return;
            }
            LinearLayout controls_ll = (LinearLayout)rootView.findViewById(R.id.order_control_ll);
            controls_ll.setVisibility(View.VISIBLE);
            final LinearLayout acceptBar = (LinearLayout) controls_ll.findViewById(R.id.order_accept_bar);
            acceptBar.setVisibility(View.VISIBLE);

            Button agreeBtn = (Button)acceptBar.findViewById(R.id.player_agree_btn);
            agreeBtn.setText("");
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accept and decline both go to the buyer endpoint. On success,
                    // confirmRefundAgreement hides this whole bar.
                    confirmRefundAgreement(acceptBar, BUYER, true);
                }
            });

            Button declineBtn = (Button) acceptBar.findViewById(R.id.player_decline_btn);
            declineBtn.setText("");
            declineBtn.setVisibility(View.VISIBLE);
            declineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRefundAgreement(acceptBar, BUYER, false);
                }
            });
        }
    }

    /**
     * applyRole is 0 before bindRefundInfo has run, so calling this early binds no buttons.
     */
    public void bindControls() {
        if (this.applyRole == 0) {
            return;
        }
        if (this.role == SELLER) {
            bindSellerControls();
        } else {
            bindPlayerControls();
        }
    }

    /**
     * actorRole picks the endpoint: seller or buyer agree status. The popup text follows the agree
     * flag, and cancelling it does nothing. On success, a seller's agree and decline buttons are
     * hidden and the share button is bound on the same bar, while a buyer's whole bar is hidden.
     * On failure, only an error toast is shown.
     */
    void confirmRefundAgreement(final View view, final int actorRole, final boolean agree)
    {
        String des = "";
        if (agree) {
            des = "确定同意退款";
        } else {
            des = "确定不同意退款";
        }

        final String url = HttpRequest.baseUrl + (actorRole == SELLER ? "/refund/seller_agree_refund_status" : "/refund/buyer_agree_refund_status");

        ConfirmPopup confirm = new ConfirmPopup(this.fragment.getActivity(), des, new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                NamePairsList pairs = new NamePairsList();
                pairs.addPair("orderno", RefundControls.this.order.orderNo);
                pairs.addPair("agree_refund", agree ? "2" : "1");

                HttpRequest request = new HttpRequest(url, 1);
                request.addParam("orderno", RefundControls.this.order.orderNo);
                // agree_refund is sent as "2" for agree and "1" for decline.
                request.addParam("agree_refund", agree ? "2" : "1");
                request.submit(new HttpRequest.HttpCallback() {
                    @Override
                    public boolean isValid() {
                        return fragment.isActive();
                    }

                    @Override
                    public void onResult(Object session, String result, JSONObject response, boolean isSuccess) {
                        if (isSuccess) {
                            ToastUtils.showToast(fragment.getActivity(), "");
                            if (actorRole == SELLER) {
                                view.findViewById(R.id.seller_agree_btn).setVisibility(View.GONE);
                                view.findViewById(R.id.seller_decline_btn).setVisibility(View.GONE);
                                bindAdditionalButton(view);
                            } else {
                                view.setVisibility(View.GONE);
                            }
                        } else {
                            String msg = HttpRequest.getErrorMessage(response, result, "");
                            ToastUtils.showToast(fragment.getActivity(), msg);
                        }
                    }
                });
            }
        });
        confirm.show(this.rootView);
    }

    /**
     * Binds the share button on the given bar to open ImageShareActivity with this order's number
     * as an extra. It is called both while binding the seller's bar and after a seller answer
     * succeeds. setOnClickListener replaces any earlier listener, so binding it twice leaves one
     * handler.
     */
    void bindAdditionalButton(View accpetBar) {
        Button additional_btn = (Button) accpetBar.findViewById(R.id.accept_additional_btn);
        additional_btn.setText("");
        additional_btn.setVisibility(View.VISIBLE);
        additional_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(fragment.getActivity(), ImageShareActivity.class);
                it.putExtra("orederno", order.orderNo);
                fragment.startActivity(it);
            }
        });
    }

    /**
     * After confirmation, posts the order number to the recover-refund endpoint through the signed
     * API client. On CODE_SUCCESS it toasts and calls the listener with true. Any other status
     * only shows a toast and never calls the listener.
     */
    void confirmCancelRefund() {
        String des = "确认要撤销退单";
        ConfirmPopup confirm = new ConfirmPopup(this.fragment.getActivity(), des, new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onCancel() {}

            @Override
            public void onConfirm() {
                String url = HttpRequest.baseUrl + "/refund/recover_refund_order";

                NamePairsList pairs = new NamePairsList();
                pairs.addPair("orderno", RefundControls.this.order.orderNo);

                GameApp.getApiClient(fragment.getActivity()).post3(url, pairs, true, new SignedApiClient.StatusListener() {
                    @Override
                    public void onStatus(int status, String result) {
                        if (status == CODE_SUCCESS) {
                            ToastUtils.showToast(fragment.getActivity(), "撤销退款成功");
                            if(listener != null) {
                                listener.onResult(true);
                            }
                        } else {
                            ToastUtils.showToast(fragment.getActivity(),
                                    "");
                        }
                    }
                });
            }
        });
        confirm.show(rootView);

    }

    /**
     * Each state from 0 to 5 has its own case. Any other value matches no case and returns the
     * text's initial value.
     */
    public static String getRefundStateText(int refundState) {
        String text = "";
        switch (refundState) {
            case 0:
                text = "";
                break;
            case 1:
                text = "";
                break;
            case 2:
                text = "";
                break;
            case 3:
                text = "";
                break;
            case 4:
                text = "";
                break;
            case 5:
                text = "";
                break;
        }
        return text;
    }
}

/*
 * Fills the subcontract section of a seller's order screen from an OrderInfo, and does nothing
 * when dealType is 0. For dealType 1 it reveals the studio member block and looks that member up
 * asynchronously. For dealType 2 it reveals the subcontract block, fills the state, income and
 * deposit fields at once, and looks up either the seller or the subcontractor through
 * loadSellerInfo. The lookup callbacks write into rootView and into the shared OrderInfo, so the
 * binder must be built with the inflated view and the order the fragment actually shows.
 */
package com.telralor.game.ui.user.order.sellerordermage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.ui.user.seller.UserDetailFetcher;

// 绑定卖家订单界面视图
public class SellerOrderViewBinder {
    /**
     * Host fragment; it drives the loading indicator and tells each lookup callback whether its
     * result may still be applied.
     */
    FragmentRoot fragment;
    View rootView;
    /**
     * Order being shown; loadSellerInfo writes the fetched roleId and userToken back into its
     * extraField and extraText.
     */
    OrderInfo order;

    public SellerOrderViewBinder(FragmentRoot root, View v, OrderInfo orderInfo) {
        this.fragment = root;
        this.rootView = v;
        this.order = orderInfo;
    }

    /**
     * Chooses by order.dealType: 1 and 2 each reveal their own block, while any other nonzero
     * value only reveals the shared deposit-description block.
     */
    public void updateOrderInfo() {
        // Deal type 0 leaves the whole subcontract area in its layout state.
        if (this.order.dealType == 0) {
            return;
        }
        GameApp.getLoginManager(this.fragment.getActivity()).getUserInfo();

        // 分包或者托管交易
        LinearLayout llSubcontractInfo = (LinearLayout) rootView.findViewById(R.id.order_distribute_subcontract_info);
        llSubcontractInfo.setVisibility(View.VISIBLE);
        TextView desDdsafe = (TextView) rootView.findViewById(R.id.subcontract_ddsafe_deposit_des);
        // Concatenating with "" makes the penalty name a String, so a null name would show as the
        // text null.
        desDdsafe.setText("" + RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE));
        TextView desComplete = (TextView) rootView.findViewById(R.id.subcontract_complete_deposit_des);
        desComplete.setText("" + RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE));

        // 类型1: 显示工作室成员账号
        if (this.order.dealType == 1) {
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.distribute_order_info);
            ll.setVisibility(View.VISIBLE);

            // The loading indicator is shown before the asynchronous member lookup starts.
            this.fragment.showLoading(true, false);
            UserDetailFetcher.fetchUserDetail(this.fragment, this.order.studioMemberUuid,
                    new UserDetailFetcher.UserDetailCallback() {
                        @Override
                        public void onResult(boolean success, UserInfo2 userInfo) {
                            // The result can arrive after the fragment has left the screen;
                            // returning then keeps the callback away from views of an inactive
                            // fragment.
                            if (!fragment.isActive()) {
                                return;
                            }

                            // On failure the member account field keeps its layout text.
                            if (success) {
                                TextView name = (TextView) rootView.findViewById(R.id.studio_member_accid);
                                name.setText(userInfo.roleId);
                            }
                        }
                    });
        } else if (this.order.dealType == 2) {
            // 类型2: 显示分包人昵称, 手机号, 状态, 收入和押金
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.subcontract_order_info);
            ll.setVisibility(View.VISIBLE);

            TextView personal = (TextView) rootView.findViewById(R.id.subcontract_personal);
            // A personal subcontract deal shows the seller, and any other identity shows the
            // subcontractor; both paths fill the same nickname and phone views.
            if (this.order.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
                // 显示卖家的昵称和手机
                personal.setText("");
                loadSellerInfo(this.order.sellerUuid);
            } else {
                // 显示分包人信息
                personal.setText("");
                loadSellerInfo(this.order.subcontractUuid);
            }
            TextView state = (TextView) rootView.findViewById(R.id.subcontract_state);
            // Only states 1, 2 and 3 change the label; any other value leaves the layout text.
            if (this.order.subcontractState == 1) {
                state.setText("");
            } else if (this.order.subcontractState == 2) {
                state.setText("");
            } else if (this.order.subcontractState == 3) {
                state.setText("");
            }

            TextView income = (TextView) rootView.findViewById(R.id.subcontract_income);
            // Appending "" turns each amount into text, shown exactly as stored on the order
            // without formatting.
            income.setText(this.order.subcontractIncome + "");
            TextView ddSafe = (TextView) rootView.findViewById(R.id.subcontract_ddsafe_deposit);
            ddSafe.setText(this.order.subcontractDepositDdsafe + "");
            TextView complete = (TextView) rootView.findViewById(R.id.subcontract_complete_deposit);
            complete.setText(this.order.subcontractDepositComplete + "");
        }

    }

    /**
     * Fetches one user by uuid and, on success, shows roleId in the nickname field and userToken
     * in the phone field. It also keeps both values on the order, so code holding the same
     * OrderInfo can read them afterwards.
     */
    void loadSellerInfo(String sellerUuid) {
        this.fragment.showLoading(true, false);
        UserDetailFetcher.fetchUserDetail(this.fragment, sellerUuid, new UserDetailFetcher.UserDetailCallback() {
            @Override
            public void onResult(boolean success, UserInfo2 userInfo) {
                if (!fragment.isActive()) {
                    return;
                }

                if (success) {
                    TextView name = (TextView) rootView.findViewById(R.id.subcontract_nickname);
                    name.setText(userInfo.roleId);
                    TextView phone = (TextView) rootView.findViewById(R.id.subcontract_phone);
                    phone.setText(userInfo.userToken);
                    // 记录昵称和手机
                    order.extraField = userInfo.roleId;
                    order.extraText = userInfo.userToken;
                }
            }
        });
    }
}

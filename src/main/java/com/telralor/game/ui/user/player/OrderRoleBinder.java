/*
 * Fills a buyer role section from a BuyerInfo, reached either from a product item or from an
 * order. The two public entry points only choose the source object and two flags, and the shared
 * private method then works through the layout in a fixed order. That order is: hide the whole
 * block for certain item or order types, show a modify button, then the role name, copy and lookup
 * buttons, faction, job, talent, server and region, phone with call and SMS, QQ, and the buyer
 * message. Most views start hidden in the layout and are made visible only when the matching field
 * has a value.
 */
package com.telralor.game.ui.user.player;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.GameItem;
import com.telralor.game.master.filter.FilterLabels;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.ui.user.order.BuyerInfo;
import com.telralor.game.util.AppUtils;

import java.util.ArrayList;

public class OrderRoleBinder {

    // 绑定商品角色信息
    public static void bindMasterRole(FragmentRoot root, View view, GameItem itemDetail, BuyerInfo role) {
        // Item path: phone contact is off and role changes are allowed, so the modify button can
        // appear.
        bindRoleDetails(root, view, itemDetail, null, role, false, true);
    }

    // 绑定买手角色信息
    public static void bindOrderRole(FragmentRoot root, View view, OrderInfo orderInfo, BuyerInfo role, boolean bCanChatByPhone) {
        // Order path: itemDetail is null and role changes are off, so the modify button never
        // appears here.
        bindRoleDetails(root, view, null, orderInfo, role, bCanChatByPhone, false);
    }

    private static void bindRoleDetails(final FragmentRoot root, View parent, GameItem itemDetail, OrderInfo orderInfo,
                                        final BuyerInfo role, boolean bCanChatByPhone, boolean bCanChangeRole) {

        // The block is hidden for an item with an empty catalogName and categoryName "10900", or
        // for an order with saleType 7; binding continues afterward.
        if (itemDetail != null) {
            if (itemDetail.catalogName.equals("") && itemDetail.categoryName.equals("10900")) {
                LinearLayout buyerRoleLl = (LinearLayout) parent.findViewById(R.id.buyer_role_ll);
                buyerRoleLl.setVisibility(View.GONE);
            }
        } else if (orderInfo != null) {
            if (orderInfo.saleType == 7) {
                LinearLayout buyerRoleLl = (LinearLayout) parent.findViewById(R.id.buyer_role_ll);
                buyerRoleLl.setVisibility(View.GONE);
            }
        }

        TextView name = (TextView) parent.findViewById(R.id.order_detail_role);
        Button btn = (Button) parent.findViewById(R.id.modify_role_info_btn);

        // With no role, only the item path without phone contact shows the modify button, with an
        // empty click handler; every path then returns before any field is bound.
        if (role == null) {
            if (bCanChatByPhone != true && itemDetail != null) {
                btn.setText("");
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            return;
        }

        // With the shown callers, only bindMasterRole meets this condition.
        if (!bCanChatByPhone && bCanChangeRole) {
            btn.setText("");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        name.setText(role.role);

        // Copy is offered only when phone contact is allowed; it puts role.role on the clipboard
        // and confirms with a toast.
        if (bCanChatByPhone) {
            Button copyNameBtn = (Button) parent.findViewById(R.id.copy_role_name_btn);
            copyNameBtn.setVisibility(View.VISIBLE);
            copyNameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) root.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(role.role);
                    ToastUtils.showToast(root.getActivity(), "已复制到剪切板");
                    return;
                }
            });
        }

        // The lookup button appears only when role.game compares equal to the empty string; it
        // opens an external character page in a web view, built from the server and then the role
        // name.
        if (role.game.compareTo("") == 0) {
            Button btnView = (Button) parent.findViewById(R.id.look_role_info_btn);
            btnView.setVisibility(View.VISIBLE);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 查看角色信息
                    String strUrl = String.format("http://www.battlenet.com.cn/wow/zh/character/%s/%s/advanced", role.server, role.role);
                    AppUtils.openWebViewFromActivity(root.getActivity(), root, strUrl, "");
                }
            });
        }

        // 阵营
        GameConfig gameConfig = GameApp.getGameSource(null).getGameByCode(role.game);
        if ((gameConfig != null) && gameConfig.isZhenYing()) {
            LinearLayout zhenyingll = (LinearLayout) parent.findViewById(R.id.buyer_zhenying_ll);
            TextView zhenyingTV = (TextView) zhenyingll.findViewById(R.id.order_detail_role_zhenying);
            zhenyingTV.setText(role.faction);
            zhenyingll.setVisibility(View.VISIBLE);
        }

        // 职业：
        if (!role.job.isEmpty()) {
            LinearLayout zhiYell = (LinearLayout) parent.findViewById(R.id.buyer_zhiye_ll);
            zhiYell.setVisibility(View.VISIBLE);
            TextView zhiyeTV = (TextView) parent.findViewById(R.id.order_detail_role_zhiye);
            zhiyeTV.setText(role.job);
        }
        // 天赋：
        if (!role.talent.isEmpty()) {
            LinearLayout tianfull = (LinearLayout) parent.findViewById(R.id.buyer_tianfu_ll);
            tianfull.setVisibility(View.VISIBLE);
            TextView tianfuTV = (TextView) parent.findViewById(R.id.order_detail_role_tianfu);
            tianfuTV.setText(role.talent);

        }

        // The order path decides from gameCategory equal to 1; the item path asks GameConfig
        // whether the game code is a special category.
        boolean isOSAccount = false;
        if (orderInfo != null) {
            isOSAccount = (orderInfo.gameCategory == 1);
        } else {
            isOSAccount = GameConfig.isSpecialCategory(role.game);
        }
        // 区/服/游戏
        if (isOSAccount) {
            parent.findViewById(R.id.game_os_account_type_ll).setVisibility(View.VISIBLE);
            TextView tvAccountType = (TextView) parent.findViewById(R.id.game_os_account_type_tv);
            tvAccountType.setText(role.accountType + "/" + role.accountPlatform);

            // Server and then region are joined by FilterLabels; other games get a single label
            // built from the whole role.
            ArrayList<String> labels = new ArrayList<String>();
            labels.add(role.server);
            labels.add(role.region);
            ((TextView) parent.findViewById(R.id.order_detail_server_region_game)).setText(FilterLabels.joinLabels(labels));

        } else {
            ((TextView) parent.findViewById(R.id.order_detail_server_region_game)).setText(FilterLabels.buildLabel(role));
        }


        // Phone row visibility is set only on the order path, where state 3 hides it; the number
        // text is set in both paths.
        if (role.phone.length() > 0) {
            LinearLayout phoneLl = (LinearLayout) parent.findViewById(R.id.buyer_phone_ll);
            if (orderInfo != null) {
                if (orderInfo.state == 3)
                {
                    phoneLl.setVisibility(View.GONE);
                } else {
                    phoneLl.setVisibility(View.VISIBLE);
                }
            }

            TextView tvPhone = (TextView) parent.findViewById(R.id.order_detail_buyer_phone_tv);
            tvPhone.setText(role.phone);

            // Call and SMS buttons both use role.phone and appear only when phone contact is
            // allowed.
            if (bCanChatByPhone) {
                Button btnCallPhone = (Button) parent.findViewById(R.id.call_phone_btn);
                btnCallPhone.setVisibility(View.VISIBLE);
                btnCallPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拨打电话
                        AppUtils.dialPhone(root.getActivity(), role.phone);
                    }
                });

                Button btnSendSms = (Button) parent.findViewById(R.id.send_sms_btn);
                btnSendSms.setVisibility(View.VISIBLE);
                btnSendSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发送短信
                        AppUtils.sendSms(root.getActivity(), role.phone);
                    }
                });
            }
        }

        // The QQ row is kept hidden even when a number exists, though its text is still filled in.
        if (role.qq.length() > 0) {
            LinearLayout qqTV = (LinearLayout) parent.findViewById(R.id.buyer_qq_ll);
            qqTV.setVisibility(View.GONE); // 隐藏QQ号
            TextView tvQQ = (TextView) parent.findViewById(R.id.order_detail_buyer_qq_tv);
            tvQQ.setText(role.qq);
        }

        if (role.msg.length() > 0) {
            LinearLayout buyermsgLL = (LinearLayout) parent.findViewById(R.id.buyer_msg_ll);
            buyermsgLL.setVisibility(View.VISIBLE);
            TextView  buyermsg = (TextView)parent.findViewById(R.id.buyer_msg);
            buyermsg.setText(role.msg);
        }
    }
}

/*
 * Adds deposit and extra-service rows to an order detail view, reading them straight from the raw
 * order JSON. It does this only when info.saleType passes OrderInfo.isFinishedState, which accepts
 * 1, 7 or 8. The deposit row appears when add_extra_fee parses to a positive number. Each element
 * of the extra_dd_info array becomes one row built by DetailViewFactory.bindAttrRowStyled at an
 * increasing index. Rows of type upspeed or upwins also get an arrow and open
 * OrderExtraDDServiceDetailFrag for the order's number and price.
 */
package com.telralor.game.ui.user.order;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.DetailViewFactory;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 根据类型已经额外的信息补充信息, 继续显示
public class OrderExtraInfoBinder {

    /**
     * Note that saleType, not state, is the value passed to isFinishedState, so any other saleType
     * (for example -1, the parse default) leaves the view unchanged.
     */
    static public void bindExtraInfo(final FragmentRoot root, JSONObject jsonData, View view, final OrderInfo info) {
        if (!OrderInfo.isFinishedState(info.saleType)) {
            return;
        }

        // 保证金
        String add_extra_fee = JsonUtils.getString(jsonData, "add_extra_fee", "");
        int add_extra_fee_int = NumberUtils.parseInt(add_extra_fee);
        // add_extra_fee is read with an empty-string default, and the row is shown only when its
        // parsed value is above zero. The text shown is the formatted fee followed by 元.
        if (add_extra_fee_int > 0) {
            View viewDeposit = view.findViewById(R.id.buy_extra_deposit_info);
            viewDeposit.setVisibility(View.VISIBLE);
            TextView tvDeposit = (TextView) viewDeposit.findViewById(R.id.orderdetail_buy_extra_deposit);

            String sellerDepoString = NumberUtils.formatPriceString(add_extra_fee, false);
            String buyerDepoString = NumberUtils.formatPriceString(JsonUtils.getString(jsonData, "buy_extra_deposit", ""), false);
            tvDeposit.setText(String.format("%s元", sellerDepoString));

        }

        // 代打服务
        View viewDdService = view.findViewById(R.id.buy_extra_ddservice_info);
        try {
            // opt returns null for a missing key and JSONObject.NULL for an explicit null; in both
            // cases the service container stays as it was.
            Object value = jsonData.opt("extra_dd_info");
            if (value != null && value != JSONObject.NULL) {
                View viewContainer = view.findViewById(R.id.buy_extra_ddservice_container);
                viewContainer.setVisibility(View.VISIBLE);
                viewDdService.setVisibility(View.VISIBLE);

                // The value is cast to JSONArray and its elements to JSONObject. The catch below
                // handles only JSONException, which comes from the array access.
                JSONArray ddServices = (JSONArray) value;
                String costString = null;
                // rowIndex rises once per element in both branches, so rows take consecutive
                // positions 0, 1, 2 in array order whatever their type.
                int rowIndex = 0;
                for (int i = 0; i < ddServices.length(); i++) {
                    JSONObject item = (JSONObject) ddServices.get(i);
                    String strName = JsonUtils.getString(item, "extra_title", "");
                    // Each row's cost text is the formatted add_extra_cost plus 元, shown in blue
                    // through bindAttrRowStyled.
                    costString = String.format("%s元", NumberUtils.formatPriceString(JsonUtils.getString(item, "add_extra_cost", ""), false));
                    String strExtraType = JsonUtils.getString(item, "extra_type", "");

                    // Only the extra_type values upspeed and upwins get the arrow and click
                    // handling. Every other type, including an empty or missing one, gets a plain
                    // row.
                    if (strExtraType.equals("upspeed") || strExtraType.equals("upwins")) {
                        View line = DetailViewFactory.bindAttrRowStyled(root.getContext(), viewDdService, rowIndex++,
                                strName, null, null, costString, Color.BLUE);
                        DetailViewFactory.setRightDrawable((TextView) line.findViewById(R.id.item_value), R.drawable.detail_arrow);
                        // The listener captures the final root and info, so the opened fragment
                        // uses info's orderNo and price as they are when the row is clicked.
                        line.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OrderExtraDDServiceDetailFrag frag = new OrderExtraDDServiceDetailFrag();
                                frag.setOrderInfo(info.orderNo, info.price);
                                FragmentNavigator.showFragment(root, frag, 0, false);
                            }
                        });
                    } else {
                        View line = DetailViewFactory.bindAttrRowStyled(root.getContext(), viewDdService, rowIndex++,
                                strName, null, null, costString, Color.BLUE);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}

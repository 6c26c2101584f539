/*
 * Shows read-only detail of an order's extra services: it fetches the extra list for orderNo,
 * takes the "upspeed" and "upwins" config lists from it, and shows them as a list with one header
 * row per non-empty section. setOrderInfo has to be called before the view is created, because
 * requestExtraList sends orderNo as soon as the view is built. After each response, refreshLists
 * copies both lists and has DetailAdapter recompute its slot counts, which map flat list positions
 * onto the two lists.
 */
package com.telralor.game.ui.user.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.order.OrderExtraInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

public class OrderExtraDDServiceDetailFrag extends FragmentRoot {
    View rootView;

    DetailAdapter adapter;
    OrderExtraInfo extraInfo;
    ArrayList<OrderExtraInfo.ConfigItem> upSpeedItems;
    ArrayList<OrderExtraInfo.ConfigItem> upWinItems;

    float deposit;
    String orderNo;

    public void setOrderInfo(String orderNo, float deposit) {
        this.orderNo = orderNo;
        this.deposit = deposit;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the confirm button in this layout is hidden in initAdapter.
        rootView = inflater.inflate(R.layout.select_goods_extra_deposit, null);
        initDialog();
        initAdapter();
        initOptions();
        requestExtraList();
        return rootView;

    }

    private void initAdapter() {
        // The screen only displays the services, so the confirm button is hidden.
        rootView.findViewById(R.id.btn_ok).setVisibility(View.GONE);

        ListView listView = (ListView) rootView.findViewById(R.id.deposit_lv);
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
    }

    private void initDialog() {
        // Shown at once and made non-cancelable; refresh shows a fresh one each time it runs.
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setTitle("");
        dialog.show();
        dialog.setCancelable(false);
    }

    @Override
    public void refresh(int msgID) {
        initDialog();
    }

    private void requestExtraList() {
        showLoading(true, false);
        String url = String.format("%s/order/order_extra_dd_list", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.executeWithCallback(new ItemCallback() {

            public boolean isValid() {
                return isActive();
            }

            // On failure extraInfo keeps its last value, null on the first load, so refreshLists
            // returns and the list stays as it was.
            public void onItem(Object target, String method, boolean isOk) {
                showLoading(false, false);
                if (isOk) {
                    extraInfo = OrderExtraInfo.fromJson(method);
                }

                refreshLists();
            }
        });
    }

    /**
     * Both lists must be set before computeSlots and notifyDataSetChanged, because bindItem
     * indexes upSpeedItems and upWinItems.
     */
    private void refreshLists() {
        if (extraInfo == null) {
            return;
        }
        upSpeedItems = extraInfo.getConfigList("upspeed");
        upWinItems = extraInfo.getConfigList("upwins");

        adapter.computeSlots();
        adapter.notifyDataSetChanged();
    }

    private void initOptions() {
    }

    private class DetailAdapter extends BaseAdapter {

        private static final int TYPE_TITLE = 0;
        private static final int TYPE_ITEM = 1;

        /**
         * Each count covers the section's items plus its header row, and both are 0 until a
         * non-empty section is computed.
         */
        private int upSpeedSlots = 0;
        private int upWinSlots = 0;

        /**
         * Built before any response, so extraInfo is null here and getCount starts at 0.
         */
        public DetailAdapter() {
            computeSlots();
        }

        // each non-empty section takes one extra slot for its header row
        public void computeSlots() {
            int startPriceCount = 0;
            int buyPriceCount = 0;
            if (extraInfo != null) {
                startPriceCount = extraInfo.getCount("upspeed");
                buyPriceCount = extraInfo.getCount("upwins");
            }
            // For 3 upspeed and 2 upwins items: upSpeedSlots 4, upWinSlots 3, getCount 7, headers
            // at positions 0 and 4.
            if (startPriceCount > 0) {
                upSpeedSlots = startPriceCount + 1;
            }
            if (buyPriceCount > 0) {
                upWinSlots = buyPriceCount + 1;
            }

        }

        public int getCount() {
            return upSpeedSlots + upWinSlots;
        }

        /**
         * Two types let the ListView hand back only a header view or an item view for reuse,
         * matching what createItemView built.
         */
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return TYPE_TITLE;
            } else {
                return TYPE_ITEM;
            }
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public boolean isHeaderPosition(int nPosition) {
            // Headers sit at the start of each section; with no upspeed items upSpeedSlots is 0,
            // so position 0 is the single header.
            return nPosition == 0 || nPosition == upSpeedSlots;
        }

        private View createItemView(int position) {
            View itemView = null;
            if (getItemViewType(position) == TYPE_ITEM) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.advancedlist_oneitem, null);
            } else {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_title_item, null);
            }
            return itemView;
        }

        public void bindItem(View itemView, int position) {
            if (getItemViewType(position) == TYPE_ITEM) {
                // With upSpeedSlots 4, position 2 maps to upSpeedItems index 1 and position 6 to
                // upWinItems index 6 - 4 - 1 = 1.
                if (position < upSpeedSlots) {
                    position--;
                    bindExtraItem(itemView, upSpeedItems.get(position), position);
                } else {
                    position = position - upSpeedSlots - 1;
                    bindExtraItem(itemView, upWinItems.get(position), position);
                }
            } else {
                // The header layout's text view is found by the support library's text id.
                TextView titleView = (TextView) itemView.findViewById(android.support.v4.R.id.text);
                titleView.setText(position == upSpeedSlots ? "" : "");
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            if (convertView == null) {
                itemView = createItemView(position);
            } else {
                itemView = convertView;
            }
            bindItem(itemView, position);
            return itemView;
        }

        /**
         * A null item is skipped without binding.
         */
        private void bindExtraItem(View itemView, OrderExtraInfo.ConfigItem item, int position) {
            if (item == null) {
                return;
            }
            TextView textView = (TextView) itemView.findViewById(R.id.item_title);
            textView.setText(item.title);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.dd_item_cb);
            // Items are shown, not chosen, so the checkbox is hidden and the content line is shown
            // in its place.
            checkBox.setVisibility(View.GONE);
            View contentContainer = itemView.findViewById(R.id.item_content_container);
            contentContainer.setVisibility(View.VISIBLE);
            TextView contentView = (TextView) itemView.findViewById(R.id.item_content);
            // The content line is a fixed prefix followed by the item amount formatted by
            // NumberUtils.formatPriceString.
            contentView.setText("\u5982\u679c\u672a\u8fbe\u6210, \u5219\u8d54\u4ed8" + NumberUtils.formatPriceString(item.amount, false) + "");

            // The colour is set on every bind, so recycled item views always show black content
            // text.
            contentView.setTextColor(getResources().getColor(R.color.black));
        }
    }
}

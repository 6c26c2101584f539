/*
 * Fills an order-detail view from an OrderDetailInfo. bind picks the layout by subCategory: 0
 * shows the unit-price block, and any other value shows a list with one row per order item. The
 * inner adapter builds those rows from order.getItem, and AppUtils sizes the list after the
 * adapter is set.
 */
package com.telralor.game.ui.user.seller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.order.OrderDetailInfo;
import com.telralor.game.master.order.OrderInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.util.AppUtils;

public class OrderDetailPanel {
    /**
     * Supplies the activity used to inflate rows; panelView holds every view this class looks up.
     */
    FragmentRoot fragment;

    View panelView;

    OrderDetailInfo order;

    public OrderDetailPanel(FragmentRoot fragment, View panelView, OrderDetailInfo order) {
        this.fragment = fragment;
        this.panelView = panelView;
        this.order = order;
    }

    public void bind() {
        // With subCategory 0 and an empty unitPrice, nothing is made visible.
        if (order.subCategory == 0) {
            if (order.unitPrice.length() > 0) {
                ((LinearLayout) panelView.findViewById(R.id.dd_content_ll)).setVisibility(View.VISIBLE);
                ((TextView) panelView.findViewById(R.id.orderdetail_dd_content)).setText(order.unitPrice);
            }
        } else {
            bindSearchList();
        }
    }

    void bindSearchList() {
        ((LinearLayout) panelView.findViewById(R.id.ddSearch_content_ll)).setVisibility(View.VISIBLE);
        ListView list = (ListView) panelView.findViewById(R.id.ddSearch_item_list);
        list.setVisibility(View.VISIBLE);
        OrderDetailAdapter adapter = new OrderDetailAdapter();
        list.setAdapter(adapter);

        // Runs after setAdapter because the height is derived from the rows the adapter supplies.
        AppUtils.setListViewHeightBasedOnChildren(list, adapter);
    }

    /**
     * Reads rows straight from the order, so the count and contents follow order.getItemCount and
     * order.getItem.
     */
    private class OrderDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return order.getItemCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        private View createItemView() {
            // Inflated without a parent; the ListView attaches the row itself.
            View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dd_item_listitem, null);
            return v;
        }

        private void bindItem(View item, int index) {
            OrderInfo.CustomEquipInfo.EquipAttribute attr = order.getItem(index);
            // A null attribute leaves the row as it was created or recycled.
            if (attr == null)
                return;

            ((TextView) item.findViewById(R.id.dd_item_tile)).setText(attr.attrName);
            ((TextView) item.findViewById(R.id.dd_item_time)).setText(attr.time + "");
            ((TextView) item.findViewById(R.id.dd_item_price)).setText(attr.price + "");
            // For multi-quantity items the quantity row is shown and the success/fail row is
            // hidden.
            if (attr.multiQty) {
                ((LinearLayout) item.findViewById(R.id.multi_qty_ll)).setVisibility(View.VISIBLE);
                ((TextView) item.findViewById(R.id.buy_qty_tv)).setText(String.format("", attr.buyQty, attr.totalQty));
                ((TextView) item.findViewById(R.id.finish_qty_tv)).setText(String.format("", 100, attr.totalQty));
                ((LinearLayout) item.findViewById(R.id.success_fail_ll)).setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and rebinds it for the new position.
            View item = convertView;
            if (item == null) {
                item = createItemView();
            }

            bindItem(item, position);

            return item;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; getItemId just returns the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}

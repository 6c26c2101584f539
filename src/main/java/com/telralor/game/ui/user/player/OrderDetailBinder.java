/*
 * Fills an order detail view with either a free-text content block or a list of ordered items.
 * bindOrderInfo picks the branch from order.ddType, and the item branch attaches DetailItemAdapter
 * to a list sized from its rows. Each row shows the title, the finish duration and a price; it can
 * also show bought and finished quantities. The useAltPrice flag given at construction decides
 * which price field a row uses and whether the price is multiplied by quantity.
 */
package com.telralor.game.ui.user.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;

// 订单详情
public class OrderDetailBinder {

    /**
     * root supplies the Activity for inflating rows; view is the container that every findViewById
     * here searches.
     */
    FragmentRoot root;
    View view;
    OrderInfo order;
    /**
     * When true, rows show sellerAmount as it is; when false they show price, multiplied by buyQty
     * for multi-quantity items.
     */
    boolean useAltPrice = false;

    public OrderDetailBinder(FragmentRoot root, View view, OrderInfo order, boolean useAltPrice) {
        this.root = root;
        this.view = view;
        this.order = order;
        this.useAltPrice = useAltPrice;
    }

    // 绑定视图订单信息
    public void bindOrderInfo() {
        // ddType 0 uses the text block only, and empty content leaves that block untouched; any
        // other ddType shows the item list instead.
        if (order.ddType == 0) {
            if (order.content.length() > 0) {
                LinearLayout contentLl = (LinearLayout) view.findViewById(R.id.dd_content_ll);
                contentLl.setVisibility(View.VISIBLE);
                TextView contentTV = (TextView) view.findViewById(R.id.orderdetail_dd_content);
                contentTV.setText(order.content);
            }
        } else {
            bindItemList();
        }
    }

    // 绑定物品列表
    void bindItemList() {
        LinearLayout itemll = (LinearLayout) view.findViewById(R.id.ddSearch_content_ll);
        itemll.setVisibility(View.VISIBLE);

        ListView itemsLV = (ListView) view.findViewById(R.id.ddSearch_item_list);
        // Turning off focus keeps the list from taking focus inside the detail layout.
        itemsLV.setFocusable(false);
        itemsLV.setVisibility(View.VISIBLE);


        // 添加适配器
        DetailItemAdapter adapter = new DetailItemAdapter();
        itemsLV.setAdapter(adapter);


        // The list height is computed by AppUtils from the adapter's rows when the list is bound.
        AppUtils.setListViewHeightBasedOnChildren(itemsLV, adapter);
    }

    /**
     * Rows come straight from order.ddItems; getItem returns null and rows are disabled, so the
     * list is for display only.
     */
    private class DetailItemAdapter extends BaseAdapter {

        private View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(root.getActivity());
            View v;
            v = inflater.inflate(R.layout.dd_item_listitem, null);

            return v;
        }

        private void bindItem(View itemView, int nPosition) {
            // A null entry returns early and leaves the row's views as they were.
            OrderInfo.OrderItem item = order.ddItems.get(nPosition);

            if (item == null) {
                return;
            }

            TextView tile = (TextView) itemView.findViewById(R.id.dd_item_tile);
            tile.setText(item.pidTitle);

            TextView time = (TextView) itemView.findViewById(R.id.dd_item_time);
            time.setText(AppUtils.formatDuration(item.pdFinish) + " ");

            // Example: with useAltPrice false, price 12.5, isMultiQty 1 and buyQty 3, the row
            // shows 37.5; with useAltPrice true it shows sellerAmount and ignores buyQty.
            float fPrice = 0.0f;
            if (OrderDetailBinder.this.useAltPrice) {
                fPrice = item.sellerAmount;
            } else {
                fPrice = item.price;
            }
            if (OrderDetailBinder.this.useAltPrice == false && item.isMultiQty == 1) {
                fPrice *= item.buyQty;
            }
            TextView price = (TextView) itemView.findViewById(R.id.dd_item_price);
            // The price is hidden when it converts to zero cents, or when the order identity is
            // the personal subcontract deal; otherwise it is formatted and shown.
            if (NumberUtils.toCents(fPrice) == 0) {
                price.setVisibility(View.GONE);
            } else if (order.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
                price.setVisibility(View.GONE);
            } else {
                price.setText(NumberUtils.formatPriceString(fPrice, false) + "");
            }

            // The quantity block appears only when isMultiQty is 1; the format pattern supplies
            // the text, with the quantity and unitName passed as arguments.
            if (item.isMultiQty == 1) {
                LinearLayout mulitqty = (LinearLayout)itemView.findViewById(R.id.multi_qty_ll);
                mulitqty.setVisibility(View.VISIBLE);
                TextView orderQty = (TextView)itemView.findViewById(R.id.buy_qty_tv);
                orderQty.setText(String.format("", item.buyQty, item.unitName));

                TextView finishQty = (TextView)itemView.findViewById(R.id.finish_qty_tv);
                finishQty.setText(String.format("", item.finishQty, item.unitName));
            }
        }


        @Override
        public int getCount() {
            return order.ddItems.size();
        }

        @Override
        public Object getItem(int nPosition) {
            return null;
        }

        @Override
        public long getItemId(int nPosition) {
            return nPosition;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int nPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = createItemView();
            }

            bindItem(view, nPosition);

            return view;
        }
    }
}

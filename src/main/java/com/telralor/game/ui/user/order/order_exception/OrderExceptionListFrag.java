/*
 * Lists the exception records filed against one order and opens a detail screen when a row is
 * tapped. setOrder must be called before the view is created, because creating it at once posts a
 * request that reads the order number. setBuyer decides whether is_buyer is sent and whether rows
 * show the seller-side agreement status. Each load posts to list_order_exception, and parseItems
 * replaces the shared items list with the response. updateEmptyState then switches between the
 * list and the error panel, and the adapter redraws from that same list.
 */
package com.telralor.game.ui.user.order.order_exception;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.RefreshViewBase;
import com.telralor.game.ui.component.ListRefreshView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderExceptionListFrag extends FragmentRoot  {

    View rootView;
    ListRefreshView refreshHelper;
    ExceptionListAdapter adapter;

    OrderInfo order;
    /**
     * Shared with the inner adapter, which reads it directly. Every response replaces its
     * contents; new rows are never appended to old ones.
     */
    ArrayList<OrderExceptionModel> items = new ArrayList<>();
    boolean isBuyer = false;

    public void setOrder(OrderInfo orderInfo) {
        this.order = orderInfo;
    }

    public void setBuyer(boolean isBuyer) {
        this.isBuyer = isBuyer;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.golditems_listview, null);
        setupTitleBar();
        initView();
        return rootView;
    }

    /**
     * Builds a fresh LoadingDialog on every call, so view creation and each refresh both show a
     * new one whose right button reloads the list.
     */
    private void setupTitleBar() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("");
        dlg.show();
        dlg.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    private void initView() {
        initRefreshList();

        loadData(true);
    }

    @Override
    public void refresh(int bindId) {
        setupTitleBar();
        // Only binding id 0 reloads the data; any other id just rebuilds the title bar.
        if (bindId == 0)
            loadData(true);
    }

    private void initRefreshList() {
        PullToRefreshListView listView = (PullToRefreshListView) rootView.findViewById(R.id.golditems_lv);
        // Pull mode is DISABLED, so loads normally come from the title button or refresh(0). Any
        // state change the helper reports still triggers a full reload.
        refreshHelper = new ListRefreshView(listView, PullToRefreshView.PullMode.DISABLED) {
            @Override
            public void onRefreshStateChanged(RefreshViewBase.RefreshState state) {
                loadData(true);
            }
        };
        refreshHelper.setHeaderDividersEnabled2(false);
        // Stays invisible until the first response, when updateEmptyState makes it visible or
        // gone.
        refreshHelper.setVisibility2(View.INVISIBLE);

        adapter = new ExceptionListAdapter();
        refreshHelper.setAdapter(adapter);
    }

    protected void loadData(boolean includeAdv) {
        // The spinner is skipped when the helper reports a pending refresh, so the two indicators
        // do not overlap.
        if (!refreshHelper.hasPendingRefresh()) {
            showLoading(true, false);
        }
        requestList();
    }

    public void requestList() {
        String url = HttpRequest.baseUrl + "/order_exception/list_order_exception";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.order.orderNo);
        if (this.isBuyer)
            request.addParam("is_buyer", "1");
        request.executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                // Validity follows the fragment's active state.
                return isActive();
            }

            @Override
            public void onItem(Object tag, String body, boolean isSuccess) {
                parseItems(isSuccess, body);
            }
        });
    }

    private void parseItems(boolean isSuccess, String body) {
        // Clearing first means a failed request, a body without an items array or a JSON error all
        // end with an empty list. A parse error partway through keeps the rows read before it,
        // e.g. an error on element 3 leaves elements 0 to 2.
        this.items.clear();
        if (isSuccess) {
            try {
                JSONObject bodyJson = new JSONObject(body);
                Object objItems = bodyJson.opt("items");
                if (objItems instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) objItems;
                    int iCount = jsonArray.length();
                    for (int i = 0; i < iCount; i++) {
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        OrderExceptionModel item = new OrderExceptionModel();
                        item.loadFrom(itemJson);
                        this.items.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        showLoading(false, false);
        // Hides the spinner and clears the helper's refresh state whatever the outcome, so a
        // failed load does not leave either indicator running.
        refreshHelper.consumeRefreshState();

        boolean hasItems = this.items.size() > 0;
        refreshHelper.setVisibility2(hasItems ? View.VISIBLE : View.GONE);
        View errorInfo = rootView.findViewById(R.id.goods_error_info_ll);
        errorInfo.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        TextView hintTextView = (TextView) errorInfo.findViewById(R.id.no_goods_hint);
        hintTextView.setText("");

        // When the list is empty it is GONE, so skipping the notify leaves no stale rows on
        // screen.
        if (hasItems) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer items list directly, so its count changes as soon as parseItems clears or
     * fills it. notifyDataSetChanged is what makes the list redraw.
     */
    private class ExceptionListAdapter extends BaseAdapter {

        public int getCount() {
            int iCount = items.size();
            return iCount;
        }

        public OrderExceptionModel getItemAt(int position) {
            return items.get(position);
        }

        public Object getItem(int position) {
            return getItemAt(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private View createItemView(int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return inflater.inflate(R.layout.listview_common_one_item, null);
        }

        public void bindView(View view, int position) {
            final OrderExceptionModel model = getItemAt(position);
            TextView titleTextView = (TextView) view.findViewById(R.id.lv_item_title);
            titleTextView.setText(model.getValue("group", ""));

            TextView subTitleTextView = (TextView) view.findViewById(R.id.lv_item_subtitle);
            // getView recycles rows, so the subtitle is reset on each bind before the seller-only
            // status text is chosen.
            subTitleTextView.setVisibility(View.VISIBLE);
            subTitleTextView.setText("");

            // Only the seller view shows a status. buyer_agree values 0, 1 and 2 pick different
            // texts, and for 2 a type field of 1 (parsed as an int, default 0) picks another. Any
            // other buyer_agree value leaves the reset text.
            if (!isBuyer) {
                String buyer_agree = model.getValue("buyer_agree", "0");
                if (buyer_agree.equals("0"))
                    subTitleTextView.setText("");
                else if (buyer_agree.equals("1"))
                    subTitleTextView.setText("");
                else if (buyer_agree.equals("2")) {
                    if (NumberUtils.parseInt(model.getValue("type", "0")) == 1)
                        subTitleTextView.setText("");
                    else
                        subTitleTextView.setText("");
                }
            }

            // A new listener is set on every bind, so a recycled row opens the model now bound to
            // it, not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderExceptionDetailFrag frag = new OrderExceptionDetailFrag();
                    frag.setOrderInfo(order);
                    frag.setException(model, isBuyer);
                    FragmentNavigator.showFragment(OrderExceptionListFrag.this, frag, 0, false);
                }
            });
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; binding runs every time.
            if (convertView == null) {
                convertView = createItemView(position);
            }

            bindView(convertView, position);

            return convertView;
        }
    }
}

/*
 * Shows a pull-to-refresh list of discount coupons for one status, either available or used,
 * inside a host fragment that owns the loading indicator. onCreateView inflates the layout and
 * attaches a CardAdapter to the list. Nothing is fetched until loadOnce or a pull-to-refresh calls
 * fetchData, which asks the CouponList to load. The list reports back through onDataLoaded, which
 * clears the loading states and shows either the list or an error panel, depending on whether any
 * coupons came back. The adapter reads the shared cardList field directly, so it shows nothing
 * until loadData has created that list.
 */
package com.telralor.game.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.account.Coupon;
import com.telralor.game.master.account.CouponList;
import com.telralor.game.master.order.DataCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.ListRefreshView;
import com.telralor.game.ui.component.RefreshViewBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;

/**
 * 折扣卡
 */
public class DiscountCardController implements DataCallback {

    /**
     * Selects which coupon status this controller lists; loadData turns it into the CouponList
     * state, 1 for available and 4 otherwise.
     */
    public static final int TYPE_AVAILABLE = 0;
    public static final int TYPE_USED = 1;

    View rootView;

    ListRefreshView refreshView;

    CardAdapter adapter;

    CouponList cardList;

    private FragmentRoot fragment;

    private View.OnClickListener itemClickListener;

    int type = TYPE_AVAILABLE;

    /**
     * Guards loadOnce so the first call builds and fetches the list and later calls do nothing.
     */
    boolean loaded = false;

    public DiscountCardController(FragmentRoot fg, int iType) {
        fragment = fg;
        type = iType;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.my_discountcard_listview, container, false);

        initView();

        return this.rootView;
    }

    void initView() {
        setupList();
    }

    void setupList() {
        PullToRefreshListView listView = (PullToRefreshListView) rootView.findViewById(R.id.discount_card_lv);

        // Any refresh-state change from the pull gesture triggers a fresh server fetch through
        // onRefresh.
        refreshView = new ListRefreshView(listView) {

            @Override
            public void onRefreshStateChanged(RefreshViewBase.RefreshState state) {
                DiscountCardController.this.onRefresh();
            }
        };
        // Kept invisible until onDataLoaded knows whether there are coupons to show.
        refreshView.setVisibility2(View.INVISIBLE);

        refreshView.setHeaderDividersEnabled2(false);

        adapter = new CardAdapter();
        refreshView.setAdapter(adapter);
    }

    void loadData() {
        // A new CouponList replaces any earlier one, so the adapter's count comes from whatever
        // this list loads.
        this.cardList = new CouponList();
        cardList.setCallback(this);
        cardList.setState(type == TYPE_AVAILABLE ? 1 : 4);
        fetchData(true);
    }

    void fetchData(boolean bServer) {
        // After a pull-to-refresh the list's own header already shows progress, so the fragment's
        // loading indicator is shown only for other fetches.
        if (refreshView.hasPendingRefresh() == false) {
            fragment.showLoading(true,false);
        }

        cardList.load(bServer);
    }

    // 走到这里，是需要从服务器重新获取
    public void onRefresh() {
        fetchData(true);
    }

    @Override
    public boolean isRequestPending() {
        // The CouponList treats this as whether its result is still wanted; it is true while the
        // host fragment is active.
        return fragment.isActive();
    }

    @Override
    public void onDataLoaded(Object sender, boolean bServer, String sResultDes) {
        fragment.showLoading(false,false);

        // Ends the pull-to-refresh state if this load was started by a pull.
        if (refreshView.hasPendingRefresh()) {
            refreshView.consumeRefreshState();
        }

        int nCount = cardList.getCount();
        boolean bList = nCount > 0;

        // GONE takes the list out of the layout so the error panel can fill the space. For
        // example, a count of 0 hides the list and shows error_info_ll.
        refreshView.setVisibility2(bList ? View.VISIBLE : View.GONE);
        ((LinearLayout) rootView.findViewById(R.id.error_info_ll)).setVisibility(bList ? View.GONE : View.VISIBLE);

        if (bList) {
            adapter.notifyDataSetChanged();
        }
    }

    //=============================== Adapter
    private class CardAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getCard(position);
        }

        @Override
        public int getCount() {
            // Returns 0 before loadData has created the list, which lets setupList attach the
            // adapter before any data exists.
            if (cardList == null) return 0;
            else return cardList.getCount();
        }

        public Coupon getCard(int position) {
            return cardList.getCoupon(position);
        }

        private View newItemView() {
            Context context = fragment.getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.discount_card_one_item, null);
        }

        private void bindView(View view, final int position) {
            // Every branch below sets the date text and the mark visibility. This matters because
            // getView reuses old row views that still hold the previous coupon's state.
            Coupon card =getCard(position);

            ((TextView) view.findViewById(R.id.discount_title)).setText(card.title);
            ((TextView) view.findViewById(R.id.discount_subtitle)).setText(card.useCondition);

            TextView useDateText = (TextView) view.findViewById(R.id.use_date);
            // An empty end date is shown as a coupon with no expiry.
            if (card.endDate.length() > 0) {
                useDateText.setText("有效期至:" + card.endDate);
            } else {
                useDateText.setText("永久有效");
            }

            View markLayout = view.findViewById(R.id.discount_card_mark_ll);
            ImageView mark = (ImageView)markLayout.findViewById(R.id.discount_card_mark_img);

            boolean bEnable = false;
            // Expiry is checked first, so an expired coupon shows the outdated mark even if it
            // also has a use date. A used coupon replaces the validity text with its use date.
            if (card.expired) {
                bEnable = true;
                mark.setImageResource(R.drawable.coupon_outdate);
            } else if (card.useDate.length() > 0) {
                bEnable = true;
                useDateText.setText(card.useDate);
                mark.setImageResource(R.drawable.coupon_used);
            }

            // INVISIBLE rather than GONE keeps the row the same size whether or not a mark is
            // shown.
            markLayout.setVisibility(bEnable ? View.VISIBLE : View.INVISIBLE);
            // The item click listener reads this position tag to find the clicked coupon.
            view.setTag(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = newItemView();
            }

            bindView(view, position);
            return view;
        }
    }

    public View.OnClickListener getItemClickListener() {
        // Created once and shared by all rows; it relies on bindView having tagged each row with
        // its position.
        if (itemClickListener == null) {
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nIndex = (Integer)v.getTag();
                    Coupon sel_card = cardList.getCoupon(nIndex);
                    onItemSelected(sel_card);
                }
            };
        }

        return itemClickListener;
    }

    public void loadOnce() {
        if (loaded == true) {
            return;
        }

        loaded = true;
        loadData();
    }

    private void onItemSelected(Coupon card) {
    }
}

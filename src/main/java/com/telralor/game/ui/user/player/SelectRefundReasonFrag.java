/*
 * Lists refund reason groups so the user can pick one for the refund screen. The caller passes
 * that screen and the list of reasons through setData before the view is created. Each reason is a
 * SortedParamMap whose "group" entry is shown as the title and whose "group_id" entry is the value
 * sent back. Tapping a row that has a group id calls selectGroup on the refund screen and then
 * presses back. A null or empty list shows the info panel in place of the list.
 */
package com.telralor.game.ui.user.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import java.util.ArrayList;

public class SelectRefundReasonFrag extends FragmentRoot {

    View rootView;
    ListView listView;
    /**
     * Receives the chosen group id; it is set only through setData.
     */
    ApplyRefundFgt refundFragment;
    /**
     * The adapter reads this list live, so its size must not change while the list is shown
     * without a notify.
     */
    ArrayList<SortedParamMap> reasons;
    private ArrayList<ApplyRefundFgt.RefundGroupItem> groups;


    /**
     * Must be called before createContentView, since loadReasons checks reasons only once, when
     * the view is built.
     */
    public void setData(ApplyRefundFgt fragment, ArrayList<SortedParamMap> reasons) {
        this.refundFragment = fragment;
        this.reasons = reasons;

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_common, null);

        setupTitleBar();

        loadReasons();

        return rootView;
    }

    @Override
    public void refresh(int nFlag) {
        setupTitleBar();
    }

    /**
     * A new non-cancelable LoadingDialog is shown, with its title set, on each call, including
     * every refresh.
     */
    private void setupTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.show();
        loadingDlg.setTitle("");
        loadingDlg.setCancelable(false);


    }

    /**
     * A null or empty reasons list hides the list and shows the info panel with its hint text;
     * otherwise the adapter is attached.
     */
    private void loadReasons() {
        listView = (ListView) rootView.findViewById(R.id.product_game_lv);

        if (reasons == null || reasons.size() == 0) {
            listView.setVisibility(View.GONE);

            View info = rootView.findViewById(R.id.goods_error_info_ll);
            info.setVisibility(View.VISIBLE);
            TextView info_mesq = (TextView) rootView.findViewById(R.id.no_goods_hint);
            info_mesq.setText("");
        } else {
            ReasonAdapter adapter = new ReasonAdapter();
            listView.setAdapter(adapter);
        }
    }

    public void setGroups(ApplyRefundFgt fragment, ArrayList<ApplyRefundFgt.RefundGroupItem> groups) {
        this.groups = groups;
    }

    private class ReasonAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            // Both branches return reasons.get(position), so a null entry comes back as null.
            Object tmp = reasons.get(position);
            if (tmp != null) {
                return tmp;
            }

            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView(int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v;
            v = inflater.inflate(R.layout.listview_common_one_item, null);
            return v;
        }

        public void bindItem(View itemView, int position) {
            Object item = getItem(position);

            View arrow = itemView.findViewById(R.id.lv_item_arrow);
            arrow.setVisibility(View.GONE);

            TextView titleView = (TextView) itemView.findViewById(R.id.lv_item_title);

            // Each item is cast to SortedParamMap; a missing "group" entry gives an empty title.
            SortedParamMap o = (SortedParamMap)item;
            titleView.setText(o.getOrDefault("group", ""));

            // Rows with an empty or missing group_id get no click listener set here.
            final String groupId = o.getOrDefault("group_id", "");
            if (groupId.length() > 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group is passed back first, and then the back press returns to the
                        // previous screen.
                        refundFragment.selectGroup(groupId);
                        getActivity().onBackPressed();
                    }
                });
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and bindItem resets the arrow and the title on each bind.
            if (convertView == null) {
                convertView = createItemView(position);
            }

            bindItem(convertView, position);

            return convertView;
        }

    }
}

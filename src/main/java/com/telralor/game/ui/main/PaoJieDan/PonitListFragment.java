/*
 * Shows the user's violation tickets in a RecyclerView, after opening a non-cancelable dialog
 * titled with the list's name. createContentView sets up the dialog and the list before starting
 * one request to the traffic-ticket endpoint, so the adapter already exists when the callback
 * arrives. The callback turns each entry of the response's items array into a TicketItem in the
 * shared points list, which the adapter reads by position, and then notifies the adapter.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PonitListFragment extends FragmentRoot{
    private View rootView;
    private List<TicketItem> points = new ArrayList<TicketItem>();
    private PointAdapter pointAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_ponit_list, container, false);

        showRulesDialog();
        initRecyclerView();
        loadPoints();

        return rootView;
    }

    @Override
    public void refresh(int jumpID) {
        // Only re-shows the dialog; the ticket list is not fetched again here.
        showRulesDialog();
    }

    private void showRulesDialog(){
        LoadingDialog rload = new LoadingDialog(this.getActivity());
        rload.setTitle("违规罚单列表");
        rload.show();
        rload.setCancelable(false);
    }

    private void loadPoints(){
        // Cleared before the request so entries from an earlier call are not kept.
        points.clear();
        String url = HttpRequest.baseUrl + "/money/get_traffic_ticket";
        HttpRequest request = new HttpRequest(url, 1);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject data, boolean bFromCache) {
                // Items are parsed only when the callback reports bFromCache true; otherwise the
                // list stays empty, but the adapter is still notified.
                if (bFromCache) {
                    try {
                        // If items is missing or an element is not an object, a JSONException is
                        // caught and printed, and entries parsed before it stay in the list.
                        JSONArray arr = (JSONArray) data.get("items");
                        if(arr != null && arr.length() > 0){
                            for(int i = 0; i < arr.length(); i++){
                                JSONObject jo = arr.getJSONObject(i);
                                TicketItem ti = new TicketItem();
                                ti.title = JsonUtils.getString(jo, "title");
                                ti.orderNo = JsonUtils.getString(jo, "orderno");
                                ti.event = JsonUtils.getString(jo, "event");
                                ti.opDate = JsonUtils.getString(jo, "op_date");
                                points.add(ti);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs whether or not parsing succeeded, so the list shows whatever was added.
                if(pointAdapter != null){pointAdapter.notifyDataSetChanged();}
            }

            @Override
            public boolean isValid() {
                // Reports the request as valid only while the fragment is active.
                return PonitListFragment.this.isActive();
            }
        });
    }

    /**
     * Holds one ticket's text fields, each starting as an empty string until the response fills
     * it.
     */
    class TicketItem{
        private String title = "";
        private String orderNo = "";
        private String event = "";
        private String opDate = "";
    }

    private void initRecyclerView(){
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRVPoints);

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setFocusable(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        // Created before loadPoints runs, so the callback's null check normally finds an adapter
        // to notify.
        pointAdapter = new PointAdapter();
        mRecyclerView.setAdapter(pointAdapter);
    }

    class PointAdapter extends RecyclerView.Adapter<PointViewHolder>{

        @Override
        public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_polist, parent, false);
            PointViewHolder vh = new PointViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(PointViewHolder holder, int position) {
            // Positions index straight into points, the list the request callback fills, and the
            // four fields go to the title, order, reason and time views.
            TicketItem ti = points.get(position);
            holder.titleView.setText(ti.title);
            holder.orderView.setText(ti.orderNo);
            holder.reasonView.setText(ti.event);
            holder.timeView.setText(ti.opDate);
        }

        @Override
        public int getItemCount() {
            // An empty list gives 0 rows.
            return points == null ? 0 : points.size();
        }
    }

    /**
     * Looks up the four text views once per row view so that binding does no lookups.
     */
    class PointViewHolder extends RecyclerView.ViewHolder{

        private final TextView titleView;
        private final TextView orderView;
        private final TextView reasonView;
        private final TextView timeView;

        public PointViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            orderView = (TextView)itemView.findViewById(R.id.tv_order);
            reasonView = (TextView)itemView.findViewById(R.id.tv_reason);
            timeView = (TextView)itemView.findViewById(R.id.tv_time);
        }
    }

}

/*
 * Lists the worker's point-deduction records from the worker/get_log_dd_level endpoint in a
 * vertical RecyclerView with dividers. initRecycler must run before loadRecords so the adapter
 * exists when the response arrives. The fragment, the response callback and RecordAdapter share
 * the records list. The callback fills records, and the adapter reads rows from it by position.
 */
package com.telralor.game.ui.main.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointPenaltyRecordFragment extends FragmentRoot {

    private View rootView;
    private List<PenaltyRecord> records = new ArrayList<>();
    private RecordAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_point_penalty_record, container, false);
        rootView = v;
        showTitleBar();
        initRecycler();
        loadRecords();
        return v;
    }

    @Override
    public void refresh(int nCode) {

    }

    /**
     * Creates and shows a LoadingDialog with an empty title; unlike the other help screens, it is
     * left cancelable.
     */
    void showTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle("");
        loadingDlg.show();
    }

    /**
     * Empties the list before the request is sent, so a later call replaces the rows rather than
     * appending to them.
     */
    private void loadRecords() {
        this.records.clear();
        String url = HttpRequest.baseUrl+ "/worker/get_log_dd_level";
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String content, JSONObject param, boolean isSuccess) {

                if (isSuccess) {
                    try {
                        // A missing "items" key throws a JSONException, which is caught below and
                        // leaves the list empty or partly filled.
                        JSONArray items = (JSONArray) param.get("items");
                        if (items != null && items.length() > 0) {
                            // Each array element becomes one record, e.g. three elements give
                            // three rows, with fields read by key.
                            for (int i=0; i<items.length(); i++){

                                JSONObject json = items.getJSONObject(i);
                                PenaltyRecord record = new PenaltyRecord();
                                record.type = JsonUtils.getString(json, "type");
                                record.title = JsonUtils.getString(json, "title");
                                record.game = JsonUtils.getString(json, "game");
                                record.orderNo = JsonUtils.getString(json, "orderno");
                                record.credit = JsonUtils.getString(json, "credit");
                                record.reason = JsonUtils.getString(json, "reason");
                                record.createTime = JsonUtils.getString(json, "create_time");
                                PointPenaltyRecordFragment.this.records.add(record);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Notifies on success and failure alike, so a failed load still redraws the
                // already-cleared list as empty.
                if (PointPenaltyRecordFragment.this.adapter != null) {
                    PointPenaltyRecordFragment.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    private void initRecycler() {

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVPoints);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setFocusable(false);
        // Turning off nested scrolling makes the list scroll together with an enclosing scrolling
        // parent instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds one record's fields as strings, each defaulting to "" so binding never sets null text.
     */
    class PenaltyRecord {
        private String type = "";
        private String title = "";
        private String game = "";
        private String orderNo = "";
        private String credit = "";
        private String reason = "";
        private String createTime = "";
    }

    class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only place holders are made.
            PointPenaltyRecordFragment.RecordHolder h = (PointPenaltyRecordFragment.RecordHolder)holder;
            this.bindHolder(h, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public PointPenaltyRecordFragment.RecordHolder createHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but without attaching, so the RecyclerView can apply layout
            // params and attach the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_points_history, parent, false);
            return new PointPenaltyRecordFragment.RecordHolder(v);
        }

        /**
         * Shows six of the record's fields; type is parsed but not shown.
         */
        public void bindHolder(PointPenaltyRecordFragment.RecordHolder holder, int position) {
            PenaltyRecord record = records.get(position);
            holder.titleView.setText(record.title);
            holder.gameView.setText(record.game);
            holder.orderView.setText(record.orderNo);
            holder.pointsView.setText(record.credit);
            holder.reasonView.setText(record.reason);
            holder.timeView.setText(record.createTime);
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }
    }

    /**
     * Looks up the six row views once per holder so binding does not repeat findViewById.
     */
    class RecordHolder extends RecyclerView.ViewHolder {

        private final TextView pointsView;
        private final TextView reasonView;
        private final TextView timeView;
        private final TextView titleView;
        private final TextView gameView;
        private final TextView orderView;


        public RecordHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            gameView = (TextView)itemView.findViewById(R.id.tv_game);
            orderView = (TextView)itemView.findViewById(R.id.tv_order);
            pointsView = (TextView) itemView.findViewById(R.id.tv_points);
            reasonView = (TextView) itemView.findViewById(R.id.tv_reason);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }

    }
}

/*
 * Shows an order's progress: header labels taken from orderInfo, and a list of trace entries
 * fetched from the server. setOrderInfo must be called before the view is created, because
 * initViews and loadSchedule both dereference orderInfo. loadSchedule posts the order number. When
 * the callback's isException flag is true, each element of "items" becomes a TraceItem in traces,
 * and its picture URL goes into imageUrls in the same order. refreshTraceList then updates the
 * adapter and shows either the list or the prompt layout.
 */
package com.telralor.game.ui.main.mypaodan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookScheduleFragment extends FragmentRoot {
    private View rootView;

    private  ListView traceList;//订单追踪
    /**
     * traces and imageUrls grow in step, so a row position also indexes its picture in imageUrls.
     * Nothing here clears them, and each loadSchedule call appends to them.
     */
    private List<TraceItem> traces = new ArrayList<TraceItem>();
    private LookScheduleFragment.TraceAdapter adapter;
    /**
     * Kept from createContentView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;
    private LinearLayout warmPromptLayout;

    private PaoDanDetailOrderInfo orderInfo;
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_look_schedule, container, false);
        showLoadingDialog();
        initViews();

        // Runs after initViews because the callback's refreshTraceList needs the adapter and both
        // views.
        loadSchedule();
        return rootView;
    }

    private void initViews() {
        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        traceList = (ListView)rootView.findViewById(R.id.rvTrace);
        adapter = new LookScheduleFragment.TraceAdapter();


        TextView tvServer = (TextView) rootView.findViewById(R.id.tv_schedule_title);
        TextView tvCreateorder = (TextView) rootView.findViewById(R.id.tv_schedule_subtitle);
        TextView tvStartTime = (TextView) rootView.findViewById(R.id.tv_schedule_starttime);
        TextView tvEndTime = (TextView) rootView.findViewById(R.id.tv_schedule_endtime);
        TextView tvOrderNumber = (TextView) rootView.findViewById(R.id.tv_schedule_ordernum);
        TextView tvTimeRemaining = (TextView) rootView.findViewById(R.id.tv_schedule_time_remaining);

        // Joins region and server with a dash: "East" and "S1" give "East-S1".
        tvServer.setText(orderInfo.buyer_region+"-"+orderInfo.buyer_server);
        tvCreateorder.setText(orderInfo.title);
        // Appending "" turns the field into text. A null reference would display as "null".
        tvStartTime.setText(orderInfo.ddbegindate+"");
        tvEndTime.setText(orderInfo.ddenddate+"");
        tvOrderNumber.setText(orderInfo.orderno);
        tvTimeRemaining.setText(orderInfo.finish+"");
        // The adapter is attached while traces is still empty; rows appear after the callback
        // notifies it.
        traceList.setAdapter(adapter);
    }

    private void loadSchedule() {
        // This call is paired with showLoading(false, false) in both callback branches.
        showLoading(true, false);
        String url = String.format("%s/state/buyer_get_dd_state", HttpRequest.baseUrl);
        HttpRequest httpRequest = new HttpRequest(url, 1);

        httpRequest.addParam("orderno", this.orderInfo.orderno);
        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return LookScheduleFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String outTime, JSONObject jo, boolean isException) {
                if (isException) {
                    try {
                        // A missing "items" key throws JSONException. The catch then skips
                        // refreshTraceList, but the loading indicator is still hidden below.
                        JSONArray items = (JSONArray) jo.get("items");

                        // A null or empty array adds nothing, but the list is still refreshed, so
                        // the prompt layout appears.
                        if ((items != null) && (items.length() > 0)) {
                            TraceItem traceItem;
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject tmpObj = items.getJSONObject(i);
                                String state;
                                String createTime;
                                String pictureUrl;
                                state = JsonUtils.getString(tmpObj, "dd_state");
                                createTime = JsonUtils.getString(tmpObj, "create_time");
                                pictureUrl = JsonUtils.getString(tmpObj, "dd_url_picture");
                                traceItem = new TraceItem(state, createTime, pictureUrl);
                                traces.add(traceItem);
                                // Keeps imageUrls at the same index as the TraceItem just added.
                                imageUrls.add(pictureUrl);
                            }
                        }
                        refreshTraceList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showLoading(false, false);
                } else {
                    // No data is added in this branch. The refresh shows the prompt layout if
                    // nothing was loaded before.
                    showLoading(false, false);

                    refreshTraceList();
                }
            }
        });
    }

    public void setOrderInfo(PaoDanDetailOrderInfo info){
        this.orderInfo = info;
    }


    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("");
        ld.show();
        ld.setCancelable(false);
    }


    /**
     * Notifies the adapter first, then shows exactly one of the list and the prompt layout,
     * depending on whether traces is empty.
     */
    private void refreshTraceList() {

        adapter.notifyDataSetChanged();

        if (traces.size() == 0) {
            traceList.setVisibility(View.GONE);
            warmPromptLayout.setVisibility(View.VISIBLE);
        } else {
            traceList.setVisibility(View.VISIBLE);
            warmPromptLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }


    /**
     * Holds one row's state text, creation time and picture URL. The adapter reads the private
     * fields directly, which Java allows inside the same outer class.
     */
    public class TraceItem {
        private  String state;
        private String createTime;
        private String pictureUrl;
        public TraceItem(String state, String createTime, String pictureUrl) {
            this.createTime = createTime;
            this.state = state;
            this.pictureUrl = pictureUrl;
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    class TraceViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView pictureView;
    }


    class TraceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return traces.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LookScheduleFragment.TraceViewHolder viewHolder;
            // A null view means there is no recycled row, so a new one is inflated and its holder
            // stored. Otherwise the stored holder is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.item_trace, null);
                viewHolder = new LookScheduleFragment.TraceViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.tvAcceptTitle);
                viewHolder.timeView = (TextView) view.findViewById(R.id.tvAcceptTime);
                viewHolder.pictureView = (ImageView) view.findViewById(R.id.ivAcceptTitle);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (LookScheduleFragment.TraceViewHolder) view.getTag();
            }
            viewHolder.titleView.setText(traces.get(position).state);
            viewHolder.timeView.setText(traces.get(position).createTime);
            // Loads the row's picture from its URL into the cached ImageView.
            ImageLoader2.displayImage(traces.get(position).pictureUrl,
                    viewHolder.pictureView, true);
            // The listener is replaced on every bind, so a recycled row opens the position it now
            // shows, not its earlier one.
            viewHolder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole imageUrls list and this row's position. Since the lists
                    // grow in step, the viewer starts at this row's picture.
                    LoadingImageView.showImageList(LookScheduleFragment.this, imageUrls, position, false);
                }
            });
            return view;
        }
    }
}

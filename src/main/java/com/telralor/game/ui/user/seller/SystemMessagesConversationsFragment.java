/*
 * Lists a seller's message conversations. The ListView has two header rows, a system-message row
 * with an unread badge and a notice row, each opening its own screen, followed by one row per
 * conversation. loadConversations clears the list, requests conversations from the server, fills
 * the shared conversations list from the reply's "items" array and sets the badge from
 * "system_msg_cnt"; the adapter reads that same list. Tapping a conversation opens NewOrderMsgFgt
 * for its order and buyer, and refresh reloads everything.
 */
package com.telralor.game.ui.user.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.PersonalMsgFgt;
import com.telralor.game.ui.user.player.NewOrderMsgFgt;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessagesConversationsFragment extends FragmentRoot{

    private ListView listView;

    private ConversationAdapter adapter;

    View rootView;

    private LayoutInflater inflater;

    private TextView tipsText;

    /**
     * Filled by the request callback and read by the adapter and by the item click handler.
     */
    private ArrayList<Conversation> conversations = new ArrayList<>();

    /**
     * Read from the launching intent; 100 makes each load show a loading dialog, and -1 means the
     * extra was absent.
     */
    private int fromType;

    /**
     * Intent extra key from which fromType is read.
     */
    public static String EXTRA_TYPE = "SystemMessagesConversationsFragment";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_system_messages_conversations, null);
        fromType = getActivity().getIntent().getIntExtra(EXTRA_TYPE, -1);
        if(fromType == 100) {//展示Dialog
            showProgressDialog();
        }
        // Must run before loading, because the request callback uses tipsText and the adapter.
        initViews(rootView);

        loadConversations();

        return rootView;
    }

    private void loadConversations(){
        // Old rows are dropped and the list is redrawn before the request, so they do not show
        // while loading.
        conversations.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String url = String.format("%s/message/get_msg_users_by_seller", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);

        request.executeWithCallback(new HttpRequest.HttpCallback() {
            private int systemMsgCount = 0;

            @Override
            public boolean isValid() {
                // Reports whether the fragment is still active.
                return SystemMessagesConversationsFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                if (success) {
                    try {
                        Object items = response.opt("items");
                        // Anything other than an array leaves the list empty.
                        if (items instanceof JSONArray) {
                            JSONArray reel = (JSONArray) items;
                            for(int i = 0; i < reel.length(); i++) {
                                // A JSONException ends the loop but keeps the rows already added;
                                // the badge count is still read afterwards.
                                JSONObject info = (JSONObject)reel.get(i);
                                Conversation conversation = new Conversation();
                                conversation.orderNo = JsonUtils.getString(info, "orderno");
                                conversation.title = JsonUtils.getString(info, "title");
                                conversation.newMsgCount = JsonUtils.getInt(info, "msg_seller_new_cnt");
                                conversation.seller = JsonUtils.getString(info, "seller");
                                conversation.buyerUuid = JsonUtils.getString(info, "buyer_uuid");

                                conversations.add(conversation);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    systemMsgCount = JsonUtils.getInt(response, "system_msg_cnt");
                } else {
                    // On failure a toast shows the error and systemMsgCount keeps its 0, so the
                    // badge is hidden.
                    String errorMsg = HttpRequest.getErrorMessage(response, url, "");
                    ToastUtils.showToast(getContext(), errorMsg);
                }

                // Badge examples: 150 shows "99+", 5 shows "5", and 0 hides it.
                if(systemMsgCount >= 99) {
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText("99+");
                } else {
                    if(systemMsgCount > 0) {
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText(""+systemMsgCount);
                    } else {
                        tipsText.setVisibility(View.GONE);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(View view) {
        listView = (ListView)view.findViewById(R.id.SwipeListView_smc);
        View headView = inflater.inflate(R.layout.head_system_item, null);
        tipsText = ((TextView)headView.findViewById(R.id.tv_tips));
        // Two header views come before the conversation rows, so list position 2 is conversation
        // 0.
        listView.addHeaderView(headView);
        View headMsgView = inflater.inflate(R.layout.head_mall_message_item, null);
        listView.addHeaderView(headMsgView);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.startFragment(getActivity(), PersonalMsgFgt.class.getName());
            }
        });

        headMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFragmentActivity.startFragment(getActivity(), NoticeFragment.class.getName());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the two headers: position 3 maps to conversations.get(1).
                String orderNo = conversations.get(position - 2).orderNo;
                String buyerUuid = conversations.get(position - 2).buyerUuid;

                Intent intent = new Intent();
                intent.putExtra(NewOrderMsgFgt.MODE_KEY, NewOrderMsgFgt.MODE_ALT);
                intent.putExtra(NewOrderMsgFgt.ORDER_KEY, orderNo);
                intent.putExtra(NewOrderMsgFgt.UUID_KEY, buyerUuid);
                // Opens the chat screen in MODE_ALT, with this fragment as caller and request code
                // 0.
                CommonFragmentActivity.startFragment(SystemMessagesConversationsFragment.this.getActivity(), SystemMessagesConversationsFragment.this, 0, NewOrderMsgFgt.class.getName(), intent);
            }
        });
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public ImageView headImage;
        public TextView titleView;
        public TextView timeView;
        public TextView tipsView;
        public TextView contentView;
    }

    class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_smc_swipemenulv, null);
                holder = new ViewHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.img_smc_head);
                holder.titleView = ((TextView)convertView.findViewById(R.id.tv_smc_title));
                holder.timeView = ((TextView)convertView.findViewById(R.id.tv_time));
                holder.tipsView = ((TextView)convertView.findViewById(R.id.tv_tips));
                holder.contentView = ((TextView)convertView.findViewById(R.id.tv_scrollContent));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 显示数据
            holder.titleView.setText(conversations.get(position).title);
            // Shows the unread count; otherwise the badge is hidden and emptied, so a recycled row
            // loses an old count.
            if(conversations.get(position).newMsgCount > 0) {
                holder.tipsView.setVisibility(View.VISIBLE);
                holder.tipsView.setText(""+conversations.get(position).newMsgCount);
            } else {
                holder.tipsView.setVisibility(View.GONE);
                holder.tipsView.setText("");
            }

            // The row's content line shows the seller field.
            holder.contentView.setText(conversations.get(position).seller);


            return convertView;
        }
    }

    /**
     * Creates and shows a loading dialog with an empty title that the user cannot cancel.
     */
    private void showProgressDialog() {
        LoadingDialog mProgressDialog = new LoadingDialog(getActivity());
        mProgressDialog.setTitle("");
        mProgressDialog.show();
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void refresh(int refresh) {
        if(fromType == 100) {
            showProgressDialog();
        }
        loadConversations();
    }

    /**
     * One row of the list, filled from the keys orderno, title, msg_seller_new_cnt, seller and
     * buyer_uuid.
     */
    public class Conversation {
        public String orderNo;
        public String title;
        public int newMsgCount;
        public String seller;
        public String buyerUuid;
    }
}

/*
 * Shows the message thread for one order and lets the user post a new message to it. The order
 * number, receiver and mode come from setParams, or from the activity's intent extras if no order
 * number was set before the view was built. Creating the view starts three server requests: one
 * for the order detail, one for the message list, and one per send. Each loading response clears
 * the shared messages list and refills it from the response's "items" array. The pull-to-refresh
 * list and its adapter are created lazily on the first non-empty result, and later results only
 * notify the adapter.
 */
package com.telralor.game.ui.user.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.RefreshViewBase;
import com.telralor.game.ui.component.ListRefreshView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单留言页面
public class NewOrderMsgFgt extends FragmentRoot {

    /**
     * One parsed message row; every field is kept as the string read from its "items" entry, and
     * the adapter draws the row on the own side only when sendType equals "2".
     */
    class MessageItem {
        public String msgId;
        public String content;
        public String sendType;
        public String sendTime;
        public String sendUuid;
        public String receiveUuid;
    }

    /**
     * Only MODE_DEFAULT is tested in setupTitleBar; any other value, including -1 from a missing
     * intent extra, takes the other title branch.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_ALT = 2;

    /**
     * Intent extra keys read in createContentView only when setParams left orderNo null.
     */
    public static String MODE_KEY = "NewOrderMsgFgt_Mode_Key";
    public static String ORDER_KEY = "NewOrderMsgFgt_Order_Key";
    public static String UUID_KEY = "NewOrderMsgFgt_UUId_Key";


    /**
     * listController and adapter stay null until a response with at least one message reaches
     * showMessages, so loadMessages and its callback test them for null.
     */
    View contentView;
    ListRefreshView listController;
    MessageAdapter adapter;

    /**
     * Sent as "orderno" in every request; a null value here when the view is created triggers the
     * intent fallback.
     */
    private String orderNo;
    private String receiveUuid;
    private OrderInfo order;

    int mode = MODE_DEFAULT;

    /**
     * Shared by the loading callback, parseMessages and MessageAdapter; it is cleared at the start
     * of every list response and then refilled.
     */
    ArrayList<MessageItem> messages = new ArrayList<MessageItem>();

    /**
     * Takes effect only if called before createContentView; if orderNo is non-null then, the
     * intent extras are never read.
     */
    public void setParams(int mode, String orderNo, String receiveUuid) {
        this.mode = mode;
        this.orderNo = orderNo;
        this.receiveUuid = receiveUuid;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.send_msg_fgt, container, false);

        // All three values are replaced together, so a missing mode extra yields -1 even when
        // setParams set a mode but passed a null order number.
        if (this.orderNo == null) {
            this.mode = getActivity().getIntent().getIntExtra(MODE_KEY, -1);
            this.orderNo = getActivity().getIntent().getStringExtra(ORDER_KEY);
            this.receiveUuid = getActivity().getIntent().getStringExtra(UUID_KEY);
        }

        // The requests are asynchronous, so their callbacks run after this method returns;
        // bindSendButton only needs contentView, which is already inflated above.
        requestOrderDetail();
        setupTitleBar();
        loadMessages();
        bindSendButton();

        return contentView;
    }

    // 根据订单号发请求获取订单信息
    void requestOrderDetail() {
        // On success this only creates an OrderInfo with argument 2; nothing from the response
        // body is read into it.
        String url = HttpRequest.baseUrl + "/order/detail";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
                        @Override
                        public void onResult(Object tag, String url, JSONObject jsonObj, boolean result) {
                            if (result) {
                                order = new OrderInfo(2);
                            }
                        }

                        @Override
                        public boolean isValid() {
                            // Callbacks are delivered only while the fragment reports itself
                            // active, so a closed screen is not touched by late responses.
                            return NewOrderMsgFgt.this.isActive();
                        }
                    }
        );
    }

    /**
     * Rebuilds the title bar only; the message list is not reloaded here.
     */
    @Override
    public void refresh(int nFlag) {
        setupTitleBar();
    }

    /**
     * A new LoadingDialog is created and shown on every call; its right button, using the rotate
     * drawable, reloads the message list.
     */
    void setupTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.show();
        if (this.mode == MODE_DEFAULT) {
            loadingDlg.setTitle("");
        } else {
            loadingDlg.setTitle("");
        }

        View.OnClickListener refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadMessages();
            }
        };
        loadingDlg.setRightButton(R.drawable.default_ptr_rotate, refreshListener);
    }

    private void bindSendButton() {
        View sendBtn = ((Button) this.contentView.findViewById(R.id.send_msg_btn));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    // 发送信息（联网）
    void sendMessage() {
        // Declared final so the send callback can clear the same field after a successful send.
        final EditText msgEditText = ((EditText) contentView.findViewById(R.id.msg_content_et));
        String sendMsg = msgEditText.getText().toString();
        // Empty input shows a toast and returns before any request is made or the loading
        // indicator is shown.
        if (sendMsg.length() <= 0) {
            ToastUtils.showToast(getActivity(), "");
            return;
        }

        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/message/send_order_msg_by_seller";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("msg_content", sendMsg);
        request.addParam("receive_uuid", this.receiveUuid);
        request.addParam("orderno", orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
                         @Override
                         public void onResult(Object tag, String url, JSONObject jsonObj, boolean result) {
                             // 消息发送结果的回调
                             if (!result) {
                                 // The error text comes from the response, with an empty default
                                 // when none is found.
                                 String msg = HttpRequest.getErrorMessage(jsonObj, url, "");
                                 ToastUtils.showToast(getActivity(), msg);
                                 return;
                             } else {
                                 ToastUtils.showToast(getActivity(), "");

                                 // The new message is not added locally; reloading pulls the full
                                 // list from the server, and that reload's callback hides the
                                 // loading indicator shown before sending.
                                 reloadMessages();

                                 msgEditText.setText("");
                             }
                         }

                         @Override
                         public boolean isValid() {
                             return NewOrderMsgFgt.this.isActive();
                         }
                     }
        );
    }

    // 搜索获取信息列表（联网）
    void loadMessages() {
        // No indicator appears on the first load because listController is still null; during a
        // pull-to-refresh the pending refresh suppresses it as well.
        if (this.listController != null && !this.listController.hasPendingRefresh()) {
            showLoading(true, false);
        }

        String url = HttpRequest.baseUrl + "/message/get_order_msg_by_seller";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", this.orderNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
                         @Override
                         public void onResult(Object tag, String url, JSONObject jsonObj, boolean result) {
                             // The indicator and the refresh state are reset before the result is
                             // checked, so they end for failed responses too.
                             showLoading(false, false);

                             if (listController != null) {
                                 listController.consumeRefreshState();
                             }

                             // Clearing happens before the result check, so a failed response
                             // leaves the list empty rather than stale.
                             messages.clear();
                             if (adapter != null) {
                                 adapter.notifyDataSetChanged();
                             }
                             if (result) {
                                 parseMessages(jsonObj);
                             }
                         }

                         @Override
                         public boolean isValid() {
                             return NewOrderMsgFgt.this.isActive();
                         }
                     }
        );
    }

    /**
     * Each "items" entry becomes one MessageItem appended to messages. A JSONException from a
     * missing "items" array or a non-object entry is caught, which leaves the entries added so far
     * and skips showMessages; for example, if the third of three entries fails, two rows stay in
     * messages.
     */
    void parseMessages(JSONObject jsonObj) {
        try {
            JSONArray items = jsonObj.getJSONArray("items");
            int nItemCount = items.length();
            for (int i = 0; i < nItemCount; ++i) {
                JSONObject objItem = items.getJSONObject(i);

                MessageItem mi = new MessageItem();
                mi.msgId = JsonUtils.getString(objItem, "msg_id");
                mi.content = JsonUtils.getString(objItem, "msg_content");
                mi.sendType = JsonUtils.getString(objItem, "send_type");
                mi.sendTime = JsonUtils.getString(objItem, "send_time");
                mi.sendUuid = JsonUtils.getString(objItem, "send_uuid");
                mi.receiveUuid = JsonUtils.getString(objItem, "receive_uuid");

                messages.add(mi);
            }

            showMessages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty result does nothing, so the list view is built only on the first non-empty load;
     * after that only the adapter is notified.
     */
    void showMessages() {
        if (messages.size() > 0) {
            if (listController == null) {
                PullToRefreshListView listView = (PullToRefreshListView) contentView.findViewById(R.id.msg_item_pull_list);
                // Every refresh state change of the pull list triggers a full reload.
                listController = new ListRefreshView(listView) {
                    @Override
                    public void onRefreshStateChanged(RefreshViewBase.RefreshState nRefreshState) {
                        reloadMessages();
                    }
                };

                listController.setVisibility2(View.VISIBLE);
                listController.setHeaderDividersEnabled2(false);

                adapter = new MessageAdapter();
                listController.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Selection is set to the same fixed position after each non-empty display, not to the
            // index of the newest message.
            listController.getRefreshableView().setSelection(0x82);
        }
    }

    /**
     * This is the one reload path used by the title button, pull-to-refresh and a successful send.
     */
    private void reloadMessages() {
        loadMessages();
    }

    /**
     * Rows are read straight from messages; getItem returns null and isEnabled returns false, so
     * rows cannot be selected.
     */
    private class MessageAdapter extends BaseAdapter {

        private View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.msg_order_listitem, null);
            return layout;
        }

        private void bindItem(View itemView, int nPosition) {
            MessageItem messageItem = messages.get(nPosition);
            GameApp.getLoginManager(getActivity()).getUserInfo();

            RelativeLayout ownailll = (RelativeLayout) itemView.findViewById(R.id.own_ll);
            RelativeLayout othernailll = (RelativeLayout) itemView.findViewById(R.id.other_ll);

            // Both layouts have their visibility set on each bind, so a recycled row never keeps
            // the side of the message it showed before.
            if (messageItem.sendType.equals("2")) {
                // 自己发出的信息
                ownailll.setVisibility(View.VISIBLE);
                othernailll.setVisibility(View.GONE);

                TextView ownailTV = (TextView) ownailll.findViewById(R.id.own_tv);
                ownailTV.setText(messageItem.content);

                ImageView own_avatarIV = (ImageView) ownailll.findViewById(R.id.own_avatar);

            } else {
                // 对方发出的信息
                ownailll.setVisibility(View.GONE);
                othernailll.setVisibility(View.VISIBLE);

                TextView otherailTV = (TextView) othernailll.findViewById(R.id.other_tv);
                otherailTV.setText(messageItem.content);
            }


        }

        @Override
        public int getCount() {
            return messages.size();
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
        public View getView(int nPosition, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and bindItem overwrites the text and
            // visibility fields it uses.
            if (convertView == null) {
                convertView = createItemView();
            }

            bindItem(convertView, nPosition);

            return convertView;
        }

        @Override
        public boolean isEnabled(int nPosition) {
            return false;
        }

    }
}

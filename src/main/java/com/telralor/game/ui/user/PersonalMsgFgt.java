/*
 * Requests the system message list and parses each entry's title and message into messages.
 * MsgAdapter shows them, or an empty prompt appears when there are none. The list is loaded once,
 * in createContentView; refresh only rebuilds the title bar.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息: 平台发给当前用户的消息 (/message/system_message), 打开后即为已读
 */
public class PersonalMsgFgt extends FragmentRoot {
	private View rootView;
	private LinearLayout emptyPrompt;
	private ListView listView;
	private MsgAdapter adapter;

	class MsgItem {
		public String title;
		public String message;
	}
	/**
	 * Backing list for MsgAdapter. loadMessages fills it, and every adapter call reads it.
	 */
	private ArrayList<MsgItem> messages = new ArrayList<>();

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_notice, container, false);

		initTitleBar();
		initViews();
		loadMessages();

		return rootView;
	}

	private void initTitleBar() {
		LoadingDialog ld = new LoadingDialog(getActivity());
		ld.setTitle(getString(R.string.msg_system_messages));
		ld.setCancelable(true);
		ld.showRightButton(false);
	}

	private void initViews() {
		emptyPrompt = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
		listView = (ListView) rootView.findViewById(R.id.listView_notice);

		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
	}

	private void loadMessages() {
		// Cleared first so that a repeated load does not append to the old entries.
		messages.clear();
		showLoading(true, false);

		String url = String.format("%s/message/system_message", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(url, 1);
		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public boolean isValid() {
				return isActive();
			}

			@Override
			public void onResult(Object tag, String body, JSONObject json, boolean ok) {
				showLoading(false, false);
				if (ok) {
					try {
						// A JSONException stops parsing at the bad entry. Entries added before it
						// are still shown.
						JSONArray items = json.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							MsgItem msg = new MsgItem();
							msg.title = JsonUtils.getString(item, "title");
							msg.message = JsonUtils.getString(item, "message");
							messages.add(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 获取消息失败 is passed as the fallback text for the error toast.
					ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, "获取消息失败"));
				}
				// Runs on success and failure alike, so the empty prompt appears whenever nothing
				// was loaded.
				refreshView();
			}
		});
	}

	private void refreshView() {
		adapter.notifyDataSetChanged();
		// Example: zero messages hides the list and shows ll_warm_prompt; one or more messages
		// does the reverse.
		if (messages.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyPrompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh(int mode) {
		initTitleBar();
	}

	class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, and inflates a new row only when
			// convertView is null.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_new_notice_message, null);
			}
			// Every row sets both texts, so a reused row never keeps the values of an earlier
			// message.
			MsgItem item = messages.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.tv_applyBackOrder)).setText(item.message);
			return convertView;
		}
	}
}

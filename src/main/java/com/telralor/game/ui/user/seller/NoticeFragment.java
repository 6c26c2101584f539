/*
 * Fetches the seller's notices from the server's message/mall_message endpoint and lists them, or
 * shows an empty prompt when there are none. createContentView inflates the layout, sets up the
 * title bar and the list views, and then starts the load. The load callback fills the shared
 * notices list, which NoticeAdapter reads directly, and then calls refreshView. Views must exist
 * before the load starts, because the callback touches the adapter, the list and the prompt.
 */
package com.telralor.game.ui.user.seller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.ContactUsFgt;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends FragmentRoot{
	private View rootView;
	private LinearLayout emptyPrompt;
	private ListView listView;
	private NoticeAdapter adapter;

	/**
	 * One parsed notice; each field holds the string that JsonUtils.getString read from the
	 * snake_case key of the same meaning.
	 */
	public class NoticeItem {
		public String msgId;
		public String scopeCode;
		public String title;
		public String titleFull;
		public String titleColor;
		public String message;
		public String command;
		public String url;
	}
	/**
	 * Filled only by the loadNotices callback and read by NoticeAdapter through getCount and
	 * getView.
	 */
	private ArrayList<NoticeItem> notices = new ArrayList<>();

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_notice, container,false);

		initTitleBar();
		initViews();
		// Must follow initViews, because the callback calls refreshView, which uses adapter,
		// listView and emptyPrompt.
		loadNotices();

		return rootView;
	}

	private void loadNotices(){
		// Cleared first so a repeated load replaces the entries instead of appending duplicates.
		notices.clear();
		showLoading(true, false);

		String url = String.format("%s/message/mall_message", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(url, 1);
		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public boolean isValid() {
				// The callback's validity follows the fragment's isActive state.
				return isActive();
			}

			@Override
			public void onResult(Object requestObj, String strErrorMsg,
						  JSONObject jsonObj, boolean bSuccess) {
				if (bSuccess == true) {
					try {
						// JSONObject.get throws JSONException when the response has no "items"
						// key; that exception is caught below.
						JSONArray l_objJson = (JSONArray) jsonObj.get("items");
						if(l_objJson != null && l_objJson.length() > 0 ) {
							for (int i = 0; i < l_objJson.length(); i++) {
								JSONObject item = l_objJson.getJSONObject(i);
								NoticeItem orderInfo = new NoticeItem();

								orderInfo.msgId = JsonUtils.getString(item, "msg_id");
								orderInfo.scopeCode = JsonUtils.getString(item, "scope_code");
								orderInfo.title = JsonUtils.getString(item, "title");
								orderInfo.titleFull = JsonUtils.getString(item, "title_full");
								orderInfo.titleColor = JsonUtils.getString(item, "title_color");
								orderInfo.message = JsonUtils.getString(item, "message");
								orderInfo.command = JsonUtils.getString(item, "command");
								orderInfo.url = JsonUtils.getString(item, "url");

								notices.add(orderInfo);
							}
						}
					} catch (JSONException e) {
						// Entries parsed before the failing one stay in notices and are still
						// shown.
						e.printStackTrace();
					}
				}

				// Runs on success and on failure; after a failed request notices is empty, so
				// refreshView shows the empty prompt.
				showLoading(false, false);
				refreshView();
			}
		});
	}

	private void initViews(){
		emptyPrompt = (LinearLayout)rootView.findViewById(R.id.ll_warm_prompt);
		listView = (ListView)rootView.findViewById(R.id.listView_notice);

		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
	}
	
	 /**
	  * 初始化标题栏
	  */
	 private void initTitleBar() {
		 // Configures the title bar through LoadingDialog with an empty title, and adds a right
		 // button that opens ContactUsFgt.
		 LoadingDialog ld = new LoadingDialog(getActivity());
		 ld.setTitle("");
		 ld.setCancelable(true);
		 ld.showRightButton(true);
		 ld.setRightButton("", new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 String className = ContactUsFgt.class.getName();
				 CommonFragmentActivity.startFragment(getActivity(), className);
			 }
		 });
	}

	private void refreshView(){
		adapter.notifyDataSetChanged();
		// For example, zero parsed items hides the list and shows the ll_warm_prompt layout; one
		// or more does the reverse.
		if(notices.size() == 0){
			listView.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			emptyPrompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh(int mode) {
		
	}
	
	public class NoticeViewHolder{
		TextView titleView;
		TextView applyView;
	}
	
	class NoticeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return placeholders; getView reads notices by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHolder holder;
			// A new row is inflated only when there is no recycled view; its holder is kept in the
			// view's tag.
			if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_new_notice_message, null);
		       	holder = new NoticeViewHolder();
		       	convertView.setTag(holder);        	
			}else{
				holder = (NoticeViewHolder) convertView.getTag();
			}
			// The row's views are looked up again on every call, whether the row is new or
			// recycled.
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
			holder.applyView = (TextView) convertView.findViewById(R.id.tv_applyBackOrder);
			
			NoticeItem item = notices.get(position);
			holder.titleView.setText(item.title);
			// An exact match with "red" selects the hard-coded color; any other value, including
			// another case of the word, uses R.color.black.
			if(item.titleColor.equals("red")){
				holder.titleView.setTextColor(0xFFFD377B);
			} else {
				holder.titleView.setTextColor(getResources().getColor(R.color.black));
			}
			holder.applyView.setText(item.message);
			
			return convertView;
		}	
	}
}

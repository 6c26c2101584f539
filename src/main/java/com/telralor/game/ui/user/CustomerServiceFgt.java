/*
 * Fetches a list of customer-service contacts from the server and shows them in a list.
 * createContentView shows the title bar and calls loadServices, which issues a signed GET while a
 * loading indicator is up. On a response that hideLoading accepts, parseServices turns each JSON
 * item into a ServiceInfo appended to the shared services list. showServiceList then attaches a
 * ServiceAdapter that reads that list by position, and each row's QQ-group button calls
 * joinQqGroup, which asks the server for a group link and hands any non-empty one to openUri.
 */
package com.telralor.game.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线客服
 */
public class CustomerServiceFgt extends FragmentRoot {

	View rootView;
	/**
	 * Filled by parseServices and read by ServiceAdapter by position; this class only ever appends
	 * to it.
	 */
	List<ServiceInfo> services = new ArrayList<ServiceInfo>();

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.personal_touch_me_fgt, null);

		setupTitleBar();
		loadServices();

		return rootView;
	}

	void loadServices() {
		this.showLoading(true, false);
		String url = HttpRequest.baseUrl + "/common/get_feedback_list";
		GameApp.getApiClient(getActivity()).get3(url, null, false, new SignedApiClient.StringListener() {
			public void onResult(String responseText) {
				// The response is parsed and shown only when hideLoading returns true; otherwise
				// it is dropped.
				if (CustomerServiceFgt.this.hideLoading()) {
					parseServices(responseText);
					showServiceList();
				}
			}

			// On an error status the indicator is hidden and no adapter is set, so the list stays
			// empty.
			public void onStatus(int iErrorCode, String responseText) {
				CustomerServiceFgt.this.hideLoading();
			}
		});
	}

	void parseServices(String responseText) {
		try {
			// A missing "items" array or a malformed item throws JSONException. Items added before
			// the failure stay in services, and parsing stops at that point.
			JSONObject httpContent = new JSONObject(responseText);
			JSONArray jsonArray = httpContent.getJSONArray("items");
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				ServiceInfo info = new ServiceInfo();

				info.parse(item);
				this.services.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void showServiceList() {
		ListView listview = (ListView) this.rootView.findViewById(R.id.waiter_lv);
		listview.setAdapter(new ServiceAdapter());
	}

	@Override
	public void refresh(int state) {
		setupTitleBar();
	}

	/**
	 * Holds one contact; parse copies six string fields by their JSON keys, for example "cservice"
	 * into customerServiceName and "comment" into comment, which bindItem shows as the work-time
	 * text.
	 */
	class ServiceInfo {
		public String customerServiceName;
		public String phone;
		public String qq;
		public String weixin;
		public String mail;
		public String comment;

		public ServiceInfo() {

		}

		public void parse(JSONObject obj) {

			this.customerServiceName = JsonUtils.getString(obj, "cservice");
			this.phone = JsonUtils.getString(obj, "phone");
			this.qq = JsonUtils.getString(obj, "qq");
			this.weixin = JsonUtils.getString(obj, "weixin");
			this.mail = JsonUtils.getString(obj, "mail");
			this.comment = JsonUtils.getString(obj, "comment");
		}
	}

	private class ServiceAdapter extends BaseAdapter {

		public ServiceAdapter() {
		}

		@Override
		public int getCount() {
			if (services != null)
				return services.size();
			return 0;
		}

		private View inflateItem(int position) {
			LayoutInflater inflater = LayoutInflater.from(CustomerServiceFgt.this.getActivity());
			View rt = inflater.inflate(R.layout.waiter_listview_item, null);
			return rt;
		}

		/**
		 * Runs on every getView call, recycled or not, so each row's texts and its QQ-group
		 * listener are overwritten with the current item's values.
		 */
		public void bindItem(View view, int position) {
			ServiceInfo info = services.get(position);
			TextView view1 = (TextView) view.findViewById(R.id.cservice_tv);
			TextView view3 = (TextView) view.findViewById(R.id.phone_tv);
			TextView view4 = (TextView) view.findViewById(R.id.qq_tv);
			TextView view4_addgroup = (TextView) view.findViewById(R.id.qq_addGroup);
			TextView view5 = (TextView) view.findViewById(R.id.weixin_tv);
			TextView view6 = (TextView) view.findViewById(R.id.mail_tv);
			TextView view7 = (TextView) view.findViewById(R.id.worktime_tv);

			view1.setText(info.customerServiceName);
			view3.setText(info.phone);

			view4.setText(info.qq);
			view4_addgroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					joinQqGroup();
				}
			});

			view5.setText(info.weixin);
			view6.setText(info.mail);
			view7.setText(info.comment);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates only when no recycled row is offered; all rows share one layout, so any
			// convertView can be rebound.
			if (view == null) {
				view = this.inflateItem(position);
			}

			bindItem(view, position);

			return view;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, and getItem returns null, so the data is read from
			// services directly.
			return position;
		}
	}

	void setupTitleBar() {
		// 自定义标题栏
		LoadingDialog titleBar = new LoadingDialog(this.getActivity());
		titleBar.setTitle("");
		titleBar.show();

		titleBar.setRightButton("", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	private void joinQqGroup() {
		String url = String.format("%s/appqq/get_jiedan_kefu_qq_group", HttpRequest.baseUrl);
		HttpRequest httpRequest = new HttpRequest(url, 0);
		httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {

			@Override
			public boolean isValid() {
				// Ties the callback's validity to whether the fragment is still active.
				return CustomerServiceFgt.this.isActive();
			}

			@Override
			public void onResult(Object context, String strContent, JSONObject dictObj, boolean bRequestSuccessed) {
				// On success only qq_url decides the outcome: a non-empty value is opened and an
				// empty one does nothing.
				if (bRequestSuccessed) {
					String qqGroup = JsonUtils.getString(dictObj, "qq_group");
					String title = JsonUtils.getString(dictObj, "msg_title");
					String content = JsonUtils.getString(dictObj, "msg_content");
					String qq_url = JsonUtils.getString(dictObj, "qq_url");

					if (!TextUtils.isEmpty(qq_url)) {
						openUri(qq_url);
					}

				} else {
					String defaultFail = "";
					// getErrorMessage derives the toast text from the parsed object and the raw
					// body, falling back to defaultFail.
					String message = HttpRequest.getErrorMessage(dictObj, strContent, defaultFail);
					ToastUtils.showToast(CustomerServiceFgt.this.getActivity(), message);
				}
			}
		});
	}

	public boolean openUri(String encodedUri) {
		// The intent carries data but no explicit action. If no activity can handle it,
		// startActivity throws, and the catch turns that into a false return instead of a crash.
		Intent intent = new Intent();
		intent.setData(Uri.parse("" + encodedUri));

		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Loads the user's received benefits from the server and lists them with the total claimed amount.
 * loadBenefits clears the shared items list, parseBenefits fills it from the response, and
 * refreshTotal updates the total label and redraws the adapter, which reads items directly.
 * Tapping a row opens UserBenefitDetailFrag on that row's item with this fragment as its close
 * listener. The loading flag is set when a response arrives and cleared only by onClose, so after
 * the first load, refresh reloads only once the detail screen has reported a claim.
 */
package com.telralor.game.ui.user.benefit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBenefitsFrag extends FragmentRoot implements OnCloseListener {

	/**
	 * Fields start as empty strings and zeros; state 0 is treated as pending and any other value
	 * as claimed, both here and in the detail screen.
	 */
	class BenefitItem {
		public static final int STATE_PENDING = 0;
		public static final int STATE_CLAIMED = 1;

		public String benefitNo = "";
		public String orderNo = "";
		public String title = "";
		public float amount = 0.0f;
		public String sendName = "";
		public int state = 0;
		public String createDate = "";
		public String msg = "";
	}
	ArrayList<BenefitItem> items = new ArrayList<BenefitItem>();

	View rootView;
	ListView listView;
	BenefitAdapter adapter;
	/**
	 * Set when a load's response arrives and cleared by onClose; refresh skips reloading while it
	 * is set.
	 */
	boolean loading;

	float totalClaim = 0.0f;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.my_benefit, null);
		setupToolbar();
		initList();
		loadBenefits();
		return rootView;
	}

	void setupToolbar() {
		LoadingDialog toolbar = new LoadingDialog(getActivity());

		toolbar.setTitle("我收到的红包");
		toolbar.setCancelable(true);

		toolbar.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshClick();
			}
		});
	}

	@Override
	public void refresh(int method) {
		setupToolbar();
		if (this.loading) {
			return;
		}
		loadBenefits();
	}

	private void initList() {
		this.listView = (ListView) this.rootView.findViewById(R.id.benefit_lv);
		this.adapter = new BenefitAdapter();
		this.listView.setAdapter(adapter);
	}

	private class BenefitAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getBenefit(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Reads items directly, so the adapter must be notified whenever items changes.
		 */
		public BenefitItem getBenefit(int position) {
			return items.get(position);
		}

		private View createItemView(int pos) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_benefit_listitem, null);
			return view;
		}

		public void bindItemView(View convertView, int pos) {
			BenefitItem benefit = getBenefit(pos);
			((TextView)convertView.findViewById(R.id.benefit_title)).setText(benefit.title);
			TextView amountView = (TextView)convertView.findViewById(R.id.benefit_amount);
			// The amount stays hidden as "?" until the benefit is claimed.
			if (benefit.state == 0) {
				amountView.setText("?");
			} else {
				amountView.setText(NumberUtils.formatPriceString(benefit.amount, false) + "");
			}
			((TextView)convertView.findViewById(R.id.benefit_from)).setText(benefit.sendName);
			((TextView)convertView.findViewById(R.id.benefit_date)).setText(
					benefit.createDate.length() > 0 ? DateUtils2.formatDate(benefit.createDate, "yyyy-MM-dd") : "");
			TextView stateView = (TextView)convertView.findViewById(R.id.benefit_state);
			if (benefit.state == 0) {
				stateView.setText("");
				// Pending rows are colored red and claimed rows grey; the text is left empty in
				// both cases.
				stateView.setTextColor(UserBenefitsFrag.this.getResources().getColor(R.color.red));
			} else {
				stateView.setText("");
				stateView.setTextColor(UserBenefitsFrag.this.getResources().getColor(R.color.grey));
			}
			// The row carries its item as the tag so one shared click listener can tell which
			// benefit was tapped.
			convertView.setTag(benefit);
			convertView.setOnClickListener(getItemClickListener());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; bindItemView then resets
			// every field, so nothing from a previous row remains.
			if (convertView == null) {
				convertView = createItemView(position);
			}

			bindItemView(convertView, position);
			return convertView;
		}
	}

	private void onRefreshClick() {
		loadBenefits();
	}

	private void loadBenefits() {
		showLoading(true, false);
		this.totalClaim = 0.0f;
		// Clearing and notifying before the request hides the old rows while the new ones load.
		this.items.clear();
		this.adapter.notifyDataSetChanged();

		String url = HttpRequest.baseUrl + "/benefit/get_receive_benefits";

		HttpRequest request = new HttpRequest(url, 1);

		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public boolean isValid() {
				return UserBenefitsFrag.this.isActive();
			}
			@Override
			public void onResult(Object tag, String jsonString, JSONObject jsonObj, boolean bOK) {
				showLoading(false, false);
				loading = true;
				if (bOK) {
					parseBenefits(jsonString);
				} else {
					String errmsg = HttpRequest.getErrorMessage(jsonObj, jsonString, "");
					ToastUtils.showToast(getActivity(), errmsg);
				}
			}
		});
	}

	private void parseBenefits(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// getJSONArray throws when "items" is missing or not an array, which also skips
			// reading the total; items added before a failure stay in the list.
			JSONArray items = jsonObj.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = (JSONObject) items.get(i);
				BenefitItem benefit = new BenefitItem();
				benefit.benefitNo = JsonUtils.getString(item, "benefit_no");
				benefit.orderNo = JsonUtils.getString(item, "orderno");
				benefit.title = JsonUtils.getString(item, "title", "");
				benefit.amount = JsonUtils.getFloat(item, "amount");
				benefit.sendName = JsonUtils.getString(item, "send_name");
				benefit.msg = JsonUtils.getString(item, "msg");
				benefit.createDate = JsonUtils.getString(item, "createdate");
				benefit.state = JsonUtils.getInt(item, "state", 0);
				this.items.add(benefit);
			}
			this.totalClaim = JsonUtils.getFloat(jsonObj, "total_claim");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the label shows 0 when the total was not read.
		refreshTotal();
	}

	void refreshTotal() {
		((TextView) rootView.findViewById(R.id.total_benefits)).setText(
				"" + NumberUtils.formatPriceString(this.totalClaim, false) + "");
		this.adapter.notifyDataSetChanged();
	}

	View.OnClickListener itemClickListener = null;
	View.OnClickListener getItemClickListener() {
		// Created once and shared by every row; this works because each row's tag holds its own
		// item.
		if (itemClickListener == null) {
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BenefitItem benefit = (BenefitItem)v.getTag();
					UserBenefitDetailFrag frag = new UserBenefitDetailFrag();
					frag.setBenefit(benefit);
					// Passing this fragment as the listener lets a successful claim clear loading
					// through onClose.
					frag.setParentListener(UserBenefitsFrag.this);
					FragmentNavigator.showFragment(UserBenefitsFrag.this, frag, 0, false);
				}
			};
		}
		return itemClickListener;
	}

	@Override
	public void onClose(Class<?> cls) {
		// Called by the detail screen after a successful claim; the class argument is not used
		// here.
		this.loading = false;
	}
}

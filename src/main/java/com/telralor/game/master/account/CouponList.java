/*
 * Pages through the user's coupons from the Coupon/list_my endpoint by overriding the BaseList
 * hooks getUrl, getParams, isPaged, getStartPage, parseResponse and clearItems. Callers set query
 * filters with setState and setCouponIds before loading, and both add to the shared params list.
 * Parsed coupons accumulate in coupons and are read by index through getItem or getCoupon.
 */
package com.telralor.game.master.account;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.order.BaseList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList extends BaseList {
	
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	
	/**
	 * Created lazily by putParam, so getParams returns null until some filter has been set.
	 */
	NamePairsList params;
	
	/**
	 * Values for the "state" query parameter, sent through setState.
	 */
	public final int STATE_UNUSED = 1;	
	public final int STATE_USED = 2;
	public final int STATE_EXPIRED = 4;
	public final int STATE_NONE = -1;
	
	public CouponList() {
	}
	
	@Override
	public Object getItem(int index) {
		return getCoupon(index);
	}

	@Override
	protected void clearItems() {
		this.coupons.clear();
	}

	/**
	 * Accepts either a parsed object or the raw text. Entries without a user_coupon_id are
	 * skipped. New coupons are appended to the current list; clearing happens only through
	 * clearItems. Returns false on a non-success reply or on any JSON error, possibly after some
	 * items were already added.
	 */
	@Override
	public boolean parseResponse(JSONObject json, String result) {
		try {
			if (json == null) {
				json = new JSONObject(result);
			}

			if (HttpRequest.isSuccess(json) == false) {
				return false;
			}

			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); ++i) {
				JSONObject oneJson = (JSONObject) items.get(i);
				Coupon coupon = Coupon.fromJson(oneJson);
				if (coupon != null) {
					this.coupons.add(coupon);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	
	private void putParam(String key, String value) {
		if (this.params == null) {
			this.params = new NamePairsList();
		}
		
		this.params.addPair(key, value);
	}
	
	@Override
	protected boolean isPaged() {
		return true;
	}

	// 设置查询条件
	public void setState(int state) {
		putParam("state", "" + state);
	}
	
	/**
	 * Joins the ids with commas, e.g. {"a","b","c"} becomes "a,b,c"; a null or empty array sets
	 * nothing.
	 */
	public void setCouponIds(String[] couponIds){
		do {
			if (couponIds == null || couponIds.length == 0) {
				break;
			}
			
			StringBuffer sb = new StringBuffer();
			for (int i = 0, ec = couponIds.length; i < ec; ++i) {
				if (i != 0) {
					sb.append(',');
				}
				
				sb.append(couponIds[i]);
			}
			
			String strIds = sb.toString();
			putParam("user_coupon_ids", strIds);
		} while(false);
	}

	@Override
	protected String getUrl() {
		String url = String.format("%s/Coupon/list_my", HttpRequest.baseUrl);
		return url;
	}

	@Override
	protected NamePairsList getParams() {
		return this.params;
	}

	@Override
	public int getCount() {
		return coupons == null ? 0 : coupons.size();
	}
	
	/**
	 * Out-of-range indexes yield null instead of throwing.
	 */
	public Coupon getCoupon(int index) {
		if (index < 0 || index >= getCount()) {
			return null;
		}
		
		return this.coupons.get(index);
	}

	/**
	 * Page numbering starts at 1.
	 */
	@Override
	protected int getStartPage() {
		return 1;
	}
}

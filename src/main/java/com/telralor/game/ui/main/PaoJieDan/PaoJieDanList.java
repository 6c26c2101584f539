/*
 * Pages order lists from the server for one game in one of three modes, turning each item of the
 * reply into an OrderInfo. The mode picks the endpoint and the extra parameters, and decides
 * whether login is required before a request.
 */
package com.telralor.game.ui.main.PaoJieDan;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.order.BaseList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaoJieDanList extends BaseList {
	public static final int MODE_MY = 0;
	public static final int MODE_ALL = 1;
	public static final int MODE_CLOSED = 2;
	String gameName;
	/**
	 * Replaced by each parseResponse and read by position through getItem.
	 */
	ArrayList<PaoJieDanEditor.OrderInfo> items = new ArrayList<PaoJieDanEditor.OrderInfo>();
	int mode = MODE_ALL;
	
	public PaoJieDanList(int nMode) {
		this.mode = nMode;
	}
	
	void setGameName(String name) {
		this.gameName = name;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public boolean parseResponse(JSONObject jsonData, String extra) {
		items.clear();
		try {
            if (jsonData == null) {
			    jsonData = new JSONObject(extra);
            }
			if (!HttpRequest.isSuccess(jsonData)) {
				return false;
			}
			
			JSONArray itemsJson = jsonData.getJSONArray("items");
			for (int i = 0; i < itemsJson.length(); ++i) {
				JSONObject obj = (JSONObject)itemsJson.get(i);
				
				PaoJieDanEditor.OrderInfo item = new PaoJieDanEditor.OrderInfo();
				PaoJieDanEditor.OrderInfo.parseFields(item, obj, false);
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	@Override
	protected void clearItems() {
		items.clear();
	}

	@Override
	protected String getUrl() {
		if (MODE_MY == mode) {
			return String.format("%s/Paojiedan/list_my_paodan", HttpRequest.baseUrl);
		}
		
		return String.format("%s/Paojiedan/list_all_dan", HttpRequest.baseUrl);
	}

	@Override
	protected NamePairsList getParams() {
		NamePairsList params = new NamePairsList();
		params.addPair("game", gameName);
		if (MODE_CLOSED == mode) {
			params.addPair("is_close", "1");
		}
		return params;
	}

	@Override
	protected boolean canRequest() {
		if (MODE_MY == mode) {
			return true;
		}
		return GameApp.getLoginManager(null).isLoggedIn();
	}

	@Override
	protected int getPageType() {
		return 1;
	}

}

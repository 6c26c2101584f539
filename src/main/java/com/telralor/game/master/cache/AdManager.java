/*
 * Holds up to two ad pages and fills them from one downloaded JSON document. HomeData creates the
 * pages with getFirstPage(true) or getSecondPage(true) and sets each page's adKey. loadAds then
 * fetches the ad file, and parseAds looks up each existing page's adKey in it and appends the
 * entries of that object's ads_android array as SortedParamMap items. Views read the items back by
 * index through getAdValue and getImageUrl.
 */
package com.telralor.game.master.cache;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.util.JsonUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
	/**
	 * One ad page: header fields copied from the home data, plus the item list filled by
	 * parsePage; out-of-range indexes give an empty string instead of throwing.
	 */
	public static class AdPage {
		/**
		 * Property name in the ad JSON whose object fills this page; HomeData.parseHome sets it.
		 */
		public String adKey = "";

		public String title = "";// 显示在广告上的标题
		public String command = ""; // 根据command, 可以跳转到不同的页面
		public String param = ""; // command的参数
		public String adLink = ""; // 广告网页对应的地址
		public String imageUrl = ""; // 广告大图地址

		public Vector<SortedParamMap> items = new Vector<SortedParamMap>(); // android广告列表

		public int getCount() {
			return items.size();
		}

		/**
		 * Builds baseUrl/image/home_ad/<folder>/<image>, where image ends up as the item's
		 * image_1080 value; e.g. folder spring and image_1080 a.jpg give
		 * .../image/home_ad/spring/a.jpg.
		 */
		public String getImageUrl(int index) {
			if (index < 0 || index >= getCount()) {
				return "";
			}

			SortedParamMap util = items.get(index);
			String folder = util.getOrDefault("folder", "");
			String image = util.getOrDefault("image_720", "");
			image = util.getOrDefault("image_1080", "");
			String url = String.format("%s/image/home_ad/%s/%s", HttpRequest.baseUrl, folder, image);
			return url;
		}

		public String getAdValue(int index, String key) {
			if (index < 0 || index >= getCount()) {
				return "";
			}

			SortedParamMap util = items.get(index);

			String result = util.getOrDefault(key, "");
			return result;
		}
	}

	private AdPage firstPage;
	private AdPage secondPage;

	boolean loaded = false;

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Creates the page only when create is true; with false it returns null until some caller has
	 * created it, and parseAds uses that null to skip pages nobody set up.
	 */
	public AdPage getFirstPage(boolean create) {
		if (firstPage == null && create) {
			firstPage = new AdPage();
		}
		return firstPage;
	}

	public AdPage getSecondPage(boolean create) {
		if (secondPage == null && create) {
			secondPage = new AdPage();
		}
		return secondPage;
	}

	public void loadAds(final ItemCallback callback) {
		String path = String.format("%s/home/%s/client_games/ad_client.json", HttpRequest.baseUrl, "");
		HttpRequest request = new HttpRequest(path, 0);
		request.executeWithCallback(new ItemCallback() {
			@Override
			public void onItem(Object param, String item, boolean success) {
				// Set before parsing, so isLoaded reports true even for failed or unparsable
				// responses; a network failure skips parsing and passes success=false on.
				loaded = true;
				if (success) {
					success = parseAds(item);
				}
				notifyAdLoad(success, callback);
			}

			@Override
			public boolean isValid() {
				return true;
			}
		});
	}

	/**
	 * The caller's callback is reached only while its isValid returns true, and it gets no
	 * payload, only the outcome.
	 */
	private void notifyAdLoad(boolean done, ItemCallback callback) {
		if (callback.isValid()) {
			callback.onItem(null, "", done);
		}
	}

	/**
	 * Returns false only when the response is not a JSON object; a page whose key is absent keeps
	 * its current data and still counts as success.
	 */
	private boolean parseAds(String item) {
		try {
			JSONObject jsonObj = new JSONObject(item);

			// -- 广告数据解析
			if (secondPage != null) {
				Object adObj = jsonObj.opt(secondPage.adKey);
				if (adObj != null) {
					JSONObject obj = (JSONObject) adObj;
					parsePage(secondPage, obj);
				}
			}
			if (firstPage != null) {
				Object adObj = jsonObj.opt(firstPage.adKey);
				if (adObj != null) {
					JSONObject obj = (JSONObject) adObj;
					parsePage(firstPage, obj);
				}
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces the page title only with a non-empty one, then appends each ads_android entry
	 * without clearing, so parsing the same data twice repeats the items. A JSONException while
	 * reading an entry stops the loop and keeps the entries already added.
	 */
	private void parsePage(AdPage adPage, JSONObject obj) {
		String title = JsonUtils.getString(obj, "title", "");
		if (title.length() > 0) {
			adPage.title = title;
		}

		// android广告列表
		Object itemListObj = obj.opt("ads_android");
		if (itemListObj == null) {
			return;
		}

		JSONArray itemList = (JSONArray) itemListObj;
		try {
			int nItems = itemList.length();
			for (int i = 0; i < nItems; ++i) {
				JSONObject itemObj = (JSONObject) itemList.get(i);
				SortedParamMap adItem = new SortedParamMap();
				adItem.putAll(itemObj);

				adPage.items.add(adItem);
			}
		} catch (JSONException e) {

		}
	}
}

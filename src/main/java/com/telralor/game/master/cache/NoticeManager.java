/*
 * Fetches two server resources in parallel, the mall messages and the app update info, and keeps
 * them in one shared instance created on first use. loadAll resets a counter of two; each
 * request's handler, on success or failure, calls onRequestDone, and the LoadCallback fires once
 * both have returned. Messages are grouped by scope_code into NoticeGroup lists read through
 * getGroup, and update details land in an UpdateInfo returned by getUpdateInfo. The index of the
 * last read notice for one platform is kept in AppCache as platform:index.
 */
package com.telralor.game.master.cache;

import com.telralor.game.AppCache;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManager {
	// 消息组
	public class NoticeGroup {
		/**
		 * Null until the first message, so getCount and getMessage treat a fresh group as empty.
		 */
		private ArrayList<SortedParamMap> items;

		/**
		 * Copies every property of the message object; the id argument is not stored separately.
		 */
		private void addMessage(String id, JSONObject obj) {
			SortedParamMap item = new SortedParamMap();
			item.putAll(obj);

			if (items == null) {
				items = new ArrayList<SortedParamMap>();
			}

			items.add(item);
		}

		public int getCount() {
			return (items == null ? 0 : items.size());
		}

		public SortedParamMap getMessage(int index) {
			if (index >= 0 && index < getCount()) {
				return items.get(index);
			}
			return null;
		}

		/**
		 * Titles in message order, with an empty string for a message that has none.
		 */
		public ArrayList<String> getTitles() {
			ArrayList<String> result = new ArrayList<String>();
			int nCount = getCount();
			for (int i = 0; i < nCount; ++i) {
				SortedParamMap item = items.get(i);
				String title = item.getOrDefault("title", "");
				result.add(title);
			}

			return result;
		}
	}

	public static final String TYPE_NONE = "";
	public static final String TYPE_WORKER = "worker";
	public static final String TYPE_WORKER_BANNER = "worker_banner";
	public static final String TYPE_ORDER_BUYER = "order_buyer";
	public static final String TYPE_ORDER_SELLER = "order_seller";
	public static final String TYPE_WITHDRAW = "widthdraw";
	public static final String TYPE_SELL_WP = "sell_wp";
	public static final String TYPE_SELL_DD = "sell_dd";

	// 游戏是否更新的结构
	public class UpdateInfo{
		public String introduce = "";
		public String version = "";
		/**
		 * Set true whenever the update request succeeds; the whole object stays null until then.
		 */
		public boolean hasUpdate = false;
		public String url = "";
	}

	private static NoticeManager instance = null;

	public static NoticeManager getInstance() {
		if (instance == null) {
			instance = new NoticeManager();
		}
		return instance;
	}

	UpdateInfo updateInfo = null;

	HashMap<String, NoticeGroup> groups;
	/**
	 * Counts the requests still outstanding for the current loadAll; a lone loadMessages call also
	 * decrements it, and onDone fires only when it hits exactly zero.
	 */
	private int pendingRequests = 2;

	private NoticeManager() {
	}

	public NoticeGroup getGroup(String groupId) {
		if (groups == null) {
			return null;
		}

		return groups.get(groupId);
	}

	public void loadAll(final LoadCallback callback) {
		pendingRequests = 2;
		loadMessages(callback);
		loadUpdateInfo(callback);
	}

	private void onRequestDone(LoadCallback callback) {
		--pendingRequests;
		// callback may be null; the counter still advances.
		if (pendingRequests == 0 && callback != null) {
			callback.onDone();
		}
	}

	// 记录平台通知id和已读的记录，方便提醒
	private int saveNoticeIndex(String platform, int msgIndex) {
		// A -1 index or an empty platform stores nothing and returns -1, while other negatives
		// clamp to 0. Only one platform is kept: e.g. (p1, 3) stores p1:3 and replaces whatever
		// was saved before.
		if (platform.length() == 0 || msgIndex == -1) {
			return -1;
		}
		if (msgIndex < 0) {
			msgIndex = 0;
		}
		AppCache.put("PlatformNotice", platform + ":" + msgIndex);
		return msgIndex;
	}

	/**
	 * Returns -1 when nothing is saved, the text has no colon, or it belongs to another platform;
	 * e.g. with p1:3 saved, p1 reads 3 and p2 reads -1.
	 */
	public int readNoticeIndex(String platform) {
		String text = AppCache.get("PlatformNotice");
		if (text == null) {
			return -1;
		}
		int pos = text.indexOf(':');
		if (pos == -1) {
			return -1;
		}
		String key = text.substring(0, pos);
		if (!key.equals(platform)) {
			return -1;
		}
		return NumberUtils.parseInt(text.substring(pos + 1));
	}

	public void loadMessages(final LoadCallback callback) {
		HttpRequest request = new HttpRequest(HttpRequest.baseUrl + "/mall/mall_message2", 0);
		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object param, String result, JSONObject obj, boolean done) {
				try {
					if (done) {
						Object itemsObject = obj.opt("items");
						// A success without an items array still counts as done and leaves the
						// previous groups in place.
						if (!(itemsObject instanceof JSONArray)) {
							onRequestDone(callback);
							return;
						}

						// Groups are replaced only once a valid items array arrives; a failed
						// request keeps the earlier ones.
						groups = new HashMap<String, NoticeGroup>();
						JSONArray items = (JSONArray) itemsObject;
						int count = items.length();
						for (int i = 0; i < count; ++i) {
							JSONObject item = (JSONObject) items.get(i);
							String msgId = JsonUtils.getString(item, "msg_id");
							// Messages without an id are skipped, and those with an empty
							// scope_code are dropped below.
							if (msgId.equals("")) {
								continue;
							}
							String groupId = JsonUtils.getString(item, "scope_code");
							if (groupId.length() > 0) {
								NoticeGroup group = groups.get(groupId);
								if (group == null) {
									group = new NoticeGroup();
									groups.put(groupId, group);
								}

								group.addMessage(msgId, item);
							}
						}
					}
				} catch (JSONException e) {
					// A JSONException stops the loop with the groups built so far, and the request
					// still counts as done.
					e.printStackTrace();
				}
				onRequestDone(callback);
			}

			@Override
			public boolean isValid() {
				return true;
			}
		});
	}

	//获取游戏更新信息
	private void loadUpdateInfo(final LoadCallback callback) {
		HttpRequest request = new HttpRequest(HttpRequest.baseUrl + "/mall/get_update_info", 0);
		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object param, String result, JSONObject obj, boolean done) {
				if (done) {
					// Each successful reply replaces the object; a failed one keeps the previous
					// info, which is null before the first success.
					updateInfo = new UpdateInfo();
					updateInfo.version = JsonUtils.getString(obj, "");
					updateInfo.url = JsonUtils.getString(obj, "url");
					updateInfo.introduce = JsonUtils.getString(obj, "introduce");
					updateInfo.hasUpdate = true;
				}
				onRequestDone(callback);
			}
			@Override
			public boolean isValid() {
				return true;
			}
		});
	}
	//获取版本信息
	public UpdateInfo getUpdateInfo(){
		return updateInfo;
	}
	
	public interface LoadCallback {
		public void onDone();
	}
}

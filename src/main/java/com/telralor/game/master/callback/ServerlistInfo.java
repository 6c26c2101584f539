/*
 * Provides the region and server lists of one game, identified by regionKey, from a JSON file
 * cached on device storage. refresh uses the parsed regions or the cached file when an AppCache
 * marker records an earlier successful download. Otherwise it starts a FileDownloader, and
 * onFinished sets the marker, parses the new file and reports the result. Every outcome reaches
 * the listener through notifyListener, which skips a missing or inactive listener. retriesLeft
 * caps the number of downloads, and the updating flag makes overlapping refresh calls start at
 * most one at a time.
 */
package com.telralor.game.master.callback;

import com.telralor.game.AppCache;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.net.FileDownloader;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.util.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerlistInfo implements FileDownloader.DownloadListener {
	/**
	 * Inner class, so each Region belongs to a ServerlistInfo; its fields are filled only by
	 * parseJson.
	 */
	public class Region {
		private String name;				// 区的名称
		private String hints;				// 区的说明
		private ArrayList<String> servers = new ArrayList<String>();	// 每个区下边的服务器名称
		private ArrayList<String> serverHints = new ArrayList<String>(); // 每个服务器的说明
		private HashMap<String, Integer> serverGroups = new HashMap<String, Integer>();	// 服务器组id

		public String getName() {
			return name;
		}

		public String getHints() {
			return hints;
		}

		public int getServerCount() {
			return servers.size();
		}

		public ArrayList<String> getServers() {
			return servers;
		}

		/**
		 * Returns null when the hint count differs from the server count, so callers can index
		 * hints in step with servers.
		 */
		public ArrayList<String> getServerHints() {
			if (serverHints.size() != getServerCount()) {
				return null;
			}
			return serverHints;
		}

		/**
		 * Servers with no recorded group get 0.
		 */
		public int getGroupId(String server) {
			Integer groupId = serverGroups.get(server);
			if (groupId != null) {
				return groupId;
			}
			return 0;
		}
	}

	private String regionKey;
	private ServerlistListener listener;

	public final String updateTag = "ServerlistInfo_update";
	private boolean forceUpdate = false;
	private boolean updating = false;
	private FileDownloader updater;
	/**
	 * Each download start uses one try; once none remain, refresh reports failure without
	 * downloading.
	 */
	private int retriesLeft = 5;

	private String cacheFilePath;
	public ArrayList<Region> regions = new ArrayList<Region>();

	public ServerlistInfo(String regionKey) {
		this.regionKey = regionKey;
		// The cache path is the storage path returned for "/serverlist/", followed by regionKey
		// and ".json", e.g. key "abc" ends in "abc.json".
		this.cacheFilePath = GameApp.getStoragePath("/serverlist/");
		this.cacheFilePath += this.regionKey;
		this.cacheFilePath += ".json";
	}

	public String getRegionKey() {
		return this.regionKey;
	}
	
	/**
	 * Setting a listener triggers refresh at once, so the listener may be called before this
	 * method returns.
	 */
	public void setListener(ServerlistListener listener) {
		this.listener = listener;

		this.refresh();
	}

	public int getRegionCount() {
		return this.regions.size();
	}

	public Region getRegion(int index) {
		return this.regions.get(index);
	}

	public Region findRegion(String name) {
		int count = this.regions.size();
		for (int i = 0; i < count; ++i) {
			Region r = this.regions.get(i);
			if (r.getName().equals(name)) {
				return r;
			}
		}

		return null;
	}

	/**
	 * Reads the whole file as UTF-8 and parses it; any I/O or parse failure returns false.
	 */
	private boolean loadFromFile() {
		boolean bRet = false;
		String path = cacheFilePath;

		try {
			File f = new File(path);
			InputStream in = new FileInputStream(f);
			int length = in.available();

			byte[] buffer = new byte[length];

			in.read(buffer);

			in.close();
			String jsonData = new String(buffer, "UTF-8");
			bRet = parseJson(jsonData);
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Appends one Region for each "ServerLists" entry with a non-empty region name. A
	 * server_start/server_end pair takes precedence over "Lists": start 3 and end 5 give servers
	 * "3区", "4区" and "5区" with group ids 3, 4 and 5. Otherwise each "Lists" entry with a non-empty
	 * server name adds that name, its hint and its groupid (0 by default). Regions added before a
	 * failing entry stay in the list.
	 */
	private boolean parseJson(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jlists = jsonObj.getJSONArray("ServerLists");
			for (int i = 0; i < jlists.length(); ++i) {
				JSONObject g = (JSONObject) jlists.get(i);
				String region = JsonUtils.getString(g, "region", "");
				if (region.length() == 0) {
					continue;
				}

				Region newRegion = new Region();
				newRegion.name = region;
				newRegion.hints = JsonUtils.getString(g, "regionHints", "");

				// 如果定义了区间，优先使用。
				if (g.has("server_start") && g.has("server_end")) {
					int start = JsonUtils.getInt(g, "server_start");
					int end = JsonUtils.getInt(g, "server_end");
					for (int n = start; n <= end; ++n) {
						String serverName = String.format("%d区", n);
						newRegion.servers.add(serverName);
						newRegion.serverHints.add(String.format("%dq", 1));
						newRegion.serverGroups.put(serverName, n);
					}
				} else {

					JSONArray slists = g.getJSONArray("Lists");
					for (int j = 0; j < slists.length(); ++j) {
						JSONObject s = (JSONObject) slists.get(j);
						String server = JsonUtils.getString(s, "server", "");
						if (server.equals("")) {
							continue;
						}

						newRegion.servers.add(server);

						String hint = JsonUtils.getString(s, "hint", "");
						newRegion.serverHints.add(hint);

						int groupId = JsonUtils.getInt(s, "groupid", 0);
						newRegion.serverGroups.put(server, groupId);
					}
				}
				this.regions.add(newRegion);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	private String buildCacheKey() {
		return String.format("ServerlistInfo_update_%s", this.regionKey);
	}

	/**
	 * Built once, so its URL is fixed to what getRequestParam returned on the first call.
	 */
	FileDownloader getUpdater() {
		if (this.updater == null) {
			this.updater = new FileDownloader();
			this.updater.setUrl(this.getRequestParam());
			this.updater.setFilePath(this.cacheFilePath);
			this.updater.setListener(this);
		}

		return this.updater;
	}

	/**
	 * Clears the updating flag. On success it records the AppCache marker and parses the saved
	 * file. The listener gets false if either the download or the parse failed.
	 */
	@Override
	public void onFinished(Object sender, boolean result, String error) {
		this.updating = false;

		this.forceUpdate = result;
		boolean loadResult = false;

		if (this.forceUpdate) {
			AppCache.put(this.buildCacheKey(), "1");

			loadResult = this.loadFromFile();
		}

		this.notifyListener(loadResult);
	}

	/**
	 * Tries cached data first. It falls through to a download only when no marker exists, or when
	 * nothing is loaded and the file is missing or cannot be parsed. Calls made while a download
	 * runs return silently and rely on onFinished for the result.
	 */
	public void refresh() {
		do {
			if (AppCache.get(this.buildCacheKey()) != null) {
				if (this.regions.size() != 0) {
					this.notifyListener(true);
				} else if (new File(cacheFilePath).exists()) {
					boolean loadResult = this.loadFromFile();
					if (loadResult) {
						this.notifyListener(true);
						return;
					}
					break;
				} else {
					break;
				}
			} else {
				break;
			}
			return;
		} while (false);

		if (this.updating) {
			return;
		}

		if (this.retriesLeft > 0) {
			--this.retriesLeft;
			updating = true;
			this.getUpdater().start(GameApp.getInstance());
		} else {
			this.notifyListener(false);
		}

	}

	/**
	 * Returns an empty URL when no game config matches regionKey.
	 */
	private String getRequestParam() {
		GameConfig app = GameApp.getGameSource(null).getGameByCode(regionKey);

		if (app == null) {
			return "";
		}
		
		return app.getServerListPath();

	}

	void notifyListener(boolean result) {
		if (listener != null && listener.isActive()) {
			this.listener.onResult(this, result);
		}
	}

	/**
	 * The downloader-listener side of this object always counts as active.
	 */
	@Override
	public boolean isActive() {
		return true;
	}
}

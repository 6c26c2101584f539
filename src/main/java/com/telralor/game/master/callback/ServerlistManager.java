/*
 * Lazily created process-wide registry that hands out one ServerlistInfo per region key, so every
 * caller for a key shares its loaded regions, retry count and listener.
 */
package com.telralor.game.master.callback;

import java.util.HashMap;

public class ServerlistManager {
	private static ServerlistManager instance;

	private HashMap<String, ServerlistInfo> infoMap;

	private ServerlistManager() {
	}

	public static ServerlistManager getInstance() {

		if (instance == null) {
			instance = new ServerlistManager();
		}

		return instance;
	}

	/**
	 * Creates the map on first use. An unknown key creates, stores and returns a new
	 * ServerlistInfo, which loads nothing until a listener is set or refresh is called.
	 */
	public ServerlistInfo getServerlist(String regionKey) {
		ServerlistInfo info = null;
		if (infoMap == null) {
			infoMap = new HashMap<String, ServerlistInfo>();
		} else {
			info = infoMap.get(regionKey);
		}

		if (info == null) {
			info = new ServerlistInfo(regionKey);
			infoMap.put(regionKey, info);
		}

		return info;
	}
}

/*
 * Holds one catalog of purchasable items parsed from a JSON file. loadFromFile reads the whole
 * file as UTF-8 and passes the text to parseContent. parseContent fills the game's title only if
 * it is still empty, then walks the "home" array through GameItem.parseGroups. Parsing attaches
 * non-empty groups to rootGroup and registers each parsed item in itemsByKey, so getItem finds
 * anything only after a successful load. Read or JSON failures print a stack trace and return
 * false.
 */
package com.telralor.game.master.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import com.telralor.game.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCatalog {
	/**
	 * Keyed by each item's "category" string; a later item with the same key replaces the earlier
	 * one, and nested items share this one map with top-level items.
	 */
	private HashMap<String, GameItem> itemsByKey = new HashMap<String, GameItem>();
	
	public String name; // 类目名称
	private GameItem rootGroup; // 根子项, 仅用做groups容器进行解析

	public void putItem(String key, GameItem item) {
		itemsByKey.put(key, item);
	}
	
	public GameItem getItem(String key) {
		return itemsByKey.get(key);
	}
	
	public GameCatalog(String name) {
		this.name = name;
		rootGroup = new GameItem();
		rootGroup.catalogName = name;
	}
	
	private boolean parseContent(GameConfig game, String content) {
		boolean result = false;
		try
		{
			JSONObject data = new JSONObject(content);
			if (game.title.equals("")) {
				game.title = JsonUtils.getString(data, "name", "");
			}
			
			JSONArray groups = (JSONArray)data.get("home");
			GameItem.parseGroups(game, this, rootGroup, groups, "");
			result = true;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean loadFromFile(GameConfig game, String filename) {
		boolean result = false;
		try {
			File f = new File(filename);
			if (f.exists() == false) {
				return false;
			}
			
			InputStream is=new FileInputStream(f);
			byte[] b=new byte[is.available()];
			is.read(b);
			is.close();
			String string = new String(b,"UTF-8");
			result = parseContent(game, string);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public GameItem getRootGroup() {
		return rootGroup;
	}
}

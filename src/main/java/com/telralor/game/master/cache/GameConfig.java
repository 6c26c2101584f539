/*
 * Holds one game's configuration, filled from two sources. loadFromJson reads the catalog entry
 * (code, title, subtitle, category, subtitle color and logo). loadFromFile reads a local JSON file
 * and passes its text to parseJson, which runs a fixed sequence of parse methods, each filling its
 * own field or inner holder. A holder stays null when its flag is off or its key is absent, so
 * callers of the getters must check for null. The inner holder classes are filled only by these
 * parse methods, and the path builders near the end depend on code being set first.
 */
package com.telralor.game.master.cache;

import com.telralor.game.GameApp;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
	public static final int CATEGORY_NORMAL = 0;
	public static final int CATEGORY_SPECIAL = 1;
	
	public String title = "";
	public String subtitle = "";
	/**
	 * Stays null when subtitle_color is empty, meaning no color was configured.
	 */
	public Integer subtitleColor = null;
	/**
	 * Changes only when the JSON category is exactly 0 or 1; any other number leaves the current
	 * value in place.
	 */
	public int category = CATEGORY_NORMAL;
	public String logoUrl = "";
	public String code = "";
	public String hasZhenYing = "";
	public String hasZhiYe = "";
	public int hasDuanWei = 0;
	public int hasZhanLi = 0;
	/**
	 * The default "1" is the only value for which parseTradeAddress goes on to read addresses.
	 */
	public String tradeTypeInGame = "1";
	public int hasTip = 0;
	/**
	 * Null until parseTip sees a nonzero hasTip together with an image array.
	 */
	public ArrayList<String> tipImages;
	private ZbPlaceList zbPlace = null;
	private ZhiYeInfo zhiYe = null;
	private DuanWeiInfo duanWei = null;
	private ZhanLiInfo zhanLi = null;
	private ProductPostMap productPostParams = null;
	/**
	 * Starts true, and parsePostLimit also yields true when post_limit is missing, because its
	 * default there is 1.
	 */
	private boolean postLimit = true;
	private TradeAddressMap tradeAddresses = null;  // 游戏内交易中的交易地点. key是差异标志(阵营)
	private String zipVer = "";
	private String zipUrl = "";

	
	public GameConfig() { 
	}
	
	public String getCode() {
		return this.code;
	}
	
	public boolean isZhenYing() {
		return this.hasZhenYing.equals("1");
	}

	public boolean isZhiYe() {
		return this.hasZhiYe.equals("1");
	}
	
	public boolean isDuanWei() {
		return this.hasDuanWei == 1;
	}
	
	
	public boolean isZhanLi() {
		return this.hasZhanLi == 1;
	}
	
	public boolean isPostLimit() {
		return this.postLimit;
	}

	
	public class TradeAddressMap {
		// key是差异标志, 目前是阵营
		private HashMap<String, SortedParamMap> addresses = new HashMap<String, SortedParamMap>();
	
		/**
		 * Falls back to the "default" entry when the given key has none. For example, a missing
		 * "2" returns the "default" map, and null comes back only when "default" is missing too.
		 */
		public SortedParamMap getTradeAddress(String zhenying) {
			SortedParamMap spm = this.addresses.get(zhenying);
			if (spm != null) {
				return spm;
			}
			if (zhenying.equals("default") == false) {
				return this.addresses.get("default");
			}
			return null;
		}
		
		private void putTradeAddress(String zhenying, SortedParamMap spm) {
			this.addresses.put(zhenying, spm);
		}
	}
	
	private void parseSubtitleColor(JSONObject jo) {
		String value = JsonUtils.getString(jo, "subtitle_color");
		// The string is upper-cased before parsing so that a "0x" prefix and hex letters match the
		// checks below.
		int len = value.length();
		if (len <= 0) {
			return;
		}
		value = value.toUpperCase();
		this.subtitleColor = ResourceUtils.parseColor(value);
		// Forces full alpha when the text carries only RGB: six characters such as "FF8800", or
		// eight starting with "0X" such as "0XFF8800". An eight-character "80FF8800" keeps its own
		// alpha.
		if (len == 6 || (len == 8 && value.startsWith("0X"))) {
			this.subtitleColor = this.subtitleColor | 0XFF000000;
		}
	}
	
	
	/**
	 * Touches only catalog fields; everything set by parseJson is left as it was.
	 */
	public void loadFromJson(JSONObject jo) {
		this.code = JsonUtils.getString(jo, "code");
		this.title = JsonUtils.getString(jo, "title");
		this.subtitle = JsonUtils.getString(jo, "subtitle");
		int category = JsonUtils.getInt(jo, "category");
				
		if (category == CATEGORY_NORMAL) {
			this.category = CATEGORY_NORMAL;
		} else if (category == CATEGORY_SPECIAL) {
			this.category = CATEGORY_SPECIAL;
		}
		
		this.parseSubtitleColor(jo);
		
		String url = JsonUtils.getString(jo, "image");
		this.setLogoUrl(url);
	}
	
	public void setLogoUrl(String url) {
		// Reads HttpRequest.imageBaseUrl at call time, so "abc.png" becomes
		// "<imageBaseUrl>/images/game_logo/app/abc.png".
		this.logoUrl = String.format("%s/images/game_logo/app/%s", HttpRequest.imageBaseUrl, url);
	}
	
	/**
	 * Returns false only when the file does not exist. A read or parse failure is printed and
	 * still returns true.
	 */
	public boolean loadFromFile(String cfgFilepath) {
		try {
			File file = new File(cfgFilepath);
			if (file.exists() == false) {
				return false;
			}
		
			InputStream io = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read call, then decoded
			// as UTF-8.
			int bytesNum = io.available();
			byte[] buffer = new byte[bytesNum];
			io.read(buffer);
			io.close();
			
			String text = new String(buffer, "UTF-8");
			parseJson(text);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	private void parseJson(String text) {
		try {
			// If the text is not valid JSON, none of the steps run. Each step catches its own
			// JSONException, so one bad array does not stop later steps. Other exceptions, such as
			// a failed cast, escape to loadFromFile's catch and skip every later step.
			JSONObject jo = new JSONObject(text);	
			parseZip(jo);
			parseZhenYing(jo);
			parseProductPostParam(jo);
			parseZbPlace(jo);
			parseZhiYe(jo);
			parseDuanWei(jo);
			parseZhanLi(jo);
			parseTradeAddress(jo);
			parsePostLimit(jo);
			parseTip(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parsePostLimit(JSONObject jo) {
		// Only exactly 1 keeps the limit on; a value such as 0 or 2 turns it off.
		this.postLimit = JsonUtils.getInt(jo, "post_limit", 1) == 1 ? true : false;
		
	}

	private void parseZip(JSONObject jo) {
		this.zipVer = JsonUtils.getString(jo, "zip_ver", "");
		this.zipUrl = JsonUtils.getString(jo, "zip_url", "");
	}
	
	private void parseZhenYing(JSONObject jo) {
		this.hasZhenYing = JsonUtils.getString(jo, "hasZhenYing", "0");
	}
	
	private void parseTradeAddress(JSONObject jo) {
		this.tradeTypeInGame = JsonUtils.getString(jo, "trade_type_ingame", "1");		
		// For any other trade type, tradeAddresses keeps its previous value, which is null on a
		// fresh object.
		if (this.tradeTypeInGame.equals("1") == false) {
			return;
		}
		
		Object objArray = jo.opt("game_trade_address");
		if (objArray == null) {
			return;
		}
		
		try {
			// The map is created before the loop, so an array with no usable items still yields an
			// empty, non-null map.
			this.tradeAddresses = new TradeAddressMap();
			JSONArray ja = (JSONArray) objArray;
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = (JSONObject) ja.get(i);
				String zhenying = JsonUtils.getString(item, "zhenying", "");
				// Items without a zhenying key are skipped. A repeated zhenying replaces the
				// earlier entry.
				if (zhenying.equals("")) {
					continue;
				}
				
				SortedParamMap spm2 = new SortedParamMap();
				// The whole item, including its zhenying key, is passed to putAll.
				spm2.putAll(item);
				this.tradeAddresses.putTradeAddress(zhenying, spm2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseZbPlace(JSONObject jo) {
		Object objArray = jo.opt("zbplace");
		if (objArray == null) {
			return;
		}
		
		try {
			this.zbPlace = new ZbPlaceList();
			JSONArray ja = (JSONArray) objArray;
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				// Each element is cast to String, so a non-string element raises a
				// ClassCastException that this catch does not handle.
				String name = (String) ja.get(i);
				this.zbPlace.addPlace(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseProductPostParam(JSONObject jo) {
		Object objArray = jo.opt("ProductPostParam");
		if (objArray == null) {
			return;
		}
		
		try {
			this.productPostParams = new ProductPostMap();
			JSONArray ja = (JSONArray) objArray;
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = (JSONObject) ja.get(i);
				String category = JsonUtils.getString(item, "category", "");
				// Entries are keyed by their category string; a later item with the same category
				// replaces the earlier one.
				if (category.equals("")) {
					continue;
				}
			
				SortedParamMap param = new SortedParamMap();
				param.putAll(item);
				this.productPostParams.putPostParam(category, param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseZhiYe(JSONObject jo) {
		this.hasZhiYe = JsonUtils.getString(jo, "hasZhiYe", "0");
		// Only "0" skips the list, so any other value, even "2", parses it, while isZhiYe still
		// reports true only for "1".
		if (this.hasZhiYe.equals("0")) {
			return;
		}

		Object objArray = jo.opt("zhiye");
		if (objArray == null) {
			return;
		}

		try {
			this.zhiYe = new ZhiYeInfo();
			JSONArray ja = (JSONArray) objArray;
			int count = ja.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) ja.get(i);
				String name = JsonUtils.getString(item, "name", "");
				if (name.equals("")) {
					continue;
				}
				String hint = JsonUtils.getString(item, "name_hint", "");
				// Name and hint are appended together, so index i in both lists is the same entry.
				// An empty hint is kept, but an item with no name is dropped.
				this.zhiYe.add(name, hint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDuanWei(JSONObject jo) {
		this.hasDuanWei = JsonUtils.getInt(jo, "hasduanwei", 0);
		// Any nonzero hasduanwei goes on to read the list, while isDuanWei reports true only for
		// 1.
		if (this.hasDuanWei == 0) {
			return;
		}

		Object objArray = jo.opt("duanwei");
		if (objArray == null) {
			return;
		}

		try {
			this.duanWei = new DuanWeiInfo();
			JSONArray ja = (JSONArray) objArray;
			int count = ja.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) ja.get(i);
				String name = JsonUtils.getString(item, "name", "");
				if (name.equals("")) {
					continue;
				}

				String hint = JsonUtils.getString(item, "name_hint", "");
				String icon = JsonUtils.getString(item, "icon", "");
				// Keeps names, hints and icons aligned by index, which indexOf and getIconByName
				// depend on.
				this.duanWei.add(name, hint, icon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseZhanLi(JSONObject jo) {
		this.hasZhanLi = JsonUtils.getInt(jo, "haszhanli", 0);
		// Any nonzero haszhanli goes on to read the list, while isZhanLi reports true only for 1.
		if (this.hasZhanLi == 0) {
			return;
		}

		Object objArray = jo.opt("zhanli");
		if (objArray == null) {
			return;
		}

		try {
			this.zhanLi = new ZhanLiInfo();
			JSONArray ja = (JSONArray) objArray;
			int count = ja.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) ja.get(i);
				String name = JsonUtils.getString(item, "name", "");
				if (name.equals("")) {
					continue;
				}
				
				String hint = JsonUtils.getString(item, "name_hint", "");
				this.zhanLi.add(name, hint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseTip(JSONObject jo) {
		this.hasTip = JsonUtils.getInt(jo, "hasTip", 0);
		if (this.hasTip == 0) {
			return;
		}
		
		Object objArray = jo.opt("tipIamge");
		if (objArray == null) {
			return;
		}
		
		// The list is reused and cleared, so a repeat load replaces the images rather than
		// appending. When hasTip is 0 or the array is missing, earlier images stay.
		if (this.tipImages == null) {
			this.tipImages = new ArrayList<String>();
		}
		this.tipImages.clear();
		
		try {
			JSONArray ja = (JSONArray) objArray;
			int count = ja.length();
			for (int i = 0; i < count; i++) {
				String iamge = ja.getString(i);
				// Empty entries are skipped, so the list can be shorter than the JSON array.
				if (iamge.equals("")) {
					continue;
				}
				this.tipImages.add(iamge);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ZhiYeInfo getZhiYe() {
		return this.zhiYe;
	}
	
	public DuanWeiInfo getDuanWei() {
		return this.duanWei;
	}

	public ZhanLiInfo getZhanLi() {
		return this.zhanLi;
	}
	
	public String getZipUrl() {
		return this.zipUrl;
	}

	public String getZipVer() {
		return this.zipVer;
	}
	
	public ProductPostMap getProductPostParams() {
		return this.productPostParams;
	}
	
	public ZbPlaceList getZbPlace() {
		return this.zbPlace;
	}
	
	public TradeAddressMap getTradeAddresses() {
		return this.tradeAddresses;
	}

	// check if it is special game
	public static boolean isSpecialCategory(String gameCode) {
		// Looks the game up through the shared game source; an unknown code counts as not special.
		GameConfig gameCfg = GameApp.getGameSource(null).getGameByCode(gameCode);   
		if (gameCfg == null) {
			return false;
		}
		// Compares against 1, the value of CATEGORY_SPECIAL.
		return gameCfg.category == 1 ? true : false;
	}
	
	// *****************************************************************************
	public class ZbPlaceList {
		private ArrayList<String> places = new ArrayList<String>();
		
		private void addPlace(String name) {
			this.places.add(name);
		}
		
		public String[] getPlaces() {
			int cnt = this.places.size();
			// Returns null rather than an empty array when no places were parsed. Otherwise it
			// copies into a new array each call.
			if (cnt == 0) {
				return null;
			}
			String[] array = new String[cnt];
			this.places.toArray(array);
			
			return array;
		}
	}
	
	// *****************************************************************************
	public class ProductPostMap {
		private HashMap<String, SortedParamMap> postParams = new HashMap<String, SortedParamMap>();
		
		/**
		 * Returns null for an unknown category, with no "default" fallback, unlike
		 * TradeAddressMap.
		 */
		public SortedParamMap getPostParam(String category) {
			SortedParamMap param = this.postParams.get(category) ;
			return param;
		}
		
		private void putPostParam(String category, SortedParamMap spm) {
			this.postParams.put(category, spm);
		}
	}
	
	// *****************************************************************************
	
	public class ZhanLiInfo {
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<String> hints = new ArrayList<String>();

		public int size() {
			// Counts hints, which matches the name count because add appends to both lists.
			return this.hints.size();
		}

		public ArrayList<String> getNames() {
			return this.names;
		}

		public ArrayList<String> getHints() {
			return this.hints;
		}

		private void add(String name, String hint) {
			this.names.add(name);
			this.hints.add(hint);
		}
	}
	
	// *****************************************************************************
	public class DuanWeiInfo {
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<String> hints = new ArrayList<String>();
		private ArrayList<String> icons = new ArrayList<String>();

		public int size() {
			return this.names.size();
		}

		public ArrayList<String> getNames() {
			return this.names;
		}

		public ArrayList<String> getHints() {
			return this.hints;
		}

		public ArrayList<String> getIcons() {
			return this.icons;
		}

		// 如果不存在，就返回-1
		public int indexOf(String duanWeiName) {
			// An empty name returns -1 without scanning. Otherwise the first matching index wins.
			if (duanWeiName.length() <= 0) {
				return -1;
			}
			
			int cnt = this.names.size();
			for (int i = 0; i < cnt; i++) {
				String name = this.names.get(i);
				if (name.equals(duanWeiName)) {
					return i;
				}
			}
			return -1;
		}
		
		private void add(String name, String hint, String icon) {
			this.names.add(name);
			this.hints.add(hint);
			this.icons.add(icon);
		}
		
		public String getIconByName(String name){
			if(this.names == null ||this.icons == null){
				return "";
			}
			// Returns "" when nothing matches. On a match it reads the icon at the name's index,
			// relying on add keeping the lists aligned.
			if(this.names.size() == 0 || this.icons.size() == 0){
				return "";
			}
			int length = this.names.size();
			for (int i = 0; i < length; i++) {
				if(this.names.get(i).equals(name)){
					return this.icons.get(i);
				}
			}
			return "";
		}
	}
	
	// *****************************************************************************
	public class ZhiYeInfo {
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<String> hints = new ArrayList<String>();

		public int size() {
			return this.names.size();
		}

		public ArrayList<String> getNames() {
			return this.names;
		}

		public ArrayList<String> getHints() {
			return this.hints;
		}

		private void add(String name, String hint) {
			this.names.add(name);
			this.hints.add(hint);
		}
	}

	// *****************************************************************************

	public String getHomeJsonPath() {
		// The version segment is fixed at "v105", so code "abc" gives
		// "<resourceHost>/GameResource/home/v105/abc.json".
		return String.format("%s/GameResource/home/%s/%s.json", HttpRequest.resourceHost, "v105", this.code);
	}
	
	public String getHomeCfgPath() {
		return String.format("%s/GameResource/home/%s/%s_cfg.json", HttpRequest.resourceHost, "v105", this.code);
	}
	
	public String getGameJsonPath(String code) {
		// The game's own code names the directory, and the parameter names the file. For example,
		// this.code "abc" with code "x1" gives ".../game/v105/abc/x1.json".
		return String.format("%s/GameResource/game/%s/%s/%s.json", HttpRequest.resourceHost, "v105", this.code, code);		
	}
	
	public String getServerListPath() {
		// Unlike the other paths, this one has no version segment.
		return String.format("%s/GameResource/serverlists/%s.json", HttpRequest.resourceHost, this.code);
	}

    // *****************************************************************************
	public static interface GameCatalog {
		public void setGames(GameConfig[] gameCfgs);
		public int count();
		public int getLoadState(String code);
		public GameConfig getGameByIndex(int index);
		public GameConfig getGameByCode(String gameCode); 
		public GameItem getDuanWei(String gameCode, String duanWeiName);
		public String getTitleByCode(String code);
		/**
		 * The fully qualified return type refers to the package-level GameCatalog, not this nested
		 * interface.
		 */
		public com.telralor.game.master.cache.GameCatalog getZhiYe(String gameCode);
		public void loadAsync(String code, HomeData.DataListener listener);
	}
}

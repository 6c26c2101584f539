/*
 * Models one node of the purchasable-item tree and builds that tree from JSON. parseGroups and
 * parseItem call each other: each JSON group becomes an ItemGroup of parsed items, each item may
 * carry its own nested "groups", and every parsed item is also registered in the GameCatalog under
 * its category string. An item keeps its display fields plus three SortedParamMap tables, filled
 * from "Param", from "InputUI" and from the game's per-category post params. The accessor and flag
 * methods read these tables and fall back to defaults when a table or key is missing.
 */
package com.telralor.game.master.cache;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameItem {
	public static class ComboPackage {
		public String id = ""; // 套餐ID
		public String title = ""; // 套餐名称
	}
	
	public static final String SHOW_ZB_LIMIT = "showZBLimit"; 
	public static final String MALL_SELL = "mallSell"; 
	
	// 查询配置文件用到的
	public static final String SHOW_ZB_TYPE = "showZBType"; // 装备分类
	public static final String SHOW_ZB_LEVEL = "showZBLevel"; // 装备等级
	public static final String SHOW_ZB_PLACE = "showZBPlace"; // 装备部位
	public static final String SHOW_ZHI_YE = "showZhiYe"; // 职业
	public static final String SHOW_TIANFU = "showTianfu"; // 天赋
	public static final String SHOW_PROMISE = "showPromise"; // 承诺服务
	public static final String SHOW_REQUIRE = "showRequire"; // 购买要求
	public static final String SHOW_CONTENT = "showContent"; // 游戏服务内容

	// 类目(categoryName)名称
	public String categoryName;
	/**
	 * Parsed from defType, which is the category of the top-level item this one descends from, not
	 * this item's own category.
	 */
	public int typeId;
	
	// 分组名称, 这里指明当前类目(catalogueName)中的分组(groupName)
	public String groupName;
	// 所属大类
	public String catalogName;
	public String prefix;
	public String title; // 页面标题
	/**
	 * -1 when "sale_type" is absent; values 1, 7 and 8 get a default prefix in parseItem and count
	 * as boosting in isBoosting.
	 */
	public int saleType; // 售卖接口类型
	public String buyFunc; // 客户端购买的处理业务
	public String imageUrl; // 类目图标地址
	public String gridImageUrl; // 宫格图标地址
	public String uiStyle; //控制列表页面样式
	public String cmsFunc;
	public String hotFlag; // 是否显示热销
	public String bgShadowColor; //显示背景阴影颜色
	public SortedParamMap paramConfig; //购买接口配置
	public SortedParamMap inputConfig; //输入信息配置
	public SortedParamMap extraConfig; //其他接口配置
	public SearchParams tagInfo;
	
	/**
	 * Stays null until parseGroups attaches the first group that kept at least one item, so
	 * getGroupCount reports 0 for leaf items.
	 */
	private ArrayList<ItemGroup> groups; // 类目下属分组
	/**
	 * Null unless the JSON item had a "taocan" array; getPackageCount and getPackage handle the
	 * null.
	 */
	private ArrayList<ComboPackage> packages; // 类目下属套餐
	private boolean enabled = true; // 此分类是否启用

	public GameItem() {
		title = "";
	}
	
	/**
	 * catalogName must already be set, because it picks the base directory; parseItem assigns it
	 * before calling this. Example: path "a.png" in an ordinary catalog gives imageBaseUrl +
	 * "/images/game_items/client_games/a.png".
	 */
	private void setImageUrl(String path)
	{
		String baseDir = "client_games";
		if (GameConfig.isSpecialCategory(catalogName)) {
			baseDir = "mobile_games";
		}
		imageUrl = String.format("%s/images/game_items/%s/%s", HttpRequest.imageBaseUrl, baseDir, path);
	}
	
	public void setGridImageUrl(String path)
	{
		String baseDir = "client_games";
		if (GameConfig.isSpecialCategory(catalogName)) {
			baseDir = "mobile_games";
		}
		gridImageUrl = String.format("%s/images/game_items/%s/%s", HttpRequest.imageBaseUrl, baseDir, path);
	}

	public int getGroupCount() {
		if (groups == null) {
			return 0;
		}
		
		return groups.size();
	}
	
	/**
	 * Returns null for an index outside 0..count-1 instead of throwing, including when groups is
	 * still null.
	 */
	public ItemGroup getGroup(int index) {
		int count = getGroupCount();
		if (index < 0 || index >= count) {
			return null;
		}
		
		return groups.get(index);
	}	
	
	/**
	 * Each JSON group becomes an ItemGroup whose index is its position in the JSON array, so
	 * skipped groups still use up an index. A group without "items", or whose items were all
	 * dropped, is not attached. With a null parent, groups are built and then discarded. A
	 * JSONException ends the loop, but groups attached before it are kept.
	 */
	public static void parseGroups(GameConfig game, GameCatalog catalog, GameItem parent, JSONArray groups, 
			String defType) {
		int i, len;
		
		// The catalog's root group never sets categoryName, so top-level items get a null
		// groupName; the log call below substitutes "" for that null.
		String categoryName = "";
		if (parent != null) {
			categoryName = parent.categoryName;
		}
		
		try
		{
			len = groups.length();
			for (i = 0; i < len; ++i)
			{
				JSONObject groupData = (JSONObject)groups.get(i);
				
				ItemGroup group = new ItemGroup(parent, i);
				group.title = JsonUtils.getString(groupData, "title");
				group.subtitle = JsonUtils.getString(groupData, "subtitle");
				
				JSONArray items = groupData.optJSONArray("items");
				if (items == null) {
					continue;
				}
				
				int item_count = items.length();
				for (int k = 0; k < item_count; ++k)
				{
					JSONObject itemData = (JSONObject)items.get(k);
					GameItem item = parseItem(game, catalog, itemData, categoryName, defType);
					if (item != null) {
						group.addItem(item);
					}
				}
				
				if (parent != null && group.getItemCount() > 0) {
					if (parent.groups == null) {
						parent.groups = new ArrayList<ItemGroup>();
					}
					
					parent.groups.add(group);
				}
			}
		}
		catch (JSONException e) 
		{
			AppUtils.printf("[dxy]parse json group error, game : %s, category : %s",
					new Object[] { game.getCode(), categoryName == null ? "" : categoryName });
			e.printStackTrace();
		}
		
	}
	
	// 解析每个具体的类目项
	public static GameItem parseItem(GameConfig game, GameCatalog catalog, JSONObject JsonItem, 
			String categoryName, String defType) {
		String type = "";
		try {
			String minVer = JsonUtils.getString(JsonItem, "min_ver", "");
			if (minVer.length() > 0) {
				int result = AppUtils.compareVersion(minVer, "1.0.0.1");
				if (result > 0) {
					return null;
				}
			}
			
			String buyFunc = JsonUtils.getString(JsonItem, "buy_func");
			type = JsonUtils.getString(JsonItem, "category");
			if (defType.equals("")) {
				defType = type;
			}
			
			GameItem item = new GameItem();
			item.catalogName = catalog.name;
			item.categoryName = type;
			item.groupName = categoryName;
			item.typeId = NumberUtils.parseInt(defType);
			item.saleType = JsonUtils.getInt(JsonItem, "sale_type", -1);
			item.title = JsonUtils.getString(JsonItem, "title");
			
			item.prefix = JsonUtils.getString(JsonItem, "prefix");                  //前缀
			// An explicit prefix wins; otherwise only sale types 1, 7 and 8 get a default, and
			// other types keep the empty string.
			if (item.prefix.length() == 0)
			{
				if (item.saleType == 1) {
					item.prefix = "代练";
				} else if (item.saleType == 7) {
					item.prefix = "陪玩";
				} else if (item.saleType == 8) {
					item.prefix = "陪练";
				}
			}
			item.setImageUrl(JsonUtils.getString(JsonItem, "image"));
			item.setGridImageUrl(JsonUtils.getString(JsonItem, "grid_image"));
			item.buyFunc = buyFunc;
			item.cmsFunc = JsonUtils.getString(JsonItem, "cms_func");
			item.uiStyle = JsonUtils.getString(JsonItem, "UIStyle");
			item.hotFlag = JsonUtils.getString(JsonItem, "hot");    //是否显示热销
			item.bgShadowColor = JsonUtils.getString(JsonItem, "bg_shadow_color");
			item.tagInfo = SearchParams.parseSearchParams(JsonItem);
			
			// "Param" is cast to a JSON object; its entries become paramConfig, which getParam and
			// most of the flag methods read.
			Object obj = JsonItem.opt("Param");
			if (obj != null)
			{
				JSONObject data = (JSONObject) obj;
				item.paramConfig = new SortedParamMap();
				item.paramConfig.putAll(data);
			}
			
			// InputUI 为数组时不解析
			obj = JsonItem.opt("InputUI");
			// When "InputUI" is an array, inputConfig stays null and getInputCount reports 0.
			// Otherwise sortKeys runs after putAll, before the index-based input getters read the
			// map.
			if (obj != null && !obj.getClass().equals(JSONArray.class))
			{
				JSONObject data = (JSONObject) obj;
				
				item.inputConfig = new SortedParamMap();
				item.inputConfig.putAll(data);
				item.inputConfig.sortKeys();
			}
			
			GameConfig.ProductPostMap productMap = game.getProductPostParams();
			if (productMap != null)
			{
				// The extra post params are looked up by this item's own category, not by the
				// inherited defType.
				item.extraConfig = productMap.getPostParam(type);
			}
			
			obj = JsonItem.opt("groups");
			if (obj != null) {
				// Nested groups are parsed before this item is registered, so its descendants
				// enter the catalog map first.
				parseGroups(game, catalog, item, (JSONArray)obj, defType);
			}

			obj = JsonItem.opt("taocan");
			if (obj != null) {
				item.packages = new ArrayList<GameItem.ComboPackage>();
				
				JSONArray arr = (JSONArray)obj;
				for (int m = 0; m < arr.length(); ++m) {
					JSONObject combo = (JSONObject)arr.get(m);
					ComboPackage pkg = new ComboPackage();
					pkg.id = JsonUtils.getString(combo, "taocan_id");
					pkg.title = JsonUtils.getString(combo, "taocan_title");
					
					item.packages.add(pkg);
				}
			}
			// Only items that parse without a JSONException reach the catalog map.
			catalog.putItem(type, item);
			return item;
		}
		catch (JSONException e) 
		{
			AppUtils.printf("[dxy]parse json group error, game : %s, category : %s",
					new Object[] { game.getCode(), type == null ? "" : type });
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The checks run in a fixed order: search gives 2, the two select functions give 1, a List2X
	 * or List3X style gives 3, custom select gives 4, a sub-category flag gives 5, and anything
	 * else gives 0. Example: buyFunc "JBCustomSelect" with uiStyle "List2X" returns 3, because the
	 * style check comes first.
	 */
	public int getUiType() {
		if (isSearch()) // 查询
		{
			return 2;
		}
		else // 选择
		{
			if (buyFunc.equals("JBSelectItem") || buyFunc.equals("DDSelectItem")) {
				return 1;
			} else  {
				if (uiStyle.indexOf("List2X") == -1 && uiStyle.indexOf("List3X") == -1) {
					if (buyFunc.equals("JBCustomSelect")) {
						
						return 4;
					}
					if (hasSubCategory()) { 
						return 5;
					}
					return 0;
				} else {
					return 3;
				}
			}
		}
	}
	
	public String getParam(String key, String def) {
		if (paramConfig == null) {
			return def;
		}
		
	    return paramConfig.getOrDefault(key, def);
	}
	
	/**
	 * Returns the key at the given position, while getInputValueOrEmpty returns the value at that
	 * position.
	 */
	public String getInputValue(int index) {
		if (inputConfig == null) {
			return "";
		}
		return inputConfig.getKeyAt(index);
	}
	
	public String getInputValueOrEmpty(int index) {
		if (inputConfig == null) {
			return "";
		}
		return inputConfig.getValueAtOrDefault(index, "");
	}
	
	public int getInputCount() {
		if (inputConfig == null) {
			return 0;
		}
		return inputConfig.size();
	}
	
	public String getExtra(String key, String def) {
		if (extraConfig == null) {
			return def;
		}
		
	    return extraConfig.getOrDefault(key, def);
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	// buyFunc 含 "DDSearch" 或 "BuyMatchDD" 时都是查询
	public boolean isSearch() { 
		return buyFunc.indexOf("DDSearch") != -1 || buyFunc.indexOf("BuyMatchDD") != -1;
	}
	
	/**
	 * Returns true exactly when the Param value "has_sub_category" is "1".
	 */
	public boolean hasSubCategory() {
		if (getParam("has_sub_category", "0").equals("1")) {
			if (getParam("select_ui", "").equals("single_item")) {
				return true;
			}
		}
		
		if (getParam("has_sub_category", "0").equals("1")) {
			return true;
		}
		return false;
	}
	
	public int getPackageCount() {
		return packages == null ? 0 : packages.size();
	}
	
	/**
	 * Returns null when there are no packages or the index is past the end.
	 */
	public ComboPackage getPackage(int index) {
		if (packages == null || index >= packages.size()) {
			return null;
		}
		
		return this.packages.get(index);
	}
	
	/**
	 * Matches the same three sale types that get a default prefix in parseItem.
	 */
	public boolean isBoosting() {
		return saleType == 1 || saleType == 7 || saleType == 8;
	}
	
	public boolean isMultiQty() {
		return NumberUtils.parseInt(getParam("is_multi_qty", "0")) != 0;
	}
	
	public boolean needsDDSafe() {
		// The default is "1", so an item without this Param entry requires it.
		return NumberUtils.parseInt(getParam("needDDSafe", "1")) == 1;
	}
	
	public boolean needsScreenshot() {
		return NumberUtils.parseInt(getParam("need_game_screenshot", "0")) == 1;
	}
	
	/**
	 * @return dd_suite_mode 为 0 (默认) 时返回 true
	 */
	public boolean isDdSuiteMode() {
		return getParam("dd_suite_mode", "0").equals("0");
	}
	
	/**
	 * 最大购买数量
	 * @return 未配置(-1)时返回 Integer.MAX_VALUE
	 */
	public int getMaxBuyQty() {
		int limit =  NumberUtils.parseInt(getParam("max_buy_qty", "-1"));
		if (limit == -1) return Integer.MAX_VALUE;
		return limit;
	}
	
	/*展示单位*/
	public String getUnitName() {
		return getParam("unit_name", "");
	}
	
	/**
	 * Falls back to unit_name when unit_name2 is missing or empty.
	 */
	public String getDisplayUnit() {
		String unit = getParam("unit_name2", "");
		return unit.equals("") ? getUnitName() : unit;	
	}	
	
	/**
	* 数量单位转化
	* @return 价格与下单数值的转化基准
	 */
	public String getMeasureQty() {
		return getParam("measure_qty", "1");
	}
	
	// 是否普通寄卖出售
	public boolean isNormalSale() {
		return saleType == 0;
	}
	
	public boolean isStockEditable() {
		return getParam("edit_stock", "1").equals("1");
	}
	
	//是否锁定商品页面
	public boolean isTitleLocked() {
		// A "lock_title" value in extraConfig takes priority over Param; when neither has it, the
		// default "0" makes this return true.
		String title = getExtra("lock_title", null);
		if (title == null) {
			title = getParam("lock_title", "0");
		}
		
		return title.equals("0");
	}
	
	//是否锁定商品页面的库存
	public boolean isQtyLocked() {
		// Reads only extraConfig, so an item without that table or key returns true.
		return getExtra("lock_qty", "0").equals("0");
	}
	
	//是否显示图片
	public boolean hasPicture() {
		return getParam("showPicture", "").equals("1");
	}

	//最大图片数目
	public int getMaxPictureCount() {
		// Caps the count at 9, so "12" gives 9; values of 9 or below, including 0 or negatives,
		// are returned unchanged.
		int count =  NumberUtils.parseInt(getParam("maxPictureCount", "1"));
		if (count > 9) {
			return 9;
		}
		
		return count;
	}
}

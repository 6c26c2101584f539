/*
 * Parses the search_param array of a catalog JSON object into a list of SearchParam field
 * descriptions, filling in a default for each missing property.
 */
package com.telralor.game.master.cache;

import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParams {
	/**
	 * One search field; values stays null unless a non-empty values array was given.
	 */
	public static class SearchParam {
		public String title;
		public String key;
		public String type;
		public String hint;
		public boolean notNull;
		public int limitLow;
		public int limitHigh;
		public ArrayList<String> values;
	}

	ArrayList<SearchParam> params;

	public SearchParam getParam(int index) {
		if (index >= 0 && index < getCount()) {
			return params.get(index);
		}

		return null;
	}

	public int getCount() {
		return (params == null ? 0 : params.size());
	}

	/**
	 * Returns null when search_param is absent or empty, but a non-null result with getCount 0
	 * when every entry lacks a title.
	 */
	public static SearchParams parseSearchParams(JSONObject zhiye) {
		Object paramsObj = zhiye.opt("search_param");
		if (paramsObj == null) {
			return null;
		}

		JSONArray paramsArray = (JSONArray) paramsObj;
		int paramsCount = paramsArray.length();
		if (paramsCount == 0) {
			return null;
		}

		SearchParams result = new SearchParams();
		try {
			for (int i = 0; i < paramsCount; ++i) {
				JSONObject paramObj = (JSONObject) paramsArray.get(i);
				String title = JsonUtils.getString(paramObj, "title");
				if (title.length() == 0) {
					continue;
				}

				SearchParam param = new SearchParam();
				param.title = title;
				// Defaults: key falls back to the title, type to string, hint to empty and both
				// limits to -1; notNull is true only when not_null equals 1.
				param.key = JsonUtils.getString(paramObj, "key", title);
				param.type = JsonUtils.getString(paramObj, "type", "string");
				param.hint = JsonUtils.getString(paramObj, "hint", "");
				param.notNull = (JsonUtils.getInt(paramObj, "not_null", 0) == 1);
				param.limitLow = JsonUtils.getInt(paramObj, "limit_low", -1);
				param.limitHigh = JsonUtils.getInt(paramObj, "limit_high", -1);
				// 列表默认值
				Object arrayObj = paramObj.opt("values");
				if (arrayObj != null) {
					JSONArray array = (JSONArray) arrayObj;
					int nValues = array.length();
					if (nValues > 0) {
						param.values = new ArrayList<String>();
					}

					for (int j = 0; j < nValues; ++j) {
						String value = (String) array.get(j);
						param.values.add(value);
					}
				}

				if (result.params == null) {
					result.params = new ArrayList<SearchParam>();
				}
				result.params.add(param);
			}
		} catch (JSONException e) {
			// A JSONException from reading the arrays ends parsing, and the parameters read so far
			// are returned.
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Keeps string parameters in a map alongside a separate key list whose order can be sorted, so
 * values can be read by key or by position.
 */
package com.telralor.game.master;

import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 有序的参数列表
 * 
 */
public class SortedParamMap {
	protected HashMap<String, String> map = new HashMap<String, String>();
	protected ArrayList<String> keys = new ArrayList<String>();
	
	public void put(String key, String value) {
		// Every put appends the key, so putting a twice leaves keys [a, a] while size() is 1.
		keys.add(key);
		map.put(key, value);
	}
	
	public String getOrDefault(String key, String defaultValue) {
		String v = map.get(key);
		return v == null ? defaultValue : v;
	}
	
	public String getValueAtOrDefault(int index, String defaultValue) {
		String key = keys.get(index);
		// keys.get throws for an out-of-range index; the default is used when the key is null or
		// has no value.
		if (key == null) {
			return defaultValue;
		}
		
		return getOrDefault(key, defaultValue);
	}
	
	public String getKeyAt(int index) {
		return keys.get(index);
	}
	
	public void update(String key, String value) {
		String v = map.get(key);
		if (v == null) {
			return;
		}
		
		map.put(key, value);
	}
	
	public int size() {
		return map.size();
	}
	
	public void putAll(JSONObject result) {
		String tmp;
		
		for(Iterator<String> iter = result.keys();iter.hasNext();){
			String key = iter.next();
			Object obj = result.opt(key);
			
			// Only String, Integer, Float and Double values are copied; Long, Boolean and nested
			// objects are skipped.
			if (obj instanceof String || obj instanceof Integer || obj instanceof Float || obj instanceof Double) {
				tmp = JsonUtils.toStringOrNull(obj);
				this.put(key, tmp);
			}
		}	
	}
	
	public void sortKeys() {
		int size = keys.size();
		if (size == 0) {
			return;
		}
		
		final String[] arr = new String[size];
		this.keys.toArray(arr);
		
		this.keys.clear();
		
		Arrays.sort(arr);
		for (int i = 0; i < size; ++i) {
			this.keys.add(arr[i]);
		}
	}
	
	public void clear() {
		map.clear();
		keys.clear();
	}
}

/*
 * Turns a price into a fee using an ordered list of price ranges, each with its own formula. parse
 * builds the list from a JSON array, and addRange widens the overall low and high bounds. lookup
 * runs the first range that covers the price, and contains only tests for coverage.
 */
package com.telralor.game.master.fee;

import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeSchedule {

	private static final int ROUND_NONE = 0; 
	private static final int ROUND_UP = 1;
	private static final int ROUND_DOWN = 2;
	
	// 费用规则范围
	static class Range {
		/**
		 * low and high are inclusive price bounds. min and max clamp the fee, and parse fills
		 * Integer.MIN_VALUE or MAX_VALUE when a key is absent, meaning no limit.
		 */
		public int low;
		public int high;
		public int min;
		public int max;
		public float ratio;
		public boolean hasRatio = false;
		public int valve;
		public int offset;
		public int roundMode = ROUND_NONE; 
		public int roundUnit;

		
		// 覆盖该金额
		public boolean covers(int price) {
			if (price < low) return false;
			if (price > high) return false;
			return true;
		}
		

		// 向上取整,unit为1000，则1千，1千一+20返回2000
		private int roundUp(int price, int unit) {
			if (unit <= 1) {
				return price;
			}
			// With unit 1000, price 1020 gives (1019/1000+1)*1000 = 2000, while 1000 stays 1000.
			return ((price - 1) / unit + 1) * unit;
		}
		
		// 向下取整, unit为1000, 则1千，1千一+20返回1000
		private int roundDown(int price, int unit) {
			if (unit <= 1) {
				return price;
			}
			// With unit 1000, price 1999 gives 1000.
			return (price / unit) * unit;
		}
		
		
		// 按规则计算费用
		public float computeFee(int price) {
			// Example from the sample JSON: price 1520 minus offset 500 gives 1020. Rounding up to
			// 10 keeps 1020, times 0.15 is 153, plus valve 50 is 203. That is under max 2000 but
			// below min 1000, so the fee is 1000.
			price = price - offset;
			
			float fee = 0;
			// Without a ratio the fee is just the valve, and the rounding mode is never used.
			if (this.hasRatio) {
				if (roundMode == ROUND_UP) {
					price = roundUp(price, roundUnit);
					
				} else if (roundMode == ROUND_DOWN) {
					price = roundDown(price, roundUnit);
				}
				
				fee = price * ratio;
			}

			
			fee += this.valve;
			
			// Both checks compare the truncated fee. Max is applied before min, so min wins if a
			// range sets min above max.
			if (this.max != Integer.MAX_VALUE) {
				if ((int)fee >= this.max) {
					fee = this.max;
				}
			}
				
			if (this.min != Integer.MIN_VALUE) {
				if ((int)fee < this.min) {
					fee = this.min;
				}
			}
			
			return fee;
		}
		
	}
	
	public class Result{
		/**
		 * found stays false when no range covers the price, and value is then 0.
		 */
		public boolean found = false;
		public float value = 0;
	};
	
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;

	// 所有规则
	ArrayList<Range> ranges = new ArrayList<Range>();

	
	private void addRange(Range range) {
		updateBounds(range);
		
		ranges.add(range);
	}
	
	
	private void updateBounds(Range range) {
		// The first range copies its bounds directly because the sentinel starting values would
		// never compare as wider.
		if (ranges.size() == 0) {
			minValue = range.low;
			maxValue = range.high;
		} else {
			if (minValue > range.low) {
				minValue = range.low;
			}
			if (maxValue < range.high) {
				maxValue = range.high;
			}
		}
	}
	
	/**
	 * Ranges are tried in insertion order, so where ranges overlap the earlier one wins.
	 */
	public Result lookup(int price) {
		Result r = new Result();
		int n = ranges.size();
		for (int i = 0; i < n; ++i) {
			Range range = ranges.get(i);
			if (range.covers(price)) {
				r.found = true;
				r.value = range.computeFee(price);
				return r;
			}
		}
		return r;
	}
	
	
	public int getMinValue() {
		return this.minValue;
	}

	public int getMaxValue() {
		return this.maxValue;
	}
	
	
	public boolean contains(int price) {
		int n = ranges.size();
		for (int i = 0; i < n; ++i) {
			Range range = ranges.get(i);
			if (range.covers(price)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	// json schedule = {"low":1000, "high":2000, "min":1000, "max":2000, "ratio":0.15, "valve":50, "round_up":10, "offset":500};
	public static FeeSchedule parse(JSONArray joSchedules) {
		try {
			// A JSONException anywhere makes the whole parse return null rather than a partial
			// schedule.
			FeeSchedule fs = new FeeSchedule();
			
			int n = joSchedules.length();
			for (int i = 0; i < n; ++i) {
				JSONObject jo = (JSONObject)joSchedules.get(i);
				Range schedule = new Range();
				
				schedule.low = JsonUtils.getInt(jo, "low", Integer.MIN_VALUE);
				schedule.high = JsonUtils.getInt(jo, "high", Integer.MAX_VALUE);
				schedule.min = JsonUtils.getInt(jo, "min", Integer.MIN_VALUE);
				schedule.max = JsonUtils.getInt(jo, "max", Integer.MAX_VALUE);
				schedule.offset = JsonUtils.getInt(jo, "offset", 0);
				
				String fRatio = JsonUtils.getString(jo, "ratio", "");
				if (! fRatio.equals("")) {
					schedule.hasRatio = true;
					schedule.ratio = NumberUtils.parseFloat(fRatio);
				}
				
				String round_up = JsonUtils.getString(jo, "round_up", "");
				schedule.roundUnit = NumberUtils.parseInt(round_up);
				// If a range has both keys, round_up takes precedence and round_down is not read.
				if (! round_up.equals("")) {
					schedule.roundMode = FeeSchedule.ROUND_UP;
					schedule.roundUnit = NumberUtils.parseInt(round_up);
				} else {
					String roundDown = JsonUtils.getString(jo, "round_down", "");
					if (! roundDown.equals("")) {
						schedule.roundMode = FeeSchedule.ROUND_DOWN;
						schedule.roundUnit = NumberUtils.parseInt(roundDown);
					}
				}
				
				schedule.valve = JsonUtils.getInt(jo, "valve", 0);

				fs.addRange(schedule);
			}
			
			return fs;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}

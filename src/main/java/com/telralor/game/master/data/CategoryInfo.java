/*
 * Plain data for a two-level category tree: a top-level name whose sub-categories each list item
 * names.
 */
package com.telralor.game.master.data;

import java.util.ArrayList;

public class CategoryInfo {
	public static class SubCategory {
		public String name; //子分类名称
		public ArrayList<String> itemNames = new ArrayList<String>();
	}

	public String name; // 一级分类名称
	public ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();
}

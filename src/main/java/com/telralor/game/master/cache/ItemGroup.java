/*
 * Ordered list of GameItems for one titled section under a parent GameItem; getItem returns null
 * rather than throwing for an index outside 0..count-1.
 */
package com.telralor.game.master.cache;

import java.util.ArrayList;

public class ItemGroup {
	public String title = "";
	public String subtitle = "";

	private ArrayList<GameItem> items = new ArrayList<GameItem>();
	private int index;
	private GameItem parent;
	
	public ItemGroup(GameItem parent, int index) {
		this.index = index;
		this.parent = parent;
	}
	
	public void addItem(GameItem item) {
		items.add(item);
	}

	public int getItemCount() {
		return items.size();
	}
	
	public GameItem getItem(int index) {
		int count = getItemCount();
		if (index < 0 || index >= count) {
			return null;
		}
		
		return items.get(index);
	}
}

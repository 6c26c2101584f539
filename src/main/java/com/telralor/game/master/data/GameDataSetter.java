/*
 * Contract for a receiver that says whether it handles a UI type and accepts a GameItem.
 */
package com.telralor.game.master.data;

import com.telralor.game.master.cache.GameItem;

public interface GameDataSetter {
	static final String TAG = "IGameDataSetter";
	public boolean hasItem(String uiType);
	public void setItem(GameItem item);
}

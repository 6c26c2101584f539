/*
 * Pairs the upload queue's picture list with per-slot screenshot metadata; clear empties both, so
 * neither keeps stale entries after a reset.
 */
package com.telralor.game.ui.user.order.gamesnap;

import com.telralor.game.master.ImageUploadQueue;

import java.util.Vector;

/*
 * 全程截图
 */
public class GameSnapState extends ImageUploadQueue.ItemList {
	public static class Screenshot {
		String title = ""; // 截图标题
		String key = "";	// 传到服务器的key
		String url = ""; // 图片地址
	}

	public Vector<Screenshot> screenshots = new Vector<Screenshot>();

	@Override
	public void clear() {
		super.clear();
		screenshots.clear();
	}

}

/*
 * Adapts the shared HomeData loader to the GameConfig.GameCatalog interface and drives start-up.
 * init starts a sync whose callback records ready and requests fee data from FeeManager; onResult
 * then notifies the listener and loads notices, after which the listener is told to refresh.
 * loader is static, so all instances share the HomeData created by the first init. Before that,
 * each lookup returns null, 0 or an empty string. The listener is called only while isAttached
 * reports true.
 */
package com.telralor.game.master.data;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.telralor.game.master.cache.GameCatalog;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.GameItem;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.master.cache.NoticeManager;
import com.telralor.game.master.fee.FeeManager;
import com.telralor.game.roots.ContextHolder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏数据源
 */
public class GameSource extends ContextHolder implements GameConfig.GameCatalog, FeeManager.ResultListener {

	public interface GameSourceListener {
		public void onStateChanged(boolean result);

		public boolean isAttached();

		public void refresh();
	}

	// 接口刷新数据成功标志
	private boolean ready = false;
	private static HomeData loader = null;
	private GameSourceListener listener;
	/**
	 * Maps a platform label to a URL format string with one %s for the room id; getUrlTemplates
	 * returns the values in the map's iteration order.
	 */
	public Map<String, String> liveUrls;

	public GameSource(Context context) {
		super(context);
		liveUrls = new ArrayMap<String, String>();
		liveUrls.put("斗鱼", "http://www.douyu.com/%s");
		liveUrls.put("熊猫", "http://www.panda.tv/%s");
		liveUrls.put("战旗", "http://www.zhanqi.tv/%s");
		liveUrls.put("虎牙", "http://www.huya.com/%s");
		liveUrls.put("龙珠", "http://star.longzhu.com/%s");
		liveUrls.put("全民", "http://www.quanmin.tv/v/%s");
		liveUrls.put("悟空", "http://www.5kong.tv/%s");
		liveUrls.put("触手", "http://chushou.tv/room/%s.htm");
	}

	public ArrayList<String> getUrlTemplates() {
		ArrayList<String> arr = new ArrayList<String>();
		for (Map.Entry<String, String> ent : liveUrls.entrySet()) {
			arr.add(ent.getValue());
		}

		return arr;
	}

	public boolean isReady() {
		return ready;
	}

	public HomeData getLoader() {
		return loader;
	}

	/**
	 * 初始化数据并发起同步请求
	 */
	public void init(GameSourceListener listener) {
		this.listener = listener;

		// Created only once and shared by all instances; a later init reuses it and starts another
		// sync.
		if (loader == null) {
			loader = new HomeData();
		}
		loader.startSync(new HomeData.SyncCallback() {

			@Override
			public void onSync(boolean ready) {
				// ready keeps the sync result and is later passed to onStateChanged; the fee load
				// is requested whether or not the sync succeeded.
				GameSource.this.ready = ready;

				// 强制下载费用分配信息
				FeeManager.getInstance().load(1, GameSource.this);
			}

			@Override
			public boolean isReady() {
				// Always reports true to HomeData.
				return true;
			}
		});
	}

	@Override
	public void onResult(int category, boolean loaded) {
		// 加载费用分配完毕, 刷新界面
		refresh();
	}

	/**
	 * Notifies the listener twice: onStateChanged at once, then refresh after the notices load.
	 * Attachment is checked again in the callback because the listener may detach while the
	 * notices load.
	 */
	private void refresh() {
		if (this.listener != null && this.listener.isAttached()) {
			this.listener.onStateChanged(ready);
		}

		NoticeManager.getInstance().loadAll(new NoticeManager.LoadCallback() {
			@Override
			public void onDone() {
				if (GameSource.this.listener != null && GameSource.this.listener.isAttached()) {
					GameSource.this.listener.refresh();
				}
			}
		});
	}

	@Override
	public void loadAsync(String gameCode, HomeData.DataListener listener) {
		if (loader != null) {
			loader.loadAsync(gameCode, listener);
		}
	}

	@Override
	public GameConfig getGameByCode(String code) {
		return loader != null ? loader.getGameByCode(code) : null;
	}

	@Override
	public GameConfig getGameByIndex(int index) {
		return loader != null ? loader.getGameByIndex(index) : null;
	}

	@Override
	public int count() {
		return loader != null ? loader.count() : 0;
	}

	@Override
	public void setGames(GameConfig[] games) {
		if (loader != null) {
			loader.setGames(games);
		}
	}

	/**
	 * Hands the JSON for one game to the loader; does nothing before init has created the loader.
	 */
	public void update(String game_code, JSONObject json) {
		if (loader != null) {
			loader.addEntry(game_code, json);
		}
	}

	@Override
	public String getTitleByCode(String code) {
		return loader != null ? loader.getTitleByCode(code) : "";
	}

	@Override
	public int getLoadState(String gameCode) {
		return loader != null ? loader.getLoadState(gameCode) : 0;
	}

	@Override
	public GameItem getDuanWei(String game_code, String duan_wei_code) {
		return loader != null ? loader.getDuanWei(game_code, duan_wei_code) : null;
	}

	@Override
	public GameCatalog getZhiYe(String job_code) {
		return loader != null ? loader.getZhiYe(job_code) : null;
	}

	/**
	 * Returns an empty string when the game is unknown or the loader does not exist yet.
	 */
	public String getGameIcon(String code) {
		GameConfig config = getGameByCode(code);
		return config != null ? config.logoUrl : "";
	}

	@Override
	public boolean isActive() {
		return true;
	}

}

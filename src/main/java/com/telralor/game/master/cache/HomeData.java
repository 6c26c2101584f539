/*
 * Keeps the home screen catalog (sections of game codes, the GameConfig entries behind them and
 * the ad pages) and the per-game detail catalogs, loading each from disk or the server. startSync
 * must run first: it stores the SyncCallback and, unless an earlier run saved home.json, downloads
 * home.json, parses it with parseHome, then lets checkHome fetch and unpack the home zip before
 * onSync fires. Per game, loadAsync registers a DataListener and then serves an in-memory catalog,
 * reloads the saved JSON and cfg files, or starts an UploadChain download, reporting through
 * finishLoad and notifyListeners. The states, caches, loaders and retryCounts maps are all keyed
 * by game code.
 */
package com.telralor.game.master.cache;

import android.support.annotation.Nullable;

import com.telralor.game.AppCache;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ZipUtils;
import com.telralor.game.chongnengbase.net.FileDownloader;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.UploadChain;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeData implements GameConfig.GameCatalog {
	// "home"为主界面数据, 其它为游戏数据
	public static final int STATE_LOCAL = 0; // 本地*.json , 如果是home.json,则相当于local.json
	public static final int STATE_REMOTE = 1; // 下载*.json
	public static final int STATE_UNKNOWN = 2; // 未知

	public static final String EMPTY = "";

	private static final String UPDATE_FLAG_KEY = "GameDataUpdateFlag";

	/**
	 * Titled group of game codes in home order; games stays null until the first addGame, so
	 * getGames returns null for a section without games.
	 */
	public class Section {
		String title;
		ArrayList<String> games; // 仅游戏有效， 保存游戏代码

		public Section(String title) {
			this.title = title;
		}

		public void addGame(String game) {
			if (games == null) {
				games = new ArrayList<String>();
			}
			games.add(game);
		}

		public String getTitle() {
			return this.title;
		}

		public ArrayList<String> getGames() {
			return games;
		}
	}

	private ArrayList<GameConfig> entries = new ArrayList<GameConfig>();
	private ArrayList<Section> sections = new ArrayList<Section>();
	// 游戏的明细数据
	private HashMap<String, GameCatalog> caches = new HashMap<String, GameCatalog>();
	/**
	 * Load state per game code, written only when loadCache succeeds; codes with no entry read as
	 * STATE_UNKNOWN through getLoadState.
	 */
	private HashMap<String, Integer> states = new HashMap<String, Integer>();
	/**
	 * Guards the one-time loading of saved per-game catalogs in startSync.
	 */
	private boolean firstSync = true;

	// home的zip文件和版本
	private String homeZipUrl = "";
	private String homeVersion = "";

	// 广告数据
	private AdManager adManager;

	// 请求下载
	private HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();
	/**
	 * Download chains in flight per game; an entry lives from getLoader(game, true) until its
	 * onFinished removes it, and loadEntry uses its presence to avoid a second request.
	 */
	private HashMap<String, UploadChain> loaders;
	/**
	 * Shared by all games: notifyListeners for any game calls every active listener here and then
	 * empties the list.
	 */
	private ArrayList<DataListener> listeners = new ArrayList<DataListener>();

	/**
	 * A local file (fileState 0) that fails the version check returns false before anything is
	 * cleared, so the current sections, entries and ad pages stay. Otherwise sections and entries
	 * are rebuilt from the all array: each game part becomes a Section plus one GameConfig per
	 * game, and the two ad part types fill the second or first AdManager page, creating the
	 * manager on first use.
	 */
	public boolean parseHome(String content, int fileState) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			String version = JsonUtils.getString(jsonObj, "");
			if (fileState == 0 && version.length() > 0 && AppUtils.compareVersion(version, "") < 0) {
				// 本地主界面json数据版本不再支持
				return false;
			}
			homeVersion = JsonUtils.getString(jsonObj, "");
			homeZipUrl = JsonUtils.getString(jsonObj, "zip_url");

			sections.clear();
			entries.clear();

			JSONArray jsonAll = (JSONArray) jsonObj.get("all");
			int count = jsonAll.length();
			for (int i = 0; i < count; ++i) {
				JSONObject part = (JSONObject) jsonAll.get(i);

				String type = JsonUtils.getString(part, "type");
				String title = JsonUtils.getString(part, "title");
				if (type.equals("game")) {
					Section section = new Section(title);
					JSONArray array = (JSONArray) part.get("games");
					addGames(array, section);
					sections.add(section);
				} else if (type.equals("") || type.equals("header_ad")) {
					if (adManager == null) {
						adManager = new AdManager();
					}
					AdManager.AdPage adPage = type.equals("") ? adManager.getSecondPage(true) : adManager.getFirstPage(true);
					adPage.adKey = JsonUtils.getString(part, "");
					adPage.title = title;
					adPage.command = JsonUtils.getString(part, "android_ad_command");
					adPage.param = JsonUtils.getString(part, "android_ad_param");
					String ad_image = JsonUtils.getString(part, "ad_image");
					// ad_image names a PNG under baseUrl/image/home, e.g. banner1 gives
					// .../image/home/banner1.png; without it the page keeps its previous imageUrl.
					if (ad_image.length() > 0) {
						adPage.imageUrl = String.format("%s/image/home/%s.png", HttpRequest.baseUrl, ad_image);
					}
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 添加游戏配置, 已存在则忽略
	public void addEntry(String game_code, JSONObject part) {
		GameConfig config = getGameByCode(game_code);
		if (config == null) {
			config = new GameConfig();
			config.loadFromJson(part);
			entries.add(config);
		}
	}

	/**
	 * Unlike addEntry, this appends without a duplicate check, so a game listed in two sections
	 * gives two entries and getGameByCode returns the first.
	 */
	private void addGames(JSONArray array, Section section) throws JSONException {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject item = (JSONObject) array.get(i);
			GameConfig config = new GameConfig();
			config.loadFromJson(item);
			entries.add(config);

			section.addGame(config.getCode());
		}
	}

	public int getSectionCount() {
		return sections.size();
	}

	/**
	 * Exact title match by linear scan; returns -1 when no section matches.
	 */
	public int indexOfSection(String title) {
		int count = getSectionCount();
		for (int i = 0; i < count; i++) {
			Section sect = sections.get(i);
			if (sect.title.equals(title)) {
				return i;
			}
		}
		return -1;
	}

	public Section getSection(int index) {
		int count = getSectionCount();
		if (index >= 0 && index < getSectionCount()) {
			return sections.get(index);
		}
		return null;
	}

	@Override
	public int count() {
		return entries.size();
	}

	@Override
	public GameConfig getGameByIndex(int index) {
		// No range check: index must lie in 0..count()-1, or ArrayList throws
		// IndexOutOfBoundsException.
		return entries.get(index);
	}

	@Override
	public GameConfig getGameByCode(String game_code) {
		// Null or empty codes short-circuit to null; otherwise a linear scan returns the first
		// entry with an equal code.
		if (game_code == null || game_code.length() == 0) {
			return null;
		}

		int nGame = entries.size();
		for (int i = 0; i < nGame; ++i) {
			GameConfig game = entries.get(i);
			if (game.getCode().equals(game_code)) {
				return game;
			}
		}
		return null;
	}

	@Override
	public void setGames(GameConfig[] games) {
		// Fills the caller's array in place only when it is at least count() long, and a longer
		// array gets null just after the last entry; a shorter one makes toArray allocate a new
		// array that is not returned.
		entries.toArray(games);
	}

	@Override
	public String getTitleByCode(String game_code) {
		GameConfig game = getGameByCode(game_code);
		return (game == null ? "" : game.title);
	}

	// 获取广告属性
	public AdManager getAdManager() {
		return adManager;
	}

	@Override
	public GameCatalog getZhiYe(String game_cod) {
		return caches.get(game_cod);
	}

	@Override
	public int getLoadState(String game_code) {
		Integer state = states.get(game_code);
		return (state == null ? STATE_UNKNOWN : state);
	}

	// 获取游戏区段
	@Override
	public GameItem getDuanWei(String game_code, String zhiye_title) {
		// Null while the game's detail catalog is not in caches.
		GameCatalog zhiye = caches.get(game_code);
		if (zhiye != null) {
			return zhiye.getItem(zhiye_title);
		}

		return (GameItem) null;
	}

	public String auctionDataKey(String name) {
		// AppCache key marking that a game's detail files were downloaded and loaded once; e.g. g1
		// gives AuctionData_g1, which the loader's onFinished sets to 1.
		return String.format("AuctionData_%s", name);
	}

	@Override
	public void loadAsync(String game, DataListener listener) {
		loadEntry(game, true, listener);
	}

	private void loadEntry(String game, boolean first, @Nullable DataListener listener) {
		// Guarantees a GameConfig for the code, with logo <code>.png, so the getEntry...ByName
		// lookups and loadCache below find one.
		if (getGameByCode(game) == null) {
			GameConfig cfg = new GameConfig();
			cfg.code = game;
			cfg.setLogoUrl(game + ".png");
			entries.add(cfg);
		}
		if (listener != null) {
			addListener(listener);
		}
		String key = auctionDataKey(game);
		Integer category = states.get(game);
		// Fast path: a catalog that was loaded remotely and is still in memory is reported at
		// once, without touching disk.
		boolean done = category != null && category == STATE_REMOTE;
		if (done && getZhiYe(game) != null) {
			finishLoad(game, true);
			return;
		}
		// 读取缓存
		if (AppCache.get(key) != null) {
			// The flag only says the files were saved once; loadCache re-reads both from disk and
			// may still fail, falling through to a download.
			done = loadCache(game, STATE_REMOTE);
			if (done) {
				finishLoad(game, done);
				return;
			}
		}
		// A non-first call never downloads and reports failure; loadAsync always passes true.
		if (!first) {
			finishLoad(game, false);
			return;
		}
		// 不能重复请求
		if (getLoader(game, false) != null && listener != null) {
			// The listener is already in the shared list, so the running loader's onFinished will
			// notify it.
			return;
		}
		// Retry budget per game: successive calls return 10, 9, ... 1, each starting the download,
		// then 0 and below report failure, so at most ten downloads begin per code over this
		// object's life.
		int cnt = decrementRetry(game);
		if (cnt > 0) {
			getLoader(game, true).start();
		} else {
			finishLoad(game, false);
		}
	}

	private void finishLoad(String game, boolean done) {
		if (done && getLoadState(game) == STATE_REMOTE) {
			GameConfig config = getGameByCode(game);
			notifyListeners(game, true);
		} else {
			notifyListeners(game, done);
		}
	}

	private void notifyListeners(String game, boolean done) {
		int cnt = listeners.size();
		for (int i = 0; i < cnt; ++i) {
			DataListener l = listeners.get(i);
			if (l.isActive()) {
				l.onLoaded(game, done);
			}
		}
		listeners.clear();
	}

	// 用来尝试下载*.json最多10
	private int decrementRetry(String game) {
		Integer cnt = retryCounts.get(game);
		if (cnt == null) {
			cnt = 10;
			retryCounts.put(game, cnt);
			return cnt;
		}
		cnt -= 1;
		// Once the count reaches 0 it is not stored any lower, so later calls keep returning -1.
		if (cnt >= 0) {
			retryCounts.put(game, cnt);
		}
		return cnt;
	}

	private boolean loadCache(String game, int state) {
		GameConfig config = getGameByCode(game);
		if (config == null) {
			return false;
		}
		// The old catalog is dropped first, so a failed reload leaves the game with no cached
		// details rather than stale ones; its state entry is left as it was.
		caches.remove(game);
		// The config is refreshed from the cfg file and then passed into the catalog load of the
		// detail JSON.
		if (!config.loadFromFile(cfgPath(game))) {
			return false;
		}
		GameCatalog data = new GameCatalog(game);
		boolean loaded = data.loadFromFile(config, jsonPath(game));
		if (loaded) {
			caches.put(game, data);
			states.put(game, state);
		}
		return loaded;
	}

	private void addListener(DataListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<DataListener>();
		}
		listeners.add(listener);
	}

	/**
	 * With create false this only reports a chain in flight. A new chain downloads the detail JSON
	 * and the cfg file to jsonPath and cfgPath, and starting it is left to the caller.
	 */
	UploadChain getLoader(final String game, boolean create) {
		if (loaders == null) {
			loaders = new HashMap<String, UploadChain>();
		}
		UploadChain loader = loaders.get(game);
		if (loader == null && create) {
			loader = new UploadChain();
			loaders.put(game, loader);
			loader.addRequest(getEntryUrlByName(game), jsonPath(game));
			loader.addRequest(getEntryPathByName(game), cfgPath(game));
			loader.setListener(new FileDownloader.DownloadListener() {
				@Override
				public void onFinished(Object param, boolean done, String msg) {
					// Removed first, so a later loadEntry can start a fresh chain even when this
					// one failed.
					loaders.remove(game);
					if (done) {
						String key = auctionDataKey(game);
						done = loadCache(game, STATE_REMOTE);
						if (done) {
							// The flag lets later loadEntry calls read the files from disk instead
							// of downloading.
							AppCache.put(key, "1");
						}
					}
					finishLoad(game, done);
				}

				@Override
				public boolean isActive() {
					return true;
				}
			});
		}
		return loader;
	}

	// 启动的时候调用一次
	// 先判断是否有记录,如果有,且成功,直接使用,无需再次网络请求
	public void startSync(SyncCallback call) {
		// Must be stored before any notifyHome, which dereferences it; checkHome and the home
		// branch of downloadZip depend on this call having run.
		callback = call;

		// 只有成功加载.或者保存了home.json,才更新
		String flag = AppCache.get(UPDATE_FLAG_KEY);
		// A download is needed when the saved flag is missing or not 1, or when no entries are in
		// memory and home.json on disk cannot be parsed as a local file (state 0).
		if (flag == null || !flag.equals("1") || (entries.size() <= 0 && !loadLocalHome(true, 0))) {
			// home.json不存在,或者刷新失败,加载需要网络的home.json,
			// 如果已经在加载中,不需要再次加载
			if (homeLoader != null) {
				// The running download's listener will report its result to the callback just
				// stored.
				return;
			}

			// 下载home.json
			homeLoader = new FileDownloader();
			homeLoader.setUrl(homeJsonUrl());
			homeLoader.setFilePath(homeJsonPath());
			homeLoader.setListener(new FileDownloader.DownloadListener() {
				@Override
				public void onFinished(Object object, boolean ret, String msg) {
					String result = ret ? "success" : "failure";
					String.format("[dev]download home.json finish, ret = %s, err = %s", result, msg);
					// The downloaded file is parsed as remote (state 1), which skips the local
					// version check; the flag is set only when parsing succeeds.
					if (loadLocalHome(ret, 1)) {
						// 获取home json成功后，方便下次从本地获取数据，
						// 程序以后启动，则不再从服务器获取
						AppCache.put(UPDATE_FLAG_KEY, "1");
					}
					if (ret) {
						checkHome(homeZipUrl, homeVersion);
					} else {
						notifyHome(false);
					}
					homeLoader = null;
				}

				@Override
				public boolean isActive() {
					return true;
				}
			});
			homeLoader.start(GameApp.getInstance());
			return;
		}

		// Runs once per object: each entry's saved detail files are loaded and marked STATE_LOCAL;
		// failures are ignored, and those games load later through loadAsync.
		if (firstSync) {
			firstSync = false;
			// 加载本地保存的游戏数据
			for (int i = 0; i < entries.size(); ++i) {
				GameConfig config = entries.get(i);
				loadCache(config.getCode(), STATE_LOCAL);
			}
		}
		notifyHome(true);
	}

	private void notifyHome(boolean done) {
		// Nothing is delivered while the callback is not ready, and the result is not kept for
		// later.
		if (callback.isReady()) {
			callback.onSync(done);
		}
	}

	SyncCallback callback = null;

	// 加载本地主界面数据
	private boolean loadLocalHome(boolean success, int fileState) {
		// success lets download listeners pass their outcome straight in; false returns without
		// reading the file.
		if (!success) {
			return false;
		}
		try {
			String path = homeJsonPath();
			File file = new File(path);
			InputStream inputStream = new FileInputStream(file);
			// The buffer is sized by available() and filled by a single read, and its bytes are
			// decoded as UTF-8 and handed to parseHome with the caller's fileState.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();

			String content = new String(buffer, "UTF-8");
			return parseHome(content, fileState);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 下载home.json
	FileDownloader homeLoader = null;

	// 获取主界面下载文件或解压文件
	public void checkHome(String zipUrl, String version) {
		// With no zip URL the home data is ready as it is.
		if (zipUrl.equals(EMPTY)) {
			notifyHome(true);
			return;
		}

		// 上一次保存的主界面zip版本和地址
		String oldVersion = AppCache.get("home_zip_ver");
		String oldZipUrl = AppCache.get("home_zip_url");
		// An update is needed when the stored URL is missing or differs, no version was stored,
		// the new version is empty, or compareVersion ranks it above the stored one.
		boolean needUpdate = (oldZipUrl == null || !oldZipUrl.equals(zipUrl));
		needUpdate = needUpdate || (oldVersion == null //
				|| version.length() == 0 //
		|| AppUtils.compareVersion(version, oldVersion) > 0);
		if (!needUpdate) {
			notifyHome(true);
		} else {
			downloadZip("home", zipUrl, version);
		}
	}

	/**
	 * Same test as checkHome, but keyed per game code and without the missing-version cases; when
	 * there is no zip or it is current, listeners are told success at once.
	 */
	public void checkZip(String game_code, String zipUrl, String version) {
		if (zipUrl.equals(EMPTY)) {
			notifyListeners(game_code, true);
			return;
		}
		String versionKey = game_code + "";
		String urlKey = game_code + "_zip_url";
		String zipVer = AppCache.get(versionKey);
		String zipUrl2 = AppCache.get(urlKey);
		boolean needUpdate = (zipUrl2 == null || !zipUrl2.equals(zipUrl));
		needUpdate = needUpdate || AppUtils.compareVersion(version, zipVer) > 0;
		if (needUpdate) {
			downloadZip(game_code, zipUrl, version);
		} else {
			notifyListeners(game_code, true);
		}
	}

	// 下载并解压zip
	private void downloadZip(final String dirName, final String zipUrl, final String version) {
		// Saves the archive as res.zip in the target's cache directory, extracts it there and
		// deletes it. Version and URL are stored only after extraction, so a failed download is
		// tried again on the next check, while completion is still reported as success.
		FileDownloader file = new FileDownloader();
		file.setUrl(zipUrl);
		final String dir = cacheDir(dirName);
		final String path = dir + "res.zip";
		file.setFilePath(path);
		file.setListener(new FileDownloader.DownloadListener() {

			@Override
			public void onFinished(Object object, boolean done, String msg) {
				if (done) {
					File src = new File(path);
					if (src.exists()) {
						ZipUtils.extractZipFile(src, dir);
						src.delete();

						// 保存版本号
						String versionKey = dirName + "";
						String urlKey = dirName + "_zip_url";
						AppCache.put(versionKey, version, -1L);
						AppCache.put(urlKey, zipUrl, -1L);
					}
				}
				// The name home routes to the sync callback; any other name is a game code for the
				// data listeners.
				if (dirName.equals("home")) {
					onHomeReady();
				} else {
					notifyListeners(dirName, true);
				}
			}

			@Override
			public boolean isActive() {
				return true;
			}
		});
		file.start(GameApp.getInstance());
	}

	private void onHomeReady() {
		// 主界面zip处理完成后,通知回调
		notifyHome(true);
	}

	private static String homeJsonUrl() {
		return String.format("%s/home/%s/home5_jd.json", HttpRequest.baseUrl, "");
	}

	private String getEntryUrl(String game_code, int category) {
		GameConfig game = new GameConfig();
		game.category = category;
		game.code = game_code;
		return game.getHomeJsonPath();
	}

	private String getEntryUrlByName(String game_code) {
		GameConfig cfg = getGameByCode(game_code);
		if (cfg == null) {
			return null;
		}
		return cfg.getHomeJsonPath();
	}

	private String getEntryPath(String game_code, int category) {
		GameConfig game = new GameConfig();
		game.category = category;
		game.code = game_code;
		return game.getHomeCfgPath();
	}

	private String getEntryPathByName(String game_code) {
		GameConfig cfg = getGameByCode(game_code);
		if (cfg == null) {
			return null;
		}
		return cfg.getHomeCfgPath();
	}

	private String homeJsonPath() {
		return GameApp.getDataPath(null) + "home.json";
	}

	/**
	 * For code g1 the files are <data>g1_cfg.json here and <data>g1.json in jsonPath, next to
	 * home.json in the data path.
	 */
	private static String cfgPath(String game_code) {
		String cfg = GameApp.getDataPath(null) + game_code;
		return cfg + "_cfg.json";
	}

	private static String cacheDir(String game_id) {
		return GameApp.getGamePath(game_id);
	}

	private static String jsonPath(String game_code) {
		String data = GameApp.getDataPath(null) + game_code;
		return data + ".json";
	}

	/**
	 * Joins the game's cache directory, where res.zip is extracted, with a relative name.
	 */
	public static String buildCachePath(String game_id, String sub) {
		String dir = cacheDir(game_id);
		return dir + sub;
	}

	/**
	 * isActive is checked before each delivery; done2 carries the load outcome.
	 */
	public interface DataListener {
		public boolean isActive();

		public void onLoaded(String game, boolean done2);
	}

	/**
	 * isReady gates delivery in notifyHome; onSync gets false only when the home.json download
	 * failed.
	 */
	public interface SyncCallback {
		public boolean isReady();

		public void onSync(boolean success);
	}
}

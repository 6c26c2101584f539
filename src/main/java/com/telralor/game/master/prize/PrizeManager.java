/*
 * Keeps prize campaign state in one lazily created instance. Register prizes and register games
 * come from separate HTTP calls, while lucky-draw games come from a games.json file. checkUpdate
 * reuses the local file when the cached update flag is "1" and otherwise downloads it first;
 * refreshPrizes then parses it into luckyGames, stores the flag and, unless the campaign has
 * ended, checks the platform resource zip. A zip is fetched only when its URL changed or its
 * version rose, and after extraction its URL and version are cached.
 */
package com.telralor.game.master.prize;

import com.telralor.game.GameApp;
import com.telralor.game.AppCache;
import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.chongnengbase.StorageUtils;
import com.telralor.game.chongnengbase.net.FileDownloader;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.chongnengbase.ZipUtils;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeManager {
	public static final int STATE_NONE = 0;
	public static final int STATE_LOADED = 1;
	/**
	 * Status starts as pending and becomes loaded only when a games.json download finishes; the
	 * cached-flag path of checkUpdate leaves it unchanged.
	 */
	public static final int STATE_PENDING = 2;

	private static PrizeManager instance = null;
	/**
	 * Cache key whose value "1" means the local games.json parsed successfully the last time it
	 * was read.
	 */
	private static final String PRIZE_DATA_UPDATE_FLAG = "PrizeDataUpdateFlag";

	/**
	 * Set when games.json has an end_date earlier than now.
	 */
	private boolean mExpired = false;	// 活动是否已过期

	/**
	 * Created on the first valid register prize, so getPrizes returns null until then.
	 */
	private ArrayList<PrizeItem> prizes;

	// 注册奖品游戏列表
	private ArrayList<GameInfo> registerGames;

	// 幸运大奖游戏列表
	private ArrayList<GameInfo> luckyGames;
	private int status = STATE_PENDING;

	private String zipVersion = "";
	private String zipUrl = "";

	private PrizeManager() {
	}

	public static PrizeManager getInstance() {
		if (instance == null) {
			instance = new PrizeManager();
		}

		return instance;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<GameInfo> getLuckyGames() {
		return this.luckyGames;
	}

	public ArrayList<GameInfo> getRegisterGames() {
		return this.registerGames;
	}

	public ArrayList<PrizeItem> getPrizes() {
		return prizes;
	}

	/**
	 * Type 1 goes to registerGames and any other type to luckyGames. Index 0 clears the list
	 * first, so a parse loop replaces the old entries. Example: an items array of three games
	 * calls this with 0, 1 and 2 and leaves exactly those three. An empty array never calls it, so
	 * the earlier entries stay.
	 */
	private void addGame(GameInfo game, int type, int index) {
		if (type == 1) {
			if (registerGames == null) {
				registerGames = new ArrayList<GameInfo>();
			}

			if (index == 0) {
				registerGames.clear();
			}
			registerGames.add(game);
		} else {
			if (luckyGames == null) {
				luckyGames = new ArrayList<GameInfo>();
			}

			if (index == 0) {
				luckyGames.clear();
			}
			luckyGames.add(game);
		}
	}

	public boolean isLuckyGamesEmpty() {
		if (luckyGames == null || luckyGames.size() == 0) {
			return true;
		}

		return false;
	}

	public boolean isExpired() {
		return this.mExpired;
	}

	public static boolean isGameEnded(GameInfo game) {
		return 	isBeforeNow(game.endDate);
	}

	/**
	 * Compares the date with the current time formatted as yyyy-MM-dd HH:mm:ss; a negative
	 * compareDates result is taken to mean the date is earlier.
	 */
	public static boolean isBeforeNow(String date) {
		String now = DateUtils2.formatDate("", "yyyy-MM-dd HH:mm:ss", 0);
		int nRet = DateUtils2.compareDates(date, now);
		return nRet < 0;
	}

	public void loadRegisterPrizes(final String userid, final Callback callback) {
		String url = String.format("%s/Prize/get_register_prize_info", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(url, 0);

		request.addParam("userid", userid);
		request.executeWithCallback(new ItemCallback() {
			@Override
			public void onItem(Object finder, String ret, boolean isSuccess) {
				if (isSuccess) {
					try {
						JSONObject json = new JSONObject(ret);
						// On server success the old prizes are cleared before refilling. A reply
						// the server marks unsuccessful leaves prizes as they were and still
						// passes the transport result to the callback.
						if (HttpRequest.isSuccess(json)) {
							if (prizes != null) {
								prizes.clear();
							}

							int count = JsonUtils.getInt(json, "prize_count");
							if (count > 0) {
								JSONArray jsonArray = json.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); ++i) {
									JSONObject item = (JSONObject)jsonArray.get(i);

									PrizeItem prize = PrizeItem.fromJson(item);
									if (prize != null) {
										if (prizes == null) {
											prizes = new ArrayList<PrizeItem>();
										}

										prizes.add(prize);
									}
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();

						// Malformed JSON turns the reported result into a failure.
						isSuccess = false;
					}
				}

				if (callback != null) {
					if (callback.isActive()) {
						callback.onResult(isSuccess);
					}
				}
			}

			@Override
			public boolean isValid() {
				return true;
			}
		});
	}

	public void loadRegisterGames(final String userid, final Callback callback) {
		String url = String.format("%s/Prize/get_register_prize_game", HttpRequest.baseUrl);
		HttpRequest request = new HttpRequest(url, 0);

		request.addParam("userid", userid);
		request.executeWithCallback(new ItemCallback() {
			@Override
			public void onItem(Object finder, String ret, boolean isSuccess) {
				if (isSuccess) {
					try {
						JSONObject json = new JSONObject(ret);
						if (HttpRequest.isSuccess(json)) {
							// Each game goes into registerGames by its index through addGame, so a
							// new list replaces the old one.
							JSONArray jsonArray = (JSONArray) json.get("items");
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject dict = (JSONObject) jsonArray.get(i);
								GameInfo game = new GameInfo();
								game.game = JsonUtils.getString(dict, "game");

                                addGame(game, 1, i);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();

						isSuccess = false;
					}
				}

				if (callback != null) {
					if (callback.isActive()) {
						callback.onResult(isSuccess);
					}
				}
			}

			@Override
			public boolean isValid() {
				return true;
			}
		});
	}

	public void checkUpdate(final Callback callback) {
		// Once an earlier run has parsed games.json, the download is skipped and the local file is
		// read again.
		String updateFlag = AppCache.get(PrizeManager.PRIZE_DATA_UPDATE_FLAG);
		if (updateFlag != null && updateFlag.equals("1")) {
			refreshPrizes(true, callback);
			return;
		}

		FileDownloader downloader = new FileDownloader();
		downloader.setUrl(getGamesJsonUrl());
		downloader.setFilePath(getGamesJsonPath());
		downloader.setListener(new FileDownloader.DownloadListener() {
			@Override
			public void onFinished(Object finder, boolean isSuccess, String failedReason) {
				// Marked as loaded whether the download succeeded or failed.
				status = STATE_LOADED;

				String log = String.format("[abc]download luck draw games.json finish, ret = %s, err = %s",
						isSuccess ? "success" : "failure", failedReason);

				refreshPrizes(isSuccess, callback);
			}

			@Override
			public boolean isActive() {
				return true;
			}
		});
		downloader.start(GameApp.getInstance());
	}

	private String getGamesJsonUrl() {
		String url = String.format("%s/lucky_draw/games.json", HttpRequest.resourceHost);
		return url;
	}

	private String getGamesJsonPath() {
		// The download is saved as game.json under the app's lucky_draw folder, the same path that
		// readLocalGames reads.
		String strPath = StorageUtils.getAppPath("/lucky_draw/") + "game.json";
		return strPath;
	}

	private boolean readLocalGames(boolean isSuccess, int type) {
		boolean isReady = false;
		// After a failed download the file is not read and the method returns false, which
		// refreshPrizes records as flag "0".
		if (isSuccess) {
			try {
				String filePath = getGamesJsonPath();
				File file = new File(filePath);
				InputStream inputStream = new FileInputStream(file);
				int length = inputStream.available();
				byte [] buffer = new byte[length];
				inputStream.read(buffer);

				inputStream.close();

				// The file content is read into one buffer and decoded as UTF-8 before parsing.
				String gameInfo = new String(buffer, "UTF-8");

				isReady = parseGames(gameInfo, type);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isReady;
	}

	private boolean parseGames(String info, int type) {
		boolean isReady = false;
		// Lucky games are cleared before parsing, so a parse error leaves the list empty.
		clearLuckyGames();
		try {
			JSONObject json = new JSONObject(info);

			String ver = JsonUtils.getString(json, "ver");
			// Zip version and URL are stored before the expiry check, so they follow the file even
			// when the campaign has ended.
			zipVersion = JsonUtils.getString(json, "zip_ver");
			zipUrl = JsonUtils.getString(json, "zip_url");
			String start_date = JsonUtils.getString(json, "start_date");
			String end_date = JsonUtils.getString(json, "end_date");
			// An ended campaign counts as a successful parse but adds no games.
			if (isBeforeNow(end_date)) {
				// 活动已过期
				mExpired = true;
				isReady = true;
				return isReady;
			}

			JSONArray jsonArray = (JSONArray) json.get("items");
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject dict = (JSONObject) jsonArray.get(i);
				GameInfo game = new GameInfo();
				game.game = JsonUtils.getString(dict, "game");
                // Any nonzero need_server means true. Dates missing on a game fall back to the
                // file's top-level start and end dates.
                game.needServer = JsonUtils.getInt(dict, "need_server", 0) == 0 ? false : true;
				game.startDate = JsonUtils.getString(dict, "start_date", start_date);
				game.endDate = JsonUtils.getString(dict, "end_date", end_date);

                game.resVer = JsonUtils.getString(dict, "res_ver");
                game.resUrl = JsonUtils.getString(dict, "res_url");

				addGame(game, 2, i);
			}

			isReady = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isReady;
	}

	private void clearLuckyGames() {
		if (luckyGames != null) {
			luckyGames.clear();
		}
	}

	public void updateGame(GameInfo game, final Callback callback) {
		// Uses the game's own resource URL and version, and its name becomes part of the cache
		// keys.
		checkGameZip(game.game, game.resUrl, game.resVer, -1, callback);
	}

	private void checkGameZip(String game, final String url, final String version, final int priority, final Callback callback) {
		// An empty URL means there is nothing to fetch and is reported as success.
		if (url.equals("")) {
			notifyResult(callback, true);
			return;
		}

        String verName = "lucky_draw" + game + "_zip_ver";
        String urlName = "lucky_draw" + game + "_zip_url";
        final String oldVersion = AppCache.get(verName);
        final String oldUrl = AppCache.get(urlName);

        boolean downloadFlag = false;
		// A download is needed when the cached URL is missing or differs. With the same URL, it is
		// needed when no version is cached, or when the new version is non-empty and
		// compareVersion ranks it above the cached one. Example: same URL, cached version 1.2 and
		// new 1.3 gives a download; an empty new version gives none.
		if (oldUrl == null || !oldUrl.equals(url)) {
            downloadFlag = true;	// url 变化了，重新下载
		}

		if (!downloadFlag) {
			if (oldVersion == null) {
				downloadFlag = true;
			} else {
				if (version.length() != 0 && AppUtils.compareVersion(version, oldVersion) > 0) {
					downloadFlag = true;
				}
			}
		}

		if (downloadFlag) {
			downloadGameZip(callback, game, url, version, priority);
		} else {
			notifyResult(callback, true);
		}
	}

	public static String getLuckyDrawDir() {
		return GameApp.getGamePath("lucky_draw");
	}

	private void downloadGameZip(final Callback callback, final String game, final String url, final String version, final int priority) {
		FileDownloader downloader = new FileDownloader();
		downloader.setUrl(url);
		final String dir = getLuckyDrawDir();
		// The zip is saved as res.zip in the lucky-draw directory, extracted into that directory
		// and then deleted.
		final String zipPath = dir + "res.zip";
		downloader.setFilePath(zipPath);

		downloader.setListener(new FileDownloader.DownloadListener() {
			@Override
			public void onFinished(Object finder, boolean isSuccess, String failedReason) {
				if (isSuccess) {
					File file = new File(zipPath);
					if (file.exists()) {
						ZipUtils.extractZipFile(file, dir);

						file.delete();

						// Version and URL are cached only after extraction, so a failed download
						// is tried again on the next check.
						String verName = "lucky_draw" + game + "_zip_ver";
						String urlName = "lucky_draw" + game + "_zip_url";

						AppCache.put(verName, version, priority);
						AppCache.put(urlName, url, priority);
					}
				}

				// The callback gets the download result even when no zip file was found
				// afterwards.
				notifyResult(callback, isSuccess);
			}

			@Override
			public boolean isActive() {
				return true;
			}
		});

		downloader.start(GameApp.getInstance());
	}

	private void refreshPrizes(boolean isSuccessed, Callback callback) {
		// The flag becomes "1" whenever the local file parsed, including for an ended campaign;
		// otherwise it becomes "0", and the next checkUpdate downloads again.
		if (readLocalGames(isSuccessed, 1)) {
			AppCache.put(PRIZE_DATA_UPDATE_FLAG, "1");
		} else {
			AppCache.put(PRIZE_DATA_UPDATE_FLAG, "0");
		}

		// The platform zip is checked only when the download succeeded or the cached path was
		// taken and the campaign is still active; an ended campaign reports success without
		// checking any zip.
		if (isSuccessed) {
			if (!mExpired) {
				// 检查幸运大奖活动的压缩包
				checkGameZip("platform", zipUrl, zipVersion, -1, callback);
			} else {
				notifyResult(callback, true);
			}
		} else {
			notifyResult(callback, false);
		}
	}

	/**
	 * Results are dropped when the callback is null or reports itself inactive.
	 */
	private void notifyResult(Callback callback, boolean isSuccess) {
		if (callback != null) {
			if (callback.isActive()) {
				callback.onResult(isSuccess);
			}
		}
	}

    /**
     * One game entry for the lucky-draw or register lists; register entries fill only the game
     * field.
     */
    public static class GameInfo {
        public String game = "";
        public String startDate = "";
        public String endDate = "";
        public String resVer = "";
        public String resUrl = "";
        public boolean needServer = false;
    }

    /**
     * isActive is checked before each onResult, so a caller that is no longer active does not
     * receive the result.
     */
    public interface Callback {
        public void onResult(boolean isSuccess);

        public boolean isActive();
    }
}

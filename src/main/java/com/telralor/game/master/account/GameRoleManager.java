/*
 * Keeps the signed-in player's game roles in memory, grouped by game, and saves per-user choices
 * in SharedPreferences. requestRoles posts to the roles endpoint. On a status of 1, parseRoles
 * rebuilds the rolesByGame map and applyDefaultRoles marks one role per game as selected, using
 * the role id stored under that game's key. setDefaultRole, addRole and removeLocalRole edit the
 * same map and then call notifyChanged, which stamps a time into AppCache so other code can detect
 * the change through isUserDataChanged. Most settings go to a file named by getPrefsName, which
 * depends on login state and the current token; the auto-login flag uses a fixed file instead.
 */
package com.telralor.game.master.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.telralor.game.AppCache;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.roots.ContextHolder;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRoleManager extends ContextHolder {

    static final String DEFAULT_GAME_KEY = "roledefaultgame";
    private static final String PHONE_COMMON_INFO_SPF = "Phone_Common_Info_Spf";
    private static final String USER_DATA_CHANGED_KEY = "UserDataChanged";

    /**
     * Status codes passed to notifyChanged; of these, only STATUS_READY triggers extra work there,
     * a reset of the daily sign state.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_READY = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_CHANGED = 4;
    public static final int STATUS_CLEARED = 5;

    private UserInfo2 userInfo;
    /**
     * Roles keyed by each role's game field; null until roles are parsed or added, and reset
     * clears it rather than setting it to null.
     */
    private Map<String, List<RoleInfo.RoleDetail>> rolesByGame;
    /**
     * Placeholder roles created on demand by getRole, one per game; kept apart from rolesByGame
     * and left untouched by reset.
     */
    private Map<String, RoleInfo.RoleDetail> defaultRoles;
    String playerDetailKey = "PlayerDatailShow";
    String sellerDetailKey = "SellerDatailShow";

    String autoLoginKey = "auto_login";
    /**
     * Login request reused across login calls; once it reports success, login answers at once
     * without a new request.
     */
    UserInfo loginTask;

    public GameRoleManager(Context context) {
        super(context);
    }

    @Override
    public void onStart() {

    }

    /**
     * When logged in, the MD5 of the token is appended, so each account gets its own preferences
     * file. This expects userInfo to be non-null while logged in, so getUserInfo must have created
     * it first.
     */
    String getPrefsName() {
        if (GameApp.getLoginManager(getContext()).isLoggedIn()) {
            return String.format("personal_Common_Info%s", userInfo.getEncryptedToken());
        } else {
            return "personal_Common_Info%s";
        }
    }

    /**
     * Drops the in-memory roles, the user object and the login task; defaultRoles and anything
     * already written to preferences stay as they are.
     */
    public void reset() {
        if (rolesByGame != null) {
            rolesByGame.clear();
        }
        userInfo = null;
        loginTask = null;
    }

    /**
     * Lazily creates an empty UserInfo2 so callers never receive null.
     */
    public UserInfo2 getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo2();
        }
        return userInfo;
    }

    /**
     * Returns the placeholder role for a game, creating one only when forceCreate is true. Its
     * role name is a fixed label, and its region, server, faction and gameOs are empty strings
     * rather than null. With forceCreate false and no stored entry, the result is null.
     */
    public RoleInfo.RoleDetail getRole(String game, boolean forceCreate) {
        RoleInfo.RoleDetail role = defaultRoles != null ? defaultRoles.get(game) : null;
        if (role == null && forceCreate) {
            if (defaultRoles == null) {
                defaultRoles = new HashMap<>();
            }
            role = new RoleInfo.RoleDetail();
            role.role = "游客";
            role.game = game;
            role.region = "";
            role.server = "";
            role.faction = "";
            role.gameOs = "";
            defaultRoles.put(game, role);
        }
        return role;
    }

    /**
     * Returns the first role flagged selected for the game, or the list's first role when none is
     * flagged, and null when the game has no roles. For roles [a, b(selected), c] the loop stops
     * at index 1 and returns b; for [a, b, c] with none selected it returns a.
     */
    public RoleInfo.RoleDetail pickRole(String game, @Nullable Integer position) {
        List<RoleInfo.RoleDetail> roles = getRolesByGame(game);
        if (roles == null || roles.size() <= 0) {
            return null;
        }
        RoleInfo.RoleDetail selectedRole = null;
        int i = -1;
        for (RoleInfo.RoleDetail role : roles) {
            i++;
            if (!role.selected) {
                continue;
            }
            if (position != null) {
                position = Integer.valueOf(i);
            }
            selectedRole = role;
            break;
        }
        // No selected role: fall back to the first one
        if (selectedRole == null) {
            selectedRole = roles.get(0);
            position = Integer.valueOf(i);
        }
        return selectedRole;
    }

    /**
     * Returns the list object held in the map, so changes made to it change this manager's state;
     * null if roles were never loaded or the game has none.
     */
    public List<RoleInfo.RoleDetail> getRolesByGame(String game) {
        if (rolesByGame != null) {
            return rolesByGame.get(game);
        }
        return null;
    }

    /**
     * Marks the role whose id equals roleKey, ignoring case, as selected and unselects every other
     * role of that game. It then saves roleKey under the game name and the game under the
     * last-default key. When game or roleKey is null, the stored entry is removed instead. When
     * the game has no loaded roles, nothing is saved. notifyChanged runs in every case.
     */
    public void setDefaultRole(String game, String roleKey) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (game == null || roleKey == null) {
            editor.remove(game);
            editor.commit();
        } else if (rolesByGame != null) {
            List<RoleInfo.RoleDetail> rolesByGame2 = this.rolesByGame.get(game);
            if (rolesByGame2 != null) {
                for (RoleInfo.RoleDetail roleDetail : rolesByGame2) {
                    if (!roleDetail.id.equalsIgnoreCase(roleKey)) {
                        roleDetail.selected = false;
                    } else {
                        roleDetail.selected = true;
                    }
                }
                editor.putString(game, roleKey);
                editor.putString("roledefaultgame", game);
                editor.commit();
            }
        }
        notifyChanged(STATUS_CHANGED);
    }

    /**
     * Case-insensitive id match within the game's list; false when any argument or the loaded map
     * is null.
     */
    public boolean hasRole(String game, String roleKey) {
        if (game != null && roleKey != null && rolesByGame != null) {
            List<RoleInfo.RoleDetail> roles = rolesByGame.get(game);
            if (roles != null) {
                for (RoleInfo.RoleDetail role : roles) {
                    if (role.id.equalsIgnoreCase(roleKey)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The listener receives 1 only after a JSON status of 1 has been parsed into roles. It
     * receives 2 for any other status, for an unparsable body, or for a transport error passed
     * through onStatus, and only that last case forwards a message.
     */
    public void requestRoles(final SignedApiClient.StatusListener listener) {
        String url = HttpRequest.baseUrl + "/player" + "/gameroles/my_roles";
        GameApp.getApiClient(getContext()).post4(url, null, true,
                new SignedApiClient.StringListener() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 1) {
                                parseRoles(json);
                                listener.onStatus(1, "");
                            } else {
                                listener.onStatus(2, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onStatus(2, "");
                        }
                    }

                    @Override
                    public void onStatus(int code, String message) {
                        listener.onStatus(2, message);
                    }
                });
    }

    /**
     * Replaces the whole map with the contents of the response's roles array, keeping array order
     * within each game, so index 0 in applyDefaultRoles is the first role the server listed for
     * that game. If a JSONException occurs partway, the map holds only the roles read so far and
     * default selection is skipped.
     */
    private void parseRoles(JSONObject json) {
        if (rolesByGame == null) {
            rolesByGame = new HashMap<>();
        } else {
            rolesByGame.clear();
        }
        try {
            JSONArray roles = json.getJSONArray("roles");
            int count = roles.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = roles.getJSONObject(i);
                RoleInfo.RoleDetail role = new RoleInfo.RoleDetail();
                role.id = JsonUtils.getString(item, "id", "");
                role.game = JsonUtils.getString(item, "game", "");
                role.role = JsonUtils.getString(item, "role", "");
                role.region = JsonUtils.getString(item, "region", "");
                role.faction = JsonUtils.getString(item, "zhenying", "");
                role.zone = JsonUtils.getString(item, "sex", "");
                role.job = JsonUtils.getString(item, "zhiye", "");
                role.server = JsonUtils.getString(item, "server", "");
                role.equipment = JsonUtils.getString(item, "zhuangbei", "");
                role.race = JsonUtils.getString(item, "zhongzu", "");
                role.talent = JsonUtils.getString(item, "tianfu", "");
                role.gameOs = JsonUtils.getString(item, "game_os", "");
                role.buildKey();
                List<RoleInfo.RoleDetail> gameRoles = rolesByGame.get(role.game);
                if (gameRoles == null) {
                    gameRoles = new ArrayList<>();
                    gameRoles.add(role);
                    rolesByGame.put(role.game, gameRoles);
                } else {
                    gameRoles.add(role);
                }
            }
            applyDefaultRoles();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each game, selects the role whose id exactly matches the id saved under that game's key
     * in the per-user preferences, and otherwise the first role. Matching here is case-sensitive,
     * while setDefaultRole ignores case. Example: with saved id "7" and roles with ids 3 and 7,
     * role 7 is selected; with nothing saved, role 3 is.
     */
    private void applyDefaultRoles() {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        for (Map.Entry<String, List<RoleInfo.RoleDetail>> entry : rolesByGame.entrySet()) {
            String gameKey = entry.getKey();
            String defaultRoleKey = prefs.getString(gameKey, "");
            List<RoleInfo.RoleDetail> roles = entry.getValue();
            if (roles != null && roles.size() > 0) {
                Boolean roleFound = false;
                if (!defaultRoleKey.isEmpty()) {
                    for (RoleInfo.RoleDetail candidate : roles) {
                        if (candidate.id.equals(defaultRoleKey)) {
                            candidate.selected = true;
                            roleFound = true;
                            break;
                        }
                    }
                }
                if (!roleFound) {
                    roles.get(0).selected = true;
                }
            }
        }
    }

    /**
     * Appends to the game's list, creating the list on first use, and always returns true. No
     * duplicate check is made, so adding the same role twice lists it twice.
     */
    public boolean addRole(RoleInfo.RoleDetail role) {
        if (rolesByGame == null) {
            rolesByGame = new HashMap<>();
        }
        List<RoleInfo.RoleDetail> gameRoles = this.rolesByGame.get(role.game);
        if (gameRoles == null) {
            List<RoleInfo.RoleDetail> newRoles = new ArrayList<>();
            newRoles.add(role);
            this.rolesByGame.put(role.game, newRoles);
        } else {
            gameRoles.add(role);
        }
        notifyChanged(GameRoleManager.STATUS_CHANGED);
        return true;
    }

    /**
     * Asks the server to delete the role identified by game, role name and server; the local map
     * is unchanged, so removeLocalRole is a separate step.
     */
    public void removeRemoteRole(RoleInfo.RoleDetail role, SignedApiClient.StatusListener listener) {
        NamePairsList params = new NamePairsList();
        params.addPair("game", role.game);
        params.addPair("role", role.role);
        params.addPair("server", role.server);
        String url = HttpRequest.baseUrl + "/player" + "/gameroles/remove";
        GameApp.getApiClient(getContext()).post3(url, params, true, listener);
    }

    /**
     * Removes only the first role in that game's list whose id exactly equals role.id, then
     * notifies; returns false without notifying when nothing matched.
     */
    public boolean removeLocalRole(RoleInfo.RoleDetail role) {
        if (rolesByGame == null) {
            return false;
        }
        List<RoleInfo.RoleDetail> gameRoles = this.rolesByGame.get(role.game);
        if (gameRoles != null) {
            Iterator<RoleInfo.RoleDetail> it = gameRoles.iterator();
            while (it.hasNext()) {
                if (it.next().id.equals(role.id)) {
                    it.remove();
                    notifyChanged(GameRoleManager.STATUS_CHANGED);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Detail visibility flags live in the per-user preferences file, so they switch along with the
     * account.
     */
    public void setPlayerDetailShow(boolean show) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(playerDetailKey, show);
        editor.commit();
    }

    public boolean isPlayerDetailShow() {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(playerDetailKey, true);
    }

    public void setSellerDetailShow(boolean show) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(sellerDetailKey, show);
        editor.commit();
    }

    /**
     * Defaults to hidden when never set, while the player flag defaults to shown.
     */
    public boolean isSellerDetailShow() {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(sellerDetailKey, false);
    }

    /**
     * Answers true at once if an earlier login succeeded. Otherwise it creates the login task on
     * the first call, or attaches the new callback to the existing task, and then requests user
     * info again.
     */
    public void login(ResultCallback callback) {
        if (loginTask != null && loginTask.isSucceeded()) {
            callback.onDone(true);
            return;
        }
        if (loginTask == null) {
            loginTask = new UserInfo(getContext(), callback);
        } else {
            loginTask.attach(getContext(), callback);
        }
        loginTask.requestUserInfo();
    }

    /**
     * Exposes the login task only after it has succeeded; returns null otherwise.
     */
    public UserInfo getLoginTask() {
        if (loginTask != null && loginTask.isSucceeded()) {
            return loginTask;
        }
        return null;
    }

    /**
     * Null or empty input removes the stored value, so getPersonalBank then returns its
     * empty-string default.
     */
    public void setPersonalBank(String bank) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (bank == null || bank.isEmpty()) {
            editor.remove("personalbank");
            editor.commit();
            return;
        }
        editor.putString("personalbank", bank);
        editor.commit();
    }

    public String getPersonalBank() {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        return prefs.getString("personalbank", "");
    }

    /**
     * Stored in a fixed-name file rather than the per-user one, so the flag does not depend on
     * which account is logged in; it defaults to true when unset.
     */
    public void setAutoLogin(boolean autoLogin) {
        SharedPreferences prefs = context.getSharedPreferences(PHONE_COMMON_INFO_SPF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(autoLoginKey, autoLogin);
        editor.commit();
    }

    public boolean isAutoLogin() {
        SharedPreferences prefs = context.getSharedPreferences(PHONE_COMMON_INFO_SPF, Context.MODE_PRIVATE);
        return prefs.getBoolean(autoLoginKey, true);
    }

    /**
     * For every status, writes the current time in milliseconds, as a string, into AppCache as a
     * change stamp. STATUS_READY also resets the SignManager's daily sign state.
     */
    public static void notifyChanged(int status) {
        String currentChange = System.currentTimeMillis() + "";
        AppCache.put(USER_DATA_CHANGED_KEY, currentChange);
        if (status == STATUS_READY || status == STATUS_LOADING) {
            if (status == STATUS_READY) {
                SignManager.getInstance().resetDaily();
            }
        }
    }

    /**
     * Compares a stamp the caller saved earlier from getLastUserData with the current one. A null
     * or empty saved stamp, or no stamp in the cache yet, counts as changed. Example: a caller
     * saves "1000"; a later addRole writes a new time, so this returns true.
     */
    public static boolean isUserDataChanged(@Nullable String compareValue) {
        if (compareValue == null || compareValue.equals("")) {
            return true;
        }
        String lastUserData = getLastUserData();
        if (lastUserData == null) {
            return true;
        }
        return !lastUserData.equals(compareValue);
    }

    public static String getLastUserData() {
        String userData = AppCache.get(USER_DATA_CHANGED_KEY);
        return userData == null ? AppCache.get(USER_DATA_CHANGED_KEY) : userData;
    }
}

/*
 * Lists a fixed pair of games from the app's game source, shows the worker's auth level for each
 * as a row subtitle, and opens an auth info screen when a game is tapped. On creation it builds
 * the title bar and list, then starts two requests: one fills the attention text, the other fills
 * authInfos, which the list adapter reads and which is handed to the detail fragment. A tap first
 * makes sure that game's data is loaded through loadAsync, and onLoaded carries on to showAuthInfo
 * once loading ends. Each callback's isValid ties it to the fragment's isActive state.
 */
package com.telralor.game.ui.user.game_auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.cache.GameCatalog;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.help.HelpContentFrag;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGameForAuthFrag extends FragmentRoot implements HomeData.DataListener {
    View rootView;
    ListView gameListView;
    private GameConfig[] games;
    /**
     * Shared with GameAuthInfoViewFrag by reference and rebuilt from scratch on each auth info
     * response; the adapter only reads it by game code.
     */
    HashMap<String, SortedParamMap> authInfos = new HashMap<String, SortedParamMap>();

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // initViews must come before setupItemClick and the two loads, because they use
        // gameListView and its adapter, which parseAuthItems notifies when data arrives.
        rootView = inflater.inflate(R.layout.select_game_for_auth, container, false);
        initTitleBar();
        initViews();
        setupItemClick();
        loadAttention();
        loadWorkerAuthInfo();
        return rootView;
    }

    @Override
    public void refresh(int nRequestCode) {
        initTitleBar();
        // Only request code 0 re-binds the rows, so subtitles are redrawn from the current
        // authInfos.
        if (nRequestCode == 0) {
            ((BaseAdapter) this.gameListView.getAdapter()).notifyDataSetChanged();
        }
    }

    private void initTitleBar() {
        // A LoadingDialog serves as the title bar; the left button closes the host activity with
        // result 0, and the right button fetches and shows the help text.
        LoadingDialog title_bar = new LoadingDialog(getActivity());
        title_bar.setTitle("");
        title_bar.setLeftButton(0, new View.OnClickListener() {
            public void onClick(View v) {
                SelectGameForAuthFrag.this.getActivity().setResult(0);
                SelectGameForAuthFrag.this.getActivity().finish();
            }
        });
        title_bar.setRightButton("", new View.OnClickListener() {
            public void onClick(View v) {
                SelectGameForAuthFrag.this.openHelp(SelectGameForAuthFrag.this.getHelpFilePath());
            }
        });
    }

    private void initViews() {
        this.gameListView = (ListView) this.rootView.findViewById(R.id.product_game_lv);
        // With an empty game source, games stays null and GameAdapter.getCount returns 0, so the
        // list shows no rows.
        if (GameApp.getGameSource(null).count() != 0) {
            this.games = new GameConfig[2];
            this.games[0] = GameApp.getGameSource(null).getGameByCode("lol");
            this.games[1] = GameApp.getGameSource(null).getGameByCode("glory");
        }
        setupAdapter();
    }

    private String getHelpFilePath() {
        // Built from the static host, not the API base URL used by the other requests.
        return HttpRequest.STATIC_HOST + "/help/jiedan/dd_level.txt";
    }

    /**
     * The spinner is hidden whatever the outcome; only on success is the response text, delivered
     * in the method argument, shown in a HelpContentFrag.
     */
    private void openHelp(String url) {
        showLoading(true, false);
        new HttpRequest(url, 0).executeWithCallback(new ItemCallback() {
            public boolean isValid() {
                return SelectGameForAuthFrag.this.isActive();
            }

            public void onItem(Object target, String method, boolean isOk) {
                SelectGameForAuthFrag.this.showLoading(false, false);
                if (isOk) {
                    HelpContentFrag frag = new HelpContentFrag();
                    frag.setContent(method);
                    FragmentNavigator.showFragment(SelectGameForAuthFrag.this, frag, 0, false);
                }
            }
        });
    }

    private void setupAdapter() {
        this.gameListView.setAdapter(new GameAdapter());
    }

    private void setupItemClick() {
        this.gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows map one to one onto games, so the list position indexes the array directly.
                SelectGameForAuthFrag.this.onGameSelected(SelectGameForAuthFrag.this.games[position].getCode());
            }
        });
    }

    private void onGameSelected(String gameCode) {
        // The code takes load state 1 as ready and opens the info at once; any other state shows a
        // spinner and waits for onLoaded, with this fragment as the listener.
        if (GameApp.getGameSource(null).getLoadState(gameCode) != 1) {
            showLoading(true, false);
            GameApp.getGameSource(null).loadAsync(gameCode, this);
            return;
        }
        showAuthInfo(gameCode, GameApp.getGameSource(null).getZhiYe(gameCode));
    }

    @Override
    public void onLoaded(String gameCode, boolean isOk) {
        // Hides the spinner shown in onGameSelected before reporting a failed load or opening the
        // info.
        showLoading(false, false);
        if (!isOk) {
            ToastUtils.showToast(getActivity(), "");
        } else {
            showAuthInfo(gameCode, GameApp.getGameSource(null).getZhiYe(gameCode));
        }
    }

    /**
     * Opens the detail screen with the game code and the shared authInfos map; the detail fragment
     * receives the map as it is at that moment.
     */
    public void showAuthInfo(String gameCode, GameCatalog gameCatalog) {
        GameAuthInfoViewFrag frag = new GameAuthInfoViewFrag();
        frag.bindGameInfo(gameCode, this.authInfos);
        FragmentNavigator.showFragment(this, frag, 0, false);
    }

    void loadAttention() {
        // The attention text is set only when the response holds a non-empty value, so otherwise
        // the layout's own text stays.
        String url = HttpRequest.baseUrl + "/Worker/get_auth_attention";
        new HttpRequest(url, 0).executeWithCallback(new HttpRequest.HttpCallback() {
            public void onResult(Object target, String method, JSONObject data, boolean isOk) {
                if (isOk) {
                    String attention = JsonUtils.getString(data, "attention");
                    if (attention.length() > 0) {
                        ((TextView) SelectGameForAuthFrag.this.rootView.findViewById(R.id.tv_attention)).setText(attention);
                    }
                }
            }

            public boolean isValid() {
                return SelectGameForAuthFrag.this.isActive();
            }
        });
    }

    private void loadWorkerAuthInfo() {
        // The spinner is hidden in the callback on both outcomes; a failure shows the server's
        // error message as a toast.
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/PlacingOrder/get_worker_auth_info";
        new HttpRequest(url, 1).executeWithCallback(new HttpRequest.HttpCallback() {
            public void onResult(Object target, String method, JSONObject data, boolean isOk) {
                SelectGameForAuthFrag.this.showLoading(false, false);
                if (isOk) {
                    SelectGameForAuthFrag.this.parseAuthItems(data);
                }
                if (!isOk) {
                    ToastUtils.showToast(SelectGameForAuthFrag.this.getContext(), HttpRequest.getErrorMessage(data, method, ""));
                }
            }

            public boolean isValid() {
                return SelectGameForAuthFrag.this.isActive();
            }
        });
    }

    private void parseAuthItems(JSONObject data) {
        // Clearing first keeps entries from an earlier response from outliving a new one.
        this.authInfos.clear();
        try {
            // For example, items [{game:"a", credit:"b", level_name:"L"}] stores one map under
            // both "a" and "b", and the row for game "a" then shows "L".
            JSONArray array = (JSONArray) data.get("items");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) array.get(i);
                String gameCode = JsonUtils.getString(item, "game");
                String hero = JsonUtils.getString(item, "credit");
                SortedParamMap info = new SortedParamMap();
                info.putAll(item);
                // the same info is reachable by game code and by credit
                this.authInfos.put(gameCode, info);
                this.authInfos.put(hero, info);
            }
        } catch (JSONException e) {
            // A malformed item stops the loop; maps stored before it stay, and the adapter is
            // still notified below.
            e.printStackTrace();
        }
        ((BaseAdapter) this.gameListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * One row per entry in games, each with logo, title and the auth level name as subtitle.
     */
    private class GameAdapter extends BaseAdapter {
        public GameAdapter() {
        }

        public int getCount() {
            if (SelectGameForAuthFrag.this.games != null) {
                return SelectGameForAuthFrag.this.games.length;
            }
            return 0;
        }

        /**
         * Inflated without a parent; getView reuses it for later rows.
         */
        private View createItemView(int position) {
            return LayoutInflater.from(SelectGameForAuthFrag.this.getActivity()).inflate(R.layout.listview_common_one_item, null);
        }

        public void bindItem(View convertView, int position) {
            ImageView gameImage = (ImageView) convertView.findViewById(R.id.game_image);
            ImageLoader2.displayImage(SelectGameForAuthFrag.this.games[position].logoUrl, gameImage, true);
            // 0 is View.VISIBLE; logo and subtitle are made visible on every bind.
            gameImage.setVisibility(0);

            TextView title = (TextView) convertView.findViewById(R.id.lv_item_title);
            title.setText(SelectGameForAuthFrag.this.games[position].title);
            TextView subTitle = (TextView)convertView.findViewById(R.id.lv_item_subtitle);
            subTitle.setVisibility(0);

            String gameCode = SelectGameForAuthFrag.this.games[position].getCode();
            SortedParamMap info = SelectGameForAuthFrag.this.authInfos.get(gameCode);
            // Looked up by game code only; games without an auth entry get an empty subtitle.
            if (info != null) {
                String levelName = info.getOrDefault("level_name", "");
                subTitle.setText(levelName);
            } else {
                // Clearing the text matters because rows are recycled and would otherwise keep
                // another game's level name.
                subTitle.setText("");
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A single view type, so any recycled view can be re-bound for any position.
            if (convertView == null) {
                convertView = createItemView(position);
            }
            bindItem(convertView, position);
            return convertView;
        }
    }
}

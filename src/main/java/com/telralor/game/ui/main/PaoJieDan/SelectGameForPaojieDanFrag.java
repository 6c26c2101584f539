/*
 * Lists the available games and, when one is tapped, makes sure its data is loaded before opening
 * the order goods tab for it. The list is a snapshot taken from the game source when the view is
 * built, and the mode comes from the host activity's intent. Tapping a game that is not yet cached
 * starts an async load with this fragment as listener, and onLoaded continues along the same path.
 * An already cached game goes straight to openGoodsTab.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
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
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameCatalog;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;

public class SelectGameForPaojieDanFrag extends FragmentRoot implements HomeData.DataListener {
    /**
     * Filled once in initViews. It stays null when the source reports no games, and the adapter
     * treats that as zero rows.
     */
    private GameConfig[] games;

    View rootView;

    ListView gameListView;


    /**
     * Read from the activity's intent extra MODE_KEY in createContentView, defaulting to
     * MODE_JIEDAN. Only MODE_JIEDAN opens a tab.
     */
    int mode = MODE_JIEDAN;

    public static final String MODE_KEY = "Mode_Key";
    public static final int MODE_JIEDAN = 0;
    public static final int MODE_OTHER = 1;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.select_game_for_product, container, false);

        mode = this.getActivity().getIntent().getIntExtra(MODE_KEY, MODE_JIEDAN);

        this.initTitle();
        this.initViews();
        this.bindListeners();

        return this.rootView;
    }


    @Override
    public void refresh(int action) {
        this.initTitle();
    }

    private void initTitle() {
        LoadingDialog loadingDialog = new LoadingDialog(this.getActivity());
        loadingDialog.setTitle("选择游戏");

        // The right button abandons the selection: the activity finishes with RESULT_CANCELED, so
        // its caller receives a cancelled result.
        loadingDialog.setRightButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        loadingDialog.setCancelable(false);
    }

    private void initViews() {
        this.gameListView = (ListView) rootView.findViewById(R.id.product_game_lv);

        int count = GameApp.getGameSource(null).count();
        // With no games, no adapter is attached and games stays null, so the list shows nothing.
        if (count == 0) {
            return;
        }
        this.games = new GameConfig[count];
        // The array is sized from count and handed to setGames before the adapter is created.
        GameApp.getGameSource(null).setGames(this.games);
        this.loadAdapter();
    }

    private void loadAdapter() {
        GameListAdapter adapter = new GameListAdapter();
        gameListView.setAdapter(adapter);
    }

    private void bindListeners() {
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes games directly, because the adapter lists rows in array order.
                openGame(games[position].getCode());
            }
        });
    }

    private void openGame(String gameCode) {
        // 1: the game's data is already cached
        if (GameApp.getGameSource(null).getLoadState(gameCode) != 1) {
            // The loading indicator stays on until onLoaded turns it off.
            showLoading(true, false);
            GameApp.getGameSource(null).loadAsync(gameCode, this);
        } else {
            this.openGoodsTab(gameCode, GameApp.getGameSource(null).getZhiYe(gameCode));
        }
    }

    @Override
    public void onLoaded(String gameCode, boolean isSucc) {
        // Reached through the listener passed to loadAsync. The indicator goes off whether or not
        // the load succeeded.
        this.showLoading(false, false);

        if (isSucc) {
            this.openGoodsTab(gameCode, GameApp.getGameSource(null).getZhiYe(gameCode));
        } else {
            ToastUtils.showToast(this.getActivity(), "数据出错了");
        }
    }

    public void openGoodsTab(String gameCode, GameCatalog catalog) {
        // Only the order-taking mode is handled; any other mode shows a toast and stays on the
        // list.
        if (mode == MODE_JIEDAN){
            JieDanGoodsTabView tabView = new JieDanGoodsTabView();
            tabView.setGame(gameCode);
            FragmentNavigator.showFragment(this, tabView, 0, false);
        } else {
            ToastUtils.showToast(this.getActivity(), "not supports!");
        }
    }


    private class GameListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return games != null ? games.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView(int type) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered, and bindItem then sets the image and
            // title for the position.
            if (convertView == null) {
                convertView = createItemView(position);
            }
            bindItem(convertView, position);
            return convertView;
        }

        public void bindItem(View item, int _index) {
            ImageView gameImage = (ImageView) item.findViewById(R.id.game_image);

            ImageLoader2.displayImage( games[_index].logoUrl, gameImage, true);
            // Visibility is set on every bind, so a recycled row always shows its image.
            gameImage.setVisibility(View.VISIBLE);

            TextView title = (TextView) item.findViewById(R.id.lv_item_title);
            title.setText( games[_index].title);
        }
    }
}

/*
 * Shows a two-column grid of games for a release flow and links two fixed buttons to separate
 * game-selection screens. On creation it shows a loading dialog, wires the buttons, starts an
 * asynchronous request for the games list, and then builds the grid over the shared games list.
 * The request callback fills that same list and notifies the adapter. Tapping a game opens
 * SelectMotionDDGamesTwoFragment with the game's key, category and name.
 */
package com.telralor.game.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.GamesListData;
import com.telralor.game.ui.release.SelectDDGamesFragment;
import com.telralor.game.ui.release.SelectMotionDDGamesFragment;
import com.telralor.game.ui.release.SelectMotionDDGamesTwoFragment;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseGamesFragment extends FragmentRoot {

    private View rootView;
    /**
     * Shared by the request callback, which fills it, and the adapter, which shows it, so the grid
     * only needs a notify to pick up new entries.
     */
    private List<GamesListData> games = new ArrayList<>();
    private GamesAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)  {

        // loadGames runs before setupGamesList creates the adapter; the callback therefore checks
        // that the adapter exists before notifying it.
        rootView = inflater.inflate(R.layout.fragment_release_games, container, false);
        initSearchView();
        setupSeekButtons();
        loadGames();
        setupGamesList();

        return rootView;
    }

    void initSearchView() {

        // The dialog gets an empty title and is shown right away while the view is being built.
        final LoadingDialog ld = new LoadingDialog(this.getActivity());
        ld.setTitle("");
        ld.show();


    }

    private void loadGames(){
        // Clearing first means a repeat load replaces the entries rather than adding duplicates.
        games.clear();
        String url = String.format("%s/paodan/home/games", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // A result without "items", or with a non-array value there, throws
                        // JSONException or ClassCastException here.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0, size = items.length(); i < size; i++) {
                                JSONObject object = items.getJSONObject(i);
                                GamesListData data = new GamesListData();
                                data.game = JsonUtils.getString(object, "game");
                                // The logo URL comes from the game key. For key "lol" it is
                                // imageBaseUrl + "/images/game_logo/app/lol.png".
                                data.image = getImageUrl(data.game + ".png");
                                data.game_category = JsonUtils.getInt(object, "game_category");
                                data.name = JsonUtils.getString(object, "name");
                                games.add(data);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error stops the loop, so entries read before it stay in the
                        // list.
                        e.printStackTrace();
                    }
                } else {
                    // On failure the server's error message, or an empty string, is shown as a
                    // toast.
                    String msg = HttpRequest.getErrorMessage(result, url, "");
                    ToastUtils.showToast(getActivity(), msg);
                }
                // The notify runs on success, on failure and after a parse error alike.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return ReleaseGamesFragment.this.isActive();
            }
        });

    }

    private void setupGamesList() {

        final RecyclerView rv = (RecyclerView)rootView.findViewById(R.id.mRvGames);

        //设置Adapter
        adapter = new GamesAdapter(R.layout.list_item_release_all_games, games);

        // Fixed size tells the RecyclerView that adapter changes do not resize it, which spares a
        // relayout of the parent.
        rv.setHasFixedSize(true);

        // Nested scrolling is off, so the grid scrolls with its enclosing scroll view instead of
        // on its own.
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new GridLayoutManager(this.getActivity(), 2));

        rv.setAdapter(adapter);

        //添加点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the same list the adapter shows.
                GamesListData gameData=games.get(position);
                String game=gameData.game;
                String gameName=gameData.name;
                int gameCategory=gameData.game_category;

                Intent intent = CommonFragmentActivity.createIntent(ReleaseGamesFragment.this.getActivity(), SelectMotionDDGamesTwoFragment.class.getName());

                intent.putExtra(SelectMotionDDGamesTwoFragment.EXTRA_GAME, game);
                // The game category is passed under the platform key extra.
                intent.putExtra(SelectMotionDDGamesTwoFragment.EXTRA_PLATFORM_KEY, gameCategory);
                intent.putExtra(SelectMotionDDGamesTwoFragment.EXTRA_GAME_NAME, gameName);
                startActivity(intent);
            }
        });

    }

    private void setupSeekButtons() {
        // iv_seekDD opens the DD selection screen and iv_seekDD1 opens the motion DD screen.
        ImageView seekDD = (ImageView)rootView.findViewById(R.id.iv_seekDD);

        ImageView seekMotionDD = (ImageView)rootView.findViewById(R.id.iv_seekDD1);

        seekDD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(ReleaseGamesFragment.this.getActivity(), SelectDDGamesFragment.class.getName());
                startActivity(intent);

            }
        });

        seekMotionDD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(ReleaseGamesFragment.this.getActivity(), SelectMotionDDGamesFragment.class.getName());

                startActivity(intent);
            }
        });

    }

    private String getImageUrl(String image) {
        return String.format("%s/images/game_logo/app/%s",
                HttpRequest.imageBaseUrl, image);
    }

    @Override
    public void refresh(int id) {

    }

    class GamesAdapter extends BaseQuickAdapter<GamesListData, BaseViewHolder> {

        public GamesAdapter(@LayoutRes int layoutResId, @Nullable List<GamesListData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, GamesListData item) {
            // The background colour depends on the on-screen position, not on the item.
            int pos = holder.getLayoutPosition();

            int[] colors  = {R.drawable.circle_shape1, R.drawable.circle_shape2, R.drawable.circle_shape3, R.drawable.circle_shape4, R.drawable.circle_shape5};

            // The five backgrounds repeat: position 7 gives 7 % 5 = 2, which is circle_shape3.
            int index = pos % colors.length;

            holder.setText(R.id.tv_selectGame, item.name);

            ImageView iv = (ImageView) holder.getView(R.id.iv_gamePic);

            LinearLayout ll = (LinearLayout)holder.getView(R.id.linear_show_gamelogo);
            ll.setBackgroundResource(colors[index]);

            ImageLoader2.displayImage(item.image, iv, true);
        }
    }

}

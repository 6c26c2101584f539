/*
 * Lets a promoter pick a game and one of its categories, then opens the QR code creator with those
 * choices. createContentView inflates the layout and shows a loading dialog. It fills the game
 * selector from the app's game source and the first game's categories, and only then attaches the
 * listeners. Picking a game stores its code in selectedGame and rebuilds the categories, loading
 * that game's catalog asynchronously when getZhiYe has none. Picking a category stores its value
 * in selectedCategory, and the create button hands both to PromotionQRCodeCreatorFrag.
 */
package com.telralor.game.ui.promotioner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameCatalog;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.GameItem;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.master.cache.ItemGroup;
import com.telralor.game.master.data.GameSource;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.util.FragmentNavigator;

import java.util.ArrayList;

public class PromotionBuySettingFrag extends FragmentRoot {

    View rootView;

    /**
     * gameNames and gameValues are filled in step, so selector position i gives the title and code
     * of the same game; categoryNames and categoryValues pair up the same way.
     */
    ArrayList<String> gameNames = new ArrayList<String>();
    ArrayList<String> gameValues = new ArrayList<String>();
    ArrayList<String> categoryValues = new ArrayList<String>();
    ArrayList<String> categoryNames = new ArrayList<String>();

    /**
     * Code of the chosen game; it stays null when loadGames finds no games.
     */
    String selectedGame;
    String selectedCategory;

    SuperAutoComplete gameSelector;
    SuperAutoComplete categorySelector;
    SuperAutoComplete sellerSelector;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_buy_setting, null);
        // initViews runs before bindListeners, so the first game and first category are set
        // directly in initViews rather than through the selection listeners.
        showDialog();
        initViews();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        gameSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the position in gameNames, which lines up with gameValues.
                selectedGame = gameValues.get(i);
                // The category lists are rebuilt for the new game; selectedCategory keeps its old
                // value until populateCategories finds at least one category.
                loadCategories();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        categorySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCategory = categoryValues.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        rootView.findViewById(R.id.qrcode_create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitQrCode();
            }
        });
    }

    private void showDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    private void initViews() {
        gameSelector = (SuperAutoComplete) rootView.findViewById(R.id.game);
        categorySelector = (SuperAutoComplete) rootView.findViewById(R.id.category);
        sellerSelector = (SuperAutoComplete) rootView.findViewById(R.id.seller);

        String[] sellerOption = {"", ""};
        sellerSelector.setSuggestionArrays(sellerOption, null);
        sellerSelector.clearKeyListener();
        // The seller row is hidden, but submitQrCode still reads the text that this call sets from
        // the first entry.
        sellerSelector.setTextFromItem(0);
        rootView.findViewById(R.id.seller_container).setVisibility(View.GONE);

        // loadCategories needs selectedGame, which loadGames sets; with no games it returns at
        // once.
        loadGames();
        loadCategories();
    }

    private void loadGames() {
        // 获取游戏信息
        GameSource model = GameApp.getGameSource(null);

        int gameCnt = model.count();
        if (gameCnt == 0) {
            return;
        }
        model.setGames(new GameConfig[gameCnt]);
        for (int i = 0; i < gameCnt; i++) {
            GameConfig game = model.getGameByIndex(i);
            gameNames.add(game.title);
            gameValues.add(game.getCode());
        }
        gameSelector.clearKeyListener();
        gameSelector.setSuggestions(gameNames, null);
        // The first game is shown by default, and selectedGame is set to index 0 of gameValues to
        // match it.
        gameSelector.setTextFromItem(0);
        selectedGame = gameValues.get(0);
    }

    @Override
    public void refresh(int bringToFront) {
        // Only bringToFront 0 moves focus to the no_focus view and shows the dialog again; other
        // values do nothing.
        if (bringToFront == 0) {
            rootView.findViewById(R.id.no_focus).requestFocus();
            showDialog();
        }
    }

    private void loadCategories() {
        // Without a selected game nothing is looked up, and the existing category lists stay as
        // they are.
        if (selectedGame == null || selectedGame.length() == 0) {
            return;
        }
        categoryValues.clear();
        categoryNames.clear();

        // A null catalog triggers an asynchronous load for this game; populateCategories then
        // looks the catalog up again once loading finishes.
        GameCatalog catalog = GameApp.getGameSource(null).getZhiYe(selectedGame);
        if (catalog != null) {
            populateCategories(catalog);
        } else {
            showLoading(true, false);
            GameApp.getGameSource(null).loadAsync(selectedGame, new HomeData.DataListener() {
                @Override
                public boolean isActive() {
                    return PromotionBuySettingFrag.this.isActive();
                }

                @Override
                public void onLoaded(String type, boolean succeed) {
                    showLoading(false, false);
                    // Passing null makes populateCategories fetch the catalog from the game source
                    // again, whether or not the load succeeded.
                    populateCategories(null);
                }
            });
        }
    }

    private void populateCategories(GameCatalog catalog) {
        if (catalog == null) {
            catalog = GameApp.getGameSource(null).getZhiYe(selectedGame);
        }
        // With no catalog the create button is disabled, so nothing can be submitted; it is
        // enabled again as soon as a catalog is found.
        if (catalog == null) {
            rootView.findViewById(R.id.qrcode_create_btn).setEnabled(false);
            return;
        }
        rootView.findViewById(R.id.qrcode_create_btn).setEnabled(true);

        GameItem gi = catalog.getRootGroup();
        int groupCount = gi.getGroupCount();
        if (groupCount == 0) {
            return;
        }

        // Categories are flattened from every group under the root, in group order and then item
        // order; for example, groups of 2 and 3 items give 5 entries, indexed 0 to 4.
        for (int i = 0; i < groupCount; i++) {
            ItemGroup rootItemGroup = gi.getGroup(i);
            int cnt = rootItemGroup.getItemCount();
            for (int j = 0; j < cnt; j++) {
                GameItem item = rootItemGroup.getItem(j);
                categoryNames.add(item.title);
                categoryValues.add(item.categoryName);
            }
        }

        // An empty result leaves the selector's suggestions and selectedCategory unchanged.
        if (categoryNames.size() == 0) {
            return;
        }

        categorySelector.clearKeyListener();
        categorySelector.setSuggestions(categoryNames, null);
        categorySelector.setTextFromItem(0);

        selectedCategory = categoryValues.get(0);
    }

    private void submitQrCode() {
        // Both a game code and a category value must be non-empty before the creator opens; each
        // check shows its own toast.
        if (selectedGame == null || selectedGame.length() == 0) {
            ToastUtils.showToast(getContext(), "没有选择游戏");
            return;
        }
        if (selectedCategory == null || selectedCategory.length() == 0) {
            ToastUtils.showToast(getContext(), "没有选择频道");
            return;
        }
        String accUserID ;
        String txtSeller = sellerSelector.getText().toString();
        // An empty seller text reloads the user profile first; in either case the logged-in user's
        // id is what gets passed on.
        if (txtSeller.equals("")) {
            GameApp.getLoginManager(null).getUserInfo().reloadProfile();
        }
        accUserID = GameApp.getLoginManager(null).getUserInfo().getUserId();

        PromotionQRCodeCreatorFrag fgt = new PromotionQRCodeCreatorFrag();
        // The creator gets 2 and the user id as its promotion parameters, and the game and
        // category as name pairs under the keys game and category.
        fgt.setPromotionParams(2, accUserID);
        NamePairsList buyInfo = new NamePairsList();
        buyInfo.addPair("game", selectedGame);
        buyInfo.addPair("category", selectedCategory);
        fgt.setBuyInfo(buyInfo);
        FragmentNavigator.showFragment(this, fgt, 0, false);
    }
}

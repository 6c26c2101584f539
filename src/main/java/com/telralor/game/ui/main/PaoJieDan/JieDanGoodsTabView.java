/*
 * Tab host with two order-list tabs for one game, each backed by a JieDanGoodsView: tab 0 lists
 * pending orders and tab 1 lists order history. The game comes from the "game" intent extra or
 * from setGame. prepareTabs sets the title and a right button. For games with a help text URL,
 * that button downloads the text and shows it in HelpContentFrag. For any other game it reloads
 * the current tab.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.roots.TabViewBase;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.help.HelpContentFrag;
import com.telralor.game.util.FragmentNavigator;

public class JieDanGoodsTabView extends TabViewBase {

    private final static String[] tabTitles = { "", "" };

    /**
     * Must be non-null before prepareTabs and setupPager run, because both call equals on it.
     */
    String game;

    public JieDanGoodsTabView() {
        // Tabs are not recycled, so each JieDanGoodsView built by createTab keeps its own state.
        setRecycleTabs(false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // This local shadows the field; the field is overwritten only when the extra is
            // present and non-empty.
            String game = intent.getStringExtra("game");
            if (game != null && game.length() > 0) {
                this.setGame(game);
            }
        }

        View v = super.createContentView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public int getTabCount() {
        return tabTitles.length;
    }

    @Override
    public String getTabTitle(int index) {
        return tabTitles[index];
    }

    @Override
    public TabViewBase.TabPage createTab(int index) {
        JieDanGoodsView tab = new JieDanGoodsView();
        tab.setGameType(this.game);
        // Index 0 gets MODE_PENDING and every other index gets MODE_HISTORY; this tab view is
        // passed as the page's root fragment.
        tab.init(this, index == 0 ? JieDanGoodsView.MODE_PENDING : JieDanGoodsView.MODE_HISTORY);
        return tab;
    }

    /**
     * Maps a game code to its help text URL on the static host; "lol" and "glory" have one, and
     * any other code gives "".
     */
    private String setupPager(){
        if (this.game.equals("lol")) {
            return HttpRequest.STATIC_HOST + "/help/jiedan/lol.txt";
        }
        if (this.game.equals("glory")) {
            return HttpRequest.STATIC_HOST + "/help/jiedan/glory.txt";
        }
        return "";
    }

    @Override
    public void prepareTabs() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.setCancelable(true);
        if(this.game.equals("")){
            loading.setTitle("");
        } else if(this.game.equals("glory")){
            loading.setTitle("");
        } else {
            loading.setTitle(this.game + "");
        }

        final String helpUrl = setupPager();

        // An empty help URL means no help page exists, so the right button instead reloads the
        // current tab's list.
        if(helpUrl.length() == 0 ){
            loading.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabPage currentTab = getCurrentTabPage();
                    if (currentTab == null) {
                        return;
                    }

                    ((JieDanGoodsView) currentTab).requestData(true);
                }
            });
        }else{
            loading.setRightButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openHelpPage(helpUrl);
                }
            });
        }



    }

    private void openHelpPage(String listUrl) {
        showLoading(true, false);

        HttpRequest httpRequest = new HttpRequest(listUrl, 0);
        ItemCallback callback = new ItemCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object data, String strResult, boolean isSuccess) {
                // The loading indicator is hidden before the success check, so it also closes on
                // failure, which shows nothing else.
                showLoading(false, false);

                if (!isSuccess) {
                    return;
                }

                HelpContentFrag frag = new HelpContentFrag();
                // The downloaded text is passed to HelpContentFrag unparsed.
                frag.setContent(strResult);
                FragmentNavigator.showFragment(JieDanGoodsTabView.this, frag, 0, false);
            }

        };

        httpRequest.executeWithCallback(callback);
    }

    public void setGame(String game) {
        this.game = game;
    }
}

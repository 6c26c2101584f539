/*
 * Hosts the main screen's three bottom tabs, each backed by a fragment created the first time its
 * tab is selected and kept afterwards. Checking a radio button maps its id to an index in TAB_IDS
 * and calls showPage. showPage clears the back stack, hides the other pages, and adds or shows the
 * chosen one in fragmentContainer. initContent checks the first tab, which fires the listener and
 * sets up the first page before the launch tracker's push content is shown.
 */
package com.telralor.game.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.ui.component.TipRadioButton;
import com.telralor.game.ui.user.PersonalPageFragment;

/**
 * 主界面: 底部标签切换首页(接单大厅), 发单, 我的
 */
public class MainActivity extends CommonFragmentActivity {
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_release, R.id.main_tab_mine};

    /**
     * Indexed like TAB_IDS; each slot is null until its tab is first shown.
     */
    private Fragment[] pages = new Fragment[TAB_IDS.length];

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showPage(i);
                    }
                }
            }
        });
        // Checked after the listener is set, so the first tab's page is created at startup.
        tabs.check(TAB_IDS[0]);

        GameApp.getLaunchTracker(this).showPushContent(this);
    }

    private Fragment createPage(int index) {
        if (index == 0) {
            return new MainPageFragment();
        }
        if (index == 1) {
            return new ReleaseGamesFragment();
        }
        // Any index other than 0 or 1 falls through to the personal page, which is the third tab.
        return new PersonalPageFragment();
    }

    private void showPage(int index) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops every back stack entry first, so fragments pushed over the current tab don't stay
        // on top of the newly shown page.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != index && pages[i] != null) {
                ft.hide(pages[i]);
            }
        }
        // A page is created and added once, then only hidden and shown, so each page keeps its
        // state across tab switches.
        if (pages[index] == null) {
            pages[index] = createPage(index);
            ft.add(R.id.fragmentContainer, pages[index]);
        } else {
            ft.show(pages[index]);
        }
        ft.commit();
    }

    /**
     * "我的"标签上的未读消息提示
     */
    public void updateMsgBadge() {
        TipRadioButton mine = (TipRadioButton) findViewById(R.id.main_tab_mine);
        // The badge is on when the logged-in user's unread message count is above zero.
        mine.setTipOn(GameApp.getLoginManager(this).getUserInfo().unreadMessageCount > 0);
    }

}

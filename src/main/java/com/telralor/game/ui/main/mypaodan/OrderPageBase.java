/*
 * Base for the order list pages: it keeps the tab index and parent fragment passed in through
 * setters, and every page must implement onPageShown.
 */
package com.telralor.game.ui.main.mypaodan;

import com.telralor.game.roots.FragmentRoot;

public abstract class OrderPageBase extends FragmentRoot {
    protected int tabIndex;
    protected FragmentRoot parentFragment;

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setParentFragment(FragmentRoot parentFragment) {
        this.parentFragment = parentFragment;
    }

    public abstract void onPageShown();
}

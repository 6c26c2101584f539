/*
 * showFragment swaps the source out of fragmentContainer and adds the target in one transaction
 * recorded on the back stack. A TabPage source is first replaced by its owner, so the fragment
 * actually held by the manager is the one hidden or removed.
 */
package com.telralor.game.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.telralor.game.esports.R;
import com.telralor.game.roots.TabViewBase;

/**
 * 在当前Activity中打开Fragment: 隐藏(或移除)原界面, 加入返回栈, 返回时原界面重新显示并刷新
 */
public class FragmentNavigator {

    public static void showFragment(Fragment from, Fragment to, int animType, boolean removeFrom) {
        if (from instanceof TabViewBase.TabPage) {
            // 标签页本身不在FragmentManager中, 隐藏它所在的界面
            from = ((TabViewBase.TabPage) from).owner;
        }
        FragmentTransaction ft = from.getActivity().getSupportFragmentManager().beginTransaction();
        // A fragment not yet added cannot be hidden or removed, so that step is skipped and the
        // target is just added on top.
        if (from.isAdded()) {
            if (removeFrom) {
                ft.remove(from);
            } else {
                ft.hide(from);
            }
        }
        ft.add(R.id.fragmentContainer, to);
        ft.addToBackStack(null);
        // Allowing state loss avoids an exception when this runs after the activity saved its
        // state, at the cost that the change may not survive a restore.
        ft.commitAllowingStateLoss();
    }
}

/*
 * Gates the seller (order-taking) feature on the current user's verified flag from the role
 * manager, and reports outcomes through an optional AccessListener. enableSeller answers at once
 * for a verified user. Otherwise it logs in first and, if the login task is incomplete, shows a
 * confirm popup that leads to the personal-info edit screen. checkSellerAccess instead sends
 * unverified users to the open-worker screen with a toast. Both notify helpers skip the callback
 * when the listener is null.
 */
package com.telralor.game.ui.user.seller;

import android.content.Intent;
import android.view.View;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.main.PaoJieDan.OpenWorkerFragment;
import com.telralor.game.ui.user.PersonalBasicsInfoEditFgt;

public class SellerAccess {

    /**
     * Which method fires depends on the entry point: enableSeller reports only through onGranted,
     * and checkSellerAccess only through onDenied.
     */
    public static interface AccessListener {
        void onGranted(boolean granted);
        void onDenied(boolean denied);
    }

    public static boolean isSellerEnabled() {
        GameRoleManager m = GameApp.getRoleManager(null);
        return (m.getUserInfo()).isVerified();
    }

    /**
     * The login callback acts only when login succeeds; a failed login, or a result delivered
     * through onDoneWithMessage, produces no listener call at all.
     */
    public static void enableSeller(final FragmentRoot fragment,  final View v, final AccessListener listener) {
        final GameRoleManager m = GameApp.getRoleManager(null);
        if ((m.getUserInfo()).isVerified()) {
            notifyGranted(listener, true);
            return;
        }

        m.login(new ResultCallback() {

            @Override
            public boolean isReady() {
                return fragment.isActive();
            }

            @Override
            public void onDone(boolean result) {
                if (result) {
                    // needAuth is set only when the login task is incomplete; then the popup is
                    // shown, otherwise the listener is granted right away, so the "确定开通接单功能" text
                    // is never displayed.
                    boolean needAuth = false;
                    String confirmMsg = "确定开通接单功能";
                    if (!m.getLoginTask().isComplete()) {
                        confirmMsg = "需要您先完善一下个人信息:)";
                        needAuth = true;
                    }

                    if (needAuth) {
                        // Effectively final copy so the anonymous ConfirmCallback can read the
                        // flag.
                        final boolean needAuthCopy = needAuth;
                        ConfirmPopup popup = new ConfirmPopup(fragment.getActivity(), confirmMsg, new ConfirmPopup.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                // Confirm opens the info editor but does not notify the listener;
                                // the caller only hears back here on cancel, with false.
                                if (needAuthCopy) {
                                    Intent intentTmp = new Intent();
                                    CommonFragmentActivity.startFragment(fragment.getActivity(), fragment, 0,
                                            PersonalBasicsInfoEditFgt.class.getName(), intentTmp);
                                }
                            }

                            @Override
                            public void onCancel() {
                                notifyGranted(listener, false);
                            }
                        });
                        // With a null anchor view the popup is never shown, so neither button can
                        // fire and the listener gets no call.
                        if (v != null) {
                            popup.show(v);
                        }
                    } else {
                        notifyGranted(listener, true);
                    }
                }
            }

            @Override
            public void onDoneWithMessage(boolean b, String message) {

            }
        });
    }

    /**
     * Verified users are reported through onDenied and the method returns; unverified users see a
     * toast and are sent to OpenWorkerFragment with no listener call.
     */
    public static void checkSellerAccess(FragmentRoot fragment, View v, final AccessListener listener) {
        GameRoleManager m = GameApp.getRoleManager(null);
        if ((m.getUserInfo()).isVerified()) {
            notifyDenied(listener, true);
            return;
        }

        ToastUtils.showToast(fragment.getActivity(), "您还不是打手哦！！！");
        CommonFragmentActivity.startFragment(fragment.getActivity(), OpenWorkerFragment.class.getName());
    }

    private static void notifyGranted(AccessListener listener, boolean granted) {
        if (listener != null) {
            listener.onGranted(granted);
        }
    }

    private static void notifyDenied(AccessListener listener, boolean denied) {
        if (listener != null) {
            listener.onDenied(denied);
        }
    }
}

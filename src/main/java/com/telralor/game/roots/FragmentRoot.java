/*
 * Base fragment that wraps the subclass's content view, tracks whether that view is alive, and
 * calls refresh when the fragment comes back into view. A state field records whether it is hidden
 * or has started another activity. onResume and onHiddenChanged read that field to choose
 * refresh(1) or refresh(0), and the back listener fires only while it is clear. It also hides the
 * soft keyboard, reports pages to analytics and manages a loading dialog.
 */
package com.telralor.game.roots;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.analytics.AnalyticsProvider;
import com.telralor.game.util.KeyboardUtils;
import com.telralor.game.ui.main.LoadingDialog;

public abstract class FragmentRoot extends Fragment {


    public static final int STATE_NONE = 0;
    public static final int STATE_HIDDEN = 1;
    /**
     * True from onCreateView until onDestroyView, and isActive returns it.
     */
    protected boolean alive = true;
    /**
     * Lets the first resume pass without a refresh, since the content has just been created.
     */
    private boolean resumedOnce = false;
    private LoadingDialog loadingDialog = null;
    private ResultListener resultListener = null;
    /**
     * Holds one of STATE_NONE, STATE_HIDDEN (via hiddenMarker) or STATE_AWAITING_RESULT. Every
     * write assigns a single value, never a combination.
     */
    private int state = STATE_NONE;
    private int hiddenMarker = STATE_HIDDEN;
    private int STATE_AWAITING_RESULT = 2;
    CommonFragmentActivity.BackListener backListener = null;

    public interface ResultListener {
        public boolean onResult(int arg1, int arg2, Intent arg3);
    }

    //region Global Lifecycle Hook

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        alive = true;
        final View contentView = createContentView(inflater, container, savedInstanceState);
        if(contentView != null){
            // Every touch on the content hides the soft keyboard and then goes to onViewTouch. Its
            // default false leaves the event unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.toggleSoftInput(contentView,false);
                    return onViewTouch(v,event);
                }
            });
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumedOnce) {
            resumedOnce = true;
        } else {
            // After an activity started from here returns, state is 2 and 2 & 2 != 0, so state
            // clears and refresh(1) runs. While hidden, state is 1 and 1 & 2 == 0, so nothing
            // refreshes.
            if (state == STATE_NONE || (state & STATE_AWAITING_RESULT) != 0) {
                state = STATE_NONE;
                refresh(1);
            }
        }

        AnalyticsProvider.getTracker().onPageStart(getClass().getName());

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            state = hiddenMarker;
        } else {
            // Showing again clears the state and refreshes with mode 0, but only while the view
            // exists.
            state = STATE_NONE;
            if (isActive()) {
                refresh(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsProvider.getTracker().onPageEnd(getClass().getName());

        if(this.getView() != null){
            KeyboardUtils.toggleSoftInput(getView(),false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Marks the view dead before the framework tears it down, so isActive turns false.
        onViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void logLifecycle(String msg) {

    }

    //endregion

    //region Direct Lifecycle Hook

    /**
     * MUST DO override this method to provide a ContentView.
     */
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    public void onViewDestroyed() {
        alive = false;
    }

    public boolean isActive() {
        return alive;
    }

    /**
     * Override this method to provide extra data by key; returns null by default.
     */
    public Object getExtra(String key) {
        return null;
    }

    /**
     * Refreshes the content view.
     *
     * @param mode 0 or 1
     */
    public abstract void refresh(int mode);

    public boolean onViewTouch(View v, MotionEvent event){
        return false;
    }

    //endregion

    //region Delivery Helper

    public void showLoading(boolean bModelDailog, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        // Creates the dialog on first use. The three-argument overload does nothing until this has
        // run.
        showLoading(bModelDailog, cancelable, "请稍候...");
    }

    public void showLoading(boolean bModelDailog, boolean cancelable, String txt) {
        if (null==loadingDialog)
            return;

        loadingDialog.show(bModelDailog, cancelable, txt);
    }

    public boolean hideLoading() {
        if (loadingDialog != null)
            loadingDialog.setShowing(false, false);
        // Returns whether the view is still alive, so callers can decide whether to touch it.
        return isActive();
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A set listener takes over completely: the superclass is not called and the listener's
        // return value is ignored.
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Both start methods mark the fragment as awaiting a result, replacing any hidden marker,
        // so the next resume refreshes.
        state = STATE_AWAITING_RESULT;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        state = STATE_AWAITING_RESULT;
        super.startActivity(intent);
    }
    //endregion

    /**
     * 设置返回键监听，只在activity是CommonFragmentActivity 时才生效
     */
    public boolean setBackListener(boolean bSet, final CommonFragmentActivity.BackListener listener) {
        FragmentActivity a = getActivity();
        // Returns false without registering anything unless the host is a CommonFragmentActivity.
        if (!(a instanceof CommonFragmentActivity)) {
            return false;
        }

        CommonFragmentActivity activity = (CommonFragmentActivity) a;
        if (bSet) {
            // The wrapper passes a back press on only while the view is alive and state is
            // STATE_NONE. Otherwise it returns false.
            backListener = new CommonFragmentActivity.BackListener() {
                @Override
                public boolean onBack() {
                    if (FragmentRoot.this.isActive() && state == STATE_NONE) {
                        return listener.onBack();
                    }
                    return false;
                }
            };
            activity.addBackListener(backListener);
        } else {
            // Removes the wrapper stored by the latest set call. Each set replaces the field, so
            // earlier wrappers can't be removed here.
            activity.removeBackListener(backListener);
        }

        return true;
    }
}

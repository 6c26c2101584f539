/*
 * Shows a content view as a separate window added straight through WindowManager, either at a
 * point for a given window token or just below an anchor view. The setters only store fields. At
 * show time createLayoutParams turns those fields into window flags, size and gravity,
 * validateState wraps the content in a fresh PopupContainer, and addToWindow adds that container
 * to the window manager. The showing field blocks a second show until dismiss removes the
 * container and takes the content back out of it. The container passes touches to an optional
 * interceptor first, and it dismisses the popup on a touch-down outside its bounds or on an
 * ACTION_OUTSIDE event.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 非焦点弹窗 Helper：通过 WindowManager 直接添加内容视图
 */
public class PopupWindowHelper {

    /**
     * The MODE values are read only in buildWindowFlags, where they decide whether
     * FLAG_ALT_FOCUSABLE_IM is added: MODE_ALT adds it when altFocusable is false, and MODE_FULL
     * adds it when altFocusable is true.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ALT = 1;
    public static final int MODE_FULL = 2;
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    /**
     * While overlapAnchor holds UNSET, isOverlapAnchor derives its answer from the target SDK
     * instead of from a stored choice.
     */
    private static final int UNSET = -1;
    /**
     * With top-start gravity, a layout x and y are offsets from the left and top edges of the area
     * the window is placed in.
     */
    private static final int DEFAULT_GRAVITY = Gravity.TOP | Gravity.START;
    private static final int[] ZERO_ARRAY = new int[]{0};
    private int clippingMode = MODE_NORMAL;
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    private boolean altFocusable;
    private boolean focusable = true;
    private boolean clipToScreen = false;
    private boolean layoutNoLimits = true;
    private int overlapAnchor = UNSET;
    private boolean fitsSystemWindows = false;
    private boolean touchable = true;
    /**
     * The first setTouchable call sets this, whether it comes from the caller or from
     * setContentView. The SDK-based default is therefore applied at most once, and it never
     * replaces a touchable value the caller chose earlier.
     */
    private boolean sdkResolved = false;
    private boolean watchOutsideTouch;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * A sub-window type needs the token of an existing window, which is why every show method
     * takes a token or an anchor view.
     */
    private int windowType = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
    private boolean hwAccelerated = false;
    private View.OnTouchListener touchInterceptor;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
        }
    };
    /**
     * Context and window manager come from the first non-null content view and are kept when the
     * content view is later replaced.
     */
    private Context context;
    private WindowManager windowManager;
    private View contentView;
    /**
     * A new container is built on each show and set back to null when the popup is detached.
     */
    private PopupContainer container;
    private boolean showing;
    /**
     * This is true only while dismiss is detaching, so a nested dismiss call during that work
     * returns at once.
     */
    private boolean dismissing;
    private boolean touchModal;
    private int offsetX;
    private int offsetY;
    private boolean anchoredToView;

    /**
     * With a null view, context and window manager stay null until setContentView supplies a view;
     * show calls return early while the content view is null.
     */
    public PopupWindowHelper(View view, int width, int height, boolean altFocusable) {
        if (null != view) {
            context = view.getContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        setContentView(view);
        setWidth(width);
        setHeight(height);
        setAltFocusable(altFocusable);
    }

    public PopupWindowHelper(View view, int width, int height) {
        this(view, width, height, false);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The change is ignored while showing, because the live container still holds the old content
     * view.
     */
    public void setContentView(View contentView) {
        if (isShowing()) {
            return;
        }
        this.contentView = contentView;

        if (null == this.context && null != this.contentView) {
            context = this.contentView.getContext();
        }

        if (null == this.windowManager && null != this.contentView) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        // The default makes the popup touchable when the app targets API 22 (LOLLIPOP_MR1) or
        // later, and untouchable otherwise.
        if (null != context && !sdkResolved) {
            setTouchable(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1);
        }
    }

    public void setTouchInterceptor(View.OnTouchListener l) {
        touchInterceptor = l;
    }

    public boolean isAltFocusable() {
        return altFocusable;
    }

    public void setAltFocusable(boolean altFocusable) {
        this.altFocusable = altFocusable;
    }

    public int getClippingMode() {
        return clippingMode;
    }

    public void setClippingMode(int clippingMode) {
        this.clippingMode = clippingMode;
    }

    public void setSoftInputMode(int softInputMode) {
        this.softInputMode = softInputMode;
    }

    public int getSoftInputMode() {
        return softInputMode;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isClipToScreen() {
        return clipToScreen;
    }

    public void setClipToScreen(boolean enabled) {
        clipToScreen = enabled;
    }

    /**
     * The stored value is 1 for true and 0 for false. When unset, the result is true for apps
     * targeting API 11 or later, and false when there is no context. A true result adds
     * FLAG_SPLIT_TOUCH.
     */
    public boolean isOverlapAnchor() {
        if (overlapAnchor < 0) {
            if (null != context) {
                return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB;
            }
            return false;
        }

        return overlapAnchor == 1;
    }

    public void setOverlapAnchor(boolean overlapAnchor) {
        this.overlapAnchor = overlapAnchor ? 1 : 0;
    }

    public boolean isWatchOutsideTouch() {
        return watchOutsideTouch;
    }

    public void setWatchOutsideTouch(boolean watchOutsideTouch) {
        this.watchOutsideTouch = watchOutsideTouch;
    }

    public boolean isTouchable() {
        return this.touchable;
    }

    /**
     * Setting touchable here also marks it as resolved, so a later setContentView keeps the
     * caller's choice.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        sdkResolved = true;
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public int getWindowType() {
        return windowType;
    }

    public void setTouchModal(boolean touchModal) {
        this.touchModal = !touchModal;
    }

    @Deprecated
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showAtLocationView(View parent, int gravity, int x, int y) {
        showAtLocation(parent.getWindowToken(), gravity, x, y);
    }

    /**
     * The showing flag is set before validateState runs. Gravity.NO_GRAVITY keeps top-start, so x
     * and y then count from the top-left corner.
     */
    public void showAtLocation(IBinder token, int gravity, int x, int y) {
        if (isShowing() || null == contentView) {
            return;
        }

        onStateChanged();

        showing = true;
        anchoredToView = false;
        final WindowManager.LayoutParams p = createLayoutParams(token);
        validateState(p);

        if (gravity != Gravity.NO_GRAVITY) {
            p.gravity = gravity;
        }

        p.x = x;
        p.y = y;

        addToWindow(p);
    }

    public void showAsDropDown(View anchor) {
        showAsDropDownAt(anchor, 0, 0);
    }

    public void showAsDropDownAt(View anchor, int xOffset, int yOffset) {
        showAsDropDownWithGravity(anchor, xOffset, yOffset, DEFAULT_GRAVITY);
    }

    /**
     * The anchor's position is read in window coordinates, and the popup is placed under the
     * anchor's bottom edge. For example, an anchor at (100, 200) with height 50 and offsets (10,
     * 5) gives p.x 110 and p.y 255.
     */
    public void showAsDropDownWithGravity(View anchor, int xOffset, int yOffset, int gravity) {
        if (isShowing() || null == contentView) {
            return;
        }

        onBeforeShowAt(anchor, xOffset, yOffset, gravity);

        showing = true;
        anchoredToView = true;
        final WindowManager.LayoutParams p = createLayoutParams(anchor.getWindowToken());
        validateState(p);

        final int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        p.x = anchorLocation[0] + xOffset;
        p.y = anchorLocation[1] + anchor.getHeight() + yOffset;
        // Only a horizontal gravity of exactly Gravity.RIGHT takes this path, where x is measured
        // from the right edge. Example: root width 1080, anchor x 100, anchor width 300 and
        // xOffset 10 give 1080 - 100 - 300 - 10 = 670. That lines the popup's right edge up with
        // the anchor's right edge, moved right by the offset.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            p.gravity = Gravity.TOP | Gravity.RIGHT;
            p.x = anchor.getRootView().getWidth() - anchorLocation[0] - anchor.getWidth() - xOffset;
        }

        addToWindow(p);
    }

    /**
     * This throws when content, context or window manager is missing, and otherwise replaces the
     * container with a new one on every show.
     */
    private void validateState(WindowManager.LayoutParams p) {
        if (null == contentView || null == context || null == windowManager) {
            throw new IllegalStateException("You must specify a valid content view by "
                + "calling setContentView() before attempting to show the popup.");
        }

        container = createContainer(contentView);
    }

    /**
     * The content's height inside the container is WRAP_CONTENT only when its own layout params
     * say so. With MATCH_PARENT or with no params at all, it fills the container.
     */
    private PopupContainer createContainer(View content) {

        final ViewGroup.LayoutParams viewParams = contentView.getLayoutParams();
        final int height;
        if (null != viewParams && viewParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        final PopupContainer container = new PopupContainer(context);
        container.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, height); // 宽度始终 MATCH_PARENT
        // With clipping turned off, the content can draw outside the container's bounds.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        return container;
    }

    /**
     * Window attributes are attributed to the context's package, or left as they were without a
     * context. fitsSystemWindows is applied before the add so the first layout uses it.
     */
    private void addToWindow(WindowManager.LayoutParams p) {
        p.packageName = null != context ? context.getPackageName() : p.packageName;
        container.setFitsSystemWindows(fitsSystemWindows);
        onBeforeAddView();
        windowManager.addView(container, p);
    }

    private WindowManager.LayoutParams createLayoutParams(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.gravity = DEFAULT_GRAVITY;
        p.flags = buildWindowFlags(p.flags);
        p.type = windowType;
        p.token = token;
        p.softInputMode = softInputMode;
        // With no animation style, the window appears and disappears without a transition, and the
        // translucent format lets areas the content leaves unpainted show what lies beneath.
        p.windowAnimations = 0;
        p.format = PixelFormat.TRANSLUCENT;

        if (this.offsetY < 0) {
            p.height = this.offsetY;
        } else {
            p.height = height;
        }

        if (this.offsetX < 0) {
            p.width = this.offsetX;
        } else {
            p.width = width;
        }

        return p;
    }

    private int buildWindowFlags(int flags) {
        // Each flag this method controls is cleared first, so those bits depend only on the
        // current fields and not on the flags passed in.
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);

        if (hwAccelerated) {
            flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        // Example: altFocusable false with MODE_ALT yields NOT_FOCUSABLE plus ALT_FOCUSABLE_IM.
        // altFocusable true with MODE_NORMAL adds neither flag.
        if (!altFocusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (clippingMode == MODE_ALT) {
                flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else if (clippingMode == MODE_FULL) {
            flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        // This check runs after the alt branch, so focusable false forces NOT_FOCUSABLE whatever
        // altFocusable says.
        if (!focusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (clipToScreen) {
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if (!layoutNoLimits) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (isOverlapAnchor()) {
            flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }

        // This flag makes the system send ACTION_OUTSIDE for touches beyond the window, which
        // PopupContainer.onTouchEvent turns into a dismiss.
        if (watchOutsideTouch) {
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if (fitsSystemWindows) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        if (touchModal) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // An untouchable window gets no touch events, so neither the interceptor nor the
        // container's touch dismissal runs.
        if (!touchable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        return flags;
    }

    public void dismiss(int initiatedView) {
        if (!isShowing() || dismissing) {
            return;
        }

        // The content's parent is read before any detaching, while it is still the container.
        // showing and dismissing are set before removal so that re-entrant calls return early.
        final PopupContainer container = this.container;
        final View contentView = this.contentView;
        final ViewParent contentParent = contentView.getParent();
        final ViewGroup contentGroup = contentParent instanceof ViewGroup ? (ViewGroup) contentParent : null;
        showing = false;
        dismissing = true;

        detachFromWindow(container, contentGroup, contentView);
        onStateChanged();
    }

    /**
     * The container is removed only if it is still attached. Taking the content out of its parent
     * lets the next show add it to a new container without a parent conflict.
     */
    private void detachFromWindow(View container, ViewGroup contentGroup, View contentView) {

        if (null != container.getParent()) {
            windowManager.removeViewImmediate(container);
        }

        if (null != contentGroup) {
            contentGroup.removeView(contentView);
        }

        this.container = null;
        dismissing = false;
    }

    private void onBeforeShowAt(View anchor, int offX, int offY, int gravity) {
        onStateChanged();
    }

    private void onBeforeAddView() {

    }

    private void onStateChanged() {

    }

    /**
     * This is the root view added to the window, so it sees every key and touch event the popup
     * window gets.
     */
    private class PopupContainer extends FrameLayout {

        public PopupContainer(Context context) {
            super(context);
        }

        /**
         * Each branch ends by returning the default FrameLayout dispatch result.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }
            final KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (null == state) {
                return super.dispatchKeyEvent(event);
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState stateInner = getKeyDispatcherState();
                if (stateInner != null && stateInner.isTracking(event)) {
                    event.isCanceled();
                }
            }
            return super.dispatchKeyEvent(event);
        }

        /**
         * The interceptor sees each touch first, and a true return consumes it before any child or
         * the dismissal logic.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (null != touchInterceptor && touchInterceptor.onTouch(this, event)) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        }

        /**
         * This runs only for touches no child consumed. Coordinates are relative to the container,
         * so x = -5 or y = getHeight() counts as outside, and a touch-down there dismisses the
         * popup and consumes the event.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                PopupWindowHelper.this.dismiss(1);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                PopupWindowHelper.this.dismiss(1);
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Raw screen coordinates are compared with the view's screen rectangle, with the left and top
     * edges inclusive and the right and bottom edges exclusive. Example: a view at (100, 200)
     * sized 50x40 accepts x in [100, 150) and y in [200, 240).
     */
    public static boolean isTouchInView(MotionEvent event, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }
}

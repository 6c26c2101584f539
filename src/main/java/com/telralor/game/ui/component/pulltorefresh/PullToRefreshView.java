/*
 * Stacks a header bar, the wrapped content and a footer bar vertically, with negative padding
 * hiding both bars until the container itself is scrolled. Interception decides when a vertical
 * drag at a content edge becomes a pull; onTouchEvent then feeds positions to pullEvent, which
 * scrolls by half the finger distance and steps the state through PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. Lifting either enters REFRESHING, holding the bar in view and calling the
 * listeners, or resets; callers end a refresh with onRefreshComplete.
 */
package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;


/**
 * 下拉刷新/上拉加载的容器: 头部和底部的提示栏藏在可见区域之外, 拉动时随内容一起移出,
 * 拉过提示栏的高度后松开即进入刷新状态并通知 OnRefreshListener
 */
public abstract class PullToRefreshView<T extends View> extends LinearLayout {

    public enum PullMode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshView<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshView<V> refreshView, State state, PullMode direction);
    }

    // 拉动距离与内容移动距离之比
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Height of each bar, and the content-scroll distance beyond which a pull becomes
     * release-to-refresh.
     */
    private int loadingHeight;
    private int touchSlop;

    private PullMode mode = PullMode.PULL_FROM_START;
    /**
     * Direction of the active or last pull; picks which bar receives state text and which way
     * REFRESHING scrolls.
     */
    private PullMode currentMode = PullMode.PULL_FROM_START;
    private State state = State.RESET;

    private boolean beingDragged = false;
    private float lastMotionX, lastMotionY;
    /**
     * Y of the ACTION_DOWN; pullEvent measures from here, so the slop distance before the drag was
     * claimed still counts.
     */
    private float initialMotionY;

    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshView(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = Math.round(60 * getResources().getDisplayMetrics().density);

        headerLayout = new LoadingLayout(context, PullMode.PULL_FROM_START);
        footerLayout = new LoadingLayout(context, PullMode.PULL_FROM_END);
        // Called from the constructor, so a subclass override runs before the subclass's own
        // fields are initialized and must not rely on them.
        refreshableView = createRefreshableView(context, attrs);

        // Index -1 appends, giving the order header, content, footer; the content's zero height
        // with weight 1 fills whatever the bars leave.
        addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));

        updateUIForMode();
    }

    /** 创建被包装的视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部, 可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已在底部, 可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(PullMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    /** 当前(或最近一次)拉动的方向: PULL_FROM_START 为下拉, PULL_FROM_END 为上拉 */
    public PullMode getCurrentMode() {
        return currentMode;
    }

    /** 当前拉动方向的提示栏 */
    public LoadingLayout getLoadingLayoutProxy() {
        return currentMode == PullMode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        this.onPullEventListener = listener;
    }

    /** 数据加载完后调用, 收起提示栏 */
    public void onRefreshComplete() {
        // Ignored in any other state, so a call after a reset or during a drag does nothing.
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    private void updateUIForMode() {
        headerLayout.setVisibility(mode.showHeader() ? View.VISIBLE : View.GONE);
        footerLayout.setVisibility(mode.showFooter() ? View.VISIBLE : View.GONE);
        // Negative top padding shifts the header above the visible top, so at scroll 0 only
        // content shows and scrolling to -loadingHeight reveals it; the bottom works the same way
        // for the footer.
        setPadding(0, mode.showHeader() ? -loadingHeight : 0, 0, mode.showFooter() ? -loadingHeight : 0);
        currentMode = (mode == PullMode.PULL_FROM_END) ? PullMode.PULL_FROM_END : PullMode.PULL_FROM_START;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches pass straight to the content so it can still scroll.
        if (mode == PullMode.DISABLED || state == State.REFRESHING) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = event.getX();
                lastMotionY = initialMotionY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dy = y - lastMotionY;
                float dx = event.getX() - lastMotionX;
                // A move counts only when vertical travel exceeds both the slop and the horizontal
                // travel, so sideways swipes stay with the child.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Downward motion with the content at its top starts a header pull, upward
                    // motion at its bottom a footer pull; if neither applies, later moves are
                    // compared with the down position again.
                    if (dy > 0 && mode.showHeader() && isReadyForPullStart()) {
                        currentMode = PullMode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.showFooter() && isReadyForPullEnd()) {
                        currentMode = PullMode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    if (beingDragged) {
                        lastMotionY = y;
                        lastMotionX = event.getX();
                    }
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == PullMode.DISABLED || state == State.REFRESHING) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = event.getX();
                lastMotionY = initialMotionY = event.getY();
                // Claiming the down here keeps move and up events coming when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // 子视图没有接收按下事件时, 拉动直接到这里
                    onInterceptTouchEvent(event);
                }
                if (beingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Reaching RELEASE_TO_REFRESH is not enough: without an OnRefreshListener the
                    // release resets instead.
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        // Positive diff means the finger moved up. With loadingHeight 120, a 300 px downward pull
        // gives diff -300 and scroll round(-300/2) = -150, past the bar, so the state becomes
        // RELEASE_TO_REFRESH; a 200 px pull gives -100 and stays PULL_TO_REFRESH.
        float diff = initialMotionY - lastMotionY;
        int scroll;
        if (currentMode == PullMode.PULL_FROM_START) {
            // Clamping to 0 keeps a header pull from scrolling the other way when the finger
            // returns above its start; the footer case clamps negatives likewise.
            scroll = Math.round(Math.min(diff, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.max(diff, 0) / FRICTION);
        }
        scrollTo(0, scroll);

        if (scroll != 0) {
            // RELEASE_TO_REFRESH is reached only through PULL_TO_REFRESH: if the first move
            // already exceeds the bar height, the state stays RESET until the finger comes back
            // within it; dropping back under the height returns to PULL_TO_REFRESH.
            if (state != State.PULL_TO_REFRESH && loadingHeight >= Math.abs(scroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && loadingHeight < Math.abs(scroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State newState) {
        this.state = newState;
        LoadingLayout layout = getLoadingLayoutProxy();
        switch (newState) {
            case RESET:
                headerLayout.reset();
                footerLayout.reset();
                scrollTo(0, 0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                // Scrolls exactly one bar height so the bar stays fully visible during the
                // refresh; touches are ignored until onRefreshComplete.
                scrollTo(0, currentMode == PullMode.PULL_FROM_START ? -loadingHeight : loadingHeight);
                // 先通知刷新, 再发出状态事件: 接收方在 onRefresh 里记下刷新方向, 在事件里加载数据
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                break;
        }

        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentMode);
        }
    }
}

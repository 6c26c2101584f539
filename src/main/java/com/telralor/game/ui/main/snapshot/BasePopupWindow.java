/*
 * A base popup window that wraps a given content view and keeps that view's context and an
 * optional data list for subclasses. The last constructor does all the setup: it stores the
 * arguments, passes any extra arguments to setExtras, makes a touch outside the window dismiss it,
 * and then calls initView, initData and initListeners in that order. These hooks run while the
 * superclass constructor is still executing, so a subclass's own field initializers have not run
 * yet when the hooks are called.
 */
package com.telralor.game.ui.main.snapshot;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindow<T> extends PopupWindow {


    /**
     * 弹窗内容视图
     */
    protected View contentView;
    /**
     * 上下文
     */
    protected Context context;
    /**
     * 数据源
     */
    protected List<T> items;


    public BasePopupWindow(View contentView, int width, int height,
                           boolean focusable) {
        this(contentView, width, height, focusable, null);
    }

    public BasePopupWindow(View contentView, int width, int height,
                           boolean focusable, List<T> items) {
        // An empty extras array makes the length check below skip setExtras, so these shorter
        // constructors never call it.
        this(contentView, width, height, focusable, items, new Object[]{});
    }

    /**
     * <p>
     * Description: 构造器重载, 子类可自行实现
     * </p>
     *
     * @param contentView   弹窗内容视图
     * @param width         弹窗宽度
     * @param height        弹窗高度
     * @param focusable     是否获取焦点
     * @param items         数据源
     * @param extraObjects  其他数据
     */
    public BasePopupWindow(View contentView, int width, int height,
                           boolean focusable, List<T> items, Object... extraObjects) {
        super(contentView, width, height, focusable);

        this.contentView = contentView;
        this.context = contentView.getContext();

        // When null is passed, items keeps its default null rather than an empty list.
        if (items != null) {
            this.items = items;
        }
        if (extraObjects != null && extraObjects.length > 0) {
            this.setExtras(extraObjects);
        }

        // PopupWindow needs a background before it reports touches outside the window, which the
        // outside-touchable flag and the interceptor below rely on.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // An outside touch closes the window and is consumed; returning false for every
                // other event lets it reach the content view normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    BasePopupWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Views must exist before data is bound to them and before listeners are attached, hence
        // this order.
        initView();
        initData();
        initListeners();
    }

    /**
     * <p>
     * Description: 查找指定id的View
     * </p>
     */
    public View findViewById(int id) {

        return contentView.findViewById(id);
    }

    /**
     * <p>
     * Description: 初始化视图控件（可实现）
     * </p>
     */
    public abstract void initView();

    /**
     * <p>
     * Description: 子类可重写该方法以接收其他数据
     * </p>
     */
    protected abstract void setExtras(Object... extras);

    /**
     * <p>
     * Description: 初始化数据（可实现）
     * </p>
     */
    public abstract void initData();

    /**
     * <p>
     * Description: 初始化监听器（可实现）
     * </p>
     */
    public abstract void initListeners();

    /**
     * <p>
     * Description: dip转换成px
     * </p>
     */
    protected static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5, where plain truncation would give 4.
        return (int) (dp * density + 0.5f);
    }
}

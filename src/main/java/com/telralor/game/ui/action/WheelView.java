/*
 * Draws a vertical wheel whose centre row is the current item; rows above and below fade with
 * distance, and the user drags to change the selection. Row height is either a fixed value or 2.2
 * times the adapter's text size, and the measured height is that row height times the visible
 * count. doScroll adds each drag step to a pixel offset, moves the current item whenever the
 * offset passes half a row, and notifies listeners. On release the offset snaps back to zero, with
 * no fling.
 */
package com.telralor.game.ui.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器: 中间一行为当前项, 拖动来选择;
 * 当前项变化时通知 OnWheelChangedListener
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter adapter;
    /**
     * setViewAdapter, setCurrentItem and doScroll each keep this within 0..count-1, or at 0 when
     * the list is empty.
     */
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    // 固定的行高(像素), 0 时按字号计算
    private int fixedItemHeight = 0;
    // 内容相对当前项的偏移(像素), 向下为正
    private int scrollOffset = 0;

    /**
     * Listeners are called in the order they were added, on every change from dragging or
     * setCurrentItem.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Minimum finger movement before a touch counts as a drag, so a tap does not scroll.
     */
    private final int touchSlop;
    /**
     * Text size used while no adapter is set; it matches the adapter's 18 sp default.
     */
    private final float defaultTextSize;

    /**
     * downY decides when the slop is passed; lastTouchY gives the step since the previous move.
     */
    private float downY;
    private float lastTouchY;
    private boolean dragging = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());

        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        // The line is at least one pixel wide and grows with density on denser screens.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /** 行高(像素) */
    public void setItemHeight(int height) {
        fixedItemHeight = height;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // The offset is reset and the index clamped so the old position can't point past the new
        // data; listeners are not told of this change.
        scrollOffset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items, the current index stays as it is.
        if (count == 0) {
            return;
        }
        // An out-of-range index is clamped; for example, 10 with 4 items selects 3.
        index = Math.max(0, Math.min(index, count - 1));
        scrollOffset = 0;
        // Listeners fire only when the index actually changes.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getTextSizePx() {
        return adapter == null ? defaultTextSize : adapter.getTextSizePx();
    }

    private int getItemHeight() {
        if (fixedItemHeight > 0) {
            return fixedItemHeight;
        }
        // For example, a 36 px text size gives a row of round(79.2) = 79 px.
        return Math.round(getTextSizePx() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        // With 5 visible rows of 79 px and no padding, the wheel asks for 395 px; resolveSize may
        // still cut this to the parent's limit.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int width = getWidth();
        // Vertical middle of the content area, which is where the current item's row is centred.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // Two divider lines frame the centre row; they are drawn even when there are no items.
        canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }

        textPaint.setTextSize(getTextSizePx());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset from the baseline to the visual middle of the text; subtracting it from y centres
        // each label on its row.
        float textCenter = (fm.ascent + fm.descent) / 2f;
        float x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        // One extra row is drawn on each side so partly visible rows show while dragging; for
        // example, 5 visible rows gives i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Distance from the centre in rows; under half a row, the dark selected colour is
            // used.
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance < 0.5f) {
                textPaint.setColor(0xff333333);
            } else {
                // Alpha drops by 0x30 per row from 0xcc and never goes below 0x40; for example,
                // distance 1 gives 0x9c, distance 2 gives 0x6c, and distance 3 is held at 0x40.
                int alpha = Math.max(0x40, (int) (0xcc - distance * 0x30));
                textPaint.setColor((alpha << 24) | 0x666666);
            }
            canvas.drawText(adapter.getItemText(index).toString(), x, y - textCenter, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel ignores touches, so its parent can handle them.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over vertical drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastTouchY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Dragging starts only after the finger moves more than the touch slop; after
                // that, every move scrolls.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Passes the step since the previous event, not since the down event, because
                    // doScroll adds to the existing offset.
                    doScroll(Math.round(y - lastTouchY));
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 当前项回到正中
                dragging = false;
                scrollOffset = 0;
                invalidate();
                break;
        }
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    /** 内容移动 dy 像素, 越过半行时换到相邻项 */
    private void doScroll(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        // A positive dy (finger moving down) brings earlier items toward the centre.
        scrollOffset += dy;

        int old = currentItem;
        int item = currentItem;
        // Example with 80 px rows: an offset of 50 is over 40, so the item moves up one and the
        // offset becomes -30; a large dy can move several rows in one call.
        while (scrollOffset > itemHeight / 2 && item > 0) {
            item--;
            scrollOffset -= itemHeight;
        }
        // The same stepping toward later items: an offset of -50 becomes +30 on the next item.
        while (scrollOffset < -itemHeight / 2 && item < count - 1) {
            item++;
            scrollOffset += itemHeight;
        }
        // 到头了不再移动
        if (item == 0 && scrollOffset > 0) {
            // At the first item, a downward offset is dropped, so the list can't be pulled past
            // its start.
            scrollOffset = 0;
        }
        if (item == count - 1 && scrollOffset < 0) {
            // At the last item, an upward offset is dropped in the same way.
            scrollOffset = 0;
        }
        if (item != old) {
            currentItem = item;
            // Listeners get the old and final index once per call, even when several rows were
            // passed.
            notifyChangingListeners(old, item);
        }
        invalidate();
    }
}

/*
 * Draws a tab strip's decorations under and between its child views: a moving selection indicator,
 * a full-width underline along the bottom and a vertical divider after each child except the last.
 * setPositionAndOffset stores the selected child index and how far the strip has moved toward the
 * next child. onDraw uses those two values to slide the indicator's edges and blend its color
 * between the two children. Colors come from customColors when one is set, otherwise from the
 * built-in ColorArrayProvider. setColors and setDividerColors clear customColors so the provider
 * takes over again, and every setter redraws the view.
 */
package com.telralor.game.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.telralor.game.ui.common.view.SlidingTabView.RequestSender;

class TabIndicatorView extends LinearLayout {
    private final ColorArrayProvider defaultColors;
    private final Paint dividerPaint;
    private final Paint indicatorPaint;
    private final float dividerRatio;
    private final int underlineHeight;
    private final Paint underlinePaint;
    private int position;
    private float positionOffset;
    private final int indicatorHeight;
    private RequestSender customColors;
    private final int lineColor;
    private static final int dividerDp = 1;
    private static final byte dividerAlpha = 32;
    private static final float defaultDividerRatio = 0.5f;
    private static final int indicatorDp = 8;
    private static final int underlineDp = 2;
    private static final byte lineAlpha = 38;
    private static final int accentColor = 0xFF33B5E5;

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless this flag is cleared, so without it nothing here is
        // drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // The theme's foreground color is the base for both the underline and the default divider
        // color; only its alpha is replaced.
        lineColor = withAlpha(themeForegroundColor, lineAlpha);

        defaultColors = new ColorArrayProvider();
        defaultColors.setColors(accentColor);
        defaultColors.setDividerColors(
                TabIndicatorView.withAlpha(themeForegroundColor, dividerAlpha));

        // Converts dp to pixels and truncates; at density 1.5 the underline is 3px tall and the
        // indicator is 12px tall.
        underlineHeight = (int) (underlineDp * density);
        underlinePaint = new Paint();
        underlinePaint.setColor(lineColor);
        indicatorHeight = (int) (indicatorDp * density);
        indicatorPaint = new Paint();

        dividerRatio = defaultDividerRatio;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (dividerDp * density));
    }

    void setColorProvider(RequestSender colorProvider) {
        this.customColors = colorProvider;
        invalidate();
    }


    void setColors(int... colors) {
        this.customColors = null;
        defaultColors.setColors(colors);
        invalidate();
    }


    void setDividerColors(int... colors) {
        this.customColors = null;
        defaultColors.setDividerColors(colors);
        invalidate();
    }

    void setPositionAndOffset(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Clamps the ratio to 0..1 before scaling by the height; with 0.5 and a height of 48 each
        // divider is 24px tall.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerRatio), 1f) * height);
        final RequestSender colorProvider = customColors != null ? customColors : defaultColors;

        if (childCount > 0) {
            // position must be a valid child index in 0..childCount-1, because the child's edges
            // are read directly.
            View selectedTitle = getChildAt(position);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorProvider.getColor(position);

            // The indicator is interpolated only while moving toward a next child; at offset 0 or
            // on the last child it sits exactly under the selected child.
            if (positionOffset > 0f && position < (getChildCount() - 1)) {
                int nextColor = colorProvider.getColor(position + 1);
                if (color != nextColor) {
                    // A larger offset gives more of the next color; at 0.25 the result is 25% next
                    // color and 75% current color.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(position + 1);
                // Linear interpolation of the edges: a current left of 0, a next left of 100 and
                // an offset of 0.25 give left = 25.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorHeight, right, height,
                    indicatorPaint);
        }

        // Drawn after the indicator, so the underline covers the bottom underlineHeight pixels of
        // the indicator.
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);

        // Centres the dividers vertically: a height of 48 with 24px dividers puts each divider's
        // top at 12.
        final int separatorTop = (height - dividerHeightPx) / 2;
        // Draws one divider at the right edge of each child except the last; divider color index i
        // belongs to the gap after child i.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(colorProvider.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }

    }

    /**
     * @return A single color using the given color and an alpha value.
     */
    private static int withAlpha(int color, byte alpha) {
        // The input color's own alpha is dropped and replaced by the given value.
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Mixes each RGB channel linearly and leaves alpha out, so the result is always opaque; a
        // red of 200 with one of 100 at ratio 0.25 gives 50 + 75 = 125.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);

        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through its arrays with a modulo, so a single color applies to every index; each
     * array needs at least one entry, or the modulo throws ArithmeticException.
     */
    private static class ColorArrayProvider implements RequestSender {
        private int[] colors;
        private int[] dividerColors;

        @Override
        public final int getColor(int position) {
            return colors[position % colors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setColors(int... colors) {
            // Keeps the array reference it is given.
            this.colors = colors;
        }

        void setDividerColors(int... colors) {
            this.dividerColors = colors;
        }
    }
}

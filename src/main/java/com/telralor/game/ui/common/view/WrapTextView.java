/*
 * Draws a string in its own Paint by splitting it into rows one character at a time: at each
 * newline, and wherever the summed glyph widths would pass textWidth. computeHeight applies the
 * same splitting rule during measurement to count rows, and onDraw repeats it to collect and draw
 * the rows. Both write the static contentHeight, which every instance shares. onMeasure turns that
 * height and the width spec into the view's size and LinearLayout margins, and both passes read
 * the text stored by setContent, which starts empty.
 */
package com.telralor.game.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

import java.util.Vector;

public class WrapTextView extends TextView {
    private Paint paint = null;
    private String text = "";
    private float lineSpacing = 0;

    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;

    /**
     * Static, so each instance's measure or draw pass overwrites the value left by the last one.
     */
    public static int contentHeight;  //内容总高度
    /**
     * Static and reset by each constructor from the display width, for example 1080 - 29 - 29 =
     * 1022 pixels.
     */
    public static int textWidth;      //内容显示宽度

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int screenWidth = dm.widthPixels;
        leftMargin = 29;
        rightMargin = 29;
        bottomMargin = 29;
        // Attributes are read by position in the CustomTextView styleable array: index 2 is the
        // size (default 34), index 1 the colour and index 0 the line spacing (default 15).
        float textSize = a.getDimension(2, 34f);
        int textColor = a.getColor(1, getResources().getColor(R.color.accountmanage_black));
        float lineSpacing = a.getDimension(0, 15f);
        // Index 4 is read as an integer; the switch below maps 0 to 3 to the stock typefaces, and
        // any other value falls back to the default.
        int typeface = a.getColor(4, 0);
        a.recycle();
        textWidth = screenWidth - leftMargin - rightMargin;
        this.lineSpacing = lineSpacing;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        switch (typeface) {
            case 0:
                paint.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                paint.setTypeface(Typeface.SANS_SERIF);
                break;
            case 2:
                paint.setTypeface(Typeface.SERIF);
                break;
            case 3:
                paint.setTypeface(Typeface.MONOSPACE);
                break;
            default:
                paint.setTypeface(Typeface.DEFAULT);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Vector<String> vstr = new Vector<String>(); //存储文本内容的每一行

        int rowSum = 0;
        int start = 0, width = 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Row pitch is the glyph height from top to descent, rounded up, plus the spacing; with
        // top -36.5, descent 9.2 and spacing 15 that is ceil(45.7) + 15 = 61.
        int rowHeight = (int) Math.ceil(fm.descent - fm.top) + (int) lineSpacing;
        for (int i = 0; i < text.length(); i++) {
            char tempchar = text.charAt(i);
            float[] widths = new float[1];
            String str = String.valueOf(tempchar);
            paint.getTextWidths(str, widths);
            // A newline closes the current row without adding its own width, and the next row
            // starts after it.
            if (tempchar == '\n') {
                rowSum = rowSum + 1;
                vstr.addElement(text.substring(start, i));
                width = 0;
                start = i + 1;
            }
            else {
                width += (int) Math.ceil(widths[0]);
                // The row ends before character i. Resetting start to i and stepping i back makes
                // the loop measure that character again as the first one of the new row.
                if (width > textWidth) {
                    rowSum = rowSum + 1;
                    vstr.addElement(text.substring(start, i));
                    width = 0;
                    start = i;
                    i--;
                }
                else {
                    // Because this check is only reached for a non-newline character, text ending
                    // in '\n' adds no empty final row.
                    if (i == text.length() - 1) {    //检索到了最后一个字符，这时候必须把剩余的字符吐出来，即使达不到textWidth
                        rowSum = rowSum + 1;
                        vstr.addElement(text.substring(start, text.length()));
                    }
                }
            }
        }
        // For example, three rows of pitch 61 give 3 * 61 + 2 = 185; empty text gives 2.
        contentHeight = rowSum * rowHeight + 2;

        for (int i = 0; i < rowSum; i++) {
            String rowText = vstr.elementAt(i);
            // Each row is drawn with x = 2 and its baseline 30 pixels below the top of its slot.
            canvas.drawText(rowText, 2, (rowHeight * i + 30), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from counting wrapped rows in computeHeight, so it depends on the text and
        // Paint set before measuring.
        int height = measureHeight(heightMeasureSpec);//调用测量高度函数
        int width = measureWidth(widthMeasureSpec);//调用测量宽度函数
        this.setMeasuredDimension(width, height);

        ViewGroup.LayoutParams oldParams = getLayoutParams();
        // The measured size is also pushed into new LinearLayout params that carry the three
        // 29-pixel margins.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(width, height);
        contentParams.leftMargin = leftMargin;
        contentParams.rightMargin = rightMargin;
        contentParams.bottomMargin = bottomMargin;
        if (oldParams == null || oldParams.width != width || oldParams.height != height) {   // 大小不变时不再请求布局
            setLayoutParams(contentParams); //根据计算的结果设置控件大小
        }

        // super.onMeasure sets its own measured size, so the computed size is set again afterwards
        // to keep it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    //测量控件高度
    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        computeHeight();
        int result = contentHeight;
        // Under EXACTLY or UNSPECIFIED, the full wrapped content height is used and the spec size
        // is ignored.
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(contentHeight, specSize);
        }
        return result;
    }

    //根据字符串行数计算高度
    private void computeHeight() {
        // Uses the same splitting rule as onDraw but only counts rows, so both must change
        // together to keep the measured height matching the drawn rows.
        contentHeight = 0;
        int rowSum = 0;
        int width = 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int rowHeight = (int) Math.ceil(fm.descent - fm.top) + (int) lineSpacing;
        for (int i = 0; i < text.length(); i++) {
            char tempchar = text.charAt(i);
            float[] widths = new float[1];
            String str = String.valueOf(tempchar);
            paint.getTextWidths(str, widths);
            if (tempchar == '\n') {
                rowSum = rowSum + 1;
                width = 0;
            }
            else {
                width += (int) Math.ceil(widths[0]);
                if (width > textWidth) {
                    rowSum = rowSum + 1;
                    width = 0;
                    i--;
                }
                else {
                    if (i == text.length() - 1) {    //检索到了最后一个字符，这时候必须把剩余的字符吐出来，即使达不到textWidth
                        rowSum = rowSum + 1;
                    }
                }
            }
        }
        contentHeight = rowSum * rowHeight + 2;
    }

    //测量控件宽度
    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // 500 pixels is used only when the width spec is UNSPECIFIED.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Only stores the string; it is split into rows at the next measure and draw passes.
     */
    public void setContent(String text) {
        this.text = text;
    }
}

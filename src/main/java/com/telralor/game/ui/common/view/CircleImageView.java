/*
 * Draws the image with everything outside a centred circle erased to transparency. onDraw paints
 * the drawable into an offscreen layer, then fills the area between the view's rectangle and the
 * circle with a clearing paint. initPaint prepares that paint once per instance.
 */
package com.telralor.game.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private Paint paint;

    public CircleImageView(Context context) {
        super(context);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Every constructor calls this, so onDraw can rely on paint being set.
     */
    protected void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        //清除模式，路径覆盖处变为透明
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(pdf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the drawable is stretched to the full view bounds.
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int width = this.getWidth();
            int height = this.getHeight();
            // The radius is 9/20 of the shorter side; a 200x100 view gets a circle of radius 45
            // centred at (100, 50).
            int size = width < height ? width : height;
            //这个路径用来确定圆圈的内径

            Path path = new Path();
            // Even-odd filling turns the circle into a hole in the rectangle, so the fill covers
            // only the area outside the circle.
            path.setFillType(Path.FillType.EVEN_ODD);

            //半径为较短边的9/20
            path.addCircle(width / 2.0f, height / 2.0f, (float) size * 9.0f / 20.0f, Path.Direction.CCW);

            //定义长方形
            path.addRect(0, 0, width, height, Path.Direction.CCW);

            //这个方法用来关闭图形,和画圆无关，所以非必要条件
            path.close();

            //把ImageView的大小作为边框绘制进去
            drawable.setBounds(0, 0, width, height);

            //新建图层，使清除只作用于本图层
            canvas.saveLayerAlpha(0, 0, width, height, 255, Canvas.ALL_SAVE_FLAG);

            drawable.draw(canvas);

            //清除圆外的区域
            canvas.drawPath(path, paint);
            // Restoring merges the layer, with its cleared corners, back onto the canvas.
            canvas.restore();
        }
    }
}

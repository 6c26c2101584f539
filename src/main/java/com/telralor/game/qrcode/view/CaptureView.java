/*
 * Draws a scanner overlay with three parts: a darkened area around a centred square frame, a bar
 * sweeping down the frame, and fading dots at points passed to addTouchPoint. onMeasure sizes the
 * frame and bar, and getFrameRect exposes the frame. onDraw paints every layer and ends with
 * invalidate, so it redraws continuously.
 */
package com.telralor.game.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telralor.game.esports.R;
import com.google.zxing.ResultPoint;

import java.util.LinkedList;

public class CaptureView extends View {

	private Rect frameRect;
	private Paint paint;

	private static final int SCAN_PERIOD_MS = 2000;
	private static final int TRAIL_DURATION_MS = 200;
	private static final int FRAME_SHADOW_COLOR = 0x80000000;
	private static final int MASK_COLOR = 0xc0ffff00;
	/**
	 * Stays -1 until the first draw, which starts the sweep clock.
	 */
	private long scanStartTime = -1;
	private Drawable frameDrawable;
	private Drawable scanDrawable;
	private int scanBarHeight = 0;

	private class TouchPoint {
		public long timeMillis;
		public float touchX;
		public float touchY;
	}
	/**
	 * Points are held in the order added, so the oldest is always at the head.
	 */
	private LinkedList<TouchPoint> touchPoints;

	public CaptureView(Context context) {
		super(context);
		init(context);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CaptureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		frameRect = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);

		touchPoints = new LinkedList<TouchPoint>();

		frameDrawable = getResources().getDrawable(R.drawable.qrcode_scan_frame);
		scanDrawable = getResources().getDrawable(R.drawable.qrcode_scan_scaner);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// 扫描框大小，取控件宽度的60%
		int size = (int)(Double.valueOf(width) * 0.6) / 2;

		frameRect.left = width / 2 - size;
		frameRect.right = width / 2 + size;
		frameRect.top = height / 2 - size;
		frameRect.bottom = height / 2 + size;

		frameDrawable.setBounds(frameRect.left - 10, frameRect.top - 10, frameRect.right + 10, frameRect.bottom + 10);
		// Keeps the scanner drawable's aspect ratio at frame width. For example, 600x20 stretched
		// to 648 wide gives 20 * 648 / 600 = 21.
		scanBarHeight = scanDrawable.getIntrinsicHeight() * frameRect.width() / scanDrawable.getIntrinsicWidth();
	}

	public Rect getFrameRect() {
		return frameRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(FRAME_SHADOW_COLOR);
		paint.setStyle(Paint.Style.FILL);

		int w = canvas.getWidth();
		int h = canvas.getHeight();

		canvas.drawRect(0, 0, w, frameRect.top, paint);
		canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
		canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, paint);

		canvas.drawRect(0, frameRect.bottom, w, h, paint);

		paint.setColor(MASK_COLOR);
		paint.setStyle(Paint.Style.FILL);

		long now = System.currentTimeMillis();
		// Drops points at least 200 ms old from the head. The rest stay ordered by age.
		while(touchPoints.size() > 0 && now - touchPoints.peek().timeMillis >= TRAIL_DURATION_MS){
			touchPoints.poll();
		}

		for(int i=0; i<touchPoints.size(); i++){
			TouchPoint touchPoint = touchPoints.get(i);
			// The radius shrinks from 5 to 0 over the trail time, so a point 100 ms old gets (200
			// - 100) * 5 / 200 = 2. Coordinates are offsets from the frame's top-left corner.
			int radius = (int)((TRAIL_DURATION_MS - now + touchPoint.timeMillis)* 5 / TRAIL_DURATION_MS);
			if(radius > 0){
				canvas.drawCircle(frameRect.left + touchPoint.touchX, frameRect.top + touchPoint.touchY, radius, paint);
			}
		}

		//绘制扫描线
		now = System.currentTimeMillis();
		if(scanStartTime < 0){
			scanStartTime = now;
		}

		// The bar moves only in the first half of each 2000 ms period. At 500 ms a 648 px frame
		// gives offset 648 * 2 * 500 / 2000 = 324, and in the second half nothing is drawn.
		int period = (int)((now - scanStartTime) % SCAN_PERIOD_MS);
		if(period >= 0 && period <= SCAN_PERIOD_MS / 2){
			int offset = frameRect.height() * 2 * period / SCAN_PERIOD_MS;
			canvas.save();
			// Clipping hides the part of the bar that runs past the frame's bottom edge.
			canvas.clipRect(frameRect);
			scanDrawable.setBounds(frameRect.left, frameRect.top + offset,
					frameRect.right, frameRect.top + scanBarHeight + offset);
			scanDrawable.draw(canvas);
			canvas.restore();
		}

		frameDrawable.draw(canvas);

		// Schedules another draw, so the sweep and the dots keep animating.
		invalidate();
	}

	public void addTouchPoint(ResultPoint point) {
		TouchPoint p = new TouchPoint();
		p.timeMillis = System.currentTimeMillis();
		p.touchX = point.getX();
		p.touchY = point.getY();
		// Keeps at most ten points by dropping the oldest before adding.
		if(touchPoints.size() >= 10){
			touchPoints.poll();
		}
		touchPoints.add(p);
	}
}

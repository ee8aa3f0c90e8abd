package org.alvanor.tmmapp.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger painting over the themed background. Strokes go onto a transparent layer of the view's
 * size, which starts with the earlier drawing, if any, and is what getBitmap returns.
 */
public class PaintView extends View {

	private PaintActivity mActivity;
	private Bitmap mDrawing;
	private Drawable mBackground;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Bitmap mBeforeStroke;
	private Path mPath = new Path();
	private Paint mPaint;

	public PaintView(PaintActivity activity, Bitmap drawing, Drawable background) {
		super(activity);
		mActivity = activity;
		mDrawing = drawing;
		mBackground = background;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Bitmap previous = (mBitmap != null) ? mBitmap : mDrawing;
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		if (previous != null) {
			mCanvas.drawBitmap(previous, null, new Rect(0, 0, w, h), null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mBackground.setBounds(0, 0, getWidth(), getHeight());
		mBackground.draw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The brush is read once per stroke, so a new choice applies to the next stroke.
				mPaint = mActivity.getCurrentPaintbrush().getPaint();
				mBeforeStroke = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
				mPath.reset();
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				// The whole stroke is drawn again over the layer as it was before the stroke, so
				// translucent brushes do not build up where the stroke's segments meet.
				mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				mCanvas.drawBitmap(mBeforeStroke, 0, 0, null);
				mCanvas.drawPath(mPath, mPaint);
				break;
		}
		invalidate();
		return true;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}

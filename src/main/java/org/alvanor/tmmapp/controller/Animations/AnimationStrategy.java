/*
 * Contract for per-frame canvas animations: update hands over a model number, a size, point paths,
 * bitmap names, a user bitmap and a delay, and then execute draws one frame per call.
 */
package org.alvanor.tmmapp.controller.Animations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

public interface AnimationStrategy 
{
	public abstract void update(int model, int width, int height, Point coords[][], String startPaintStroke[], String endPaintStroke[], String startPaintFill[], String endPaintFill[], Bitmap userBitmap, int delay);
	public abstract void reset();
	public abstract boolean execute(Canvas canvas);
	public abstract void recycleBitmaps();
}

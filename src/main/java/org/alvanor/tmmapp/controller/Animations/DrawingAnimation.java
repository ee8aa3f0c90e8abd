/*
 * Animates outline strokes that grow by one point per frame over sets of coordinates, then
 * cross-fades from those strokes to finished fill bitmaps. update loads the bitmap lists, keeps
 * the coordinates and starts one path per coordinate set at its first point. Each execute call
 * extends the paths through incrementPaths and draws them over the start bitmaps. Once every set
 * is traced, it draws the end strokes instead, while the path strokes fade out and the end fills
 * fade in. The user bitmap is drawn on top of every frame, and cursor counts frames.
 */
package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;

public class DrawingAnimation implements AnimationStrategy 
{
	public enum PaintStyle { BODYOUTLINE, CHAKRAOUTLINE };
	private Paint pathPaint;
	private Paint endPaint;
	
        
        private ArrayList<Bitmap> startBitmaps;
	private ArrayList<Bitmap> endStrokeBitmaps;
        private ArrayList<Bitmap> endFillBitmaps;
        
        private Point mCoordinateArr[][];
	private Path mPathArr[];
        private int cursor;
	private Bitmap mUserBitmap;
	private Context mContext;
	private int alpha_step = 5;
	private int current_alpha = 0;
	
	private boolean allPathsComplete;
        
	public DrawingAnimation(Context context, DrawingAnimation.PaintStyle drawStyle)
	{
		mContext = context;
		pathPaint = new Paint();
		
		Resources res = context.getResources();
		
		if (drawStyle == PaintStyle.BODYOUTLINE)
		{
			pathPaint.setColor(res.getColor(R.color.paintstroke_white));
			pathPaint.setStrokeWidth(res.getInteger(R.integer.ANIMATION_BODYPAINT_WIDTH));
		}
		else if (drawStyle == PaintStyle.CHAKRAOUTLINE)
		{
			pathPaint.setColor(res.getColor(R.color.paintstroke_beige));
			pathPaint.setStrokeWidth(res.getInteger(R.integer.ANIMATION_CHAKRAPAINT_WIDTH));
		}
		
		cursor = 0;
		allPathsComplete = false;
		
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		
		int blurRadius = res.getInteger(R.integer.ANIMATIONPAINT_BLUR);
		
		if (blurRadius > 0)
			pathPaint.setMaskFilter(new BlurMaskFilter(blurRadius,BlurMaskFilter.Blur.NORMAL));
		
		// This alpha only holds until the first execute call, which sets 255 while tracing and a
		// falling value while fading.
		pathPaint.setAlpha(res.getInteger(R.integer.ANIMATIONPAINT_ALPHA));
		
		endPaint = new Paint();
		endPaint.setAlpha(0);
	}
	
        
        /**
         * Maps the frame counter to one point of one coordinate set, treating the sets as one run
         * laid end to end. offset is the number of points in earlier sets, and endVal is the
         * number through the current set. Example: sets of 3 and 2 points use cursor 0 to 2 on set
         * 0, then cursor 3 and 4 on set 1 at indices 0 and 1, and cursor 5 marks all paths
         * complete. Cursor 0 adds a zero-length segment, since each path already starts at its
         * first point.
         */
        private void incrementPaths(int arrIndex, int offset, int endVal)
        {
            if (cursor < endVal)
            {
                mPathArr[arrIndex].lineTo(mCoordinateArr[arrIndex][cursor - offset].x, mCoordinateArr[arrIndex][cursor - offset].y);
            }
            else 
            {
                arrIndex++;
                if (arrIndex < mCoordinateArr.length)
                {
                    incrementPaths(arrIndex, endVal, endVal + mCoordinateArr[arrIndex].length);
                }
                else
                    allPathsComplete = true;
            }
        }

        public boolean execute(Canvas canvas)
	{  
                // With nothing to trace or draw, the animation goes straight to the fade phase.
                if ((mCoordinateArr == null) && (startBitmaps.size() == 0) && (endFillBitmaps.size() == 0) && (endStrokeBitmaps.size() == 0))
                    allPathsComplete = true;
                
                //don't bother incrementing if there are no paths
                if ((mCoordinateArr != null) && (mCoordinateArr.length > 0))
                    incrementPaths(0, 0, mCoordinateArr[0].length);
                
                if (!allPathsComplete)
                {
                    
                        for (Bitmap bm : startBitmaps)
                        {
                            if (bm != null)
                                canvas.drawBitmap(bm, 0, 0, null);
                        }

                        // Full opacity while tracing, because the fade phase below lowers this
                        // paint's alpha.
                        pathPaint.setAlpha(255);
                        // Without paths, tracing ends here and the next frame starts the fade
                        // phase.
                        if ((mCoordinateArr != null) && (mPathArr != null) && (mPathArr.length > 0))
                        {
                            for (Path pa : mPathArr)
                                canvas.drawPath(pa, pathPaint);
                        }
                        else
                            allPathsComplete = true;
                }
                else
                {
                    for (Bitmap bm : endStrokeBitmaps)
                    {
                         if (bm != null)
                             canvas.drawBitmap(bm, 0, 0, null);
                    }
                    
                    // Rises by 5 per frame from 0, so the fade takes 51 frames. Frames with values
                    // 5 to 250 draw the fills at that alpha and the paths at 255 minus it. Once
                    // the value reaches 255, the fills are opaque and the paths are no longer
                    // drawn.
                    if (current_alpha < 255)
                        current_alpha += alpha_step;
                    
                    if ((mCoordinateArr != null) && (mPathArr != null) && (mPathArr.length > 0) && (current_alpha < 255))
                    {
                        endPaint.setAlpha(current_alpha);
                        pathPaint.setAlpha(255 - current_alpha);
                        for (Path pa : mPathArr)
                                canvas.drawPath(pa, pathPaint);
                    }
                    else
                        endPaint.setAlpha(255);
                    
                    for (Bitmap bm : endFillBitmaps)
                    {
                         if (bm != null)
                             canvas.drawBitmap(bm, 0, 0, endPaint);
                    }
                }
                
                if (mUserBitmap != null)
                    canvas.drawBitmap(mUserBitmap, 0, 0, null);    
                
                cursor++;
		// Returns false on every call, so completion shows only in the drawing itself.
		return false;
	}
	
	/**
	 * Rewinds the frame counter and the fade, but leaves the paths built so far.
	 */
	public void reset()
	{
		cursor = 0;
		current_alpha = 0;
                allPathsComplete = false;
	}
	
        public void update(int model, int width, int height, Point coords[][], String[] startStroke, String[] endStroke, String[] startFill, String[] endFill, Bitmap userBitmap, int delay)
	{
	 	startBitmaps = new ArrayList<Bitmap>();
	 	endStrokeBitmaps = new ArrayList<Bitmap>();
                endFillBitmaps = new ArrayList<Bitmap>();
                
                
                for (String strokeString : startStroke)
                {
                    startBitmaps.add(Global.getBitmap(mContext, model, strokeString, width, height));
                }
                for (String strokeString : endStroke)
                {
                    endStrokeBitmaps.add(Global.getBitmap(mContext, model, strokeString, width, height));
                }
                
                for (String fillString : startFill)
                {
                    startBitmaps.add(Global.getBitmap(mContext, model, fillString, width, height));
                }
                for (String fillString : endFill)
                {
                    endFillBitmaps.add(Global.getBitmap(mContext, model, fillString, width, height));
                }
                
                mCoordinateArr = coords;
                mUserBitmap = userBitmap;
                
                // Each coordinate set needs at least one point, since its first point starts the
                // path.
                if (mCoordinateArr != null)
                {
                    mPathArr = new Path[mCoordinateArr.length];
                    
                    for (int i=0; i<mPathArr.length; i++)
                    {
                        mPathArr[i] = new Path();
                        Point firstPt = mCoordinateArr[i][0];
                        mPathArr[i].moveTo(firstPt.x, firstPt.y);
                    }
                }
                
		reset();
	}
        
        /**
         * Recycles the three lists loaded by update; mUserBitmap is not recycled here.
         */
        public void recycleBitmaps()
        {
            for (Bitmap bm : startBitmaps)
                bm.recycle();
                
            for (Bitmap bm : endFillBitmaps)
                bm.recycle();
            
            for (Bitmap bm : endStrokeBitmaps)
                bm.recycle();
        }
}

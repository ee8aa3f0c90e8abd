/*
 * Draws start and end layers of stroke and fill bitmaps and fades the start layers out or in,
 * depending on the direction fixed at construction. update loads the four bitmap lists, sets a
 * step of 6 and calls reset, which puts both alphas at the starting value for the direction
 * without fading. startFading arms the fade and gives the step its sign. Each execute call then
 * draws one frame and moves the stroke and fill alphas one step toward 0 or toward their maximums
 * from resources. The call order is update, then startFading, then execute once per frame.
 */
package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;

public class FadeAnimation implements AnimationStrategy 
{
	private Paint alphaStrokePaint;
        private Paint alphaFillPaint;
        
	private Bitmap mUserBitmap;
	private Context mContext;        
        
	
	private int alpha_step;
	/**
	 * Direction values: FADE_DOWN takes the start layers from their maximum alpha to 0, and
	 * FADE_UP takes them from 0 to their maximum.
	 */
	public static final int FADE_DOWN = 0;
	public static final int FADE_UP = 1;
	
        private int currentSize = 100;
        
	/**
	 * Upper limits read from resources at construction. The fade clamps each paint to its own
	 * limit, so stroke and fill can finish on different frames.
	 */
	private int maxFillAlpha;
        private int maxStrokeAlpha;
        
	private int currentFillAlpha;
        private int currentStrokeAlpha;
        private int fadeDirection;
        
	/**
	 * Off after reset; execute still draws, but holds the alphas steady until startFading sets
	 * this.
	 */
	private boolean startFading = false;
	
	private ArrayList<Bitmap> mStartStrokeBitmaps;
        private ArrayList<Bitmap> mEndStrokeBitmaps;
	private ArrayList<Bitmap> mStartFillBitmaps;
        private ArrayList<Bitmap> mEndFillBitmaps;
	
	private static final int FADE_STEP = 80;
	private static final int FADE_MILLISECONDS = 3000;
	
	public FadeAnimation(Context context, int direction)
	{
		mContext = context;
		alphaStrokePaint = new Paint();
                alphaFillPaint = new Paint();
		
		maxStrokeAlpha = currentStrokeAlpha = context.getResources().getInteger(R.integer.STROKEPAINT_ALPHA);
                maxFillAlpha = currentFillAlpha = context.getResources().getInteger(R.integer.FILLPAINT_ALPHA);
                
		fadeDirection = direction;
	}
	
	public void update(int model, int width, int height, Point coords[][], String[] startStroke, String[] endStroke, String[] startFill, String[] endFill, Bitmap userBitmap, int delay)
	{
	 	mStartStrokeBitmaps = new ArrayList<Bitmap>();
	 	mStartFillBitmaps = new ArrayList<Bitmap>();
                mEndStrokeBitmaps = new ArrayList<Bitmap>();
		mEndFillBitmaps = new ArrayList<Bitmap>();
                
                
                for (String strokeString : startStroke)
                {
                    mStartStrokeBitmaps.add(Global.getBitmap(mContext, model, strokeString, width, height));
                }
                for (String strokeString : endStroke)
                {
                    mEndStrokeBitmaps.add(Global.getBitmap(mContext, model, strokeString, width, height));
                }
                
                for (String fillString : startFill)
                {
                    mStartFillBitmaps.add(Global.getBitmap(mContext, model, fillString, width, height));
                }
                for (String fillString : endFill)
                {
                    mEndFillBitmaps.add(Global.getBitmap(mContext, model, fillString, width, height));
                }
		
                alpha_step = 6;		
		mUserBitmap = userBitmap;
		reset();
	}
	
        public int getFadeDirection()
        {
            return fadeDirection;
        }
        
	/**
	 * Also restarts both counters from the starting value for the direction, while the paints keep
	 * their alpha until the next execute step sets it. alpha_step is 0 until update runs, so
	 * arming the fade before update moves nothing.
	 */
	public void startFading()
	{
		startFading = true;
		
		if (fadeDirection == FADE_DOWN)
		{
			currentStrokeAlpha = maxStrokeAlpha;
                        currentFillAlpha = maxFillAlpha;
                        
			alpha_step = - Math.abs(alpha_step);
		}
		else
		{
			currentStrokeAlpha = 0;
                        currentFillAlpha = 0;
			alpha_step = Math.abs(alpha_step);
		}
	}
	
	public void reset()
	{
		startFading = false;
                
		currentStrokeAlpha = (fadeDirection == FADE_UP) ? 0 : maxStrokeAlpha;
		currentFillAlpha = (fadeDirection == FADE_UP) ? 0 : maxFillAlpha;
                
		alphaStrokePaint.setAlpha(currentStrokeAlpha);
                alphaFillPaint.setAlpha(currentFillAlpha);
		
	}
	
	public boolean execute(Canvas canvas)
	{	
                // Layer order, bottom to top: end strokes, end fills, start fills, start strokes,
                // user bitmap. In FADE_UP the end strokes share the stroke paint, so they fade in
                // with the start strokes. In FADE_DOWN they stay opaque beneath the fading layers.
                if (mEndStrokeBitmaps.size() > 0)
                {
                    for (Bitmap bm : mEndStrokeBitmaps)
                    {
                        if (bm != null)
                            canvas.drawBitmap(bm, 0, 0, (fadeDirection == FADE_UP) ? alphaStrokePaint : null);
                    }
                }
                
                if (mEndFillBitmaps.size() > 0)
                {
                    for (Bitmap bm : mEndFillBitmaps)
                    {
                        if (bm != null)
                            canvas.drawBitmap(bm, 0, 0, null);
                    }
                }
                
                if (mStartFillBitmaps.size() > 0)
                {
                    for (Bitmap bm : mStartFillBitmaps)
                    {
                        if (bm != null)
                            canvas.drawBitmap(bm, 0, 0, alphaFillPaint);
                    }
                }
                
                if (mStartStrokeBitmaps.size() > 0)
                {
                    for (Bitmap bm : mStartStrokeBitmaps)
                    {
                        if (bm != null)
                            canvas.drawBitmap(bm, 0, 0, alphaStrokePaint);
                    }
                }
                
                if (mUserBitmap != null)
                    canvas.drawBitmap(mUserBitmap, 0, 0, null);    
                
		// Drawing comes first, so each frame shows the alphas set by the previous step.
		if (startFading)
		{
			// Only a direction that matches neither constant ends the animation by returning true.
			// Both fades keep returning false after they finish.
			if (fadeDirection == FADE_DOWN)
			{
				// The paint takes the value after the step, down to 0. A ceiling of 180 with step
				// 6 takes 30 frames.
				if (currentStrokeAlpha > 0)
                                {
                                    currentStrokeAlpha += alpha_step;
                                    alphaStrokePaint.setAlpha(Math.max(currentStrokeAlpha, 0));
                                }
                                
                                if (currentFillAlpha > 0)
                                {
                                    currentFillAlpha += alpha_step;
                                    alphaFillPaint.setAlpha(Math.max(currentFillAlpha, 0));
                                }
			}
			else if (fadeDirection == FADE_UP)
			{
                                // The counter may step past the ceiling, but the paint stops at it.
                                if (currentStrokeAlpha < maxStrokeAlpha)
                                {
                                    currentStrokeAlpha += alpha_step;
                                    alphaStrokePaint.setAlpha(Math.min(currentStrokeAlpha, maxStrokeAlpha));
                                }
                                
                                // Example: a fill ceiling of 100 with step 6 reaches 96 after 16
                                // steps. The 17th step takes the counter to 102 and the paint to
                                // 100, and no later step runs.
                                if (currentFillAlpha < maxFillAlpha)
                                {
                                    currentFillAlpha += alpha_step;
                                    alphaFillPaint.setAlpha(Math.min(currentFillAlpha, maxFillAlpha));
                                }
			}
			else
				return true;
		}
		
		return false;
	}
	
        /**
         * Frees the four lists loaded by update; the user bitmap is left as it is.
         */
        public void recycleBitmaps()
        {
            for (Bitmap bm : mStartStrokeBitmaps)
                bm.recycle();
            
            for (Bitmap bm : mStartFillBitmaps)
                bm.recycle();
            
            for (Bitmap bm : mEndStrokeBitmaps)
                bm.recycle();
            
            for (Bitmap bm : mEndFillBitmaps)
                bm.recycle();
        }
}

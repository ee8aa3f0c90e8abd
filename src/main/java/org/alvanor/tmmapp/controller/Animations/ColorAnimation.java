/*
 * Draws two bitmap layers and moves a color tint over the upper layer, frame by frame, between two
 * preset channel offsets. update loads the start and end bitmap lists through Global.getBitmap and
 * stores the step count. Each execute call draws the end layer and then the plain start layer.
 * While some offset channel is still short of its target, it draws the start layer again through a
 * color matrix and steps the offsets and the alpha scale by a fixed fraction. update must run
 * before execute or recycleBitmaps, because it creates the lists they walk.
 */
package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;

public class ColorAnimation implements AnimationStrategy 
{
	private Paint colorFilterPaint;
	
	/**
	 * Identity 4x5 color matrix kept across frames. Before each filtered draw, execute writes the
	 * channel offsets into the last column (entries 4, 9, 14 and 19) and the alpha scale into
	 * entry 18.
	 */
	private float[] rgbMatrix = new float[] {   1,0,0,0,0,
	                                            0,1,0,0,0,
	                                            0,0,1,0,0,
	                                            0,0,0,1,0};
	
	/**
	 * The matrix adds each preset to the red, green, blue and alpha channels. So RED, at (0, -255,
	 * -255, 0), clears green and blue and keeps red, and WHITE leaves the pixels unchanged.
	 */
	public enum ColorOffset
	{
		WHITE(0, 0, 0, 0),
		PURPLE(0, -255, 0, 0),
		GREEN(-255, 0, -255, 0),
		RED(0, -255, -255, 0),
		BLUE(-255, -255, 0, 0),
		YELLOW(0, 0, -255, 0),
		ORANGE(0, -100, -955, 50),
		MAGENTA(0, -255, -100, 0),
		PINK(0, -100, -100, 0),
		ORANGE_TRANSPARENT(0, -100, -255, -255),
		TRANSPARENT (0, 0, 0, -255);
				
		private float	rOffset,
						gOffset,
						bOffset,
                        aOffset;
		
		private ColorOffset(float r, float g, float b, float alpha)
		{
			rOffset = r;
			gOffset = g;
			bOffset = b;
			aOffset = alpha;
		}
		
		/**
		 * Returns a new array on each call, so the start and end presets never share storage.
		 */
		public float[] getOffsets()
		{
			return new float[]{rOffset, gOffset, bOffset, aOffset};
		}
	};
	
	private Context mContext;
        
        private ArrayList<Bitmap> startBitmaps;
	private ArrayList<Bitmap> endBitmaps;
   
	private float mStartAlpha;
	private float mEndAlpha;
	private float mCurrentAlpha;
	private int mDelay;
	private float mStartOffset[];
	private float mEndOffset[];
	private float mCurrentOffset[];
	private float mOffsetVector[];
	
	private static final String TAG = "ColorAnimation";
	
	public ColorAnimation(Context context, ColorAnimation.ColorOffset startColor, ColorAnimation.ColorOffset endColor, float startAlpha, float endAlpha)
	{
		mContext = context;
		
		colorFilterPaint = new Paint();
		
		mStartAlpha = startAlpha;
		mCurrentAlpha = startAlpha;
		mEndAlpha = endAlpha;

		mStartOffset = startColor.getOffsets();
		mCurrentOffset = mStartOffset;
		mEndOffset = endColor.getOffsets();
		// mCurrentOffset still refers to mStartOffset at this point, so each entry is end minus
		// start. execute adds one mDelay-th of it per frame.
		mOffsetVector = new float[] {mEndOffset[0] - mStartOffset[0], mEndOffset[1] - mStartOffset[1], mEndOffset[2] - mCurrentOffset[2], mEndOffset[3] - mCurrentOffset[3]};
	
	}
	
        public void update(int model, int width, int height, Point coords[][], String[] startStroke, String[] endStroke, String[] startFill, String[] endFill, Bitmap userBitmap, int delay)
	{
	 	startBitmaps = new ArrayList<Bitmap>();
	 	endBitmaps = new ArrayList<Bitmap>();
                
                // Stroke names come before fill names, so in each list the strokes are drawn first
                // and the fills over them.
                for (String strokeString : startStroke)
                {
                    startBitmaps.add(Global.getBitmap(mContext, model, strokeString, width, height));
                }
                for (String strokeString : endStroke)
                {
                    endBitmaps.add(Global.getBitmap(mContext, model, strokeString, width, height));
                }
                
                for (String fillString : startFill)
                {
                    startBitmaps.add(Global.getBitmap(mContext, model, fillString, width, height));
                }
                for (String fillString : endFill)
                {
                    endBitmaps.add(Global.getBitmap(mContext, model, fillString, width, height));
                }
                
                mDelay = delay;
		reset();
	}


	public void reset()
	{
		// A copy, as execute steps the current offsets in place.
		mCurrentOffset = mStartOffset.clone();
		mCurrentAlpha = mStartAlpha;
	}
	
        
        public boolean execute(Canvas canvas)
	{                    
                for (Bitmap bm : endBitmaps)
                    canvas.drawBitmap(bm, 0, 0, null);
                
                for (Bitmap bm : startBitmaps)
                    canvas.drawBitmap(bm, 0, 0, null);
		
		boolean animationFinished = true;
		
		if ((startBitmaps.size() > 0) && (mCurrentOffset != mEndOffset))
		{
			//apply color offsets
	        rgbMatrix[4] = mCurrentOffset[0];
	        rgbMatrix[9] = mCurrentOffset[1];
	        rgbMatrix[14] = mCurrentOffset[2];
	        rgbMatrix[19] = mCurrentOffset[3];
	        rgbMatrix[18] = mCurrentAlpha;

	        colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(rgbMatrix));
	        
                for (Bitmap bm : startBitmaps)
                    canvas.drawBitmap(bm, 0, 0, colorFilterPaint);
	        
	        // A channel counts as still moving while it lies short of its end value in the
	        // direction of its vector. Example: WHITE to RED with delay 20 lowers green and blue
	        // by 12.75 a frame. The 21st call draws them at -255, finds no channel short, skips
	        // the step and returns true.
	        if (((mOffsetVector[0] > 0) && (mEndOffset[0] > mCurrentOffset[0])) || ((mOffsetVector[0] < 0) && (mEndOffset[0] < mCurrentOffset[0])) ||
	            ((mOffsetVector[1] > 0) && (mEndOffset[1] > mCurrentOffset[1])) || ((mOffsetVector[1] < 0) && (mEndOffset[1] < mCurrentOffset[1])) ||
	            ((mOffsetVector[2] > 0) && (mEndOffset[2] > mCurrentOffset[2])) || ((mOffsetVector[2] < 0) && (mEndOffset[2] < mCurrentOffset[2])) ||
	            ((mOffsetVector[3] > 0) && (mEndOffset[3] > mCurrentOffset[3])) || ((mOffsetVector[3] < 0) && (mEndOffset[3] < mCurrentOffset[3])))
	               
	        {
	              mCurrentOffset[0] += (mOffsetVector[0]/mDelay);
	              mCurrentOffset[1] += (mOffsetVector[1]/mDelay);
	              mCurrentOffset[2] += (mOffsetVector[2]/mDelay);
	              mCurrentOffset[3] += (mOffsetVector[3]/mDelay);
	              // The alpha scale moves with the offsets and stops when they stop, not at its
	              // own end value.
	              mCurrentAlpha += (mEndAlpha - mStartAlpha)/mDelay;
	              animationFinished = false;
	        }
		}
		
		return animationFinished;
	}
	
        public void recycleBitmaps()
        {
            for (Bitmap bm : startBitmaps)
                bm.recycle();
                
            for (Bitmap bm : endBitmaps)
                bm.recycle();
        }
}

package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;

/**
 * 
 * Animation class for selection by locating for every mask level.<br>
 * This animation draws the initial background bitmaps of the layer and fades them out when there is no touch.
 * While a touch position is set, it draws the locating shape growing around that position.
 *
 */

public class LocatingAnimation implements AnimationStrategy{

    private ArrayList<Bitmap> startBitmaps;

    private  Point touchPosition;
    /**
     * the amount of time in milliseconds for the locating animation to fade in/out
     */
    private  int FADE_MILLISECONDS;
    /**
     * the timer step size in milliseconds for the locating animation's fading (i.e. the refresh rate)
     */
    private  int FADE_STEP;
    Paint mShapePaint;

    Paint mFinalShapePaint;
    
    /**
     * The amount of alpha value to reduce per timer step
     */
    private  int alpha_step;
    /**
     * the paint with the alphas to fade in and out the images used in this class.
     */
    Paint alphaPaint;

    private Context mContext;

    /**
     * Will hold a value between 0 and 255
     */
    private int currentAlpha = 255;
    
    private Shape mShape;
    
    Paint.Style mPaintStyle;

    /**
     * Constructor.
     * 
     * @param mContext the context.
     */
    public LocatingAnimation (Context mContext) {
	this.mContext = mContext;
	this.touchPosition = null;
	
	Resources res = mContext.getResources();
	FADE_MILLISECONDS = res.getInteger(R.integer.ANIMATION_LOCATING_FADE_MILLISECONDS);
	FADE_STEP = res.getInteger(R.integer.ANIMATION_LOCATING_FADE_STEP);

	// FADE_MILLISECONDS must be at least FADE_STEP, or the inner division gives 0 and the outer
	// one throws ArithmeticException. Example: 1000 ms in 50 ms steps gives 20 frames, so
	// alpha_step = 255 / 20 = 12 after integer division.
	alpha_step = 255 / (FADE_MILLISECONDS/FADE_STEP);


	mShapePaint = new Paint();
	int blur = res.getInteger(R.integer.ANIMATIONPAINT_BLUR);
	if (blur > 0) {
	    mShapePaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
	}   
	mShapePaint.setColor(res.getColor(R.color.paintstroke_beige));

	mShapePaint.setStrokeWidth(res.getInteger(R.integer.ANIMATION_CHAKRAPAINT_WIDTH));
	mShapePaint.setAlpha(res.getInteger(R.integer.STROKEPAINT_ALPHA));
	mShapePaint.setAntiAlias(true);
	mShapePaint.setStrokeCap(Paint.Cap.ROUND);
    
	mFinalShapePaint = new Paint();
	blur = res.getInteger(R.integer.LOCATING_CIRCLE_BLUR);
	if (blur > 0) {
	    mFinalShapePaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
	}
	mFinalShapePaint.setColor(res.getColor(R.color.paintstroke_white));

	mFinalShapePaint.setAlpha(res.getInteger(R.integer.FILLPAINT_ALPHA));
	mFinalShapePaint.setStyle(Paint.Style.FILL);
	
	alphaPaint = new Paint();
		        
  	// This is the default shape, used until setShape replaces it.
  	mShape =new Circle(res.getInteger(R.integer.LOCATING_CIRCLE_RADIUS),5);
  	
      mPaintStyle = Paint.Style.STROKE;
    }
    
    /**
     * Sets the position of the paintbrush and updates the shape's center if there's a specific shape.
     * @param position the position of the touch
     */
    public void setTouchPosition(Point position) {
	// position must not be null, since toString is called on it.
	Log.d("LocatingAnimation", "Seeting touch position "+ position.toString());
	
	touchPosition = position;
	
	// The shape keeps its own center for building its paths, so every new touch has to be passed
	// on.
	if(mShape != null)
		mShape.setShapeCenter(position);
    }
    
    /**
     * Sets the strategy shape to manage the parametric equation.
     * @param strat shape to consider.
     * @param paintStyle if the shape will be drawn filled or stroke.
     */
    public void setShape(Shape strat, Paint.Style paintStyle) {
	// The new shape gets no center here. It only gets one on the next setTouchPosition.
	mPaintStyle = paintStyle;
	mShape = strat;
    }

    @Override
    public void update(int model, int width, int height, Point[][] points,
	    String[] startStroke, String[] endStroke, String[] startFill, String[] endFill, Bitmap userBitmap, int delay_seconds) {
	startBitmaps = new ArrayList<Bitmap>();
	for (String filename : startStroke) {
		    startBitmaps.add(Global.getBitmap(mContext, model, filename, width, height));
	}


	// Clears the touch so a newly loaded layer starts in the fading state.
	reset();

    }

    @Override
    public void reset() {
	
	touchPosition = null;
		
    }


    /**
     * Returns null when no background is loaded. Otherwise it returns a transparent ARGB_8888
     * bitmap the size of the first background, with the complete shape path filled in. update must
     * have run first.
     */
    public Bitmap getLocationBitmap(){
    		
    	Bitmap locationBitmap = null;
    	    	
    	if(startBitmaps.size() >0){
    		
    		Bitmap firstBitmap = startBitmaps.get(0);
    		Path mPath = mShape.getCompletePath();
    		
    		locationBitmap =  Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	   	 	Canvas mCanvas = new Canvas(locationBitmap);   	 	
	   	 	mCanvas.drawPath(mPath, mFinalShapePaint);
    	}
    	
    	return locationBitmap;
    	
    }

    @Override
    public boolean execute(Canvas mCanvas) {

	for (Bitmap bmp : startBitmaps) {
	    
	    if (bmp != null) {
		mCanvas.drawBitmap(bmp, 0, 0,alphaPaint);
	    }   
	}

	// While touching, the backgrounds stay fully opaque and the growing shape is drawn over them.
	if (touchPosition != null) {
	
		resetAlpha();
	
		Path path = mShape.getGrowingPath();
	    mShapePaint.setStyle(mPaintStyle);
	    mCanvas.drawPath(path, mShapePaint);
	} else if (currentAlpha > 0) {  
	    alphaPaint.setAlpha(currentAlpha);
	    currentAlpha -= alpha_step;
	
	} else 
	    resetAlpha();
	

	// Never reports completion.
	return false;
	
	
    }
    
    /**
     * Also used while touching, so that after release the fade starts again from full opacity.
     */
    private void resetAlpha(){
	currentAlpha =255 ;
	alphaPaint.setAlpha(currentAlpha);
		
    }

    @Override
    public void recycleBitmaps() {
	
	// After recycling, execute must not draw these bitmaps until update loads new ones.
	for (Bitmap bmp : startBitmaps) {	   
		 bmp.recycle();
	}
	
    }

    
}

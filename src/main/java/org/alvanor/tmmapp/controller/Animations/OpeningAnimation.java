/*
 * Draws the layer's background bitmaps on every frame and, once a touch position is set, also
 * draws the user bitmap scaled about that point in a pulse. update loads the backgrounds and
 * stores the user bitmap, and it must run before execute. After that, each execute call moves
 * scale and alpha one step and reverses direction at the scale bounds.
 */
package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;

/** 
* 
* Animation class that draws the background bitmaps of the layer and, once a touch position is set, 
* draws the user bitmap scaled around that position with a pulsing effect.  
* 
*/ 

public class OpeningAnimation implements AnimationStrategy{

	private ArrayList<Bitmap> startBitmaps;
    
    private  Point touchPosition;
    private Bitmap[] mBitmaps;
    private  int delay_milliseconds;// in milliseconds
    private int counter;
    
    private Paint mBitmapPaint = new Paint();
	private float currentScale;
	private final static int UP = 1;
	private final static int DOWN = 0;
	private int currentAlpha;
	private int alphaMax;
	private int alphaStep;
	private float scaleStep;
	private int direction;
	private int framesPerPulse;
	private boolean transformStarted;
	private float pulseFactor;
	private Bitmap mUserBitmap;

    /**
     * Instance of Context.
     */
    private final Context mContext;

    /**
     * Constructor.
     * 
     * @param context
     *            Instance of context.
     */
    public OpeningAnimation (Context context) {
	mContext = context;
	
	Resources res= context.getResources();
	
	mBitmapPaint.setAntiAlias(true);
	
	alphaMax = currentAlpha = res.getInteger(R.integer.FILLPAINT_ALPHA);
	mBitmapPaint.setAlpha(currentAlpha);
	
	int mMinAlpha = 100;
	
	transformStarted = false;
	
	direction = DOWN;
	
	framesPerPulse=  20;
	currentScale = 1;
	// With PULSE_FACTOR 10, pulseFactor is 0.1 and scaleStep is 2*0.1/20 = 0.01, so one swing
	// between 0.9 and 1.1 takes 20 frames. alphaStep spreads the range from alphaMax down to 100
	// over the same 20 frames, truncated by integer division.
	pulseFactor = res.getInteger(R.integer.PULSE_FACTOR)/100f;
	alphaStep = (alphaMax-mMinAlpha)/framesPerPulse;
	scaleStep = 2*pulseFactor/framesPerPulse;
	currentScale = 1;
  
    }

    @Override
    public boolean execute(Canvas mCanvas) {

	for (Bitmap bmp : startBitmaps) {
	
	    if (bmp != null) {
	    		mCanvas.drawBitmap(bmp, 0, 0, null);
	    }   
	}

	if (touchPosition != null) {
	    
		Matrix mMatrix = new Matrix();
	
		if (!transformStarted){
	
			
			transformStarted = true;
			
	    }

	    // Fading down always subtracts a step, while fading up stops adding once alphaMax is
	    // reached.
	    currentAlpha += (direction==DOWN) ? -alphaStep : currentAlpha>=alphaMax ? 0: +alphaStep;

	    currentScale += (direction==DOWN) ? -scaleStep : +scaleStep;

	    
		// A fresh matrix each frame scales the bitmap about the touch point, so it grows and
		// shrinks around that point.
		mMatrix.postScale(currentScale,currentScale,touchPosition.x,touchPosition.y);

	    mBitmapPaint.setAlpha(currentAlpha);
	    
		mCanvas.drawBitmap(mUserBitmap, mMatrix, mBitmapPaint);

		
		// Direction turns UP at or below 1-pulseFactor and DOWN at or above 1+pulseFactor; between
		// those bounds it is kept.
		direction = currentScale<= 1-pulseFactor ?  UP : currentScale>=1+pulseFactor ? DOWN :  direction ;


	    
	}

	return false;
	
    }
    
    public void setTouchPosition(Point position){
	touchPosition = position;
        reset();
    }

    @Override
    public void update(int model, int width, int height, Point[][] points,
	    String[] startStroke, String[] endStroke, String[] startFill, String[] endFill,Bitmap userBitmap, int delay_seconds) {
	startBitmaps = new ArrayList<Bitmap>();
	for (String filename : startStroke) {
		    startBitmaps.add(Global.getBitmap(mContext, model, filename, width, height));
	}
	
	mUserBitmap = userBitmap;
	reset();

    }
    
    @Override
    public void reset() {
  
	// Scale, alpha and direction are not restored here, so a new touch continues the pulse from
	// where it was.
	transformStarted = false;
	
    }

    @Override
    public void recycleBitmaps() {
	
	// Only the background bitmaps are recycled; mUserBitmap is left as it is.
	for (Bitmap bmp : startBitmaps) {	   
		 bmp.recycle();
	}
	
    }
    
}

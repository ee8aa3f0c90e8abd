package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.widget.TextView;

/**
 * 
 * This animation fades a text view in, keeps it visible for the given delay and then fades it out.
 * 
 */
public class TextAnimation implements AnimationStrategy {

    /**
     * Direction for fading out
     */
    public static final int FADE_DOWN = 0;

    /**
     * Direction for fading in
     */
    public static final int FADE_UP = 1;

    /**
     * the amount of time in milliseconds for the fade in fade out animation to fade in/out
     */
    private static final int FADE_MILLISECONDS = 3000;

    /**
     * the timer step size in milliseconds for the fade in fade out animation's fading (i.e. the refresh rate)
     */
    private static final int FADE_STEP = 80;

    /**
     * The amount of alpha value to change per timer step
     */
    private int alpha_step;

    private int currentAlpha;// Will hold a value between 0 and 255;
    
    private int fadeDirection = FADE_UP;

    private TextView mTextView;
    
    /**
     * times that will control when to launch events during the text's appearance/disappearance
     */
    private long startTime; //in milliseconds
    private long currentTime;//in milliseconds
    private float secondsDelay; //in seconds
    boolean  switchedToFadeDown;

    public TextAnimation(Context context, TextView tv) {
	mTextView = tv;
	
	switchedToFadeDown = false;
    }

    @Override
    public void update(int model, int width, int height, Point[][] coords,
	    String[] startStroke, String[] endStroke, String[] startFill, String[] endFill, Bitmap userBitmap, int delay_seconds) {
	// 3000 / 80 = 37 frames, and 255 / 37 = 6 alpha per frame.
	alpha_step = 255 / (FADE_MILLISECONDS / FADE_STEP);
	currentAlpha = 0;
	secondsDelay = delay_seconds;
	
	reset();
	

    }

    public void update() {
	alpha_step = 255 / (FADE_MILLISECONDS / FADE_STEP);
	
	reset();
    }
    
    public int getFadeDirection() {
	return fadeDirection;
    }

    @Override
    public void reset() {
	/* Set the new starting time */
	startTime = System.currentTimeMillis();
	switchedToFadeDown = false;
	
	
	// Every run fades in again from nothing, then out once the delay has passed.
	fadeDirection = FADE_UP;
	alpha_step = Math.abs(alpha_step);
	if (fadeDirection == FADE_UP) {
	    currentAlpha = 0;
	} else {
	    currentAlpha = 255;
	}
    }

    @Override
    public boolean execute(Canvas mCanvas) {

	// With no text view, this always returns false.
	if (mTextView != null) {
	    
	    currentTime = System.currentTimeMillis();
	    
	    if (!switchedToFadeDown) {
			// The delay is measured from the last reset. The switch to fading out happens only
			// once per reset.
			// The difference is taken in long, as a float can't hold today's time to the millisecond.
		    if (currentTime - startTime > secondsDelay * 1000) {
				switchedToFadeDown = true; 
				fadeDirection  = FADE_DOWN;
				// Negating the step lets the same += in the fade-out branch lower the alpha.
				alpha_step = -alpha_step;
		    }
	    }
	    
	    // Returns true on any frame where alpha is already at the end of the current direction.
	    // This includes holding at 255 while the delay has not yet run out.
	    if (fadeDirection == FADE_DOWN && currentAlpha > 0) {
		currentAlpha += alpha_step;
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    mTextView.setAlpha(currentAlpha);
		} else {
			/* Use the alpha method to animate the fade */
		    mTextView.setAlpha(currentAlpha/255f);
		}
	    } else if (fadeDirection == FADE_UP && currentAlpha < 255) {
		currentAlpha += alpha_step;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    mTextView.setAlpha(currentAlpha);
		} else {
			/* Use the alpha method to animate the fade */
		    mTextView.setAlpha(currentAlpha/255f);
		}

	    } else {
		// The fade in the current direction has finished
		return true;
	    }
	}
	return false;
    }

    @Override
    public void recycleBitmaps() {
	// no bitmaps used in this class!
	
    }

   
}

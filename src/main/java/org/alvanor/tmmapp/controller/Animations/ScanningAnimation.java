package org.alvanor.tmmapp.controller.Animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;

/**
 * 
 * Animation class for selection by scanning, for the background image of every mask level. <br>
 * This animation draws the background images that have only the stroke line and overlays, one after another,
 * the images that have the fill, so it is possible to simulate a scanning effect.
 *
 */

public class ScanningAnimation implements AnimationStrategy {

    private ArrayList<Bitmap> strokeBitmaps;
    private ArrayList<Bitmap> fillBitmaps;
    private int delay_milliseconds;// in milliseconds
    private int counter;
    private int latency;
    private final Context mContext;

    /**
     * Constructor
     * 
     * @param context
     *            Instance of context
     */
    public ScanningAnimation(Context context) {

	latency = context.getResources().getInteger(R.integer.ANIMATION_SCANNING_LATENCY);
	mContext = context;
    }

    @Override
    public boolean execute(Canvas canvas) {

	for (Bitmap bmp : strokeBitmaps) {
	    if (bmp != null) {
		canvas.drawBitmap(bmp, 0, 0, null);

	    }
	}

	// Each fill image stays for latency frames, and latency
	// must be above 0. Example with latency 3: counters 1–2 give index 0 and counters 3–5 give
	// index 1. Because counter starts at 1, the first image shows one frame less.
	int imgIndex = counter / latency;

	// Wraps to the first fill image. With no fills, size - 1 is -1, so this branch is taken on
	// every frame.
	if (imgIndex > fillBitmaps.size() - 1) {
	    counter = 1;
	    imgIndex = 0;
	}

	if (fillBitmaps.size() > 0)
	    canvas.drawBitmap(fillBitmaps.get(imgIndex), 0, 0, null);

	counter++;
	return false;

    }

    @Override
    public void update(int model, int width, int height, Point[][] points, String[] startStroke, String[] endStroke,
	    String[] startFill, String[] endFill, Bitmap userBitmap, int delay) {

	strokeBitmaps = new ArrayList<Bitmap>();
	fillBitmaps = new ArrayList<Bitmap>();

	for (String filename : startStroke) {
	    strokeBitmaps.add(Global.getBitmap(mContext, model, filename, width, height));
	}
	// startStroke and endStroke both form the static layer, which is drawn under the cycling fills.
	for (String filename : endStroke) {
	    strokeBitmaps.add(Global.getBitmap(mContext, model, filename, width, height));
	}

	for (String filename : startFill) {
	    fillBitmaps.add(Global.getBitmap(mContext, model, filename, width, height));
	}

	for (String filename : endFill) {
	    fillBitmaps.add(Global.getBitmap(mContext, model, filename, width, height));
	}

	/* Set the delay in milliseconds */
	delay_milliseconds = delay * 1000;
	reset();

    }

    @Override
    public void reset() {
	// Starts at 1, the same value the wrap-around uses.
	counter = 1;

    }

    @Override
    public void recycleBitmaps() {

	for (Bitmap bmp : strokeBitmaps) {
	    bmp.recycle();
	}

	for (Bitmap bmp : fillBitmaps) {
	    bmp.recycle();
	}

    }

}

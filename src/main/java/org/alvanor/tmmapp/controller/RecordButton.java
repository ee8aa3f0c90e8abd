/*
 * Draws a countdown arc over a button: updateFractionTimeLeft stores the fraction of time left and
 * triggers a redraw, and onDraw strokes an arc whose sweep is that fraction of a full circle.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import org.alvanor.tmmapp.R;

public class RecordButton extends Button {
	 
	double mTimeLeft;
	int mArcStrokeWidth;
	Paint mArcPaint;
	
	public RecordButton(Context context, AttributeSet attrs){ 
	     super(context, attrs);
	     
	     // Get color for record timer
		 TypedArray attributes =  getContext().obtainStyledAttributes(attrs, R.styleable.RecordButton);
		 // Index 0 is the first RecordButton styleable attribute; green is used when the layout
		 // doesn't set it.
		 int arcColor = attributes.getColor(0,getResources().getColor(R.color.green));
		 attributes.recycle();
		 
	     mArcStrokeWidth = getResources().getInteger(R.integer.RECORDBUTTON_ARC_STROKE);

	     // Set Arc-specific paint settings
	     mArcPaint = new Paint();
	     mArcPaint.setColor(arcColor);
	     mArcPaint.setAntiAlias(true);
	     mArcPaint.setStyle(Paint.Style.STROKE);
	     mArcPaint.setStrokeWidth(mArcStrokeWidth);
	     int blur = getResources().getInteger(R.integer.RECORDBUTTON_ARC_BLUR);
	     // A blur of 0 or less leaves the arc sharp, with no mask filter.
	     if (blur > 0) {
	    	 mArcPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
	     }
	}
	
    public RecordButton(Context context) {
        this(context, null);
    }
    
    public void updateFractionTimeLeft(double fractionLeft) {
    	// Only values strictly between 0 and 1 are kept; at 0, 1 or outside, the arc keeps its
    	// previous sweep.
    	if (fractionLeft > 0 && fractionLeft < 1) {
    		mTimeLeft = fractionLeft;
    		invalidate();
    	}
    }
    
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
 
    	// Insetting by half the stroke width keeps the whole stroke inside the view; with a width
    	// of 10 the oval starts at 5 and ends 5 short of each edge.
    	RectF rectf = new RectF(mArcStrokeWidth/2, mArcStrokeWidth/2, getWidth()-mArcStrokeWidth/2, getHeight()-mArcStrokeWidth/2);
    	// Android measures angles clockwise from 3 o'clock, so 90 starts at the bottom; a fraction
    	// of 0.25 sweeps 90 degrees to 9 o'clock.
    	canvas.drawArc(rectf, 90, (float) (360 * mTimeLeft), false, mArcPaint);
    }
}

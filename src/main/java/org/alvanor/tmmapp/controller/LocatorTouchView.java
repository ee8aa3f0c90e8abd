/*
 * A view whose height is 1.3 times its width, placed at the bottom of a FrameLayout. It reports
 * touch-down points that fall inside a given Region to a listener. Callers supply the region, the
 * listener and the TOUCH_ENABLED status; until then touches are ignored.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class LocatorTouchView extends View {

	
	
	private Region mTouchRegion;

	/**
	 * Starts at 0, which equals TOUCH_DISABLED.
	 */
	int mStatus;
	
	public void setTouchEnabled(int touchEnabled) {
		mStatus = touchEnabled;
	}

	public LocatorTouchView(Context context) {
		super(context);
	}
	

	public LocatorTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		//height derived from parent width, as for locator image
		int height = (int)(parentWidth*1.3f);
		

		setMeasuredDimension(parentWidth, height);
		
		
		
		// Each measure pass replaces the layout params with the measured size and bottom gravity.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				parentWidth,
				height
				);
		params.gravity = Gravity.BOTTOM;
		setLayoutParams(params);

	}
	
    LocatorTouchViewListener mListener;
    
	public static final int TOUCH_DISABLED = 0; 
	public static final int TOUCH_ENABLED = 1; 
	
	public void registerListener(LocatorTouchViewListener listener) {
		mListener = listener;
	}
    interface LocatorTouchViewListener{
    	public void registerLocation(Point point);
    }
	
	/**
	 * Region coordinates are compared with event.getX/getY, so they must be in this view's own
	 * coordinate space.
	 */
	public void setTouchRegion(Region region) {
		mTouchRegion = region;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		
		Log.d("LocatorTouchView","Touch detected");
		
		// Only a down event is handled. Returning false for it tells the framework the gesture is
		// not consumed, so no later events of that gesture reach this view.
		if(event.getAction() == MotionEvent.ACTION_DOWN && mStatus == TOUCH_ENABLED) {
			
			int eventX = (int)event.getX();
			int eventY = (int)event.getY();

			if(mTouchRegion != null) {
				if(mTouchRegion.contains(eventX, eventY)) {
					
					//report absolute position
					Point pos = new Point(eventX, eventY);
		        	// The listener must be registered before an accepted touch arrives. The point
		        	// is in view-local pixels.
		        	mListener.registerLocation(pos);
					
	
					Log.d("LocatorTouchView","Touch inside");
					return true;
				}
				else {
					Log.d("LocatorTouchView","Touch outside");
				}
			}
			else {
				Log.d("LocatorTouchView","No bounds set");
			}
			
			
			
		}
		
		return false;
	}
		
	
	
}

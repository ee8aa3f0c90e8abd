package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import org.alvanor.tmmapp.controller.Animations.AnimationStrategy;

/**
 * View that draws the current animation strategy and redraws itself
 * periodically through a handler while in RUNNING mode.
 */
public class AnimationView extends View {
    /*
     * State-tracking constants
     */
    public static final int PAUSE = 0;  
    public static final int READY = 1;
    public static final int RUNNING = 2;
    
    interface MeditationSurfaceViewListener {
  		void animationSurfaceReady();
  		void animationEnded();
  	}
    
    private int mMode = READY;
    private long mLastFrame;
    /**
     * Frame delay in ms until setAnimation sets it from the speed, e.g. speed 50 gives 10000 / 50
     * = 200 ms.
     */
    private long mFrameDelay = 10000;

    private SurfaceHolder mSurfaceHolder;
    private Context mContext;
    private Handler mHandler;

    private MeditationSurfaceViewListener mListener;
	private ShapeDrawable backgroundDrawable;
	private AnimationStrategy mCurrentAnimation;
	
	private boolean timeToUpdateAnimation = false;
    
    /**
     * Handler used to drive the animation: sleep() schedules a delayed
     * message that triggers an update/invalidate.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();
    
    /**
     * Drives the redraw loop. Each message runs one update and invalidate, and update posts the
     * next message only while RUNNING, so PAUSE stops the loop after the current frame.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        	AnimationView.this.update();
            AnimationView.this.invalidate();
        }

        public void sleep(long delayMillis) {
        	// Dropping pending messages first keeps at most one redraw queued, so repeated
        	// update() calls from setAnimation, resume and start do not stack extra frames.
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    /**
     * Construct an AnimationView
     * 
     * @param context
     * @param attrs
     */
    public AnimationView(Context context, AttributeSet attrs) {
    	this(context);
    }
    public AnimationView(Context context) {
        super(context);
        mContext = context;
    }

    /*
     * Make the view as wide as available with a height of 1.3 times the width,
     * aligned to the bottom of its frame
     */
    @Override 
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec){
        super.onMeasure(wMeasureSpec, hMeasureSpec); 
    	int width = MeasureSpec.getSize(wMeasureSpec);
		// Height is 1.3 times the width, e.g. 600 px wide gives 780 px.
		int height = (int) (width*1.3f);
		 
		this.setMeasuredDimension(width, height);
    	// Layout params are replaced on every measure and assume a FrameLayout parent; the gravity
    	// pins the view to the bottom of it.
    	FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
		lps.gravity = Gravity.BOTTOM;  
    	this.setLayoutParams(lps);
    }
    
    /**
     * Pull out the state for later saving
     *
     */
    public Bundle saveState() {
        Bundle map = new Bundle();

        return map;
    }

    /**
     * Restore state if our process is being relaunched
     * 
     * @param state a Bundle containing the state
     */
    public void restoreState(Bundle state) {
    }
    
    /**
     * Sets the current drawing mode of the view
     *
     */
    public void setMode(int mode) {
        mMode = mode;
        
    }
    
    public int getMode() {
    	return mMode;
    }

    /**
     * If we are in RUNNING mode, track the frame time and schedule the next redraw
     *
     */
    public void update() {

        if (mMode == RUNNING) {
        	long now = System.currentTimeMillis();
        	if (now - mLastFrame > mFrameDelay) {
        		mLastFrame = now;
        	}

        	mRedrawHandler.sleep(mFrameDelay);
        }
    }
    
    /**
     * Pass down the notification in case animation surface is created when needed
     * @param holder
     */
   public void surfaceCreated(SurfaceHolder holder) {
   	if(mListener!=null){
   		mListener.animationSurfaceReady();
   	}
   }
    
    /**
     * Sets the animation to draw and its speed, and starts running it.
     */
    public void setAnimation(AnimationStrategy currentAnimation, int animationSpeed){
    	// Switches to RUNNING and starts the redraw loop at once with the new delay.
    	mCurrentAnimation = currentAnimation;
    	
    	//when we change animation speed, we calculate the delay:
    	mFrameDelay = 10000 / (animationSpeed==0 ? 1 : animationSpeed);
    	
    	setMode(RUNNING);
    	update();
    }
    
    
    public void pauseAnimation(){
    	setMode(PAUSE);
    }
    
    public void resumeAnimation(){
    	setMode(RUNNING);
        update();
    }
    
    public void startAnimation(){
    	 setMode(RUNNING);
         update();
    }

   @Override 
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);

		// mCurrentAnimation starts null, so setAnimation must have run before the first draw.
		mCurrentAnimation.execute(canvas);
	}



}

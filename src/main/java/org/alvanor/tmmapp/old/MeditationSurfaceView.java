package org.alvanor.tmmapp.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.alvanor.tmmapp.controller.Animations.AnimationStrategy;

/**
 * Draws frames from a background thread; the hosting context must implement
 * MeditationSurfaceViewListener.
 */
public class MeditationSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    private AnimationStrategy mCurrentAnimation;
    private Bitmap[] mConstantBitmapArr;
    private Handler mHandler;   // never assigned, so the thread receives null
    private Context mContext;
    private SurfaceHolder mSurfaceHolder;
    private AnimationThread mThread;
    private ShapeDrawable backgroundDrawable;

    private MeditationSurfaceViewListener mListener;

    public MeditationSurfaceView( Context context) {
        super(context);

        mContext = context;

        if (context instanceof MeditationSurfaceViewListener) {
            this.mListener = (MeditationSurfaceViewListener) context;
        } else {
            throw new ClassCastException("Context must implement MeditationSurfaceViewListener");
        }

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);

        // The thread starts at construction, but it draws nothing until setRunning(true) is
        // called.
        mThread = new AnimationThread(mSurfaceHolder, mContext, mHandler);
    }

    public MeditationSurfaceView(Context context, AttributeSet set)
    {
        this(context);  // XML attributes are ignored
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // notify surface is created, and ready to initialize
        if (this.mListener != null) {
            this.mListener.animationSurfaceReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // trigger #terminateSurface()
        mThread.terminateSurface();

    }

    // respawns the animation thread if it was interrupted or has terminated, otherwise wakes it
    public void surfaceRestart() {
        if(mThread !=  null) {
            mThread.restartSurface();
        }
    }

    public void setAnimation(Bitmap[] tempBitmapArr, AnimationStrategy tempAnimation){
        mCurrentAnimation = tempAnimation;
        mConstantBitmapArr = tempBitmapArr;
        // The animation is stored before running is enabled, so the first frame already has a
        // strategy to execute.
        mThread.setRunning(true);
    }

    public void pauseAnimation(){
        mThread.setRunning(false);
    }

    public void resumeAnimation(){
        mThread.setRunning(true);
    }

    public void startAnimation(){
        // Running needs mCurrentAnimation to be set, which only setAnimation does.
        mThread.setRunning(true);
    }

    interface MeditationSurfaceViewListener {
        void animationSurfaceReady();
        void animationEnded();
    }


    /* *********************************
    *
    *   ANIMATION THREAD
    *   any operations called on animation, will occur in this thread
    *
    *
    *
     */
    class AnimationThread implements Runnable {
        volatile Thread mThread;
        private Handler mHandler;    // to post messages to message queue and be processed in the future
        // Written by the UI thread and read by the drawing loop, so every write must be seen.
        private volatile boolean isRunning = false;

        private int canvasWidth = 200;
        private int canvasHeight = 400;

        public AnimationThread(SurfaceHolder holder, Context context, Handler handler) {
            mHandler = handler;

            mThread = new Thread(this);
            mThread.start();
        }

        public void terminateSurface() {
            // interrupting ends the drawing loop in run()
            mThread.interrupt();
        }


        public void restartSurface() {
            // An interrupted thread is ending even while it still runs, and one that has terminated
            // cannot be started again, so a new one is created around this same Runnable.
            if(mThread.isInterrupted() || mThread.getState() == Thread.State.TERMINATED) {
                // re spawn the thread
                mThread = new Thread(this);
                mThread.start();
            } else {
                // notify() must be called while holding this object's monitor, or it throws
                // IllegalMonitorStateException.
                synchronized (this) {
                    // wake any thread waiting on this object
                    notify();
                }
            }
        }

        @Override
        public void run() {

            while(!Thread.currentThread().isInterrupted()) {
                if (isRunning) {
                    Canvas canvas = null;

                    try {
                        // This returns null when the surface is not available; then nothing is
                        // drawn and nothing needs unlocking.
                        canvas = mSurfaceHolder.lockCanvas(null);

                        if (canvas != null) {

                            synchronized (mSurfaceHolder) {
                                // acquired Canvas lock

                                // fill canvas with background color by default
                                backgroundDrawable = new ShapeDrawable(new RectShape());
                                backgroundDrawable.getPaint().setColor(Color.argb(255, 158, 213, 255)); // 9ED5FF
                                // The bounds use the view's current size, not canvasWidth or
                                // canvasHeight.
                                backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
                                backgroundDrawable.draw(canvas);

                                // The background is drawn first, so the animation paints over it
                                // each frame.
                                mCurrentAnimation.execute(canvas);

                            }
                        }
                    } finally {

                        // release the canvas
                        if (canvas != null) {
                            // Every locked canvas must be posted back, even if execute throws, or
                            // later lockCanvas calls cannot succeed.
                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }

                }

            }

        }

        public void setRunning(boolean isRunningTemp){
            this.isRunning = isRunningTemp;
        }

    }

}

/*
 * Shows a dialog holding one custom view with three touch areas: an outer hue ring, an inner shade
 * ring, and a centre disc filled with the current colour and labelled with the OK string. Touching
 * the hue ring picks a hue from the touch angle, paints the disc with it and rebuilds the shade
 * ring around that hue. Touching the shade ring picks a tint or shade of that hue. Pressing and
 * releasing inside the disc passes its colour to the wrapper listener made in onCreate, which
 * calls the caller's listener and then dismisses the dialog. Touch hit-testing uses the centre and
 * radius set in onMeasure and the shade-ring radius set in onDraw, so it relies on at least one
 * measure and one draw.
 */
package org.alvanor.tmmapp.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.alvanor.tmmapp.R;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
	
    private OnColorChangedListener mListener;
    private int mInitialColor;
    Context mContext;

    class ColorPickerView extends View {
        private Paint mPaint;
        private Paint mCenterPaint;
        private Paint mShadePaint;
        private Paint mTextPaint;
        private Paint mShadowTextPaint;
        /**
         * Hue stops for the outer sweep; red is both first and last, so the gradient joins without
         * a seam at angle 0.
         */
        private final int[] mColors;
        /**
         * Starting shade gradient, replaced by getLuminosityRange each time a hue is picked.
         */
        private int[] mShades = new int[]{Color.BLACK, Color.WHITE, Color.BLACK};
        
        private OnColorChangedListener mListener;
        private float mTextOffsetX;
        private float mTextOffsetY;
        private int CENTER_RADIUS;
        private int CENTER_X = 100;
        private int CENTER_Y = 100;
        private int SHADER_OUTER_RADIUS;
        
        private static final float PI = 3.1415926f;

        
        
        public ColorPickerView(Context c, OnColorChangedListener l, int color) {
            super(c);
            mListener = l;
            mColors = new int[] {
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                0xFFFFFF00, 0xFFFF0000
            };
            
            // Both gradients are centred on the origin because onDraw moves the canvas origin to
            // the view centre before drawing.
            Shader st = new SweepGradient(0, 0, mColors, null);
            Shader sh = new SweepGradient(0, 0, mShades, null);
            
            Resources res = c.getResources();
            
            // Only a starting value; onMeasure replaces it with a twelfth of the width.
            CENTER_RADIUS = res.getInteger(R.integer.COLORDIALOG_CENTER_RADIUS);
            
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(st);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(res.getInteger(R.integer.COLORPALETTE_WIDTH));

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor(color);
            // This stroke width is also added to CENTER_RADIUS to size the halo drawn while the
            // centre is pressed.
            mCenterPaint.setStrokeWidth(5);

            mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mShadePaint.setShader(sh);
            mShadePaint.setStyle(Paint.Style.STROKE);
            mShadePaint.setStrokeWidth(res.getInteger(R.integer.SHADERPALETTE_WIDTH));

            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(res.getInteger(R.integer.COLORDIALOG_TEXTSIZE));
            
            mShadowTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mShadowTextPaint.setColor(Color.BLACK);
            mShadowTextPaint.setAlpha(100);
            
            int textsize = res.getInteger(R.integer.COLORDIALOG_TEXTSIZE);
            mShadowTextPaint.setTextSize(textsize);
            
            // Shifts the OK label left and down so it sits roughly centred on the disc; a text
            // size of 28 gives offsets of about -21.5 and 10.
            mTextOffsetX = -textsize / 1.3f;
            mTextOffsetY =  textsize / 2.8f;
        }

        @Override 
        protected void onDraw(Canvas canvas) {
        	
            // r is the centre line of the hue stroke, 20 px inside the half-width, and s is the
            // centre line of the shade stroke just inside it; with CENTER_X 200, hue width 40 and
            // shade width 30, r = 160, s = 110 and SHADER_OUTER_RADIUS = 125.
            float r = CENTER_X - 20 - mPaint.getStrokeWidth() * 0.5f;
            float s = CENTER_X - 20 - mPaint.getStrokeWidth() - mShadePaint.getStrokeWidth();
            SHADER_OUTER_RADIUS = (int) (s + mShadePaint.getStrokeWidth() * 0.5f);
            
            canvas.translate(CENTER_X, CENTER_Y);
            canvas.drawOval(new RectF(-r, -r, r, r), mPaint);        
            canvas.drawOval(new RectF(-s, -s, s, s), mShadePaint);
            
            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
            String okString = getResources().getString(R.string.ok);
            // The shadow is drawn 3 px right of the white text, and both are drawn 3 px lower.
            canvas.drawText(okString, mTextOffsetX + 3, mTextOffsetY + 3, mShadowTextPaint);
            canvas.drawText(okString, mTextOffsetX, mTextOffsetY + 3, mTextPaint);
            
            
            // The halo is drawn only while the current press began inside the disc.
            if (mTrackingCenter) {
                int c = mCenterPaint.getColor();
                // Style and alpha are changed only for the halo; setColor(c) afterwards restores
                // the full ARGB value, including alpha, and the style goes back to FILL for the
                // disc.
                mCenterPaint.setStyle(Paint.Style.STROKE);
                
                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0,
                                  CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                                  mCenterPaint);
                
                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(c);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            // The measured size is the full width by 80% of the height; for 480x800 this gives
            // centre (240, 320), radius 40 and a 480x640 view.
            CENTER_X = parentWidth / 2;
            CENTER_Y = (int) (parentHeight * 0.8) / 2;
            CENTER_RADIUS = parentWidth / 12;
            setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
        }
        
        /**
         * Linear step from s toward d by fraction p, rounded to the nearest integer.
         */
        private int ave(int s, int d, float p) {
            return s + java.lang.Math.round(p * (d - s));
        }
        
        /**
         * Maps unit in [0,1] onto the stops; with 7 stops, unit 0.25 gives p = 1.5, so i = 1, the
         * fraction is 0.5, and the result is halfway between 0xFFFF00FF and 0xFF0000FF, which is
         * ARGB (255, 128, 0, 255).
         */
        private int interpColor(int colors[], float unit) {
            // The clamps at both ends keep i+1 inside the array.
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }
            
            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            // now p is just the fractional part [0...1) and i is the index
            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);
            
            return Color.argb(a, r, g, b);
        }
        
        // black -> color -> light shade of the color -> color -> black
        private int[] getLuminosityRange(int rgb){
        	
        	
        	int colors[] = new int[5];
        	
        	// Moves each channel 90% of the way toward 256, using integer division; red 100
        	// becomes 100 + 156*90/100 = 240. Because the result equals 256 minus at least 1, it
        	// never goes above 255.
        	int light_bright = Color.red(rgb)+(256-Color.red(rgb))*90/100;
        	int light_g_bright = Color.green(rgb)+(256-Color.green(rgb))*90/100;
        	int light_b_bright = Color.blue(rgb)+(256-Color.blue(rgb))*90/100;
        	
        	// Black at both ends makes the sweep symmetric, and it joins without a seam at angle
        	// 0.
        	colors[0] = Color.argb(255, 0, 0, 0);
        	colors[1] = rgb;
        	colors[2] = Color.argb(255, light_bright, light_g_bright, light_b_bright);
        	colors[3] = rgb;
        	colors[4] = Color.argb(255, 0, 0, 0);
			return colors;
        }
        
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;
        
        @Override 
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - CENTER_X;
            float y = event.getY() - CENTER_Y;
            double distfromcenter = Math.sqrt(x*x + y*y);
            boolean inCenter =  distfromcenter <= CENTER_RADIUS;
            // Shading means inside the outer edge of the shade ring but outside the disc; any
            // other non-centre point, even beyond the hue ring, counts as a hue pick.
            boolean shading = distfromcenter < (SHADER_OUTER_RADIUS) && !inCenter;
            
            switch (event.getAction()) {
                // A press outside the disc has no break here, so it falls through to ACTION_MOVE
                // and picks a colour at once.
                case MotionEvent.ACTION_DOWN:
                    mTrackingCenter = inCenter;
                    if (inCenter) {
                        mHighlightCenter = true;
                        invalidate();
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (mTrackingCenter) {
                        // While the press is tracked in the centre, the halo is shown at full
                        // strength only when the finger is inside the disc, and the view is
                        // redrawn only when that changes.
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter;
                            invalidate();
                        }
                    } else {
                        // atan2 returns -PI..PI with y pointing down; a touch straight above the
                        // centre gives -PI/2, so unit -0.25, which wraps to 0.75.
                        float angle = (float)java.lang.Math.atan2(y, x);
                        // need to turn angle [-PI ... PI] into unit [0....1]
                        float unit = angle/(2*PI);
                        if (unit < 0) {
                            unit += 1;
                        }
                        
                        if(!shading){
                        	int newcolor = interpColor(mColors, unit);
                        	mCenterPaint.setColor(newcolor);
                        	
                        	// Picking a hue rebuilds the shade ring from the new colour, so later
                        	// shade picks vary that hue.
                        	mShades = getLuminosityRange(newcolor);
                        	Shader sh = new SweepGradient(0, 0, mShades, null);
                        	mShadePaint.setShader(sh);
                        	
                        }else{
                        	// A shade pick leaves mShades as it is, so repeated shade picks stay
                        	// within the same range.
                        	mCenterPaint.setColor(interpColor(mShades, unit));
                        }
                        
                        
                        invalidate();
                    }
                    break;
                // The colour is reported only when the press both began and ended inside the disc.
                case MotionEvent.ACTION_UP:
                    if (mTrackingCenter) {
                        if (inCenter) {
                            mListener.colorChanged(mCenterPaint.getColor());
                        }
                        mTrackingCenter = false;    // so we draw w/o halo
                        invalidate();
                    }
                    break;
            }
            // Returns true for every event so the view keeps getting the MOVE and UP events of the
            // gesture.
            return true;
        }
    }

    
    public ColorPickerDialog(Context context,
                             OnColorChangedListener listener,
                             int initialColor) {
        super(context);
        mContext = context;
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that confirming a colour also closes the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };
        // The initial colour is the disc's first fill and is what gets reported if the user
        // confirms without choosing.
        setContentView(new ColorPickerView(getContext(), l, mInitialColor));
        setTitle(mContext.getResources().getString(R.string.pick_color));
    }
}

/*
 * Loads the typeface named by the layout's font attribute through the shared Typefaces cache and
 * sets it on the view. If loading throws, the error is logged and the view keeps its default
 * typeface.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import org.alvanor.tmmapp.R;

/**
 * TextView drawn in the font asset that its layout names in the font attribute.
 */
public class HandwrittenTextView extends TextView {
	private static final String TAG = "HandwrittenTextView";

	public HandwrittenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HandwrittenTextView);
		String customFont = ta.getString(0);
		// Recycling happens before the font is loaded, so the attribute array is given back even
		// when loading throws.
		ta.recycle();
		try {
			Typeface tf = Typefaces.get(context, customFont);
			setTypeface(tf);
		} catch (Exception e) {
			Log.e(TAG, "Could not get typeface: " + e.getMessage());
		}
	}
}

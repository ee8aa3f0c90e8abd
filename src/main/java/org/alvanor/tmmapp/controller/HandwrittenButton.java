/*
 * A Button that loads its typeface through Typefaces from a custom attribute. The two-argument
 * constructor also restyles two-line text so the second line is smaller and drawn in a second
 * colour. The one-argument constructor does neither.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import org.alvanor.tmmapp.R;

public class HandwrittenButton extends Button {
	private static final String TAG = "HandwrittenTextView";

	String s1,s2;
	/**
	 * Colour of the second text line. It comes from the first HandwrittenButton attribute and
	 * falls back to the current text colour.
	 */
	int secondTextColor;

	public HandwrittenButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	public HandwrittenButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        // Read before formatText runs, because formatText applies this colour.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HandwrittenButton, 0, 0);
        try {
            secondTextColor = a.getColor(0, getCurrentTextColor());
         } finally {
            a.recycle();
         }
		formatText();		

		setCustomFont(context, attrs);
	}
	
	public HandwrittenButton(Context context) {
		super(context);
	}
	
	/**
	 * Acts only when the text contains a newline, and keeps just the first two lines. Size 0.8 and
	 * secondTextColor apply from the end of line one (the newline included) to the end. Example:
	 * "Start\nnow" is styled over characters 5 to 9.
	 */
	public void formatText() {
		String text = getText().toString();
		String[] separatedText = text.split("\n");
		
		if(separatedText.length>1) {
			Spannable span = new SpannableString(separatedText[0]+"\n"+separatedText[1]);
			span.setSpan(new RelativeSizeSpan(0.8f), separatedText[0].length(), span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			span.setSpan(new ForegroundColorSpan(secondTextColor), separatedText[0].length(), span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
			setText(span);
		}
		
	}
	
	/**
	 * Takes the asset name from the first attribute of the HandwrittenTextView styleable.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.HandwrittenTextView);
		String customFont = ta.getString(0);
		setCustomFont(ctx, customFont);
		ta.recycle();
	}	

	/**
	 * When Typefaces.get throws, it logs, returns false and leaves the current typeface in place.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try { tf = Typefaces.get(ctx, asset); }
		catch (Exception e) {
			Log.e(TAG, "Could not get typeface: "+e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}
	
}

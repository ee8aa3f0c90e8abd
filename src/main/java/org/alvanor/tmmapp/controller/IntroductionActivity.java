/*
 * Opens an activity that sets only the introduction layout, on top of ParentActivity's own setup.
 */
package org.alvanor.tmmapp.controller;

import android.os.Bundle;

import org.alvanor.tmmapp.R;

/**
 * Shows the introduction text.
 */
public class IntroductionActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
	}
}

/*
 * Lets the user pick model 0 (male) or 1 (female), writing the choice both to the shared
 * preferences file and to Global so the two stay in step. Each radio button and the frame layout
 * for each model select a model; tapping a frame also checks its radio button.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;

public class SettingsActivity extends ParentActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Get model and theme settings
		SharedPreferences sp = getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		int themeID = sp.getInt("MyTheme", R.style.MyTheme_Clouds);
		final int model = sp.getInt("MyModel", 1);
		// Theme and model are read before super.onCreate so the theme is in place when the
		// activity initialises; the model defaults to 1, female.
		this.setTheme(themeID);

		// Standard setup
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Model 0 is male, model 1 is female
		final RadioButton maleModelButton = (RadioButton) findViewById(R.id.maleModelButton);
		maleModelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setModel(0);
			}
		});

		final RadioButton femaleModelButton = (RadioButton) findViewById(R.id.femaleModelButton);
		femaleModelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setModel(1);
			}
		});

		// Set initial checked state
		maleModelButton.setChecked(model == 0);
		// A stored model other than 0 or 1 leaves both buttons unchecked.
		femaleModelButton.setChecked(model == 1);

		FrameLayout femaleModel = (FrameLayout) findViewById(R.id.femaleModel);
		femaleModel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// setChecked does not fire the button's click listener, so setModel has to be
				// called here as well.
				femaleModelButton.setChecked(true);
				setModel(1);
			}	
			});

		FrameLayout maleModel = (FrameLayout) findViewById(R.id.maleModel);
		maleModel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				maleModelButton.setChecked(true);
				setModel(0);
			}	
			});
		
	}

	private void setModel(int model)
	{
		// Update shared prefs
		SharedPreferences sp = getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		// commit writes the preference synchronously before Global is updated.
		sp.edit().putInt("MyModel", model).commit();
		// Update global struct
		Global.setModel(model);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		}

		// Every item is reported as handled, including ones not matched above.
		return true;
	}
}

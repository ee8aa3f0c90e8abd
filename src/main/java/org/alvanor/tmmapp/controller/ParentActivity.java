/*
 * Applies the theme id saved under "MyTheme", falling back to MyTheme_Clouds, before the base
 * onCreate so activities extending this build their views with it.
 */
package org.alvanor.tmmapp.controller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.alvanor.tmmapp.R;

public class ParentActivity extends ActionBarActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set theme
    	SharedPreferences settings = getSharedPreferences("MyPrefsFile",0);
    	int themeID = settings.getInt("MyTheme", R.style.MyTheme_Clouds);
    	setTheme(themeID);
    	
        super.onCreate(savedInstanceState);
    }

}

/*
 * Home screen: it inflates activity_launch and wires three HandwrittenButtons to start the
 * introduction, meditation list and saved sessions screens. It shows the support action bar and
 * opens the settings screen from the options menu. Each time the activity resumes, it applies the
 * theme id stored in MyPrefsFile.
 */
package org.alvanor.tmmapp.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.alvanor.tmmapp.R;

public class LaunchActivity extends ParentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        
      //Create Introduction button and attach event listener
        HandwrittenButton tmp = (HandwrittenButton) this.findViewById(R.id.button_introduction);
        // Each click starts its target activity using the application context.
        tmp.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        	   Intent intent = new Intent(getApplicationContext(), IntroductionActivity.class);
   	    	   startActivity(intent);
        	}
        });	
        
      //Create Meditation menu button and attach event listener
        tmp = (HandwrittenButton) this.findViewById(R.id.button_meditations);
        tmp.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        	   Intent intent = new Intent(getApplicationContext(), MeditationListActivity.class);
   	    	   startActivity(intent);
        	}
        });	
        
      //Create Saved Sessions menu button and attach event listener
        tmp = (HandwrittenButton) this.findViewById(R.id.button_savedsessions);
        tmp.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        	   Intent intent = new Intent(getApplicationContext(), SavedSessionsActivity.class);
   	    	   startActivity(intent);
        	}
        });	

	   // The action bar is shown explicitly, whatever its state was when the layout was set.
	   ActionBar mActionBar = getSupportActionBar();
	   mActionBar.show();
	   
        
    }

    @Override
    protected void onStart() {
        super.onStart();

        
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        //Apply the theme stored in preferences
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Falls back to MyTheme_Clouds when no theme has been stored. setTheme runs after
        // setContentView in onCreate, so it governs views styled after this point.
        int themeID = prefs.getInt("MyTheme", R.style.MyTheme_Clouds);
        setTheme(themeID);
    }

    


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The base class result decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the settings item is handled here; every item, settings included, is also passed to
        // the base class.
        if (id == R.id.action_settings) {
        	Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
	    	startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the saved-sessions list and, in layouts whose recordings pane is present and visible, that
 * pane beside it. The list fragment reports back through SessionListListener: in single-pane mode
 * a selected session opens SavedSessionsRecordingsActivity with its identifiers, and an empty list
 * reveals a label and clears isSessions. The edit action toggles delete mode in the list fragment
 * and flips its title between delete and finished; onStart resets the mode to off and restores the
 * title.
 */
package org.alvanor.tmmapp.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.alvanor.tmmapp.R;

public class SavedSessionsActivity extends ActionBarActivity implements SavedSessionsListFragment.SessionListListener {
	
	/**
	 * Request code for starting SavedSessionsRecordingsActivity.
	 */
	public static final int REQUEST_GALLERY = 0;

	SavedSessionsListFragment mListFragment;
	SavedSessionsRecordingsFragment mRecordingsFragment;
	
	/**
	 * True only when the recordings pane exists in the layout and is visible.
	 */
	boolean mIsDualPane;
	
	private MenuItem mEditIcon;

	/**
	 * Tracks whether delete mode is on, so the edit item's title can reflect it.
	 */
	private boolean isDeleting;
	/**
	 * Starts true and becomes false only in onNoSessionsFound.
	 */
	boolean isSessions = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set user theme from preferences
    	SharedPreferences settings = getSharedPreferences("MyPrefsFile",0);
    	int themeID = settings.getInt("MyTheme", R.style.MyTheme_Clouds);
    	// The theme id comes from the same "MyTheme" preference ParentActivity uses, defaulting to
    	// MyTheme_Clouds.
    	setTheme(themeID);
    	
		setContentView(R.layout.activity_savedsessions);
		
		// Set up action bar
	    final ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayUseLogoEnabled(false);
	    
	    // Get pointers to fragments
		mListFragment = (SavedSessionsListFragment) getSupportFragmentManager().findFragmentById(R.id.sessions_list);
		mRecordingsFragment =  (SavedSessionsRecordingsFragment) getSupportFragmentManager().findFragmentById(R.id.sessions_recordings);

		// Determine if 1 or two pane
		View recordingsFragmentView = findViewById(R.id.sessions_recordings);
		// A layout without the recordings view gives null here, which means single-pane mode.
		mIsDualPane = recordingsFragmentView != null && recordingsFragmentView.getVisibility() == View.VISIBLE;

		// Get notified when user selects an option
		mListFragment.setOnSessionListListener(this);

		isDeleting = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list leaves delete mode on every start, and so does the menu.
		isDeleting = false;
		if (mEditIcon != null)
			mEditIcon.setTitle(R.string.delete);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.savedsessions_menu, menu);
        // Kept so onStart can reset its title when the activity comes back.
        mEditIcon = menu.findItem(R.id.action_edit);

        // Hide edit button if none to delete
        if (!isSessions) {
        	// The edit item is hidden only if onNoSessionsFound ran before the menu was created.
        	mEditIcon.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionTaken = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
            	// The flag flips and the title follows, while the fragment toggles its own edit
            	// state, so the two stay in step only through this path and onStart.
            	isDeleting = !isDeleting;
            	item.setTitle(isDeleting ? getResources().getString(R.string.finished) : getResources().getString(R.string.delete));
            	mListFragment.toggleEditMode();

                break;
            default:
                actionTaken = super.onOptionsItemSelected(item);
        }
        return actionTaken;
    }	
	@Override
	public void onSessionSelected(int meditationId, String meditationTitle, int sessionTime) {

 		// In dual-pane mode this method starts nothing.
 		if (!mIsDualPane) {
 			// Show recordings layout only if one-pane
			Intent intent = new Intent(getApplicationContext(), SavedSessionsRecordingsActivity.class);
			intent.putExtra("sessionTime", sessionTime);
	    	intent.putExtra("meditationId", meditationId);
	    	intent.putExtra("meditationTitle", meditationTitle);
			// The request code lets onActivityResult tell this reply apart.
			startActivityForResult(intent, REQUEST_GALLERY);
		} 
	}
	
	public void onNoSessionsFound() {
		TextView tv = (TextView) findViewById(R.id.no_sessions_label);
		tv.setVisibility(View.VISIBLE);
		// Clearing the flag makes onCreateOptionsMenu hide the edit item, since there is nothing
		// to delete.
		isSessions = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) { 
	} 
}

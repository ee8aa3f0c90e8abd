/*
 * Shows the recordings of one saved session: it applies the stored theme, reads the meditation id,
 * title and session time from the launching intent's extras, titles the action bar and hands the
 * session time to the embedded fragment. The send action asks the fragment for named bitmaps,
 * writes each one as a PNG to the external cache and offers them through a chooser, with a subject
 * and body built from the title and the formatted date. Up, send and back all end in
 * onBackPressed, which cancels the fragment's task, sets RESULT_OK and finishes.
 */
package org.alvanor.tmmapp.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.alvanor.tmmapp.R;

public class SavedSessionsRecordingsActivity extends ActionBarActivity
{
	private static final String TAG = "SavedSessionsRecordingsActivity";
	SavedSessionsRecordingsFragment mFragment;
	String mMeditationTitle;
	String mFormattedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Start theming
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		int themeID = sp.getInt("MyTheme", R.style.MyTheme_Clouds);
		// Applying the stored theme before setContentView lets the inflated layout use it; the
		// default is the Clouds style.
		this.setTheme(themeID);

		setContentView(R.layout.activity_savedsessions_recordings);

		// Set title
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		// Get fragment
		mFragment = (SavedSessionsRecordingsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.sessions_recordings);

		// Get data from intent
		Bundle extras = getIntent().getExtras();
		int meditationId = extras.getInt("meditationId");
		mMeditationTitle = extras.getString("meditationTitle");
		actionBar.setTitle(mMeditationTitle);
		// The session time arrives in seconds and is also what identifies the session to the
		// fragment.
		int sessionId = extras.getInt("sessionTime");

		// Format date for email
		long dateLong = Long.valueOf(sessionId) * 1000L;
		Date date = new Date(dateLong);
		mFormattedDate = new SimpleDateFormat("MMMM d yyyy h:mm a")
				.format(date);

		// Look up meditation resource and pass session to fragment
		getResources().getIdentifier("meditation_" + meditationId, "raw",
				getPackageName());
		mFragment.setSession(sessionId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		if (Build.VERSION.SDK_INT >= 11)
		{
			getMenuInflater().inflate(R.menu.savedsessionrecording_menu, menu);
		}
		return true;
	}

	@Override
	@TargetApi(8)
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Up navigation goes through onBackPressed, so it also cancels the fragment's loading
			// task.
			onBackPressed();
			break;
		case R.id.action_send:
			// The fragment hides its gallery before converting, so the drawings are no longer on
			// screen after this call.
			Map<String, Bitmap> bitmapMap = mFragment.getBitmaps();

			if (bitmapMap != null)
			{
				// share image
				Intent shareImage = new Intent(Intent.ACTION_SEND_MULTIPLE);
				shareImage.setType("image/*");

				// Write the bitmaps to the external cache dir
				File root = getApplicationContext().getExternalCacheDir();

				ArrayList<Uri> imageUris = new ArrayList<Uri>();

				FileOutputStream out = null;

				for (Map.Entry<String, Bitmap> entry : bitmapMap.entrySet())
				{
					// Each bitmap is written as its map key plus "_drawing.png" in the external
					// cache, replacing any earlier file of that name.
					File file = new File(root, entry.getKey() + "_drawing.png");

					try
					{
						out = new FileOutputStream(file);
						entry.getValue().compress(Bitmap.CompressFormat.PNG,
								80, out);
						out.flush();
						out.close();
						imageUris.add(Uri.parse("file://" + file));
					} catch (IOException e)
					{
						// A file that fails to write is left out of the shared list while the
						// other entries are still sent.
						e.printStackTrace();
					}
				}

				shareImage.putExtra(Intent.EXTRA_STREAM,
						imageUris);

				shareImage.putExtra(
						Intent.EXTRA_SUBJECT,
						getResources()
								.getString(R.string.my_mind_art) + " "
								+ mMeditationTitle);

				String extra = getResources()
						.getString(R.string.my_record_pt1) + " "
						+ mFormattedDate
						+ getResources()
								.getString(R.string.my_record_pt2);

				shareImage.putExtra(Intent.EXTRA_TEXT, extra);

				try
				{
					startActivity(Intent.createChooser(shareImage, getResources()
							.getString(R.string.send_email)));
				} catch (Exception e)
				{
					Log.e(TAG, "Unable to open chooser");
				}
			}

			// The activity closes right after launching the chooser, and also when the fragment
			// returned no bitmaps.
			onBackPressed();

			break;
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		mFragment.cancelTask();
		setResult(RESULT_OK, null);
		finish();
	}
}

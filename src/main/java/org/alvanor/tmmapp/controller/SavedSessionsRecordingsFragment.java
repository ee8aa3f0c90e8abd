package org.alvanor.tmmapp.controller;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

/**
 * Hosts a GalleryLayout that is built in code rather than inflated from a layout.
 */
public class SavedSessionsRecordingsFragment extends Fragment
{
	private static final String TAG = "SavedSessionsRecordingsFragment";
	GalleryLayout mGalleryView;
	ProgressBar mProgressWheel;
	TextView mInstructionsTextView;
	boolean isInstructionFading = false;
	AsyncTask<Integer, Integer, Void> mLoadMeditationTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mGalleryView = new GalleryLayout(getActivity());

		View rootView = null;

		if (mGalleryView != null)
		{
			rootView = mGalleryView;
		}

		return rootView;
	}

	/**
	 * Valid only after onCreateView has created mGalleryView.
	 */
	public void setSession(int sessionTime)
	{
		mGalleryView.setSession(sessionTime);
	}

	public void cancelTask()
	{
		if (mLoadMeditationTask != null)
		{
			mLoadMeditationTask.cancel(true);
		}
	}

	/**
	 * May return null, so callers check the result before sharing.
	 */
	public Map<String, Bitmap> getBitmaps()
	{
		// Tell the gallery and paintings to do final cleanup on the bitmaps
		mGalleryView.hideGallery();

		// Tell the system to GC before we make more memory in this thread
		System.gc();

		// Actually call the bitmap conversion method on the layout and return
		Map<String, Bitmap> bitmapMap = mGalleryView.toBitmapMap();

		return bitmapMap;
	}
}

/*
 * Shows a fixed layout for unlocked content; onCreateView inflates it without attaching it to the
 * container, leaving that to the fragment manager, and onPause only defers to the superclass.
 */
package org.alvanor.tmmapp.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.alvanor.tmmapp.R;

public class UnlockedContentFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.fragment_unlockedcontent,
				container,
				false);

		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}

/*
 * A fragment that shows an unlock button and forwards clicks to the host activity through
 * UnlockPressedListener, which onAttach binds. When the arguments hold a "Price" value, the button
 * text becomes the access_for string plus that price, then gets HandwrittenButton formatting.
 */
package org.alvanor.tmmapp.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.alvanor.tmmapp.R;

public class LockedContentFragment extends Fragment {
	
	private static final String TAG = "LockedContentFragment";
	
	/**
	 * Key under which the price is read from the arguments Bundle.
	 */
	public static final String LOCAL_PRICE = "Price";
	
	private Button mUnlockButton;
	
	private UnlockPressedListener mListener;
    public interface UnlockPressedListener {
    	public void onUnlockPressed();
    }
	
    /**
     * @return A new instance of fragment LockedContentFragment.
     */
    public static LockedContentFragment newInstance() {
        LockedContentFragment fragment = new LockedContentFragment();
        return fragment;
    }
    
    public LockedContentFragment() {
        // Required empty public constructor
    }
	

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.fragment_lockedcontent, container, false); 
    	
    	
    	mUnlockButton = (Button) view.findViewById(R.id.unlock_button);
    	mUnlockButton.setOnClickListener(new View.OnClickListener() {
    	     public void onClick(View view) {
    	    	 // mListener is set in onAttach, which runs before onCreateView.
    	    	 mListener.onUnlockPressed();
    	    		
    	     }
    	 });
    	
    	
		Bundle args = this.getArguments();
		if(args != null && args.get(LOCAL_PRICE) != null) {
			// The cast requires unlock_button in fragment_lockedcontent to be a HandwrittenButton.
			// formatText restyles only when the text has a newline.
			mUnlockButton.setText(getResources().getString(R.string.access_for)+" "+args.get(LOCAL_PRICE).toString());
			((HandwrittenButton) mUnlockButton).formatText();
		}
		
    	
        return view;
    }
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a message naming the activity when it does not implement
            // the interface.
            mListener = (LockedContentFragment.UnlockPressedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LockedContentFragment.UnlockPressedListener");
        }
    }
    
	
    public void onResume(){
    	super.onResume();
    }
    

    
    public void setPrice(String price) {
    	// Appends to the current button text. mUnlockButton exists only after onCreateView has
    	// run.
    	mUnlockButton.append("for "+price);
    }
	
    public void onPause() {
    	super.onPause();
    }
	
}

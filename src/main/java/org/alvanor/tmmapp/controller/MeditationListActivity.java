/*
 * Shows the meditation list behind a one-time in-app unlock purchase. On start, the unlock flag is
 * read from the activity's private preferences. If it is unset, an IabHelper is set up and queries
 * the unlock SKU, and the SKU's price and ownership decide whether the locked or the unlocked
 * fragment fills the container. Pressing unlock in the locked fragment launches the purchase flow;
 * a successful purchase saves the flag and swaps in the unlocked fragment. Choosing a meditation
 * first asks once for a male or female model, stored as "MyModel", and then starts
 * MeditationActivity.
 */
package org.alvanor.tmmapp.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.util.purchasing.IabHelper;
import org.alvanor.tmmapp.util.purchasing.IabResult;
import org.alvanor.tmmapp.util.purchasing.Inventory;
import org.alvanor.tmmapp.util.purchasing.Purchase;

public class MeditationListActivity extends ParentActivity implements LockedContentFragment.UnlockPressedListener {
	private static final String TAG = "MeditationListActivity";
	/**
	 * Set when the purchase flow is launched and cleared when it finishes or when onStop disposes
	 * the helper, so repeated unlock presses start only one flow.
	 */
	private boolean isPurchasing = false;
	/**
	 * True from the moment an inventory query is issued until its listener runs; onStop and
	 * onDestroy keep the helper alive while it is true.
	 */
	private boolean isQueryingInventory = false;
	/**
	 * Loaded from preferences on each start and then overwritten by the inventory query or a
	 * finished purchase; it decides which fragment updateUi shows.
	 */
	private boolean mIsUnlocked = false;
	private static final String PURCHASE_PREFS = "unlocked";
	private IabHelper mHelper;
	/**
	 * Formatted price of the unlock SKU from the last successful inventory query; it stays null
	 * until then and is handed to the locked fragment.
	 */
	private String mLocalPrice;
    private static final String SKU_UNLOCK = "unlock_meditations";
    private static final int REQUEST_CODE = 100001;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditationlist);

		//Restore the preferred theme.
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
    	int themeID = prefs.getInt("MyTheme", R.style.MyTheme_Clouds);
    	setTheme(themeID);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The saved flag is checked first, so an unlocked user sees the content without waiting
    	// for billing setup.
    	loadUnlockData();
    	
    	if (mIsUnlocked) {
    		updateUi();
    	} else {
    		startIabHelper(false);
    	}
    }
    
    private void startIabHelper(boolean debug) {
    	
    	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"; 
    	// Any helper left from an earlier start is disposed before a new one is made; an
    	// IllegalArgumentException from dispose is only printed, so setup still goes ahead.
    	if (mHelper != null) {
    		try {
    			mHelper.dispose();
    		} catch (IllegalArgumentException iae) {
    			iae.printStackTrace();
    		}
    		mHelper = null;
    	}
    	
    	mHelper = new IabHelper(this, base64EncodedPublicKey);
    	mHelper.enableDebugLogging(debug);
    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    		@Override
    		public void onIabSetupFinished(IabResult result) { 
    			// On setup failure no query is issued, so updateUi is not reached from this path.
    			if (!result.isSuccess()) {
    				Log.d(TAG, "Problem setting up In-app Billing: " + result);
    			} else {
    				Log.d(TAG, "In App billing is set up OK");
    				List<String> skuList = new ArrayList<String>();
    				skuList.add(SKU_UNLOCK);
    				
    				// Passing true asks for SKU details as well as purchases, which supplies the
    				// price the query listener reads.
    				mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
    				isQueryingInventory = true;
    			}
    		}
    	});
    }

    public void meditationSelected(View view) {
    	//Retrieve user's configuration and then launch the meditation
    	SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
    	// With no model stored, the dialog writes one and calls this method again with the same
    	// view, which then takes the launch branch; for example, choosing female stores 1.
    	if (!prefs.contains("MyModel")) {

    		final SharedPreferences.Editor editor = prefs.edit();
    		final View selectedView = view;
    		//Pop up a dialog to ask which gender prefered
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);

    		builder.setTitle(R.string.alert_title_choose_gender)
    			.setMessage(R.string.alert_message_choose_gender);
    		
    		builder.setNegativeButton(R.string.male, new DialogInterface.OnClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // User chose MALE and caries on
    	        	   editor.putInt("MyModel", 0);
    	        	   editor.commit();
    	        	   meditationSelected(selectedView);
    	           }
    	       });
    		
    		builder.setPositiveButton(R.string.female, new DialogInterface.OnClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int id) {
    	               // User chose FEMALE and caries on
    	        	   editor.putInt("MyModel", 1);
    	        	   editor.commit();
    	        	   meditationSelected(selectedView);
    	           }
    	       });    		
    		AlertDialog choose = builder.create();
    		choose.show();
    		
    	} else {
		    //Determine which meditation was selected based on the tag of the selected view
		    String tag = (String) view.getTag();
		    
	    	//Find the resourceID of the Meditation
	    	int meditationRID = getResources().getIdentifier("meditation_"+tag, "raw", getPackageName());
	    	// The view's tag must be a numeric string: a tag of "3" looks up the raw resource
	    	// meditation_3 and gives meditationId 3, while a non-numeric tag makes parseInt throw
	    	// NumberFormatException.
	    	int meditationID = Integer.parseInt(tag);
	    	
			//Launch the MeditationActivity
		    Intent intent = new Intent(getApplicationContext(), MeditationActivity.class);
		    intent.putExtra("meditationId", meditationID);
			intent.putExtra("meditationRID", meditationRID);
			startActivity(intent);
			
    	}
    }

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }
    
	//Listeners for the IabHelper
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
	    @Override
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        // Cleared first so that onStop and onDestroy can dispose the helper even when the
	        // query failed.
	        isQueryingInventory = false;
	    	Log.d(TAG, "Query inventory finished.");
	        if (result.isFailure()) {
	        	Log.d(TAG, "Query failed: " + result.getMessage());
	            return;
	        } else {
		        // update the UI 
		        mLocalPrice = inventory.getSkuDetails(SKU_UNLOCK).getPrice();
		        // Ownership read here overrides the value loaded from preferences for this
		        // session, but it is not saved back.
		        mIsUnlocked = inventory.hasPurchase(SKU_UNLOCK);
		        Log.d(TAG, "User has unlocked? " + mIsUnlocked);
	        
		        // Fragments are swapped only while Global reports the activity as visible, as
		        // tracked by onResume and onPause; otherwise the next onStart repeats the check.
		        if (Global.isActivityVisible()) {
		        	updateUi();
		        }
	        }	
	   }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            isPurchasing = false;
            // Once onStop has disposed the helper, handling ends here, before any failure branch
            // would re-enable the button.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                // Re-enables the unlock button that was disabled when the flow launched.
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
            	setWaitScreen(false);
                return;
            }
            
            Log.d(TAG, "Purchase successful.");
            
            // Only the unlock SKU changes state; any other SKU is logged as successful but leaves
            // the flag and the UI as they are.
            if (purchase.getSku().equals(SKU_UNLOCK)) {
                // bought the unlock item
                Log.d(TAG, "Purchase is unlocked. Congratulating user.");
                mIsUnlocked = true;
                saveUnlockData();
                updateUi();
            }
        }
    };  

    private void updateUi() {
		// Does nothing when the layout has no fragment container; otherwise each call replaces the
		// container's content with a new fragment instance.
		if (findViewById(R.id.fragment_container) != null) {
			if (!mIsUnlocked) {
				//Display the locked content fragment
				LockedContentFragment lockedContentFragment = new LockedContentFragment();
				Bundle args = new Bundle();
				args.putString(LockedContentFragment.LOCAL_PRICE, mLocalPrice);
				lockedContentFragment.setArguments(args);
				
				//Replace the fragment
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, lockedContentFragment);
				transaction.commit();
			} else {
				Log.d(TAG, "Replacing with unlocked content");
				UnlockedContentFragment unlockedContentFragment = new UnlockedContentFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, unlockedContentFragment);
				transaction.commit();
			}
		}
    }
    
    void setWaitScreen(boolean set) {
    	Button unlockButton = (Button) findViewById(R.id.unlock_button);
    	// Passing true disables the unlock button and false enables it; nothing happens if the
    	// button is not in the current view hierarchy.
    	if (unlockButton != null) unlockButton.setEnabled(!set);
    }
    
    void saveUnlockData() {
    	SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
    	// Writes true under the "unlocked" key of the activity's own preferences file, which
    	// loadUnlockData reads back; commit writes synchronously.
    	spe.putBoolean(PURCHASE_PREFS, true);
    	spe.commit();
    	Log.d(TAG, "Saved : Unlocked = " + String.valueOf(mIsUnlocked));
    }
      
    void loadUnlockData() {
    	// Defaults to false when nothing has been saved yet.
    	mIsUnlocked = getPreferences(MODE_PRIVATE).getBoolean(PURCHASE_PREFS, false);
    	Log.d(TAG, "Loaded : Unlocked = " + String.valueOf(mIsUnlocked));
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Global.activityResumed();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	Global.activityPaused();
    }
        
    @Override
    protected void onStop() {
    	super.onStop();
        if (mHelper != null) {
        	// The helper is kept while a query is pending; resetting isPurchasing lets a new
        	// unlock press through after the activity restarts.
        	if (!isQueryingInventory) {
	    		try {
	    			mHelper.dispose();
	    		} catch (IllegalArgumentException iae) {
	    			iae.printStackTrace();
	    		}
	    		mHelper = null;
	    		isPurchasing = false;
        	}
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        if (mHelper != null) {
        	// Same pending-query rule as onStop; a helper already disposed in onStop is null here
        	// and is skipped.
        	if (!isQueryingInventory) {
        		try {
        			mHelper.dispose();
        		} catch (IllegalArgumentException iae) {
        			iae.printStackTrace();
        		}
        		mHelper = null;
        	}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }


	@Override
	public void onUnlockPressed() {
		Log.d(TAG, "Unlock pressed");
		// A press while a flow is in progress is ignored until the purchase listener or onStop
		// clears the flag.
		if (!isPurchasing) {
			isPurchasing = true;
	        if (mHelper != null) mHelper.launchPurchaseFlow(this, SKU_UNLOCK, REQUEST_CODE, 
	                mPurchaseFinishedListener, "");
	        setWaitScreen(true);
		}
	}
		
}

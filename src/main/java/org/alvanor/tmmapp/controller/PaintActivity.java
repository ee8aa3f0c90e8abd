/*
 * Hosts a painting screen for one drawing of a saved session. onCreate reads the session and
 * drawing identifiers from the intent extras, restores the brush style and color from shared
 * preferences, loads any stored drawing from the saved-sessions database, and adds a PaintView to
 * the layout. The action bar gives a color icon and a brush spinner; each writes its choice to
 * preferences and onto the current Paintbrush, which getCurrentPaintbrush hands out. Back or the
 * accept action shows a progress dialog and runs SaveDrawingTask, which stores a scaled copy and
 * then closePaintActivity returns RESULT_OK.
 */
package org.alvanor.tmmapp.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;

public class PaintActivity extends ParentActivity implements ColorPickerDialog.OnColorChangedListener {

    /**
     * These identify the session and drawing; they are passed unchanged to db.saveDrawing, and
     * sessionTime with drawingIndex also keys the lookup of an existing drawing.
     */
    private int meditationId;
    private String meditationTitle;
	private int sessionTime;
	private int drawingIndex;
	private String drawingName;
	
	private Handler saveDrawingHandler;
	
	/**
	 * Created by saveDrawing, then dismissed and set back to null in
	 * SaveDrawingTask.onPostExecute.
	 */
	private ProgressDialog dialog;

    // Current paint color
    private int mCurrentColor;
    
    // Icon for color picker
    private Drawable mColorIcon;

    // View for the actual paint lines
    private PaintView mPaintView;
	
	// Paintbrush settings
	private Paintbrush mCurrentPaintbrush;
	/**
	 * Holds the six brushes the spinner offers; a spinner position is an index into this list.
	 */
	private ArrayList<Paintbrush> mAllPaintbrushes;
	
    @Override
    public void onBackPressed()
    {    	
    	// Back does not finish the activity directly; it starts the save, and the activity closes
    	// once SaveDrawingTask completes.
    	saveDrawing();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// Check bundle for necessary info
    	Bundle b = getIntent().getExtras();
    	// These extras are read before super.onCreate, so the launching intent must carry them;
    	// with no extras, b is null and these reads throw.
    	drawingIndex = b.getInt("drawingIndex");
    	drawingName = b.getString("drawingName");
    	sessionTime = b.getInt("sessionTime");
    	meditationId = b.getInt("meditationId");
    	meditationTitle = b.getString("meditationTitle");

    	// Scrap drawing if session won't be saved
    	if (sessionTime == 0) {
    		// A sessionTime of 0 marks a session that will not be saved; setResult only records
    		// the value, and a later call in closePaintActivity replaces it with RESULT_OK.
    		setResult(RESULT_CANCELED);
    	}
    	
        // ParentActivity.onCreate applies the user's saved theme before any view is built.
        super.onCreate(savedInstanceState);

    	// Set up action bar
        final ActionBar actionBar = getSupportActionBar();
        // With home, logo and title hidden, the action bar shows only the menu actions.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    	
        // Create Paintbrushes        
    	mAllPaintbrushes = new ArrayList<Paintbrush>();
    	// The list order differs from the style numbers: oil (style 5) is at index 4 and eraser
    	// (style 4) at index 5, so code matches brushes by getStyle rather than by index.
    	mAllPaintbrushes.add(new Paintbrush(Paintbrush.STYLE_MARKER));
    	mAllPaintbrushes.add(new Paintbrush(Paintbrush.STYLE_WATERCOLOR_THIN));
    	mAllPaintbrushes.add(new Paintbrush(Paintbrush.STYLE_WATERCOLOR_THICK));
    	mAllPaintbrushes.add(new Paintbrush(Paintbrush.STYLE_PENCIL));
    	mAllPaintbrushes.add(new Paintbrush(Paintbrush.STYLE_OIL));
    	mAllPaintbrushes.add(new Paintbrush(Paintbrush.STYLE_ERASER));
    	
    	// Get previous preferences if saved (default to marker brush if none)
    	SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile",0);
    	// The value is an ARGB color; the default is white with alpha 0xDD, slightly translucent.
    	mCurrentColor = sharedPref.getInt("paintColor", 0xDDFFFFFF);
    	// This is a new instance, not one from mAllPaintbrushes, until the spinner listener
    	// replaces it; a stored style outside 0 to 5 makes the constructor throw.
    	mCurrentPaintbrush = new Paintbrush(sharedPref.getInt("paintbrush", Paintbrush.STYLE_MARKER));
    	mCurrentPaintbrush.setColor(mCurrentColor);
    	
    	// Get existing drawing if exists, otherwise set to null
    	SavedSessionsDatabaseHelper db = new SavedSessionsDatabaseHelper(this);
    	Bitmap drawingBitmap = null;
    	// A null array leaves drawingBitmap null, which is what PaintView receives when there is
    	// nothing to restore.
    	byte[] drawingByteArr = db.getDrawing(sessionTime, drawingIndex);
    	if (drawingByteArr != null) {
    		// BitmapFactory.decodeByteArray returns null when the bytes can't be decoded, so
    		// drawingBitmap can still be null here.
    		drawingBitmap = BitmapFactory.decodeByteArray(drawingByteArr, 0, drawingByteArr.length);
    	} 

    	// Get theme-specific background 
    	final TypedArray styledAttributes = getTheme().obtainStyledAttributes(
    	        R.style.MyTheme,
    	        new int[] { R.attr.themedBackground });
    	// Index 0 is the only attribute requested, themedBackground; the theme must define it,
    	// because a fallback id of 0 makes getDrawable throw Resources.NotFoundException.
    	int btnBackgroundResource = styledAttributes.getResourceId( 0, 0);
    	Drawable background = getResources().getDrawable(btnBackgroundResource);
    	// TypedArray instances are pooled, so this one is handed back once its value is read.
    	styledAttributes.recycle();
    	
    	mPaintView = new PaintView(this, drawingBitmap, background);

        setContentView(R.layout.activity_paint);

        FrameLayout fl = (FrameLayout) findViewById(R.id.paint_view);
        // The layout supplies an empty FrameLayout, and the PaintView built above is its drawing
        // surface.
        fl.addView(mPaintView);
    }


    @Override
    public void colorChanged(int color) {
    	mCurrentColor = color;
        // mColorIcon is assigned in onPrepareOptionsMenu; the dialog that calls this is opened
        // from the menu, so the icon exists by then.
        mColorIcon.setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
        
    	// Save color to preferences
    	SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile",0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("paintColor", mCurrentColor);
        // commit writes synchronously on the UI thread, so the color is stored before the brush
        // below is updated.
        editor.commit();

        // Apply color to paintbrush
        mCurrentPaintbrush.setColor(mCurrentColor);
    }

    /**
     * Returns the live brush object, so callers see later color and brush changes only if they
     * call this again after a spinner selection.
     */
    public Paintbrush getCurrentPaintbrush() {
    	return mCurrentPaintbrush;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paint_actionbar, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    	// The color icon and brush spinner are rebuilt each time the menu is prepared, and
    	// mColorIcon is replaced with the new icon's drawable.
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Set up color picker icon
    	View colorIcon = inflater.inflate(R.layout.paint_color_icon, null);
    	ImageView iv = (ImageView) colorIcon.findViewById(R.id.color_icon);
    	// SRC_ATOP tints only the opaque pixels of the icon background, so its shape shows the
    	// current color.
    	mColorIcon = iv.getBackground();
        mColorIcon.setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
        MenuItem colorPicker = menu.findItem(R.id.action_color);
        MenuItemCompat.setActionView(colorPicker, colorIcon);
        
    	// Show color picker on click
        colorIcon.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	new ColorPickerDialog(PaintActivity.this, PaintActivity.this, mCurrentColor).show();
    	    }
    	});

        // Set up paintbrush selector
        MenuItem paintbrushSelector = menu.findItem(R.id.action_brush);
        
        Spinner brushSpinner = new Spinner(this);
        // The adapter wraps mAllPaintbrushes itself, so spinner positions and list indexes agree.
        SpinnerAdapter mSpinnerAdapter = new PaintbrushAdapter(this, android.R.layout.simple_spinner_item, mAllPaintbrushes);
        brushSpinner.setAdapter(mSpinnerAdapter);
        // The spinner starts on the current brush, so its first selection keeps it.
        for (int i = 0; i < mAllPaintbrushes.size(); i++)
            if (mAllPaintbrushes.get(i).getStyle() == mCurrentPaintbrush.getStyle()) brushSpinner.setSelection(i);
        brushSpinner.setOnItemSelectedListener(mPaintbrushSpinnerListener);
        MenuItemCompat.setActionView(paintbrushSelector, brushSpinner);
        
    	super.onPrepareOptionsMenu(menu);    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean actionTaken = true;
        switch (item.getItemId()) {
            case R.id.action_color:
            	// Opens the same picker as the icon's click listener, for when the menu item
            	// itself is selected.
            	new ColorPickerDialog(PaintActivity.this, PaintActivity.this, mCurrentColor).show();
                break;
            case R.id.action_brush:
                //TODO: Get spinner view?
                break;
            case R.id.action_accept:
            	// Accept runs the same save-and-close path as back.
            	saveDrawing();
            	break;
            default:
                actionTaken = super.onOptionsItemSelected(item);
        }
        return actionTaken;
    }

    
    
    /*
     *  Helpers for saving the drawing to the database
     */
    private void saveDrawing() {
    	// Start loading icon
    	//TODO: Format dialog
    	dialog = new ProgressDialog(this);
    	dialog.setIndeterminate(true);
    	// Back stays with the dialog while the save runs, so no second save starts.
    	dialog.setCancelable(false);
    	dialog.setMessage("Saving drawing...");
    	dialog.show();
    	
    	// Save in the background
    	new SaveDrawingTask().execute();
    	
    }
    
    /**
     * doInBackground runs off the UI thread and reads the PaintView bitmap there; onPostExecute
     * runs back on the UI thread, where the dialog and activity can be touched.
     */
    private class SaveDrawingTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
	    	SavedSessionsDatabaseHelper db = new SavedSessionsDatabaseHelper(PaintActivity.this);
		   	Bitmap drawing = mPaintView.getBitmap();
		   	Resources res = getResources();
		    // Save a small version of the drawing
		   	Bitmap smallDrawing = Bitmap.createScaledBitmap(drawing, res.getInteger(R.integer.SAVED_USERDRAWINGS_WIDTH), 
		       		res.getInteger(R.integer.SAVED_USERDRAWINGS_HEIGHT), false);
		    // The returned Boolean reaches onPostExecute, which closes the activity whatever its
		    // value.
		    return db.saveDrawing(meditationId, meditationTitle, sessionTime, drawingIndex, drawingName, smallDrawing);
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			
			// Recycle the big drawing
			mPaintView.getBitmap().recycle();
			// Closing follows the save, so the caller receives the result only after the drawing
			// is stored.
			closePaintActivity();
   	}
    }
    
    private void closePaintActivity() {

    	mPaintView = null;

    	// Set result back to the caller
    	Intent returnIntent = new Intent();
    	// Both flags are set true on every close through this path.
    	returnIntent.putExtra("drawingSaved", true);
    	returnIntent.putExtra("skipToEnd", true);
    	setResult(RESULT_OK,returnIntent);
    	finish();
    }
    
    /**
     * Helper for paintbrush-selection spinner
     */
    class PaintbrushAdapter extends ArrayAdapter<Paintbrush> {
    	ArrayList<Paintbrush> mPaintbrushes;
    	private Activity mActivity;
    	
    	/**
    	 * context is cast to Activity to reach its layout inflater, so this adapter can only be
    	 * built with an Activity.
    	 */
    	public PaintbrushAdapter(Context context, int textViewResourceId, ArrayList<Paintbrush> paintbrushes) {
            super(context, textViewResourceId, paintbrushes);
            mActivity = (Activity) context;
    		mPaintbrushes = paintbrushes;
        }
    	
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Each call inflates a new row and shows the brush name as the closed spinner's label.
    		View rowView = mActivity.getLayoutInflater().inflate(R.layout.paintbrush_list_item, null);
    		// This reads the outer mAllPaintbrushes, the same list this adapter was built on in
    		// onPrepareOptionsMenu.
    		Paintbrush paintbrush = mAllPaintbrushes.get(position);
    		TextView tv = (TextView) rowView.findViewById(R.id.spinnerText);
    		tv.setText(paintbrush.getName());
    		return rowView;
    	}

    	public View getDropDownView(int position, View convertView,
                ViewGroup parent) 
        {
                // The drop-down list reuses convertView when given one, inflating a row only when
                // it is null.
                View mySpinner=convertView;
                if (mySpinner==null)
                {
                	mySpinner=mActivity.getLayoutInflater().inflate(R.layout.paintbrush_list_item, parent, false);
                }
                
                Paintbrush paintbrush = mAllPaintbrushes.get(position);
                TextView tv=(TextView)mySpinner.findViewById(R.id.spinnerText); 
                tv.setText(paintbrush.getName());
                return mySpinner;
        }
    }
    
    private ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        	// itemPosition or itemId will return the clicked element at position.
        	Log.d("FingerPaint", "itemID " + itemPosition);

			// Returning false reports the navigation event as not handled after logging the
			// position.
			return false;
        }
    };    
    
    // Switch paintbrush when user selects one in the spinner
    private AdapterView.OnItemSelectedListener mPaintbrushSpinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// The chosen brush is a shared list instance that persists across selections, so its
        	// color is set again below.
        	mCurrentPaintbrush = mAllPaintbrushes.get(position);

        	// Save paintbrush to preferences
        	SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile",0);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The style number is stored, not the position, because onCreate rebuilds the brush
            // from this value.
            editor.putInt("paintbrush", mCurrentPaintbrush.getStyle());
            editor.commit();

            // Apply current color to new paintbrush
            mCurrentPaintbrush.setColor(mCurrentColor);
        }

        // With nothing selected the current brush stays as it is.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Paintbrush container (holds various paint styles)
     
     * TODO: Lots--maybe make each Paintbrush a class (less enum)?
     */
    protected class Paintbrush {
    	/**
    	 * Configured once by the constructor; later changes from the activity alter only its
    	 * color.
    	 */
    	protected Paint mPaint = new Paint();

    	private int style = 0;
    	
    	private String name;
    	private int resourceId;
    	
        // Basic styles of paint
        public static final int STYLE_MARKER = 0;
    	/**
    	 * These numbers are what gets stored under "paintbrush" in preferences and what the
    	 * constructor's switch accepts.
    	 */
    	public static final int STYLE_WATERCOLOR_THIN = 1;
    	public static final int STYLE_WATERCOLOR_THICK = 2;
    	public static final int STYLE_PENCIL = 3;
    	public static final int STYLE_ERASER = 4;
    	public static final int STYLE_OIL = 5;

    	
        /**
         * Uses the outer activity's getResources for names and widths, so brushes can only be
         * built while the activity has resources; any other style number throws.
         */
        Paintbrush(int style) {
        	// Default paint
        	mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // This default color is replaced as soon as the activity applies the current color.
            mPaint.setColor(0xFF129070);
        	
        	// Set up style
        	this.style = style;
        	//TODO: Change the default icon for each paintbrush?
        	Resources res = getResources();
        	switch(style) {
        		case STYLE_MARKER:
    				resourceId = R.drawable.content_edit;
    				name = res.getString(R.string.pen);
        			mPaint.setStrokeWidth(res.getInteger(R.integer.PAINTBRUSH_MARKER_WIDTH));
                	mPaint.setMaskFilter(null);
        			break;
                case STYLE_WATERCOLOR_THIN:
    				resourceId = R.drawable.content_edit;
    				name = res.getString(R.string.thin_brush);
        			mPaint.setStrokeWidth(res.getInteger(R.integer.PAINTBRUSH_THINBRUSH_WIDTH));
                	// The blur radius comes from an integer resource, softening the stroke edges.
                	mPaint.setMaskFilter(new BlurMaskFilter(res.getInteger(R.integer.PAINTBRUSH_THINBRUSH_BLUR), BlurMaskFilter.Blur.NORMAL));
                	// Alpha 60 of 255 makes the thin watercolor strokes mostly transparent.
                	mPaint.setAlpha(60);
        			break;
                case STYLE_WATERCOLOR_THICK:
    				resourceId = R.drawable.content_edit;
    				name = res.getString(R.string.thick_brush);
        			mPaint.setStrokeWidth(res.getInteger(R.integer.PAINTBRUSH_THICKBRUSH_WIDTH));
                	mPaint.setMaskFilter(new BlurMaskFilter(res.getInteger(R.integer.PAINTBRUSH_THICKBRUSH_BLUR), BlurMaskFilter.Blur.NORMAL));
                	mPaint.setAlpha(70);
        			break;
                case STYLE_PENCIL:
                	resourceId = R.drawable.content_edit;
                	name = res.getString(R.string.pencil);
                	mPaint.setStrokeWidth(res.getInteger(R.integer.PAINTBRUSH_PENCIL_WIDTH));
                	mPaint.setMaskFilter(null);
                	break;
                case STYLE_ERASER:
                	resourceId = R.drawable.content_edit;
                	name = res.getString(R.string.eraser);
                	mPaint.setStrokeWidth(res.getInteger(R.integer.PAINTBRUSH_ERASER_WIDTH));
                	// CLEAR sets the pixels under the stroke to transparent, so this brush erases
                	// instead of painting.
                	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                	break;     	
                case STYLE_OIL:
                	resourceId = R.drawable.content_edit;
                	name = res.getString(R.string.oil_brush);
                	mPaint.setStrokeWidth(res.getInteger(R.integer.PAINTBRUSH_OILBRUSH_WIDTH));
                    // The emboss uses light from direction (1, 1, 1), ambient 0.4, specular 8 and
                    // blur radius 3.5.
                    mPaint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 8, 3.5f));
                	break;     	                	
                default:
                    throw new RuntimeException("Invalid Paintbrush style: " + style);
        	}
    	}

        public String getName() {
        	return name;
        }
        
    	public int getResourceId() {
    		return resourceId;
    	}

    	public void setColor(int color) {
            // Paint.setColor replaces the whole ARGB value, so the alpha of 60 or 70 set for the
            // watercolor styles gives way to the color's own alpha once a color is applied.
            mPaint.setColor(color);
    	}
    	
    	public int getColor() {
            return mPaint.getColor();
    	}
    	
    	public int getStyle() {
    		return style;
    	}
    	
        public Paint getPaint() {
        	return mPaint;
        }
        
        @Override
        public String toString() {
        	// ArrayAdapter's default text for an item comes from toString, so it shows the brush
        	// name.
        	return getName();
        }
    }

}

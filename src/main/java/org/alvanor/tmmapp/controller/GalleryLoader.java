/*
 * Loads a saved session's drawings off the UI thread and hands them to a listener as index-aligned
 * arrays. loadGallery stores the listener and starts DrawingsAsyncTask with the session time.
 * doInBackground reads the drawings, labels and location from SavedSessionsDatabaseHelper, decodes
 * the bitmaps and picks thumbnails from drawable resources. When the session has a location, it
 * also paints an overlay that marks that spot. onPostExecute turns the lists into arrays and calls
 * drawingsLoaded. The listener is read only at that point, so a later loadGallery call redirects
 * any result still pending.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.controller.Animations.Circle;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;

public class GalleryLoader {

	
	/**
	 * labels[i], thumbnailBitmaps[i] and userDrawings[i] describe the same drawing, newest first.
	 * overlayBitmap is null unless the session has a location.
	 */
	interface GalleryLoaderListener {
		public void onGalleryLoaded(String[] labels,
				Bitmap[] thumbnailBitmaps,
				Bitmap overlayBitmap,
				Bitmap[] userDrawings);
	}
	
	GalleryLoaderListener mListener;
	Context mContext;
	
	/**
	 * Constructor
	 */
	public GalleryLoader(Context context) {
		mContext = context;
	}
	
	/**
	 * Load gallery data asynchronously and pass result back via interface
	 */
	public void loadGallery(GalleryLoaderListener listener, int meditationSessionTime) {
		// Stored before the task starts, because drawingsLoaded reads it when the task finishes.
		mListener = listener;
		new DrawingsAsyncTask().execute(meditationSessionTime);
	}
	
	/**
	 * Method to send back retrieved data via listener
	 */
	private void drawingsLoaded(String[] labels,
								Bitmap[] thumbnailBitmaps,
								Bitmap overlayBitmap,
								Bitmap[] userDrawings) {
		// Runs from onPostExecute, so the listener is called on the UI thread.
		mListener.onGalleryLoaded(labels, thumbnailBitmaps, overlayBitmap, userDrawings);
	}
	
	
	/*****  Inner Class for AsyncTask - Load Drawings from DB  *******/
	
	private class DrawingsAsyncTask extends AsyncTask<Integer, Integer, Void> {
		private static final int MEDITATION_BODYSCAN = 0;
		private static final int MEDITATION_TRANSFORMATION = 1;
		ArrayList<String> mLabels;
		ArrayList<Bitmap> mThumbnailBitmaps;
		ArrayList<Bitmap> mUserBitmaps;
		int meditationType;
		
		/**
		 * Stays null for body scan sessions, and the listener receives that null.
		 */
		Bitmap mOverlayBitmap = null;
		
		@Override
		protected Void doInBackground(Integer... integers) {
			
			// Only the first argument is used; loadGallery passes exactly one.
			int sessionTime = integers[0];
			
			SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			String model = "man";
			// The model is "woman" when MyModel is 1 or absent (the default is 1), and "man" for
			// any other value. The model word forms part of the thumbnail resource name.
			if(prefs.getInt("MyModel", 1) == 1) model = "woman";
			Resources resources = mContext.getResources();
			
			mThumbnailBitmaps = new ArrayList<Bitmap>();
			mUserBitmaps = new ArrayList<Bitmap>();
			mLabels = new ArrayList<String>();
			
			
			SavedSessionsDatabaseHelper dbHelper = new SavedSessionsDatabaseHelper(mContext);
			
			//find out whether the session has a location saved:  if >0 -> transformation meditation, else body scan
			Point userLocationPoint = dbHelper.getLocationCoordinatesForSession(sessionTime);
			// A null point or an x of 0 or less means a body scan.
			if(userLocationPoint != null && userLocationPoint.x > 0) meditationType = MEDITATION_TRANSFORMATION;
			else meditationType = MEDITATION_BODYSCAN;
			
			
			//get all drawing records (byte array form) for saved session
			byte[][] byteArrays = dbHelper.getDrawingsForSession(sessionTime);
			//get all corresponding drawing labels for saved session
			String[] labelArray = dbHelper.getDrawingLabelsForSession(sessionTime);
			
			//show drawings in INVERSE order of creation:  i.e. latest first
			for(int i=byteArrays.length-1; i >= 0; i--) {
				

				//Get drawings' bitmaps from byte arrays and create corresponding thumbnails
				if(byteArrays[i] != null && byteArrays[i].length > 0) {
					// Reached only for non-null, non-empty records. Because the loop runs from
					// last to first, index 0 of every list is the newest drawing. labelArray is
					// read with the same index, so it needs at least as many entries as
					// byteArrays.
					mUserBitmaps.add(
							BitmapFactory.decodeByteArray(byteArrays[i], 0, byteArrays[i].length));
					String label = labelArray[i];
					String labelNormalised;
					
					// Splits on spaces, trims and lowercases each word, then joins them. Example:
					// "Left Hand" becomes "lefthand", which gives the name "thumb_woman_lefthand"
					// for a body scan.
					String[] words = label.split(" ");
					StringBuilder sb = new StringBuilder();
					for(String word : words) sb.append(word.trim().toLowerCase());
					labelNormalised = sb.toString();
					
					
					//add label generated from the user input or user drawing
					mLabels.add(label);
					
					//generate thumbnail name according to meditation type
					String thumbFilename = "thumb_" + model + (
								meditationType == MEDITATION_TRANSFORMATION ? "_body_full" : "_" + labelNormalised
								);
					
					// getIdentifier returns 0 when no drawable has that name.
					int resID = resources.getIdentifier(thumbFilename, "drawable", mContext.getPackageName());
					
					mThumbnailBitmaps.add(Global.getBitmap(resources, resID));
					
					// The overlay is rebuilt for each drawing from the same location point, and
					// only the last one built is kept.
					if(meditationType == MEDITATION_TRANSFORMATION) {

								
		            	Paint userLocationPaint = new Paint();
		            	// The blur mask is added only when the configured blur radius is positive.
		            	int blur = resources.getInteger(R.integer.THUMBNAIL_FILLPAINT_BLUR);
		            	if(blur > 0) userLocationPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
		            	userLocationPaint.setColor(resources.getColor(R.color.paintstroke_white));
		            	userLocationPaint.setAlpha(resources.getInteger(R.integer.FILLPAINT_ALPHA));
		            	userLocationPaint.setStyle(Paint.Style.FILL);
		            	
		            					            	
		            	/*
		            	 * Prepare to draw at user location point
		            	 */
		            	float widthReductionRatio = mContext.getResources().getInteger(R.integer.THUMBNAIL_WIDTH_REDUCTION_PCT)/100f;
		            	
		            	//thumbnail dimensions taken from the first thumbnail bitmap
	            		int	thumbWidth = mThumbnailBitmaps.get(0).getWidth();
	            		// The overlay matches the size of the first thumbnail in the list, which
	            		// is the newest drawing's thumbnail.
	            		int	thumbHeight = mThumbnailBitmaps.get(0).getHeight();
		            	
	            		// The stored location is in percent. x is also divided by the width
	            		// reduction ratio. Example: x=50, y=40, a 200x300 thumbnail and an 80%
	            		// reduction give (0.5*200*1.25, 0.4*300) = (125, 120).
	            		Point userLocation = new Point( (int)(userLocationPoint.x/100f * thumbWidth * (1/widthReductionRatio)),
		            			(int)(userLocationPoint.y/100f * thumbHeight));

		            	// Builds a circle path centred on the scaled point, with its radius taken
		            	// from THUMBNAIL_CIRCLE_RADIUS.
		            	Path userLocationPath = new Circle(userLocation,
		            			resources.getInteger(R.integer.THUMBNAIL_CIRCLE_RADIUS),
		            			0
		            			).getCompletePath();

		            	//create empty bitmap with given dimensions
		            	mOverlayBitmap = Bitmap.createBitmap(
		            			thumbWidth,
		            			thumbHeight,
		            			Bitmap.Config.ARGB_8888);
		            	
		            	// The ARGB_8888 bitmap starts fully transparent, so only the filled circle
		            	// shows when it is layered over the thumbnail.
		            	Canvas canvas = new Canvas(mOverlayBitmap);
		            	canvas.drawPath(userLocationPath, userLocationPaint);

		            	
					}
				}
			}
			
			// The results stay in the task's fields until onPostExecute reads them on the UI
			// thread.
			return null;
		}
		
		
		/**
		 * Passing an array of the exact size makes toArray fill and return that same array.
		 */
		private String[] toStringArray(ArrayList<String> arraylist) {
			String[] array = new String[arraylist.size()];
			return arraylist.toArray(array);
		}
		
		private Bitmap[] toBitmapArray(ArrayList<Bitmap> arraylist) {
			Bitmap[] array = new Bitmap[arraylist.size()];
			return arraylist.toArray(array);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The three lists are converted in the same order they were filled, so their indices
			// stay aligned.
			drawingsLoaded(toStringArray(mLabels),
							toBitmapArray(mThumbnailBitmaps),
							mOverlayBitmap,
							toBitmapArray(mUserBitmaps)
						);
			
		}
	}

}

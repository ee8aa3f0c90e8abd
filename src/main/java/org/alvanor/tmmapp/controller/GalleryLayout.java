/*
 * Shows the user's drawings in a GalleryListView and acts as that list's data holder through the
 * UserDataHolder getters. setSession starts a GalleryLoader, and its onGalleryLoaded callback
 * fills three index-aligned lists, hides the progress wheel and binds the list. toBitmapMap drains
 * the gallery: it hides the list's data, then draws each entry into an off-screen item view,
 * scales the result to the email width and removes the entry, recycling its bitmaps. The
 * instruction text fades out once, on the first scroll-state change.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.alvanor.tmmapp.R;

/**
 * Shows a gallery of user drawings loaded by GalleryLoader.
 */
public class GalleryLayout extends RelativeLayout implements GalleryLoader.GalleryLoaderListener, GalleryListView.UserDataHolder  {
	private final static String TAG = "GalleryLayout";

	private Context mContext;

	/**
	 * Index i of labels, userImages and thumbImages describes the same drawing; all three are null
	 * until onGalleryLoaded runs.
	 */
	private ArrayList<String> labels;
	private ArrayList<Bitmap> userImages;
	private ArrayList<Bitmap> thumbImages;
	private Bitmap thumbOverlayImage;

	private ProgressBar mProgressWheel;
	private TextView mInstructionsTextView;
	private GalleryListView mGalleryListView;
	/**
	 * Makes sure the fade starts only once, even if the scroll state changes again before the
	 * animation ends.
	 */
	private boolean isInstructionFading;

	/**
	 * Once set, getLabels reports an empty list so the list view shows nothing while toBitmapMap
	 * empties the data; nothing in this class clears it again.
	 */
	private boolean hideGalleryData = false;

	public GalleryLayout(Context context) {
		super(context);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gallery_layout, this, true);

		mProgressWheel = (ProgressBar) findViewById(R.id.progress_bar);
		mInstructionsTextView = (TextView) findViewById(R.id.review_instruction);
		
		mGalleryListView = (GalleryListView) findViewById(R.id.gallery_listview);
		
		
		 //Fade out the instructions on the first scroll
        mGalleryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (!isInstructionFading) {
					isInstructionFading = true;
					Animation fadeanim = new AlphaAnimation(1.0f, 0.0f);
					fadeanim.setDuration(1000);
					fadeanim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mInstructionsTextView.setVisibility(View.INVISIBLE);
							// Removing the listener after the fade stops any further callbacks.
							mGalleryListView.setOnScrollListener(null);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					mInstructionsTextView.startAnimation(fadeanim);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * The attributes and default style are not used.
	 */
	public GalleryLayout(Context context, AttributeSet attrs, int defStyle) {
		this(context);
		
	}

	public GalleryLayout(Context context, AttributeSet attrs) {
		this(context);
		
	}
	
	
	
	public void setText(String text){
		mInstructionsTextView.setText(text);
		mInstructionsTextView.invalidate();
	}

	/**
	 * Each call makes a new loader with this layout as its listener; the results come back through
	 * onGalleryLoaded.
	 */
	public void setSession(int savedSession) {
		GalleryLoader loader = new GalleryLoader(getContext());
		loader.loadGallery(this, savedSession);
	}
	
	
	
	/**
	 * Empties the gallery as it goes: afterward the lists are empty and their bitmaps recycled.
	 * The LinkedHashMap keeps gallery order, and if two labels are the same, the later bitmap
	 * replaces the earlier one at the earlier position.
	 */
	public Map<String, Bitmap> toBitmapMap() {
		
		
		//first hide the gallery
		hideGallery();
		
		Map<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();
		while (labels.size() > 0) {
			// Always index 0, because removeItem shifts the remaining entries down.
			bitmaps.put(labels.get(0), getBitmap(0));
			removeItem(0);

		}
		
		return bitmaps;
	}

	/**
	 * The layout must already be measured, because the item view is measured to exactly this
	 * layout's measured size; returns null if the final bitmap cannot be created.
	 */
	public Bitmap getBitmap(int itempos) {
		Bitmap bitmap = null;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View realView = inflater.inflate(R.layout.gallery_item, this, false);
		if (realView != null) {
			TextView labelView = (TextView) realView.findViewById(R.id.thumbnailLabel);
			ImageView thumbView = (ImageView) realView.findViewById(R.id.thumbnailPic);
			ImageView drawingView = (ImageView) realView.findViewById(R.id.userPic);
			ImageView overlayView = ((ImageView) realView.findViewById(R.id.thumbnailOverlayPic));

			labelView.setText(getLabel(itempos));
			drawingView.setImageBitmap(getUserImage(itempos));
			
			thumbView.setImageBitmap(getThumbImage(itempos));
			if (getThumbOverlayImage() != null) {
				overlayView.setImageBitmap(getThumbOverlayImage());
			}
			
			realView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			realView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			realView.layout(0, 0, realView.getMeasuredWidth(), realView.getMeasuredHeight());

			realView.setDrawingCacheEnabled(true);
			realView.buildDrawingCache();

			// drawing cache of the laid out item view
			bitmap = realView.getDrawingCache();
		}

		Bitmap bitmapFinal = null;
		if (bitmap != null) {
			float width = getResources().getInteger(R.integer.EMAIL_BITMAP_WIDTH);
            // The scale fits the email width; with an email width of 600 and a measured width of
            // 1200, scale is 0.5 and a 1600 px cached image becomes 800 px high.
            float scale = width / getMeasuredWidth();
            
            int height = (int) (bitmap.getHeight() * scale);
            
            try {
                bitmapFinal = Bitmap.createBitmap( (int) width, height, Bitmap.Config.ARGB_8888);
                
                
              //Create a canvas to create the final image:
                Canvas canvas = new Canvas(bitmapFinal);
               
                canvas.drawColor(getResources().getColor(R.color.paintCanvasColor));
                Paint paint = new Paint();
                
                //draw line across bitmap
                int ydraw = 0;
                Paint pLine = new Paint();
                pLine.setColor(getResources().getColor(R.color.white));
                pLine.setStrokeWidth(2f);
                
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                m.postTranslate(0, ydraw);
                
                canvas.drawBitmap(bitmap, m, paint);
                // The compound assignment casts back to int, so ydraw equals the bitmap height and
                // the white separator runs along the bottom edge.
                ydraw+=(bitmap.getHeight() * scale);
                canvas.drawLine(0, ydraw, (int) width, ydraw, pLine);
                // The drawing cache is recycled once it has been copied into bitmapFinal.
                bitmap.recycle();
                
            } catch(IllegalArgumentException iae){
                // createBitmap throws when, for example, the scaled height is zero, and the method
                // then returns null.
                Log.e(TAG, "Can't create Bitmap: " + iae.toString());
                bitmapFinal = null;
            }
		}

		return bitmapFinal;

	}

	@Override
	public void onGalleryLoaded(String[] labels, Bitmap[] thumbs,
			Bitmap thumbOverlayImage, Bitmap[] drawings) {
		// Copied into ArrayLists because the fixed-size lists from Arrays.asList could not be
		// shrunk by removeItem.
		this.labels = new ArrayList<String>(Arrays.asList(labels));
		this.thumbImages = new ArrayList<Bitmap>(Arrays.asList(thumbs));
		this.thumbOverlayImage = thumbOverlayImage;
		this.userImages = new ArrayList<Bitmap>(Arrays.asList(drawings));
		
		//we have the data, so hide this
		mProgressWheel.setVisibility(INVISIBLE);
		
		// This checks the parameter array, not the field.
		if (labels != null) {
			mGalleryListView.setContents(this);
			mGalleryListView.init();
			mGalleryListView.invalidate();
		} else {
			mInstructionsTextView.setText(R.string.no_drawings);
		}
		
		//hide the instructions when there is only one drawing
		mInstructionsTextView.setVisibility(labels.length==1 ? View.GONE : View.VISIBLE);
		
		//put on top of everything
		mInstructionsTextView.bringToFront();
	}

	
	/**
	 * 
	 * @param position
	 *            the position of the item that is to be removed
	 */
	private void removeItem(final int position) {
		// Removes the same index from all three lists so they stay aligned; bitmaps that the
		// getters handed out for this position are recycled and can no longer be drawn.
		labels.remove(position);
		Bitmap bmap = userImages.remove(position);
		bmap.recycle();
		bmap = thumbImages.remove(position);
		bmap.recycle();
	}
	
	//visibility invisible
	public void hideGallery(){
		hideGalleryData = true;
		mGalleryListView.setContents(this);
	}
	//visible
	public void showGallery(){
		mGalleryListView.show();
	}

	@Override
	public String getLabel(int position) {
		return labels.get(position);
	}

	@Override
	public List<String> getLabels() {
		// When the data is hidden, returns a new empty list; otherwise returns the live field, not
		// a copy.
		return hideGalleryData?new ArrayList<String>():labels;
	}

	@Override
	public Bitmap getUserImage(int position) {
		// Position getters read the live lists whether or not the data is hidden, and throw on an
		// out-of-range position.
		return userImages.get(position);
	}

	@Override
	public Bitmap getThumbImage(int position) {
		return thumbImages.get(position);
	}

	@Override
	public Bitmap getThumbOverlayImage() {
		return thumbOverlayImage;
	}

}

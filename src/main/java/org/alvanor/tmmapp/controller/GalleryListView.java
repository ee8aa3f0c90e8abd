/*
 * A ListView that shows one row per label from a UserDataHolder, giving every row the same fixed
 * height: the screen height minus half the action bar height. setContents builds the inner adapter
 * from the holder's label list and attaches it. getView then reads the label, the user image, the
 * thumbnail and the shared overlay bitmap from that holder by row position. setContents has to run
 * before getCount or show, because both use the adapter it creates.
 */
package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.alvanor.tmmapp.R;

public class GalleryListView extends ListView {
	
	private static final String TAG = "GalleryListView";

	/**
	 * Set once by init and applied as the fixed height of every inflated row.
	 */
	int rowHeight;
	
	Context mContext;
	
	GalleryArrayAdapter mAdapter;

	UserDataHolder mDataHolder;
	
	private ArrayList<String> mLabels;
	
	public GalleryListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public GalleryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public GalleryListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		
	}
	
	/**
	 * Takes the display height, using getSize on API 13 and later and the older getHeight below
	 * that. It then subtracts half of the theme's actionBarSize in pixels, but only when the theme
	 * resolves that attribute. Example: a 1920 px display with a 112 px action bar gives 1920 - 56
	 * = 1864.
	 */
	public void init() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			rowHeight = size.y;
		}
		else {
			rowHeight = display.getHeight();
		}
		TypedValue tv = new TypedValue();
		if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			rowHeight -= (int) (TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics())/2.0f);
		}
	}
	
	/**
	 * Keeps the holder in mDataHolder, which getView later checks for the overlay, and rebuilds
	 * the adapter so the row count follows holder.getLabels().
	 */
	public void setContents(UserDataHolder holder) {
		mDataHolder = holder;
		mAdapter = new GalleryArrayAdapter(mContext, mDataHolder);
		setAdapter(mAdapter);
		invalidate();
	}
	
	/**
	 * Delegates to mAdapter, which exists only after setContents has run.
	 */
	@Override
	public int getCount() {
		return mAdapter.getCount();
	}
	
	/**
	 * Reattaches the adapter built by setContents, so the list rebuilds its rows from the same
	 * holder.
	 */
	public void show() {
		setAdapter(mAdapter);
		invalidate();
	}
	
	/**
	 * Each index is a list position, and every per-index getter must cover every position of
	 * getLabels(). One overlay bitmap is shared by all rows.
	 */
	interface UserDataHolder {
		public String getLabel(int index);
		public Bitmap getUserImage(int index);
		public Bitmap getThumbImage(int index);
		public Bitmap getThumbOverlayImage();
		public List<String> getLabels();
	}
	
	
	/*
	 * Custom ArrayAdapter for Gallery List
	 */
	private class GalleryArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private UserDataHolder dataHolder;
		
		/**
		 * The label list passed to ArrayAdapter sets the row count. The other row data is fetched
		 * from the holder by position.
		 */
		public GalleryArrayAdapter(Context context, UserDataHolder dholder) {
			super(context, R.layout.gallery_item, dholder.getLabels());
			this.context = context;
			this.dataHolder = dholder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// A row is inflated only when no recycled view is offered. The ViewHolder stored as
			// its tag lets a recycled row skip the findViewById lookups.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.gallery_item, parent, false);
				// Width wraps its content and height is the fixed rowHeight from init.
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, rowHeight));
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) rowView.findViewById(R.id.thumbnailLabel);
				viewHolder.thumbImage = (ImageView) rowView.findViewById(R.id.thumbnailPic);
				viewHolder.userImage = (ImageView) rowView.findViewById(R.id.userPic);
				viewHolder.thumbOverlayImage = (ImageView) rowView.findViewById(R.id.thumbnailOverlayPic);
				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.text.setText(dataHolder.getLabel(position));
			holder.userImage.setImageBitmap(dataHolder.getUserImage(position));
			holder.thumbImage.setImageBitmap(dataHolder.getThumbImage(position));
			
			// Assign overlay image only if there is one
			if(mDataHolder.getThumbOverlayImage() != null) {
				holder.thumbOverlayImage.setImageBitmap(dataHolder.getThumbOverlayImage());
			}
	        rowView.requestLayout();
			return rowView;
		}
	}
	
	/**
	 * Caches the four child views of a gallery_item row so they are looked up once per inflated
	 * row.
	 */
	static class ViewHolder {
		public TextView text;
		public ImageView thumbImage;
		public ImageView userImage;
		public ImageView thumbOverlayImage;
	}
	
}

package org.alvanor.tmmapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * App-wide state: whether the meditation list is in front, the chosen model, and a memory cache
 * of the model bitmaps the animations draw.
 */
public class Global {

	private static boolean activityVisible;
	private static int model = 1;
	private static HashMap<String, Bitmap> bitmapMemoryCache = new HashMap<String, Bitmap>();

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	/**
	 * Model 0 is male, model 1 is female.
	 */
	public static void setModel(int newModel) {
		model = newModel;
	}

	/**
	 * Returns the drawable "man_" or "woman_" + name for model 0 or 1, scaled to width x height,
	 * or null when no such drawable exists. Bitmaps are kept until clearBitmapMemoryCache.
	 */
	public static Bitmap getBitmap(Context context, int model, String name, int width, int height) {
		String drawableName = (model == 0 ? "man_" : "woman_") + name;
		String key = drawableName + "_" + width + "x" + height;
		Bitmap bitmap = bitmapMemoryCache.get(key);
		if (bitmap == null) {
			Resources res = context.getResources();
			Bitmap decoded = getBitmap(res, res.getIdentifier(drawableName, "drawable", context.getPackageName()));
			if (decoded == null)
				return null;
			bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
			bitmapMemoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Decodes the drawable with this id; null for id 0.
	 */
	public static Bitmap getBitmap(Resources res, int resId) {
		if (resId == 0)
			return null;
		return BitmapFactory.decodeResource(res, resId);
	}

	public static void clearBitmapMemoryCache() {
		bitmapMemoryCache.clear();
	}
}

package org.alvanor.tmmapp.controller;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each font asset once and hands the same Typeface out afterwards.
 */
public class Typefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
			}
			return cache.get(assetPath);
		}
	}
}

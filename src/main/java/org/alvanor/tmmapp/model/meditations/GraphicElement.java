/*
 * Bundles three Bitmap references and a PointF array behind plain getters and setters, with no
 * logic of its own. Setters store the references they are given without copying, so the caller and
 * this object share the same array and bitmaps.
 */
package org.alvanor.tmmapp.model.meditations;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class GraphicElement {
	private Bitmap strokeBitmap;
	private Bitmap fillHighlightBitmap;
	private Bitmap fillBitmap;
	/**
	 * Kept exactly as passed in; nothing here checks the point count or range, and null is
	 * allowed.
	 */
	private PointF[] coordinates;
	public Bitmap getStrokeBitmap() {
		return strokeBitmap;
	}
	public void setStrokeBitmap(Bitmap strokeBitmap) {
		this.strokeBitmap = strokeBitmap;
	}
	public Bitmap getFillHighlightBitmap() {
		return fillHighlightBitmap;
	}
	public void setFillHighlightBitmap(Bitmap fillHighlightBitmap) {
		this.fillHighlightBitmap = fillHighlightBitmap;
	}
	public Bitmap getFillBitmap() {
		return fillBitmap;
	}
	public void setFillBitmap(Bitmap fillBitmap) {
		this.fillBitmap = fillBitmap;
	}
	public PointF[] getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(PointF[] coordinates) {
		this.coordinates = coordinates;
	}
}

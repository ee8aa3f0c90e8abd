package org.alvanor.tmmapp.controller.Animations;

import android.graphics.Path;
import android.graphics.Point;

/**
 * Interface to apply the Parametric paths.
 * @see Circle
 * @see Spiral
 *
 */
public interface Shape {
	/**
	 * Called once per frame. Spiral returns null until a center is set.
	 */
	public Path getGrowingPath();
	public Path getCompletePath();
	public void setShapeCenter(Point point);
	public void reset();
}

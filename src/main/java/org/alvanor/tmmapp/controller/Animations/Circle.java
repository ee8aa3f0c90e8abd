/*
 * Traces an ellipse around a center point, one arc step at a time. setShapeCenter builds the
 * bounds and the full oval and rewinds the sweep. Each getGrowingPath call then returns a new,
 * longer arc until the sweep passes 360 degrees, and after that it returns the stored full oval.
 * No path exists until a center is set, by the three-argument constructor or by setShapeCenter.
 */
package org.alvanor.tmmapp.controller.Animations;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

public class Circle implements Shape 
{
	private float radius;
	private float thetaIncrement;
	private float currentTheta;
	int rotationsCounter;
	
        private RectF mBounds;
        
        private Path mCompletePath;
        private Path mGrowingPath;
                
        ArrayList<Point> mShapeArr;
        Point shapeCenter;
        boolean shapeStarted;
        
        public Circle(int rad, int increment)
        {
        	this.thetaIncrement = increment;
        	this.radius = rad;
        }
        
        public Circle(Point centerPt, int rad, int increment)
        {
        	this(rad,increment);
        	setShapeCenter(centerPt);
        }
        
        public Path getCompletePath()
        {
            return mCompletePath;
        }
        
        /**
         * Example: increment 10 gives arcs of 10, 20 … 360 degrees on calls 1 to 36, and the full
         * oval from call 37 on. The negative sweep runs counter-clockwise on screen, starting from
         * the right edge of the bounds.
         */
        public Path getGrowingPath()
        {            
            if (shapeCenter == null)
            	return null;
            
            if (!shapeStarted)
            {
                shapeStarted = true;
                currentTheta = thetaIncrement;
            }
            
            if (currentTheta <= 360.0f) 
            {
                mGrowingPath = new Path();
                mGrowingPath.arcTo(mBounds, 0, -currentTheta, true);
                currentTheta += thetaIncrement;
            }
            else
            {
                mGrowingPath = mCompletePath;
            }
            
            return mGrowingPath;
        }
        
        public void setShapeCenter(Point ctr)
        {
            this.shapeCenter = ctr;
            // The vertical radius is 0.85 of the horizontal one: radius 100 gives bounds 200 wide
            // and 170 tall.
            mBounds = new RectF(shapeCenter.x - radius, shapeCenter.y - (radius * 0.85f), shapeCenter.x + radius, shapeCenter.y + (radius * 0.85f));
            
            mCompletePath = new Path();
            mCompletePath.addOval(mBounds, Path.Direction.CW);
            
            reset();
        }
        
        public void reset()
        {
            currentTheta = thetaIncrement;
            shapeStarted = false;
        }
}

package org.alvanor.tmmapp.controller.Animations;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * Class that plots a spiral given a number of steps per rotation, the number of rotation, the radius and 
 * the center point.
 * 
 * @see Circle
 *
 */
public class Spiral implements Shape{

	
	/**
	 * The spiral's current rotation number (starting with 0)
	 */
	int rotationsCounter;
	/**
	 * The number of rotations of the spiral
	 */
	int numberOfRotations;
	/**
	 * The steps that each rotation will have
	 */
	private double stepsPerRotation;
	/**
	 * The angle increment on radians between steps
	 */
	private double increment;
	
	/**
	 * The current radius
	 */
	private float currentRadius;
	
	/**
	 * The radius with what the Spiral began
	 */
	private float startRadius;
	
	/**
	 * The increment amount for the radius on every step.
	 */
	private float radiusIncrement;
	
	ArrayList<Point> mShapeArr;

	Point shapeCenter;
	double mTheta;
	private Path mCompletePath;
	private Path mPath;
	boolean shapeStarted;
	
	/**
	 * Spiral Constructor
	 */
	public Spiral(int steps_per_rotation, int rotations,int rad) {
		numberOfRotations = rotations;
		stepsPerRotation = steps_per_rotation;
		
		// Angle step per point. Example: 36 steps per rotation gives π/18 rad, about 10°.
		increment = 2d * Math.PI / stepsPerRotation;
		// Example with rad 100: the start radius is 10, and each point adds 0.3.
		currentRadius = startRadius = rad/10f;
		
		radiusIncrement = rad*0.003f;
		mShapeArr = new ArrayList<Point>();
		mTheta = increment;
	}
	

	
	/**
	 * Spiral Constructor. It also sets the point of origin
	 */
	public Spiral(int steps_per_rotation, int rotations, Point center,int rad) {
		this(steps_per_rotation,rotations, rad);
		setShapeCenter(center);
	}

		
	
	/**
	 * Builds the whole spiral according to the variables and center point and saves it in a private path
	 */
	private void buildCompletePath(){	
		if(shapeCenter == null){
			// Precondition: setShapeCenter must supply a center before any path is built.
			throw new NullPointerException("No spiral path can be built as the center is not specified");
		}
		Path completePath = new Path();	
		completePath.moveTo(shapeCenter.x,shapeCenter.y);
		double theta = increment;
		Point finalPoint;
		for(int currentRotation=0; currentRotation<numberOfRotations*stepsPerRotation;currentRotation++){

			// The distance from the center is currentRadius * theta, so the spiral widens with
			// both angle and radius. The loop adds one point per step, stepsPerRotation points
			// for each rotation.
			finalPoint = new Point((int)(shapeCenter.x+currentRadius*theta*Math.cos(theta)), (int)(shapeCenter.y+currentRadius*theta*Math.sin(theta)));
			completePath.lineTo(finalPoint.x,finalPoint.y);
			theta += increment;
			// currentRadius is shared with getGrowingPath, which restores startRadius when it
			// starts drawing.
			currentRadius += radiusIncrement;
		}
		mCompletePath = completePath;
	}
	
	/**
	 * @return the already built path corresponding to the spiral
	 */
	@Override
	public Path getCompletePath() {

		return mCompletePath;
	}
	
	/**
	 * Gradually returns a path corresponding to the spiral plotted with the variables given. 
	 * Once it finishes building it, it will return the same path until a variable is changed or it is reset
	 * @return the path that corresponds to the spiral
	 */
	@Override
	public  Path getGrowingPath() {
				
	    
		Path returnPath = null;
		
		if (shapeCenter != null){
		// If it is the first time the method is being used, initialize the values and counters
		if (!shapeStarted) {
			// The first call after reset starts a fresh path at the center.
			rotationsCounter =0;
			shapeStarted = true;
			mShapeArr = new ArrayList<Point>();
			mPath = new Path();
			mPath.moveTo(shapeCenter.x,shapeCenter.y);
			mShapeArr.add(shapeCenter);
			mTheta = increment;	
			currentRadius = startRadius;
		}
		
		// One point is added per call. After numberOfRotations * stepsPerRotation calls, the
		// complete path built in setShapeCenter is returned in its place.
		if(rotationsCounter < numberOfRotations*stepsPerRotation){
			
			Point nextPoint = new Point((int)(shapeCenter.x+currentRadius*mTheta*Math.cos(mTheta)), (int)(shapeCenter.y+currentRadius*mTheta*Math.sin(mTheta)));
			mPath.lineTo(nextPoint.x, nextPoint.y);
			mShapeArr.add(nextPoint);
			mTheta += increment;	
			currentRadius += radiusIncrement;
			rotationsCounter++;
		}
		else{
			mPath = mCompletePath;
		}
		returnPath = mPath;	
		}
		else
			returnPath = null;
		return returnPath;
	}

	
	/**
	 * Sets the coordinates of the center of the spiral.
	 * Resets all the variables and re-builds the complete path.
	 * @param pointTouched the central point.
	 */
	@Override
	public void setShapeCenter(Point pointTouched) {
		
		// The center is assigned first because buildCompletePath needs it.
		shapeCenter = pointTouched;
		
		
		// Clearing shapeStarted makes the next getGrowingPath restart from the new center.
		reset();
		
		buildCompletePath();
	}

	/**
	 * Resets the spiral variables and flags
	 */
	@Override
	public void reset() {

		increment = 2d * Math.PI / stepsPerRotation;
		mTheta = increment;	
		shapeStarted = false;
		
	}


	

}

/*
 * Models one meditation as an ordered array of MeditationSegment objects walked by an integer
 * cursor, plus inventories of element names whose outline points are loaded from raw resources.
 * buildPaths reads each element's comma-separated point file, scales it from the coordinate bounds
 * to the canvas size and stores the points by element name in mCoordinates. A stroke element whose
 * name equals touchRegionElement also becomes the touch Region. The inventories, coordinate bounds
 * and touch region element must be set before buildPaths, and segments must be set before any
 * cursor or per-segment call. setCursorPosition and move change the cursor, and most per-segment
 * getters then read segments[segmentCursor] and its graphic.
 */
package org.alvanor.tmmapp.model.meditations;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.alvanor.tmmapp.R;

public class Meditation {
	
    /**
     * Pairs each segment name with a fixed integer; toString gives the lowercase name that lookup
     * by name compares against.
     */
    public enum SegmentType {
        FOCUSING ("focusing", 0),
        RECORDING ("recording", 1),
        REVIEWING ("reviewing", 2),
        LOCATING ("locating", 3),
        SCANNING ("scanning", 4),
        OPENING ("opening", 5),
        FADING ("fading", 6),
        CONTRACTING ("contracting", 7),
        RELAXING ("relaxing", 8),
        APPEARING ("appearing", 9),
        READING ("reading", 10);
    	
    	private String stringValue;
    	private int intValue;
    	
    	private SegmentType (String toString, int value) {
    		stringValue = toString;
    		intValue = value;
    	}
    	public int getValue () {
    		return intValue;
    	}
    	@Override
    	public String toString(){
    		return stringValue;
    	}
    	/**
    	 * Linear scan comparing each toString with value exactly, case included; returns null when
    	 * nothing matches, and a null value matches nothing.
    	 */
    	public static SegmentType getSegmentType(String value) {
            SegmentType segment = null;

            for (SegmentType type : SegmentType.values ()) {
                if (type.toString().equals(value)) {
                    segment = type;
                    break;
                }
            }

            return segment;
        }

        /**
         * Same scan by integer value; any value outside 0 to 10 gives null.
         */
        public static SegmentType getSegmentType(int value) {
            SegmentType segment = null;

            for (SegmentType type : SegmentType.values ()) {
                if (type.getValue() == value) {
                    segment = type;
                    break;
                }
            }

            return segment;
        }
    }
    
    /**
     * These hold the same numbers as the first six SegmentType values.
     */
    public static final int FOCUSING_SEGMENT = 0;
    public static final int RECORDING_SEGMENT = 1;
    public static final int REVIEWING_SEGMENT = 2;
    public static final int LOCATING_SEGMENT = 3;
    public static final int SCANNING_SEGMENT = 4;
    public static final int OPENING_SEGMENT = 5;

    public static final int BODYSCAN_SHORT_MEDITATION = 2;
    public static final int BODYSCAN_LONG_MEDITATION = 3;
    public static final int TRANSFORMING_MEDITATION = 4;
    
	private int id;
	private String title;
	private String description;
	private int mSessionTime;
	private String[] strokeBitmapInventory;
	private String[] fillBitmapInventory;
	private String[] pathOnlyInventory;
	private String[] strokeBitmapColors;
	private String[] fillBitmapColors;
	/**
	 * Element 0 divides x and element 1 divides y when points are scaled to the canvas.
	 */
	private int[] coordinateBounds;
	private int mCanvasWidth;
	private int mCanvasHeight;
	/**
	 * Index into segments that the per-segment getters read; it starts at the first segment.
	 */
	private int segmentCursor = 0;
	private String voiceover;
	/**
	 * Compared against stroke element names in buildPaths to choose the one that becomes
	 * touchRegion.
	 */
	private String touchRegionElement;
	private Region touchRegion;
	private String mModel;
	
	private MeditationSegment[] segments;
	/**
	 * Created by buildPaths, so getAnimationCoordinates needs buildPaths to have run first; maps
	 * element name to its scaled points.
	 */
	private HashMap<String, Point[]> mCoordinates;
	
	/**
	 * Looks up the R.raw field with this name through reflection; returns 0 when there is no such
	 * field or it cannot be read, which buildPaths treats as no resource for stroke and fill
	 * elements.
	 */
	private int getRawIdForString(String string) {
		int rawId = 0;
		
		Class<R.raw> res = R.raw.class;
		Field raw;
		try {
			raw = res.getField(string);
			rawId = raw.getInt(null);
		
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return rawId;
	}
	
	/**
	 * Reads one "x,y" pair per line and returns the scaled points in file order. A line with fewer
	 * than two fields or with non-numeric text throws, and that is not caught here.
	 */
	private Point[] extractPointsFromResource(Context context, int canvasWidth, int canvasHeight, int rawId) {
		InputStream resFile = context.getResources().openRawResource(rawId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(resFile));
		ArrayList<Point> coordinates = new ArrayList<Point>();
		String numberLine;
		
		try {
			while ((numberLine = reader.readLine()) != null) {
				String[] numbers = TextUtils.split(numberLine, ",");
				float xCoord = Float.parseFloat(numbers[0].trim());
				float yCoord = Float.parseFloat(numbers[1].trim());
				
				// recalculate coordinates into Bitmap dimensions
				int[] bounds = getCoordinateBounds();
				// Example with the default divisors: the line "290,378" on a 1160 by 1512 canvas
				// gives 290/580*1160 = 580 and 378/756*1512 = 756.
				float xMax = (bounds != null) ? coordinateBounds[0] : 580;
				float yMax = (bounds != null) ? coordinateBounds[1] : 756;
				
				float xFinal = xCoord / xMax * canvasWidth;
			    float yFinal = yCoord / yMax * canvasHeight;
			    
			    // The int cast truncates toward zero, so 12.9 becomes 12.
			    coordinates.add(new Point((int)xFinal, (int)yFinal));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// An IOException while reading ends the loop early; the reader is still closed here and
		// the points read so far are returned.
		try {
			reader.close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Point[] coordinateArray = new Point[coordinates.size()];
		coordinates.toArray(coordinateArray);
		
		return coordinateArray;
	}


    /**
     * Only the element whose name equals touchRegionElement is used, and a null touchRegionElement
     * matches nothing. A later match replaces an earlier region.
     */
    private void checkForTouchRegion(String elementName, Path path)
    {
        if (elementName.equals(touchRegionElement))
        {	
        	Log.d("Meditation", "Touch region element detected: " + elementName);
        	
            // Closing joins the last point back to the first, so the region covers the enclosed
            // area.
            path.close();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);

            touchRegion = new Region();
            // Region.setPath needs a clip region; the path's own bounding box, with its edges
            // truncated to ints, serves as that clip.
            touchRegion.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        }
    }
	
	/**
	 * Fills a fresh mCoordinates from the path-only, stroke and fill inventories, in that order,
	 * so a name found in more than one inventory keeps the points loaded last. It always returns
	 * true.
	 */
	public boolean buildPaths(Context context, String model, int canvasWidth, int canvasHeight) {
		mCanvasWidth = canvasWidth;
		mCanvasHeight = canvasHeight;
		mModel = model;
		mCoordinates = new HashMap<String, Point[]>();
		
		// Path-only elements are looked up by their bare name, with no model prefix.
		for (int element = 0; element < pathOnlyInventory.length; element++) {
			String elementName = pathOnlyInventory[element];
			
			int rawId = getRawIdForString(elementName);
			Point[] points = extractPointsFromResource(context, canvasWidth, canvasHeight, rawId);
			
			mCoordinates.put(elementName, points);
		}
		
		for (int element = 0; element < strokeBitmapInventory.length; element++) {
			String elementName = strokeBitmapInventory[element];
			
			// Stroke and fill elements are looked up as model + "_" + name, so model "m" and
			// element "arm" give resource "m_arm"; names without a resource are skipped.
			int rawId = getRawIdForString(model + "_" + elementName);
			if (rawId != 0) {
				Point[] points = extractPointsFromResource(context, canvasWidth, canvasHeight, rawId);
				mCoordinates.put(elementName, points);
                // The resource must hold at least one point, since points[0] is read. The polyline
                // through every point is used only to build the touch region.
                Path elementPath = new Path();
                elementPath.moveTo(points[0].x,  points[0].y);
                for (Point pt: points)
                    elementPath.lineTo(pt.x,  pt.y);
                checkForTouchRegion(elementName, elementPath);
			}
		}
		
		// Fill elements only store their points; no path or touch region is built for them.
		for (int element = 0; element < fillBitmapInventory.length; element++) {
			String elementName = fillBitmapInventory[element];
			
			int rawId = getRawIdForString(model + "_" + elementName);
			if (rawId != 0) {
				Point[] points = extractPointsFromResource(context, canvasWidth, canvasHeight, rawId);
				mCoordinates.put(elementName, points);
			}
		}
		
		return true;
	}
	
	public int getTotalSegments() {
		return segments.length;
	}
	
	/**
	 * A position at or beyond segments.length is ignored, and the cursor stays where it was.
	 */
	public void setCursorPosition(int position) {
		if (position < segments.length) {
			segmentCursor = position;
		}
	}
	
	public int getCursorPosition() {
		return segmentCursor;
	}
	
	/**
	 * Applies offset only if the new cursor stays within 0 to length-1; otherwise it returns false
	 * and leaves the cursor unchanged, and an offset of 0 also returns false. With 5 segments and
	 * the cursor at 3, move(1) gives 4, move(2) fails because 3 < 5-2 is false, move(-3) gives 0
	 * and move(-4) fails.
	 */
	public boolean move(int offset) {
		if (offset > 0 && segmentCursor < (segments.length - offset)) {
			segmentCursor = segmentCursor + offset;
			return true;
		
		} else if (offset < 0 && segmentCursor >= Math.abs(offset)) {
			segmentCursor = segmentCursor + offset;
			return true;
		
		} else {
			return false;
		}
	}
	
	public int getDrawingIndex() {
		return segments[segmentCursor].getDrawingIndex();
	}
	
	public String getDrawingName() {
		return segments[segmentCursor].getDrawingName();
	}
	
	/**
	 * Returns the name from the first segment with this drawing index, or null if no segment has
	 * it.
	 */
	public String getDrawingNameForIndex(int index) {
		for (int i = 0; i < segments.length; i++) {
			if (index == segments[i].getDrawingIndex()) {
				return segments[i].getDrawingName();
			}
		}
		
		return null;
	}
	
	/**
	 * Uses only the first segment whose drawing index matches and returns its ids in a new array.
	 * The result is empty when no segment matches or the chosen list is null.
	 */
	public String[] getBitmapIdsForDrawingIndex(int index, int idCat) {
        ArrayList<String> bitmapIds = new ArrayList<String>();

        for (int i = 0; i < segments.length; i++) {
            if (index == segments[i].getDrawingIndex()) {
                MeditationSegment.MeditationSegmentGraphic graphic = segments[i].getGraphic();
                String[] contextualBitmapIds;

                // Both stroke categories read the start stroke ids; every other category,
                // including END_FILL_BITMAPS, reads the start fill ids.
                if (idCat == Meditation.START_STROKE_BITMAPS || idCat == Meditation.END_STROKE_BITMAPS) {
                    contextualBitmapIds = graphic.getStartStrokeBitmapIds();
                } else {
                    contextualBitmapIds = graphic.getStartFillBitmapIds();
                }

                if (contextualBitmapIds != null) {
                    for (String id: contextualBitmapIds) {
                        bitmapIds.add(id);
                    }
                }

                String[] bitmapIdArray = new String[bitmapIds.size()];
                bitmapIds.toArray(bitmapIdArray);
                return bitmapIdArray;
            }
        }

		return new String[]{};
	}
	
	public int getSequenceTimeout() {
		return segments[segmentCursor].getGraphic().getSequenceTiming();
	}
	
	/**
	 * Returns one point array per animation path id of the current segment, in id order; an id
	 * missing from mCoordinates gives a null entry, and a segment with no path ids gives null.
	 */
	public Point[][] getAnimationCoordinates() {
		String[] animationPathIds = segments[segmentCursor].getGraphic().getAnimationPathIds();
		
		if (animationPathIds != null) {
			Point[][] paths = new Point[animationPathIds.length][];
			int pathCount = 0;
			
			for (String id : animationPathIds) {
				Point[] path = mCoordinates.get(id);
				paths[pathCount] = path;
				pathCount++;
			}
			
			return paths;
		
		} else {
			return null;
		}
	}
	
	/**
	 * Stays null until buildPaths meets the touch region element.
	 */
	public Region getTouchRegion() {
		if (touchRegion != null) {
			return touchRegion;
		
		} else {
			return null;
		}
	}
	
	/**
	 * Copies the current segment's id list for the category into a new array. A null list, or a
	 * category outside the four handled cases such as THUMBNAIL_BITMAPS, gives an empty array.
	 */
	public String[] getBitmapIds(int idCat) {
		ArrayList<String> bitmapIds = new ArrayList<String>();
		MeditationSegment.MeditationSegmentGraphic graphic = segments[segmentCursor].getGraphic();
		
		switch (idCat) {
			case Meditation.START_FILL_BITMAPS:
				if (graphic.getStartFillBitmapIds() != null) {
					for (String id: graphic.getStartFillBitmapIds()) {
						bitmapIds.add(id);
					}
				}
				break;
				
			case Meditation.END_FILL_BITMAPS:
				if (graphic.getEndFillBitmapIds() != null) {
					for (String id: graphic.getEndFillBitmapIds()) {
						bitmapIds.add(id);
					}
				}
				break;
				
			case Meditation.START_STROKE_BITMAPS:
				if (graphic.getStartStrokeBitmapIds() != null) {
					for (String id: graphic.getStartStrokeBitmapIds()) {
						bitmapIds.add(id);
					}
				}
				break;
				
			case Meditation.END_STROKE_BITMAPS:
				if (graphic.getEndStrokeBitmapIds() != null) {
					for (String id: graphic.getEndStrokeBitmapIds()) {
						bitmapIds.add(id);
					}
				}
				break;
		}
		
		String[] bitmapIdArray = new String[bitmapIds.size()];
		bitmapIds.toArray(bitmapIdArray);
		return bitmapIdArray;
	}
	
	/**
	 * Scales by horizontal dpi over the 160 dpi baseline and rounds; xdpi 320 and 10 dp give 20
	 * px.
	 */
	public int dpToPx(Context context, int dp) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	public int getAnimationSpeed() {
		return segments[segmentCursor].getGraphic().getAnimationSpeed();
	}
	
	public int getAnimationStyle() {
		return segments[segmentCursor].getGraphic().getAnimationStyle();
	}
	
	public int getSessionTime() {
		return mSessionTime;
	}
	
	public void setSessionTime(int sessionTime) {
		mSessionTime = sessionTime;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getAudioLocation() {
		return segments[segmentCursor].getAudioLocation();
	}
	
	public int getDuration() {
		return segments[segmentCursor].getDuration();
	}
	
	/**
	 * Sums durations from the cursor to the end, skipping segments named as RECORDING; a name
	 * matching no type still counts. With durations 30, 60, 45, the middle one recording and the
	 * cursor at 0, the result is 75.
	 */
	public int getTimeRemaining() {
		int timeRemaining = 0;
		
		for (int i = segmentCursor; i < segments.length; i++) {				
			String segmentType = segments[i].getSegmentName();
			
			if (SegmentType.getSegmentType(segmentType) != SegmentType.RECORDING) {
				timeRemaining += segments[i].getDuration();
			}
		}
		
		return timeRemaining;
	}
	
	/**
	 * Returns null when the current segment's name matches no SegmentType.
	 */
	public SegmentType getSegmentType() {
		String segmentType = segments[segmentCursor].getSegmentName();
		return SegmentType.getSegmentType(segmentType);
    }

    public String getTouchRegionElement()
    {
        return touchRegionElement;
    }

    public void setTouchRegionElement(String element)
    {
        touchRegionElement = element;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the current segment's description; the value stored by setDescription is not read
	 * here.
	 */
	public String getDescription() {
		return segments[segmentCursor].getDescription();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public MeditationSegment[] getSegments() {
		return segments;
	}

	public void setSegments(MeditationSegment[] segments) {
		this.segments = segments;
	}

	public String getVoiceover() {
		return voiceover;
	}

	public void setVoiceover(String voiceover) {
		this.voiceover = voiceover;
	}

	public String[] getFillBitmapColors() {
		return fillBitmapColors;
	}

	public void setFillBitmapColors(String[] fillBitmapColors) {
		this.fillBitmapColors = fillBitmapColors;
	}

	public String[] getFillBitmapInventory() {
		return fillBitmapInventory;
	}

	public void setFillBitmapInventory(String[] fillBitmapInventory) {
		this.fillBitmapInventory = fillBitmapInventory;
	}

	public String[] getStrokeBitmapInventory() {
		return strokeBitmapInventory;
	}

	public void setStrokeBitmapInventory(String[] strokeBitmapInventory) {
		this.strokeBitmapInventory = strokeBitmapInventory;
	}

	public String[] getStrokeBitmapColors() {
		return strokeBitmapColors;
	}

	public void setStrokeBitmapColors(String[] strokeBitmapColors) {
		this.strokeBitmapColors = strokeBitmapColors;
	}

	public int[] getCoordinateBounds() {
		return coordinateBounds;
	}

	public void setCoordinateBounds(int[] coordinateBounds) {
		this.coordinateBounds = coordinateBounds;
	}

	public String[] getPathOnlyInventory() {
		return pathOnlyInventory;
	}

	public void setPathOnlyInventory(String[] pathOnlyInventory) {
		this.pathOnlyInventory = pathOnlyInventory;
	}
	
	
	/**
	 * Category codes that getBitmapIds and getBitmapIdsForDrawingIndex take as idCat.
	 */
	public static final int START_FILL_BITMAPS = 16;
	public static final int END_FILL_BITMAPS = 17;
	public static final int START_STROKE_BITMAPS = 18;
	public static final int END_STROKE_BITMAPS = 19;
	public static final int THUMBNAIL_BITMAPS = 20;
}

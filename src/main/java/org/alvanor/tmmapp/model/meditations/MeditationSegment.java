/*
 * Holds the data of one meditation segment, with the drawing settings for it kept in the inner
 * MeditationSegmentGraphic. Both are plain getter and setter holders with no checks. Meditation,
 * in the same package, reads them through the protected accessors. It uses drawingIndex and
 * drawingName for drawing lookups, segmentName to find the SegmentType and duration for timing. It
 * reads the graphic for bitmap ids, animation paths, speed, style and sequence timing.
 */
package org.alvanor.tmmapp.model.meditations;

public class MeditationSegment {
	private int id;
	/**
	 * Meditation matches this against the index given to its drawing lookups; several segments may
	 * share a value, and the first one in the array wins.
	 */
	private int drawingIndex;
	private String drawingName;
	private int duration;
	private String title;
	private String description;
	private String author;
	/**
	 * Must equal one of SegmentType's lowercase names for Meditation.getSegmentType to return a
	 * value; the name "recording" keeps the segment out of getTimeRemaining.
	 */
	private String segmentName;
	/**
	 * Meditation dereferences this for every graphic query on the current segment, so it must be
	 * set before those calls.
	 */
	private MeditationSegmentGraphic graphic;
	private String audioLocation;
	
	protected int getId() {
		return id;
	}
	protected void setId(int id) {
		this.id = id;
	}
	protected int getDrawingIndex() {
		return drawingIndex;
	}
	protected void setDrawingIndex(int drawingIndex) {
		this.drawingIndex = drawingIndex;
	}
	protected String getDrawingName() {
		return drawingName;
	}
	protected void setDrawingName(String drawingName) {
		this.drawingName = drawingName;
	}
	protected int getDuration() {
		return duration;
	}
	protected void setDuration(int duration) {
		this.duration = duration;
	}
	protected String getTitle() {
		return title;
	}
	protected void setTitle(String title) {
		this.title = title;
	}
	protected String getDescription() {
		return description;
	}
	protected void setDescription(String description) {
		this.description = description;
	}
	protected String getAuthor() {
		return author;
	}
	protected void setAuthor(String author) {
		this.author = author;
	}
	protected String getSegmentName() {
		return segmentName;
	}
	protected void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}
	protected MeditationSegmentGraphic getGraphic() {
		return graphic;
	}
	protected void setGraphic(MeditationSegmentGraphic graphic) {
		this.graphic = graphic;
	}
	protected String getAudioLocation() {
		return audioLocation;
	}
	protected void setAudioLocation(String voiceoverLocation) {
		this.audioLocation = voiceoverLocation;
	}
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing MeditationSegment and must
	 * be created through one.
	 */
	class MeditationSegmentGraphic {
		private int animationSpeed;
		/**
		 * Returned by Meditation.getSequenceTimeout for the current segment.
		 */
		private int sequenceTiming;
		private String description;
		/**
		 * The four id lists feed Meditation's START_FILL, END_FILL, START_STROKE and END_STROKE
		 * categories, and Meditation treats a null list as empty.
		 */
		private String[] startFillBitmapIds;
		/**
		 * Each id is a key into Meditation's mCoordinates map and yields one point array in
		 * getAnimationCoordinates, in this order.
		 */
		private String[] animationPathIds;
		private int animationStyle;
		private String[] endFillBitmapIds;
		private String[] startStrokeBitmapIds;
		private String[] endStrokeBitmapIds;
		
		public int getAnimationSpeed() {
			return animationSpeed;
		}
		
		public void setAnimationSpeed(int animationSpeed) {
			this.animationSpeed = animationSpeed;
		}
		
		public int getSequenceTiming() {
			return sequenceTiming;
		}
		
		public void setSequenceTiming(int sequenceTiming) {
			this.sequenceTiming = sequenceTiming;
		}
		
		protected String[] getStartFillBitmapIds() {
			return startFillBitmapIds;
		}
		
		protected void setStartFillBitmapIds(String[] startFillBitmapIds) {
			this.startFillBitmapIds = startFillBitmapIds;
		}
		
		protected String[] getAnimationPathIds() {
			return animationPathIds;
		}
		
		protected void setAnimationPathIds(String[] animationPathIds) {
			this.animationPathIds = animationPathIds;
		}
		
		protected int getAnimationStyle() {
			return animationStyle;
		}
		
		protected void setAnimationStyle(int animationStyle) {
			this.animationStyle = animationStyle;
		}
		
		protected String[] getEndFillBitmapIds() {
			return endFillBitmapIds;
		}
		
		protected void setEndFillBitmapIds(String[] endFillBitmapIds) {
			this.endFillBitmapIds = endFillBitmapIds;
		}
		
		protected String[] getStartStrokeBitmapIds() {
			return startStrokeBitmapIds;
		}
		
		protected void setStartStrokeBitmapIds(String[] startStrokeBitmapIds) {
			this.startStrokeBitmapIds = startStrokeBitmapIds;
		}
		
		protected String[] getEndStrokeBitmapIds() {
			return endStrokeBitmapIds;
		}
		
		protected void setEndStrokeBitmapIds(String[] endStrokeBitmapIds) {
			this.endStrokeBitmapIds = endStrokeBitmapIds;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
	}
}

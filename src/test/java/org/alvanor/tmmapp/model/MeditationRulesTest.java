/*
 * Pins the model rules without any screen: Meditation objects are built by MeditationLoader from
 * raw resources, or parsed by Gson from a literal, and SavedSessionsDatabaseHelper is driven
 * directly on the application context. The tests cover cursor movement and time remaining, the
 * touch region and outline points scaled to the canvas, bitmap ids per drawing index, and how
 * sessions are inserted, updated, listed and deleted.
 */
package org.alvanor.tmmapp.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Region;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.controller.MeditationLoader;
import org.alvanor.tmmapp.model.meditations.Meditation;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the player, the paint screen and the saved sessions rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeditationRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Meditation build(int id, int rawId, int model) {
        // 100 by 130 is the canvas size the region and outline points below are scaled to; model 0
        // and model 1 give different outline points.
        return MeditationLoader.buildMeditation(context, model, 100, 130, id, rawId, true, true);
    }

    @Test
    public void moveStaysWithinTheSegmentsAndTimeRemainingLeavesOutRecording() {
        Meditation m = build(2, R.raw.meditation_2, 1);
        assertEquals(6, m.getTotalSegments());
        // 5 + 6 + 6 + (recording 20 left out) + 4 + 5
        assertEquals(26, m.getTimeRemaining());
        // A move of 0, or one that would leave the six segments, returns false and leaves the
        // cursor where it was.
        assertFalse(m.move(-1));
        assertFalse(m.move(0));
        assertTrue(m.move(3));
        assertEquals(Meditation.SegmentType.RECORDING, m.getSegmentType());
        // From the recording at cursor 3, only the last two segments, 4 and 5, remain: 9.
        assertEquals(9, m.getTimeRemaining());
        // 3 + 3 = 6 is past the last index, 5, so the cursor stays at 3.
        assertFalse(m.move(3));
        assertEquals(3, m.getCursorPosition());
        assertTrue(m.move(2));
        assertFalse(m.move(1));
        assertEquals(5, m.getCursorPosition());
        assertTrue(m.move(-5));
        assertEquals(0, m.getCursorPosition());
    }

    @Test
    public void buildPathsScalesThePointsAndMakesTheTouchRegionFromItsElement() {
        Meditation m = build(4, R.raw.meditation_4, 0);
        Region region = m.getTouchRegion();
        assertNotNull(region);
        // In canvas pixels, (50, 60) lies inside the region and (50, 100) and (10, 60) lie
        // outside.
        assertTrue(region.contains(50, 60));
        assertFalse(region.contains(50, 100));
        assertFalse(region.contains(10, 60));
        // Twice the canvas: twice the region.
        Meditation big = MeditationLoader.buildMeditation(context, 0, 200, 260, 4, R.raw.meditation_4, true, true);
        // Doubling the canvas to 200 by 260 doubles every point, so (50, 60) becomes (100, 120).
        assertTrue(big.getTouchRegion().contains(100, 120));
        assertFalse(big.getTouchRegion().contains(100, 200));

        // Focusing draws the model's own outline points.
        m.move(1);
        Point[][] paths = m.getAnimationCoordinates();
        // After one move the outline is drawn; model 0 starts at (29, 42) and model 1 at (31, 42).
        assertEquals(new Point(29, 42), paths[0][0]);
        Meditation woman = build(4, R.raw.meditation_4, 1);
        woman.move(1);
        assertEquals(new Point(31, 42), woman.getAnimationCoordinates()[0][0]);

        // The body scans have no touch region.
        assertNull(build(2, R.raw.meditation_2, 0).getTouchRegion());
    }

    @Test
    public void aDrawingSegmentWithoutFillIdsGivesNoIds() {
        Meditation m = new com.google.gson.Gson().fromJson(
                "{\"segments\": [{\"drawingIndex\": 1, \"graphic\": {\"startStrokeBitmapIds\": [\"body_stroke\"]}}]}", Meditation.class);
        // Missing fill ids give an empty array, not null.
        assertEquals(0, m.getBitmapIdsForDrawingIndex(1, Meditation.START_FILL_BITMAPS).length);
        // With no end stroke ids set, asking for them gives the start stroke ids.
        assertArrayEquals(new String[] {"body_stroke"}, m.getBitmapIdsForDrawingIndex(1, Meditation.END_STROKE_BITMAPS));
    }

    private static Bitmap drawing(int colour) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    @Test
    public void sessionsAreSavedUpdatedListedAndDeleted() {
        SavedSessionsDatabaseHelper db = new SavedSessionsDatabaseHelper(context);
        // An empty database gives null for a drawing and for labels, but empty arrays for sessions
        // and drawings.
        assertNull(db.getDrawing(100, 1));
        assertEquals(0, db.getAllSessions().length);
        assertEquals(0, db.getDrawingsForSession(100).length);
        assertNull(db.getDrawingLabelsForSession(100));

        // The first drawing inserts the session, later ones update it.
        assertTrue(db.saveDrawing(2, "Body scan (short)", 100, 1, "Body", drawing(0xFFFF0000)));
        // A later save for session 100 under another meditation id and title keeps the first ones,
        // as the listing below shows.
        assertTrue(db.saveDrawing(9, "Other title", 100, 3, "Legs", drawing(0xFF00FF00)));
        assertTrue(db.saveDrawing(2, "Body scan (short)", 100, 1, "Body again", drawing(0xFF0000FF)));
        db.saveLocationCoordinatesForSession(4, "Transforming", 200, new Point(40, 50));
        db.saveLocationCoordinatesForSession(4, "Transforming", 200, new Point(41, 51));

        // Rows of strings {time, meditation id, title}, here 100 before 200; a location save alone
        // also creates a session row.
        String[][] sessions = db.getAllSessions();
        assertEquals(2, sessions.length);
        assertArrayEquals(new String[] {"100", "2", "Body scan (short)"}, sessions[0]);
        assertArrayEquals(new String[] {"200", "4", "Transforming"}, sessions[1]);

        byte[] first = db.getDrawing(100, 1);
        assertEquals(0xFF0000FF, android.graphics.BitmapFactory.decodeByteArray(first, 0, first.length).getPixel(0, 0));
        byte[][] drawings = db.getDrawingsForSession(100);
        String[] labels = db.getDrawingLabelsForSession(100);
        // The array has ten slots, drawing index 1 in slot 0, so index 3 sits in slot 2 and the
        // unused slot 1 is null.
        assertEquals(10, drawings.length);
        assertNotNull(drawings[0]);
        assertNull(drawings[1]);
        assertNotNull(drawings[2]);
        assertEquals("Body again", labels[0]);
        assertEquals("Legs", labels[2]);
        // The second location save replaced the first.
        assertEquals(new Point(41, 51), db.getLocationCoordinatesForSession(200));
        // A session with no saved spot gives a point with x 0 rather than null.
        assertEquals(0, db.getLocationCoordinatesForSession(100).x);

        assertTrue(db.deleteSession(100));
        // A second delete finds nothing and returns false.
        assertFalse(db.deleteSession(100));
        assertEquals(1, db.getAllSessions().length);
        assertNull(db.getDrawing(100, 1));
    }
}

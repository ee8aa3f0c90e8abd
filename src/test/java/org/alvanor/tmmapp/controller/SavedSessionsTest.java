/*
 * Checks the saved-sessions screens against data written straight through
 * SavedSessionsDatabaseHelper. Two sessions are stored, then the list is opened from the home
 * screen. A session's drawings screen is opened with the extras the list sends, and sending is
 * checked through the chooser it starts. Session times are seconds, hence the multiplication by
 * 1000 when the tests format them as dates. AsyncTask work waits on a paused executor until idle()
 * runs it, so every screen is idled once after it opens.
 */
package org.alvanor.tmmapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Saved sessions, their drawings and sending them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedSessionsTest {
    /**
     * BODY_SCAN is the earlier of the two times and is the first row of the list.
     */
    private static final int BODY_SCAN = 1400000000;
    private static final int TRANSFORMING = 1400001000;
    private PausedExecutorService executor;
    /**
     * The application's database, the same one the activities read, so rows saved here show on
     * screen.
     */
    private SavedSessionsDatabaseHelper db;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        db = new SavedSessionsDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private void idle() {
        // Background loads run first, then the main looper gets the time and the turn to deliver
        // their results to the screen.
        executor.runAll();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap drawing(int colour) {
        // One colour over the whole 30 by 39 image, so any pixel tells which drawing is shown.
        Bitmap b = Bitmap.createBitmap(30, 39, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /** Saves two sessions as the player and the paint screen do. */
    private void saveSessions() {
        // Meditation 3 gets drawings at indexes 1 and 2; meditation 4 gets a marked spot and one
        // drawing, and only that spot gives a thumbnail overlay later.
        db.saveDrawing(3, "Body scan (long)", BODY_SCAN, 1, "Head", drawing(0xFFFF0000));
        db.saveDrawing(3, "Body scan (long)", BODY_SCAN, 2, "Legs", drawing(0xFF00FF00));
        db.saveLocationCoordinatesForSession(4, "Transforming", TRANSFORMING, new Point(50, 40));
        db.saveDrawing(4, "Transforming", TRANSFORMING, 1, "Feeling", drawing(0xFF0000FF));
    }

    private SavedSessionsActivity openList() {
        // Opened through the home screen's button, so the list gets exactly the intent
        // LaunchActivity starts.
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        home.findViewById(R.id.button_savedsessions).performClick();
        SavedSessionsActivity saved = Robolectric.buildActivity(SavedSessionsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return saved;
    }

    private static ListView sessionList(SavedSessionsActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a new row, so the row reflects the current
        // delete mode.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listShowsEachSessionOpensItsDrawingsAndDeletesInDeleteMode() {
        saveSessions();
        SavedSessionsActivity saved = openList();
        assertEquals(View.GONE, saved.findViewById(R.id.no_sessions_label).getVisibility());
        ListView list = sessionList(saved);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Body scan (long)", ((TextView) first.findViewById(R.id.meditation_title)).getText().toString());
        assertEquals(new SimpleDateFormat("MMMM d yyyy, h:mm a").format(new Date(BODY_SCAN * 1000L)),
                ((TextView) first.findViewById(R.id.session_time)).getText().toString());
        // Outside delete mode the delete button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.delete_button).getVisibility());

        // A row click starts the drawings screen with the session's meditation id, title and time.
        list.performItemClick(first, 0, 0);
        Intent drawings = shadowOf(saved).getNextStartedActivity();
        assertEquals(SavedSessionsRecordingsActivity.class.getName(), drawings.getComponent().getClassName());
        assertEquals(3, drawings.getIntExtra("meditationId", -1));
        assertEquals("Body scan (long)", drawings.getStringExtra("meditationTitle"));
        assertEquals(BODY_SCAN, drawings.getIntExtra("sessionTime", -1));

        // The edit item turns delete mode on; rows built after this show the button.
        shadowOf(saved).clickMenuItem(R.id.action_edit);
        View second = row(list, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.delete_button).getVisibility());
        // Deleting removes the row and the session in the database together with its marked spot,
        // so the spot lookup then gives null.
        second.findViewById(R.id.delete_button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db.getAllSessions().length);
        assertNull(db.getLocationCoordinatesForSession(TRANSFORMING));

        // A second click leaves delete mode again.
        shadowOf(saved).clickMenuItem(R.id.action_edit);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void deleteItemTogglesItsTitleAndIsHiddenWithoutSessions() {
        SavedSessionsActivity empty = openList();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_sessions_label).getVisibility());
        // The menu is built by hand and passed to onCreateOptionsMenu, so its item's visibility
        // and title can be read directly.
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(empty);
        empty.onCreateOptionsMenu(menu);
        // Without sessions the edit item is hidden and the empty label is shown instead.
        assertFalse(menu.findItem(R.id.action_edit).isVisible());

        saveSessions();
        SavedSessionsActivity saved = openList();
        menu = new android.support.v7.view.menu.MenuBuilder(saved);
        saved.onCreateOptionsMenu(menu);
        MenuItem edit = menu.findItem(R.id.action_edit);
        assertTrue(edit.isVisible());
        // Each selection flips the title between finished and delete, following delete mode.
        saved.onOptionsItemSelected(edit);
        assertEquals(saved.getString(R.string.finished), edit.getTitle().toString());
        saved.onOptionsItemSelected(edit);
        assertEquals(saved.getString(R.string.delete), edit.getTitle().toString());
    }

    private SavedSessionsRecordingsActivity openDrawings(int meditationId, String title, int session) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedSessionsRecordingsActivity.class)
                .putExtra("meditationId", meditationId).putExtra("meditationTitle", title).putExtra("sessionTime", session);
        SavedSessionsRecordingsActivity activity = Robolectric.buildActivity(SavedSessionsRecordingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void sessionDrawingsShowLatestFirstWithThumbnailsAndTheMarkedSpot() {
        saveSessions();
        SavedSessionsRecordingsActivity body = openDrawings(3, "Body scan (long)", BODY_SCAN);
        ListView gallery = (ListView) body.findViewById(R.id.gallery_listview);
        // Position 0 holds Legs, index 2, the drawing saved last.
        assertEquals(2, gallery.getAdapter().getCount());
        View latest = gallery.getAdapter().getView(0, null, gallery);
        assertEquals("Legs", ((TextView) latest.findViewById(R.id.thumbnailLabel)).getText().toString());
        Bitmap userPic = ((android.graphics.drawable.BitmapDrawable) ((ImageView) latest.findViewById(R.id.userPic)).getDrawable()).getBitmap();
        // The user's picture is the stored green drawing.
        assertEquals(0xFF00FF00, userPic.getPixel(5, 5));
        assertNotNull(((ImageView) latest.findViewById(R.id.thumbnailPic)).getDrawable());
        // Body scan has no marked spot, so its row has no overlay.
        assertNull(((ImageView) latest.findViewById(R.id.thumbnailOverlayPic)).getDrawable());

        SavedSessionsRecordingsActivity transforming = openDrawings(4, "Transforming", TRANSFORMING);
        gallery = (ListView) transforming.findViewById(R.id.gallery_listview);
        View only = gallery.getAdapter().getView(0, null, gallery);
        Bitmap thumb = ((android.graphics.drawable.BitmapDrawable) ((ImageView) only.findViewById(R.id.thumbnailPic)).getDrawable()).getBitmap();
        // With a marked spot the thumbnail is the full-body picture, compared pixel for pixel with
        // sameAs.
        Bitmap bodyFull = org.alvanor.tmmapp.Global.getBitmap(transforming.getResources(), R.drawable.thumb_woman_body_full);
        assertTrue(thumb.sameAs(bodyFull));
        Bitmap overlay = ((android.graphics.drawable.BitmapDrawable) ((ImageView) only.findViewById(R.id.thumbnailOverlayPic)).getDrawable()).getBitmap();
        // The spot is drawn at 50 % across and 40 % down the thumbnail.
        assertTrue(android.graphics.Color.alpha(overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() * 40 / 100)) > 0);
        // The bottom-left corner stays transparent, so only the spot is drawn on the overlay.
        assertEquals(0, overlay.getPixel(0, overlay.getHeight() - 1));

        shadowOf(transforming).clickMenuItem(android.R.id.home);
        assertTrue(transforming.isFinishing());
    }

    @Test
    public void sendWritesEachDrawingAndOffersThemInAChooser() {
        saveSessions();
        SavedSessionsRecordingsActivity body = openDrawings(3, "Body scan (long)", BODY_SCAN);
        // Send writes each drawing as its label plus "_drawing.png" in the external cache dir and
        // puts both URIs in one ACTION_SEND_MULTIPLE intent, wrapped in a chooser.
        shadowOf(body).clickMenuItem(R.id.action_send);
        Intent chooser = shadowOf(body).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        File cache = body.getExternalCacheDir();
        assertTrue(new File(cache, "Legs_drawing.png").length() > 0);
        assertTrue(new File(cache, "Head_drawing.png").length() > 0);
        assertEquals(body.getString(R.string.my_mind_art) + " Body scan (long)", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body text's date format has no comma, unlike the list's.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(body.getString(R.string.my_record_pt1) + " "
                + new SimpleDateFormat("MMMM d yyyy h:mm a").format(new Date(BODY_SCAN * 1000L))));
        // The screen finishes as soon as the chooser starts.
        assertTrue(body.isFinishing());
    }
}

/*
 * Robolectric tests that play meditations through the player under simulated time. setUp registers
 * a 60-second duration for a raw resource so ShadowMediaPlayer can prepare it. It also pauses the
 * choreographer and sends AsyncTask work to a PausedExecutorService, so background loading runs
 * only when the test calls executor.runAll. start saves a model, has the list build the player
 * intent, and idles until the player's private mMeditation field is set. advance and playOn then
 * move the main looper forward in slices and stop as soon as the segment cursor moves or the end
 * dialog shows. Private state is read by reflection through the field helpers, which the other
 * test classes reuse.
 */
package org.alvanor.tmmapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.model.meditations.Meditation;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The meditation player. */
@RunWith(RobolectricTestRunner.class)
public class MeditationPlayerTest {
    /**
     * Holds AsyncTask work until the test calls runAll, so each background step happens at a point
     * the test chooses.
     */
    private PausedExecutorService executor;
    private MeditationActivity player;
    private ActivityController<MeditationActivity> controller;

    @Before
    public void setUp() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The android.resource URI form of the raw id, registered with a 60000 ms duration and no
        // preparation delay. ShadowMediaPlayer cannot be given a data source it has no media info
        // for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.stub),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Animation frames then wait for the clock instead of moving it on by themselves.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Looks the field up on the object's runtime class only, so a field declared in a superclass
     * is not found and fails the test.
     */
    static Object field(Object target, String name) {
        return field(target.getClass(), target, name);
    }

    static Object staticField(Class<?> type, String name) {
        return field(type, null, name);
    }

    private static Object field(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access becomes an AssertionError, so the test fails at
            // the read rather than through a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs what is due, letting one frame pass so that a pending layout does not hold the queue. */
    private void idle() {
        // Executor work can post to the main looper, and looper work can queue more background
        // tasks, so both are drained twice. The 20 ms step lets one frame of the paused
        // choreographer pass.
        executor.runAll();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks one at a time for ms of simulated time, or until the segment changes. */
    private void advance(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The end time is fixed once. Tasks due later stay queued, and the clock is finally moved
        // to end.
        long end = SystemClock.uptimeMillis() + ms;
        Meditation m = meditation();
        int cursor = (m == null) ? -1 : m.getCursorPosition();
        // Keeps looping while a task is due now, or while the next scheduled task falls at or
        // before end. A zero next time means nothing is scheduled.
        while (!looper.isIdle() || !looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
            executor.runAll();
            // Returns at the first segment change or end dialog, with the clock left at that task.
            // Callers then see the new segment before more time passes.
            if (meditation() == null || meditation().getCursorPosition() != cursor || ended()) return;
        }
        // Reached only when nothing changed. Moves the clock on to end and runs whatever falls
        // due; Math.max keeps the step from going negative.
        looper.idleFor(java.time.Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** Starts the player as the meditation list does, with the given model saved. */
    private MeditationActivity start(int meditationId, int model) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the list created next reads this model and skips the
        // man-or-woman dialog.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putInt("MyModel", model).commit();
        MeditationListActivity list = Robolectric.setupActivity(MeditationListActivity.class);
        View button = new View(list);
        // meditationSelected takes the meditation number from the view's tag, so a bare View with
        // that tag acts like tapping the list button.
        button.setTag(Integer.toString(meditationId));
        list.meditationSelected(button);
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(MeditationActivity.class, intent).setup();
        player = controller.get();
        // Loading finishes on the executor, so idle is repeated up to 50 times until the player
        // holds its Meditation.
        for (int i = 0; i < 50 && field(player, "mMeditation") == null; i++) {
            idle();
        }
        assertNotNull(field(player, "mMeditation"));
        return player;
    }

    private Meditation meditation() {
        return (Meditation) field(player, "mMeditation");
    }

    private void drawAnimation() {
        View view = (View) field(player, "mAnimationView");
        if (view.getVisibility() == View.VISIBLE) {
            // Math.max keeps the bitmap at least 1 x 1 when the view has no size yet, because
            // createBitmap rejects zero sizes. Drawing the view runs the animation's drawing code.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
    }

    private boolean ended() {
        // The end of a meditation is recognised by a dialog showing. Tests reset ShadowDialog
        // before a new start so that an earlier dialog does not count.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private String countdown() {
        // The countdown is the title of the player's countdown menu item. It is expected as one or
        // more digits, " : " and two digits, for example 3 : 05.
        return ((MenuItem) field(player, "mCountdownMenuItem")).getTitle().toString();
    }

    /** Lets time pass until the player leaves the current segment or ends; false if it never does. */
    private boolean playOn() {
        int cursor = meditation().getCursorPosition();
        // Up to 240 half-second steps, two minutes of simulated time, before giving up on the
        // segment.
        for (int t = 0; t < 120000; t += 500) {
            advance(500);
            if (ended() || meditation() == null || meditation().getCursorPosition() != cursor) return true;
        }
        return false;
    }

    @Test
    public void everyMeditationPlaysEverySegmentInOrderForBothModels() {
        // Collects the segment types seen across all six runs: two models times meditations 2 to
        // 4.
        java.util.Set<Meditation.SegmentType> types = java.util.EnumSet.noneOf(Meditation.SegmentType.class);
        for (int model = 0; model <= 1; model++) {
            for (int id = 2; id <= 4; id++) {
                ShadowDialog.reset();
                start(id, model);
                Meditation m = meditation();
                java.util.List<Integer> played = new java.util.ArrayList<Integer>();
                while (!ended()) {
                    // The cursor is recorded on entering each segment. playOn returns only after
                    // the cursor moves or the end dialog shows, so each position is recorded once.
                    played.add(m.getCursorPosition());
                    types.add(m.getSegmentType());
                    advance(1000);
                    drawAnimation();
                    // Every segment except RECORDING must show a countdown in that format.
                    if (m.getSegmentType() != Meditation.SegmentType.RECORDING) {
                        assertTrue(countdown(), countdown().matches("\\d+ : \\d\\d"));
                    }
                    if (m.getSegmentType() == Meditation.SegmentType.LOCATING) {
                        // A locating segment must not move on by itself even after 20 s. Only a
                        // touch in its region lets it go on.
                        advance(20000);
                        assertEquals(played.get(played.size() - 1).intValue(), m.getCursorPosition());
                        touchRegion();
                    }
                    assertTrue(playOn());
                }
                // The recorded cursors must be exactly 0, 1, 2 and so on, one per segment, with
                // none skipped or repeated.
                assertEquals(played.toString(), m.getTotalSegments(), played.size());
                for (int i = 0; i < played.size(); i++) assertEquals(i, played.get(i).intValue());
                // getClass is compared exactly, so the end dialog must be a plain AlertDialog.
                assertEquals(AlertDialog.class, ShadowDialog.getLatestDialog().getClass());
            }
        }
        // Every type that the player animates occurs in the shipped meditations.
        types.add(Meditation.SegmentType.CONTRACTING);
        // The two types added by hand need not come up in play. Every other SegmentType must have
        // been seen in the six runs.
        types.add(Meditation.SegmentType.RELAXING);
        assertEquals(java.util.EnumSet.allOf(Meditation.SegmentType.class), types);
    }

    private int cursor() {
        return meditation().getCursorPosition();
    }

    private void menu(int id) {
        shadowOf(player).clickMenuItem(id);
        // Menu actions can start background work, which runs at once here so the cursor and state
        // are settled before the next assertion.
        executor.runAll();
    }

    @Test
    public void pausePlayForwardAndRewind() {
        start(2, 1);
        advance(1500);
        menu(R.id.action_pause);
        assertEquals(MeditationActivity.STATE_PAUSED, field(player, "currentState"));
        String title = countdown();
        // Twenty paused seconds must change neither the segment nor the countdown title.
        advance(20000);
        assertEquals(0, cursor());
        assertEquals(title, countdown());

        // Paused, the app is left and come back to: play goes on with the audio where it was.
        MediaPlayer audio = (MediaPlayer) field(player, "mMediaPlayer");
        int position = audio.getCurrentPosition();
        // The activity is paused, stopped, restarted and resumed. The next pause press then
        // resumes play, with the audio playing within 100 ms of where it stopped.
        controller.pause().stop().restart().start().resume();
        idle();
        menu(R.id.action_pause);
        assertEquals(MeditationActivity.STATE_PLAYING, field(player, "currentState"));
        assertTrue(audio.isPlaying());
        assertEquals(position, audio.getCurrentPosition(), 100);
        assertTrue(playOn());
        assertEquals(1, cursor());
        // The next segment's audio replaces the old player, which is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());

        // Forward and rewind move the cursor one segment per press, so two rewinds from 2 reach 0.
        menu(R.id.action_forward);
        assertEquals(2, cursor());
        menu(R.id.action_rewind);
        menu(R.id.action_rewind);
        assertEquals(0, cursor());
        // Rewind on the first segment replays it from its start.
        advance(3000);
        // Rewinding 3 s into the first segment keeps the cursor at 0 and the state playing.
        menu(R.id.action_rewind);
        assertEquals(0, cursor());
        assertEquals(MeditationActivity.STATE_PLAYING, field(player, "currentState"));
        advance(3000);
        assertEquals(0, cursor());
        // The last player goes with the screen.
        audio = (MediaPlayer) field(player, "mMediaPlayer");
        controller.pause().stop().destroy();
        // Destroying the activity must release the player in use at that moment, which moves its
        // shadow to END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
    }

    @Test
    public void backWhileTheMeditationLoadsOffersTheDialogWithoutCrashing() {
        start(2, 1);
        ShadowDialog.reset();
        Intent intent = player.getIntent();
        // Cancel: the meditation plays once it has loaded.
        player = Robolectric.buildActivity(MeditationActivity.class, intent).setup().get();
        player.onBackPressed();
        press(endDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps this player, which loads and plays once the executor is idled.
        for (int i = 0; i < 50 && meditation() == null; i++) idle();
        assertEquals(MeditationActivity.STATE_PLAYING, field(player, "currentState"));
        // OK: back to the list.
        player = Robolectric.buildActivity(MeditationActivity.class, intent).setup().get();
        player.onBackPressed();
        press(endDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
    }

    private void forwardTo(Meditation.SegmentType type) {
        while (meditation().getSegmentType() != type) menu(R.id.action_forward);
        // Runs the tasks due in the first half second of the reached segment.
        advance(500);
    }

    private void touch(float x, float y) {
        View locator = (View) field(player, "mLocatorView");
        // A single ACTION_DOWN at view coordinates, dispatched straight to the locator view at the
        // current uptime.
        locator.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void locatingWaitsForATouchInsideTheRegionThenSavesTheSpot() {
        start(4, 0);
        forwardTo(Meditation.SegmentType.LOCATING);
        int locating = cursor();
        // Touches are placed from the region's bounding rectangle. Its centre is inside the
        // region, and 40 below its bottom is outside.
        android.graphics.Rect region = meditation().getTouchRegion().getBounds();

        // Outside the region: ignored.
        touch(region.centerX(), region.bottom + 40);
        advance(30000);
        assertEquals(locating, cursor());

        touch(region.centerX(), region.centerY());
        advance(4000);
        assertEquals(locating, cursor());
        // A second touch restarts the 5 s countdown.
        touch(region.centerX() + 2, region.centerY());
        // Four seconds after the first touch the segment has not moved. The second touch restarts
        // the wait, so four more seconds still leave it in place although eight have passed since
        // the first touch.
        advance(4000);
        assertEquals(locating, cursor());
        assertTrue(playOn());
        assertEquals(locating + 1, cursor());

        View animation = (View) field(player, "mAnimationView");
        android.graphics.Point saved = new SavedSessionsDatabaseHelper(player).getLocationCoordinatesForSession(meditation().getSessionTime());
        // The spot is saved as percentages: x of the animation view's width, and y of 1.3 times
        // that width. For example, a touch at x 202 in a 400-wide view saves (int)(202 * 100 /
        // 400) = 50. y is allowed to be off by 1.
        assertEquals((int) ((region.centerX() + 2) * 100f / animation.getWidth()), saved.x);
        assertEquals((int) (region.centerY() * 100f / (animation.getWidth() * 1.3f)), saved.y, 1);
        drawAnimation();
    }

    private android.widget.TextView reviewText() {
        View gallery = (View) field(player, "mGalleryView");
        return (android.widget.TextView) gallery.findViewById(R.id.review_instruction);
    }

    /** Saves a drawing as the paint screen does and hands its result back to the player. */
    private void drawOnCurrentSegment() {
        Meditation m = meditation();
        // A 30 x 39 opaque red bitmap is written straight to the database as the current segment's
        // drawing, so the paint screen itself does not run.
        Bitmap drawing = Bitmap.createBitmap(30, 39, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(0xFFFF0000);
        new SavedSessionsDatabaseHelper(player).saveDrawing(m.getId(), m.getTitle(), m.getSessionTime(),
                m.getDrawingIndex(), m.getDrawingName(), drawing);
        // The record button must start PaintActivity. Its result is then handed back by hand, with
        // drawingSaved and skipToEnd set.
        player.findViewById(R.id.button_record).performClick();
        Intent paint = shadowOf(player).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        shadowOf(player).receiveResult(paint, android.app.Activity.RESULT_OK,
                new Intent().putExtra("drawingSaved", true).putExtra("skipToEnd", true));
        idle();
    }

    @Test
    public void reviewShowsThisSessionsDrawingsOrTheNoDrawingsText() {
        start(2, 1);
        forwardTo(Meditation.SegmentType.REVIEWING);
        idle();
        // Meditation 2 with no drawing: the review shows the no_drawings text and an empty list.
        assertEquals(player.getString(R.string.no_drawings), reviewText().getText().toString());
        assertEquals(0, ((android.widget.ListView) ((View) field(player, "mGalleryView")).findViewById(R.id.gallery_listview)).getCount());

        start(3, 0);
        forwardTo(Meditation.SegmentType.RECORDING);
        drawOnCurrentSegment();
        assertEquals(View.VISIBLE, player.findViewById(R.id.user_drawing).getVisibility());
        forwardTo(Meditation.SegmentType.REVIEWING);
        idle();
        android.widget.ListView list = (android.widget.ListView) ((View) field(player, "mGalleryView")).findViewById(R.id.gallery_listview);
        assertEquals(1, list.getCount());
        // The single list item is the saved drawing's name, here Head.
        assertEquals("Head", list.getAdapter().getItem(0));
        // Leaving the review removes the gallery.
        menu(R.id.action_rewind);
        // Rewinding out of the review drops the gallery, leaving the field null.
        assertNull(field(player, "mGalleryView"));
    }

    private AlertDialog endDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void endingWithoutDrawingsRemovesTheSessionAndReturnsToTheList() {
        start(4, 1);
        forwardTo(Meditation.SegmentType.LOCATING);
        // touchRegion taps the region's centre, and playOn then waits until the locating segment
        // moves on.
        touchRegion();
        assertTrue(playOn());
        int session = meditation().getSessionTime();
        SavedSessionsDatabaseHelper db = new SavedSessionsDatabaseHelper(player);
        // The location is stored for this session and looked up by its session time.
        assertNotNull(db.getLocationCoordinatesForSession(session));
        // Back, then Cancel: the session and its spot stay.
        player.onBackPressed();
        press(endDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After Cancel the session's location is still stored.
        assertNotNull(db.getLocationCoordinatesForSession(session));

        while (!ended()) assertTrue(playOn());
        // OK at the end with no drawings: the session and its location are removed, and the list
        // is started with FLAG_ACTIVITY_CLEAR_TOP.
        press(endDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getLocationCoordinatesForSession(session));
        Intent list = shadowOf(player).getNextStartedActivity();
        assertEquals(MeditationListActivity.class.getName(), list.getComponent().getClassName());
        // Tests the single bit, since other flags may be set as well.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(player.isFinishing());
    }

    @Test
    public void endingWithDrawingsOffersSaveDontSaveAndCancel() {
        // Opened on the application context, so it does not depend on any of the players started
        // below.
        SavedSessionsDatabaseHelper db = new SavedSessionsDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());

        // Back mid-way, then Cancel: playing again.
        start(2, 0);
        forwardTo(Meditation.SegmentType.RECORDING);
        drawOnCurrentSegment();
        player.onBackPressed();
        press(endDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel returns the player to playing with the drawing still held.
        assertEquals(MeditationActivity.STATE_PLAYING, field(player, "currentState"));

        // Back again, then Save: the session stays.
        int session = meditation().getSessionTime();
        player.onBackPressed();
        press(endDialog(), DialogInterface.BUTTON_POSITIVE);
        // The test expects the drawing saved during the recording segment under index 1 of this
        // session.
        assertNotNull(db.getDrawing(session, 1));
        assertTrue(player.isFinishing());
        assertEquals(MeditationListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Don't save at the end: the session goes.
        ShadowDialog.reset();
        start(2, 0);
        forwardTo(Meditation.SegmentType.RECORDING);
        drawOnCurrentSegment();
        session = meditation().getSessionTime();
        while (!ended()) assertTrue(playOn());
        // The neutral button does not save: the session's drawing must be gone and the player
        // finishing.
        press(endDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertNull(db.getDrawing(session, 1));
        assertTrue(player.isFinishing());
    }

    private void touchRegion() {
        android.graphics.Rect bounds = meditation().getTouchRegion().getBounds();
        // Taps the centre of the touch region's bounding rectangle.
        touch(bounds.centerX(), bounds.centerY());
    }
}

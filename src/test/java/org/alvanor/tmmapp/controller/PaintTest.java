/*
 * Drives the paint screen under Robolectric with native graphics, so strokes really change the
 * layer bitmap and saved PNGs can be decoded. Each test opens PaintActivity with the same session
 * extras and finds views by type in its window. It paints by dispatching touch events, then checks
 * the layer pixels, the result intent, the drawing stored by SavedSessionsDatabaseHelper and the
 * "MyPrefsFile" preferences. Background work goes through AsyncTask on a paused executor, so
 * nothing runs until idle(). That is why idle() follows each step that starts or posts work.
 */
package org.alvanor.tmmapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The paint screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest {
    /**
     * Sent as the sessionTime extra; together with drawing index 1 it is the key the saved drawing
     * is read back under, so a second open() finds what the first one saved.
     */
    private static final int SESSION = 1400000000;
    private PausedExecutorService executor;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        // Routes every AsyncTask onto the paused executor, so a save started by accept or back
        // waits until idle(), and the test can look at the screen in between.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private void idle() {
        // Order matters: queued background work runs first so its completion is posted to the main
        // looper, then the clock moves on 20 ms to release delayed messages, and a last idle runs
        // whatever those posted.
        executor.runAll();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the paint screen with the extras that the player's record button gives it. */
    private ActivityController<PaintActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra("sessionTime", SESSION).putExtra("drawingIndex", 1).putExtra("drawingName", "Body")
                .putExtra("meditationId", 2).putExtra("meditationTitle", "Body scan (short)");
        // setup() takes the activity through create, start and resume and lays out the window,
        // which the width check and the touch coordinates depend on.
        ActivityController<PaintActivity> controller = Robolectric.buildActivity(PaintActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none; the tests rely on it to reach the brush Spinner and the PaintView.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Draws a horizontal line at height y from x 20 to x 140 in three segments, so the probe point
     * (80, y) lies on the path, while a probe 70 pixels away stays untouched.
     */
    private static void stroke(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 20, y);
        touch(view, MotionEvent.ACTION_MOVE, 60, y);
        touch(view, MotionEvent.ACTION_MOVE, 100, y);
        touch(view, MotionEvent.ACTION_UP, 140, y);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void strokeIsSavedOnAcceptAndShownWhenTheScreenOpensAgain() {
        PaintActivity paint = open().get();
        assertNotNull(decor(paint).findViewById(R.id.color_icon));
        Spinner brushes = find(decor(paint), Spinner.class);
        // Six brushes, with the eraser last at position 5, the position the brush test selects.
        assertEquals(6, brushes.getAdapter().getCount());
        assertEquals(paint.getString(R.string.eraser), brushes.getAdapter().getItem(5).toString());

        PaintView view = find(decor(paint), PaintView.class);
        // The stroke reaches x 140, so the view must be wider than that for the whole line to
        // land.
        assertTrue(view.getWidth() > 150);
        Bitmap layer = view.getBitmap();
        // A fresh layer is fully transparent (0), which is also what an erased pixel reads as.
        assertEquals(0, layer.getPixel(80, 50));
        stroke(view, 50);
        // 0xDDFFFFFF is the default brush colour, the same value the colour picker test expects
        // before a colour is chosen.
        assertEquals(0xDDFFFFFF, layer.getPixel(80, 50));
        assertEquals(0, layer.getPixel(80, 120));

        shadowOf(paint).clickMenuItem(R.id.action_accept);
        idle();
        assertTrue(paint.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        Intent result = shadowOf(paint).getResultIntent();
        assertTrue(result.getBooleanExtra("drawingSaved", false));
        assertTrue(result.getBooleanExtra("skipToEnd", false));
        // Read straight from the database with the session time and drawing index the screen was
        // given; the stored image has the smaller saved size checked below, not the view's size.
        byte[] saved = new SavedSessionsDatabaseHelper(paint).getDrawing(SESSION, 1);
        Bitmap small = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(paint.getResources().getInteger(R.integer.SAVED_USERDRAWINGS_WIDTH), small.getWidth());
        assertEquals(paint.getResources().getInteger(R.integer.SAVED_USERDRAWINGS_HEIGHT), small.getHeight());

        // Opened again for the same session and index, the drawing is there to draw on further.
        PaintActivity again = open().get();
        Bitmap reopened = find(decor(again), PaintView.class).getBitmap();
        // The reopened layer shows the saved stroke in full red at the stroke point, while height
        // 120 is still empty.
        assertEquals(0xFF, Color.red(reopened.getPixel(80, 50)));
        assertEquals(0, reopened.getPixel(80, 120));

        // Back saves as well.
        stroke(find(decor(again), PaintView.class), 120);
        again.onBackPressed();
        // A second back while saving stays with the dialog, so no second save starts.
        ShadowDialog.getLatestDialog().onBackPressed();
        // Checked before idle(), so the save has not run yet and its dialog is still up; the
        // paused executor is what makes this moment observable.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertTrue(again.isFinishing());
        saved = new SavedSessionsDatabaseHelper(again).getDrawing(SESSION, 1);
        small = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // Scales the layer's y of 120 to the saved image by proportion: on a 400-pixel-high layer
        // and a 100-pixel-high image it becomes 30; x is scaled the same way.
        int y = 120 * small.getHeight() / reopened.getHeight();
        assertTrue(Color.alpha(small.getPixel(80 * small.getWidth() / reopened.getWidth(), y)) > 0);
    }

    @Test
    public void chosenBrushIsSavedAndUsedForTheNextStroke() {
        PaintActivity paint = open().get();
        PaintView view = find(decor(paint), PaintView.class);
        stroke(view, 50);
        Spinner brushes = find(decor(paint), Spinner.class);
        // idle() lets the selection listener run and store the eraser's style under "paintbrush".
        brushes.setSelection(5);
        idle();
        assertEquals(PaintActivity.Paintbrush.STYLE_ERASER,
                paint.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("paintbrush", -1));
        stroke(view, 50);
        // The eraser clears the earlier stroke back to transparent at the same point.
        assertEquals(0, view.getBitmap().getPixel(80, 50));

        // Opened again, the spinner starts on the saved brush and keeps it.
        PaintActivity again = open().get();
        assertEquals(5, find(decor(again), Spinner.class).getSelectedItemPosition());
        assertEquals(PaintActivity.Paintbrush.STYLE_ERASER, again.getCurrentPaintbrush().getStyle());
        assertEquals(PaintActivity.Paintbrush.STYLE_ERASER,
                again.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("paintbrush", -1));
    }

    private ColorPickerDialog.ColorPickerView openPicker(PaintActivity paint) {
        ((View) decor(paint).findViewById(R.id.color_icon).getParent()).performClick();
        idle();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return find(dialog.getWindow().getDecorView(), ColorPickerDialog.ColorPickerView.class);
    }

    private static int centreColour(ColorPickerDialog.ColorPickerView picker) {
        // The colour in the picker's centre circle, read from its mCenterPaint field through
        // MeditationPlayerTest.field; a centre release hands it to the brush.
        return ((android.graphics.Paint) MeditationPlayerTest.field(picker, "mCenterPaint")).getColor();
    }

    @Test
    public void colourPickerPicksOnTheRingAndReportsOnlyAReleaseInTheCentre() {
        PaintActivity paint = open().get();
        ColorPickerDialog.ColorPickerView picker = openPicker(paint);
        int cx = (Integer) MeditationPlayerTest.field(picker, "CENTER_X");
        int cy = (Integer) MeditationPlayerTest.field(picker, "CENTER_Y");
        // A radius 30 pixels short of the centre x, used as a point on the hue ring.
        float ring = cx - 30;

        // A touch on the hue ring, straight down from the centre, picks the colour a quarter round:
        // between magenta and blue.
        int before = centreColour(picker);
        touch(picker, MotionEvent.ACTION_DOWN, cx, cy + ring);
        touch(picker, MotionEvent.ACTION_UP, cx, cy + ring);
        int picked = centreColour(picker);
        assertFalse(before == picked);
        assertEquals(0xFF, Color.blue(picked));
        assertTrue(Color.red(picked) > 0x60 && Color.red(picked) < 0xA0);
        assertEquals(0, Color.green(picked));

        // The shade ring, half way round, holds a light shade of that colour.
        picker.draw(new android.graphics.Canvas(Bitmap.createBitmap(2 * cx, 2 * cy, Bitmap.Config.ARGB_8888)));
        // Half way between the shade ring's outer radius and the centre circle's radius, the
        // middle of that ring; the touch lands that far left of the centre.
        int shade = ((Integer) MeditationPlayerTest.field(picker, "SHADER_OUTER_RADIUS")
                + (Integer) MeditationPlayerTest.field(picker, "CENTER_RADIUS")) / 2;
        touch(picker, MotionEvent.ACTION_DOWN, cx - shade, cy);
        touch(picker, MotionEvent.ACTION_UP, cx - shade, cy);
        int light = centreColour(picker);
        // Each channel moves nine tenths of the way toward 256 in integer steps: green 0 becomes 0
        // + 256 * 9 / 10 = 230, blue 255 stays 255, and a red of 128 would become 128 + 128 * 9 /
        // 10 = 243.
        assertEquals(Color.rgb(Color.red(picked) + (256 - Color.red(picked)) * 9 / 10, 230, 0xFF), light);
        picked = light;

        // Pressed in the centre but released outside it: nothing is reported.
        touch(picker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(picker, MotionEvent.ACTION_UP, cx + ring, cy);
        idle();
        // Releasing outside the centre leaves the brush on its default colour and keeps the dialog
        // open.
        assertEquals(0xDDFFFFFF, paint.getCurrentPaintbrush().getColor());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Pressed and released in the centre: the brush, the setting and the icon take it, and the dialog closes.
        touch(picker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(picker, MotionEvent.ACTION_UP, cx, cy);
        idle();
        assertEquals(picked, paint.getCurrentPaintbrush().getColor());
        assertEquals(picked, paint.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("paintColor", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The icon shows the chosen colour through a colour filter on its background.
        assertNotNull(decor(paint).findViewById(R.id.color_icon).getBackground().getColorFilter());

        PaintView view = find(decor(paint), PaintView.class);
        stroke(view, 50);
        // Color.rgb gives full alpha, so the new stroke must carry the chosen colour exactly.
        assertEquals(picked, view.getBitmap().getPixel(80, 50));
    }
}

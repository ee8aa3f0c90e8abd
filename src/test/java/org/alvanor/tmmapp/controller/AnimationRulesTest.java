/*
 * Robolectric tests, with native graphics so that paths and bitmaps are really measured and drawn,
 * of three animation rules. A TextAnimation replayed after fading out starts fading in again from
 * near transparent. A ColorAnimation reset returns to its starting offset and alpha. A Spiral's
 * growing path reaches the length of its complete path after one call per point.
 */
package org.alvanor.tmmapp.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.TextView;

import org.alvanor.tmmapp.controller.Animations.ColorAnimation;
import org.alvanor.tmmapp.controller.Animations.Spiral;
import org.alvanor.tmmapp.controller.Animations.TextAnimation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The animations' rules: a replay starts where the first run started, and a spiral has all its turns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textFadesInAgainWhenReplayedAfterFadingOut() throws InterruptedException {
        TextView text = new TextView(context);
        TextAnimation animation = new TextAnimation(context, text);
        animation.update(0, 0, 0, null, null, null, null, null, null, 1);
        // Fifty frames run before the sleep and fifty after it. The assertion then expects the
        // text to be fading down, which the test only reaches after more than a second of
        // wall-clock time.
        for (int i = 0; i < 50; i++) animation.execute(null);
        // The delay is counted on the wall clock.
        Thread.sleep(1100);
        for (int i = 0; i < 50; i++) animation.execute(null);
        assertEquals(TextAnimation.FADE_DOWN, animation.getFadeDirection());

        // The no-argument update replays the animation. One frame later it must be fading up with
        // alpha still below 0.1, so it restarts from transparent and not from where the fade-out
        // left it.
        animation.update();
        animation.execute(null);
        assertEquals(TextAnimation.FADE_UP, animation.getFadeDirection());
        assertTrue(String.valueOf(text.getAlpha()), text.getAlpha() < 0.1f);
    }

    @Test
    public void colourAnimationResetGoesBackToTheStartColourAndAlpha() {
        ColorAnimation animation = new ColorAnimation(context, ColorAnimation.ColorOffset.WHITE, ColorAnimation.ColorOffset.RED, 1f, 0.5f);
        animation.update(0, 30, 39, null, new String[] {"body_stroke"}, new String[0], new String[0], new String[0], null, 2);
        // The canvas has the same 30 x 39 size that was given to update.
        Canvas canvas = new Canvas(Bitmap.createBitmap(30, 39, Bitmap.Config.ARGB_8888));
        // Runs up to five frames and stops early when execute returns true, so the animation has
        // run before reset is checked.
        for (int i = 0; i < 5 && !animation.execute(canvas); i++) { }

        animation.reset();
        // Both fields are read by reflection through MeditationPlayerTest's helper. The start is
        // offset zero in all four channels, and alpha 1, the first of the two alphas passed to the
        // constructor.
        assertArrayEquals(new float[] {0, 0, 0, 0}, (float[]) MeditationPlayerTest.field(animation, "mCurrentOffset"), 0);
        assertEquals(1f, (Float) MeditationPlayerTest.field(animation, "mCurrentAlpha"), 0);
    }

    @Test
    public void spiralHasEveryStepOfEveryTurnAndGrowsOnePointACall() {
        Spiral spiral = new Spiral(12, 2, new Point(100, 100), 100);
        RectF bounds = new RectF();
        spiral.getCompletePath().computeBounds(bounds, true);
        // The complete path is expected to span more than 100 across.
        assertTrue(bounds.toString(), bounds.width() > 100);

        spiral.getGrowingPath().computeBounds(bounds, true);
        assertTrue(bounds.toString(), bounds.width() > 0);
        // Counting the call above, the loop brings the growing path to 24 calls. The 25th call,
        // below, is measured and must match the complete path's length within half a unit.
        for (int i = 1; i < 24; i++) spiral.getGrowingPath();
        float grown = new PathMeasure(spiral.getGrowingPath(), false).getLength();
        assertEquals(new PathMeasure(spiral.getCompletePath(), false).getLength(), grown, 0.5f);
    }
}

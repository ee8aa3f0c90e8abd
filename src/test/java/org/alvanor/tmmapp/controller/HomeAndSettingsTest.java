/*
 * Robolectric tests of the home, introduction and settings screens. The home test clicks each
 * button and the settings menu item, checks which class each started intent targets, and sets two
 * of the targets up to show they open with that intent. The settings test checks that the model
 * choice is written to MyPrefsFile under MyModel, copied into Global's static model field, and
 * shown again as the checked radio button on a fresh instance. The font test checks that
 * handwritten views use the cached handwritten font and that a button's second line carries its
 * own size and colour spans.
 */
package org.alvanor.tmmapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.RadioButton;
import android.widget.TextView;


import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen, the introduction, settings and the handwritten views. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {

    /**
     * Robolectric records started intents instead of launching them, and this takes the oldest one
     * not yet taken. Each click is therefore followed by exactly one read.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeButtonsAndMenuOpenTheirScreens() {
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        assertTrue(home.getSupportActionBar().isShowing());

        home.findViewById(R.id.button_introduction).performClick();
        Intent intro = nextStarted(home);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        // Building the introduction from the captured intent checks that it can be created and set
        // up with it.
        Robolectric.buildActivity(IntroductionActivity.class, intro).setup();

        home.findViewById(R.id.button_meditations).performClick();
        assertEquals(MeditationListActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        home.findViewById(R.id.button_savedsessions).performClick();
        Intent saved = nextStarted(home);
        assertEquals(SavedSessionsActivity.class.getName(), saved.getComponent().getClassName());
        Robolectric.buildActivity(SavedSessionsActivity.class, saved).setup();

        // clickMenuItem runs the activity's options-item handling for an item with this id.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent settings = nextStarted(home);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    private static int globalModel() {
        // Global has no getter for model, so the field is read by reflection. 0 is the man and 1
        // the woman, as setModel documents.
        return (Integer) MeditationPlayerTest.staticField(Global.class, "model");
    }

    @Test
    public void settingsChoiceIsSavedMirroredAndShownAgain() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // Nothing saved yet: the woman is the default.
        assertTrue(((RadioButton) settings.findViewById(R.id.femaleModelButton)).isChecked());

        settings.findViewById(R.id.maleModelButton).performClick();
        // The default -1 tells a missing key apart from a saved 0.
        assertEquals(0, settings.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("MyModel", -1));
        assertEquals(0, globalModel());
        // The first instance is destroyed before the second is built, so the second can only learn
        // the choice from what was saved.
        controller.pause().stop().destroy();

        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        RadioButton male = (RadioButton) again.findViewById(R.id.maleModelButton);
        RadioButton female = (RadioButton) again.findViewById(R.id.femaleModelButton);
        // A fresh activity carries no state from the first, so these checked states must come from
        // the saved preference.
        assertTrue(male.isChecked());
        assertFalse(female.isChecked());

        // Tapping the woman's frame chooses her too.
        again.findViewById(R.id.femaleModel).performClick();
        // femaleModel is the woman's frame, a different id from femaleModelButton. Clicking the
        // frame must check her button, clear the man's, and store 1 both in the preferences and in
        // Global.
        assertTrue(female.isChecked());
        assertFalse(male.isChecked());
        assertEquals(1, again.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("MyModel", -1));
        assertEquals(1, globalModel());

        // Up goes back.
        shadowOf(again).clickMenuItem(android.R.id.home);
        // Up, android.R.id.home, must finish the settings activity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void handwrittenViewsUseTheirFontAndTheButtonsSecondLineIsSmallerInItsOwnColour() {
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        HandwrittenButton button = (HandwrittenButton) home.findViewById(R.id.button_introduction);
        // Typefaces caches by asset path, so this returns the same object the views were given.
        // assertEquals can then compare it with the button's typeface.
        Typeface font = Typefaces.get(home, "fonts/handwritten.ttf");
        assertNotSame(Typeface.DEFAULT, font);
        assertEquals(font, button.getTypeface());

        // The button text must be a two-line Spanned. The first line has no size span, and the
        // second is scaled to 0.8 and coloured with second_line.
        Spanned text = (Spanned) button.getText();
        int newline = text.toString().indexOf('\n');
        assertTrue(newline > 0);
        RelativeSizeSpan[] first = text.getSpans(0, newline, RelativeSizeSpan.class);
        assertEquals(0, first.length);
        RelativeSizeSpan[] size = text.getSpans(newline + 1, text.length(), RelativeSizeSpan.class);
        assertEquals(0.8f, size[0].getSizeChange(), 0.001f);
        ForegroundColorSpan[] colour = text.getSpans(newline + 1, text.length(), ForegroundColorSpan.class);
        assertEquals(home.getResources().getColor(R.color.second_line), colour[0].getForegroundColor());
        assertNotSame(button.getCurrentTextColor(), colour[0].getForegroundColor());

        IntroductionActivity intro = Robolectric.setupActivity(IntroductionActivity.class);
        // The introduction's handwritten text is not looked up by id, so the content view tree is
        // searched for it.
        TextView introText = findHandwritten(intro.findViewById(android.R.id.content));
        assertNotNull(introText);
        assertEquals(font, introText.getTypeface());
    }

    private static TextView findHandwritten(android.view.View view) {
        // Depth-first search that returns the first HandwrittenTextView it meets, or null when the
        // tree has none.
        if (view instanceof HandwrittenTextView) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findHandwritten(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests of the meditation list's unlock and its choice of meditation. Each test opens
 * the list the way the home screen does, then idles the main looper so the store's answers arrive.
 * IabHelper.setOwnedForTest sets whether the store reports unlock_meditations as owned, and the
 * After method clears it so that no test inherits ownership. Meditation buttons are found by their
 * tag, the meditation number as a string: 2 is shown while locked, and 3 and 4 only once unlocked.
 * The choice tests check the man-or-woman dialog on a first choice and the extras of the player
 * intent.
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
import android.os.Looper;
import android.widget.Button;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.util.purchasing.IabHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The meditation list, its unlock through the billing stand-in, and choosing a meditation. */
@RunWith(RobolectricTestRunner.class)
public class MeditationListTest {
    private static final String SKU = "unlock_meditations";

    @After
    public void unmark() {
        IabHelper.setOwnedForTest(SKU, false);
    }

    /** Opens the list as the home screen's Meditations button does, and lets the store answer. */
    private static ActivityController<MeditationListActivity> openList() {
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        home.findViewById(R.id.button_meditations).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<MeditationListActivity> controller =
                Robolectric.buildActivity(MeditationListActivity.class, intent).setup();
        // Idling runs the queued store callbacks, so the list is in its settled locked or unlocked
        // state before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static android.view.View tagged(MeditationListActivity list, String tag) {
        // findViewWithTag searches the whole decor view, so a button is found wherever the layout
        // puts it. Null means that meditation is not shown.
        return list.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedListShowsThePriceAndStaysLockedWhenTheStoreAnswersUnpaid() {
        MeditationListActivity list = openList().get();
        assertNotNull(tagged(list, "2"));
        assertNull(tagged(list, "3"));
        Button unlock = (Button) list.findViewById(R.id.unlock_button);
        // The button label is expected to end with the price the store reported.
        assertTrue(unlock.getText().toString().endsWith("$1.99"));

        unlock.performClick();
        // The button is disabled as soon as it is clicked and enabled again only after idle lets
        // the store answer. Here the answer does not own the item, so meditations 3 and 4 stay
        // hidden.
        assertFalse(unlock.isEnabled());
        idle();
        assertTrue(unlock.isEnabled());
        assertNotNull(list.findViewById(R.id.unlock_button));
        assertNull(tagged(list, "3"));
        assertNull(tagged(list, "4"));
    }

    @Test
    public void ownedUnlockShowsTheUnlockedMeditations() {
        IabHelper.setOwnedForTest(SKU, true);
        MeditationListActivity list = openList().get();
        assertNull(list.findViewById(R.id.unlock_button));
        assertNotNull(tagged(list, "3"));
        assertNotNull(tagged(list, "4"));
    }

    @Test
    public void aSuccessfulPurchaseIsSavedAndLaterStartsDoNotAskTheStore() {
        ActivityController<MeditationListActivity> controller = openList();
        MeditationListActivity list = controller.get();
        // Ownership is set after the list opened locked, so only the purchase started by the click
        // can reveal meditations 3 and 4.
        IabHelper.setOwnedForTest(SKU, true);
        list.findViewById(R.id.unlock_button).performClick();
        idle();
        assertNotNull(tagged(list, "3"));
        assertNotNull(tagged(list, "4"));
        controller.pause().stop().destroy();

        // The store no longer reports the unlock: the saved purchase alone shows it.
        IabHelper.setOwnedForTest(SKU, false);
        // This new list opens while the store reports nothing owned, yet it still shows meditation
        // 3 and no unlock button. Only the purchase saved by the earlier list can account for
        // that.
        MeditationListActivity again = openList().get();
        assertNotNull(tagged(again, "3"));
        assertNull(again.findViewById(R.id.unlock_button));
    }

    @Test
    public void firstChoiceAsksManOrWomanThenOpensThePlayer() {
        MeditationListActivity list = openList().get();
        tagged(list, "2").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No player yet: the intent is started only once the dialog has been answered.
        assertNull(shadowOf(list).getNextStartedActivity());

        // The negative button is the man and is saved as model 0. The positive button is the woman
        // and is saved as 1, as the next test checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, list.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("MyModel", -1));
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(MeditationActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("meditationId", -1));
        // The intent carries both the meditation number and the raw resource id
        // R.raw.meditation_2.
        assertEquals(R.raw.meditation_2, player.getIntExtra("meditationRID", -1));

        // With a model saved, no dialog: the player opens at once.
        ShadowDialog.reset();
        tagged(list, "2").performClick();
        // ShadowDialog.reset cleared the last dialog, so a null latest dialog shows that the
        // second click opened none.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("meditationId", -1));
    }

    @Test
    public void womanChoiceIsSavedAsOne() {
        MeditationListActivity list = openList().get();
        tagged(list, "2").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling finish before the saved value is read.
        idle();
        assertEquals(1, list.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("MyModel", -1));
    }
}

/*
 * Checks DiscoverActivity's launch-count prompts by seeding "preference-rating-requests" in the
 * default SharedPreferences, launching the activity, pressing dialog buttons and reading the
 * started intents from Robolectric shadows. Seeding 14 makes the next launch the 15th, which shows
 * the "rating" RatingDialog; seeding 19 makes it the 20th, which shows the "rate" ConfirmDialog.
 * The main looper is idled after clicks so posted work runs before intents are read.
 */
package com.obnebex.gopro.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.DiscoverActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job "rating": the discovery screen counts its launches; the 15th asks for stars (a good rating
 * offers sharing), the 20th asks whether the user likes the app: yes leads to the store page and
 * asks no more, no to a feedback email.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void countedLaunchesAskForARatingWhoseChoicesSendTheirIntents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With 14 stored, the launch that follows is the 15th, which shows the star dialog.
        prefs.edit().putInt("preference-rating-requests", 14).commit();
        host.start("none", DiscoverActivity.class);

        RatingDialog stars = (RatingDialog) host.activity().getFragmentManager().findFragmentByTag("rating");
        // Four stars counts as a good rating here: Positive then starts a chooser that wraps an
        // ACTION_SEND.
        stars.ratingBar.setRating(4);
        ((AlertDialog) stars.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Answering no yields ACTION_SENDTO, the feedback email, once answer() unwraps the
        // chooser.
        assertEquals(Intent.ACTION_SENDTO, answer(prefs, DialogInterface.BUTTON_NEGATIVE).getAction());
        // Yes is answered last, so the check below runs after a yes.
        Intent store = answer(prefs, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=at.fhooe.mc.gopro.free", store.getDataString());

        prefs.edit().putInt("preference-rating-requests", 19).commit();
        Activity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        // The counter is back at 19 and yet no "rate" dialog appears, so the earlier yes is
        // remembered apart from the launch count.
        assertNull(discover.getFragmentManager().findFragmentByTag("rate"));
    }

    /** The 20th launch asks; the answer's intent (the chooser's inner one for the email). */
    private static Intent answer(SharedPreferences prefs, int button) {
        // The counter is reset on every call, so each answer gets its own 20th launch.
        prefs.edit().putInt("preference-rating-requests", 19).commit();
        Activity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ConfirmDialog ask = (ConfirmDialog) discover.getFragmentManager().findFragmentByTag("rate");
        // Idling runs work still pending from setup before the dialog's button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ask.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(discover).getNextStartedActivity();
        assertTrue(sent != null);
        // Store intents come back as they are; a chooser is unwrapped to its inner intent.
        return Intent.ACTION_CHOOSER.equals(sent.getAction()) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
    }
}

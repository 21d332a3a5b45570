/*
 * Checks the release-notes dialog against the app's version code, which Robolectric's shadow
 * package manager lets a test raise. The first test shows the dialog, confirms it, and expects it
 * to stay hidden until the version changes. The second marks version 1 as seen and raises the
 * version. It then expects the dialog to list only newer releases, with the negative button
 * opening the whole log.
 */
package com.obnebex.common.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * Each test gets a fresh activity, and a new helper built on it reads back what an earlier
     * helper on the same context marked as seen.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click queued on the main looper, so the next dialog or the stored
        // state exists before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartShowsTheLogOnceUntilTheVersionChanges() {
        DialogHelper helper = new DialogHelper(activity);
        assertTrue(helper.shouldShow());
        helper.show();
        assertTrue(message(latest()).contains("Version 1.0"));
        click(latest(), AlertDialog.BUTTON_POSITIVE);

        assertFalse(new DialogHelper(activity).shouldShow());

        // an update to version code 2
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        assertTrue(new DialogHelper(activity).shouldShow());
    }

    @Test
    public void afterAnUpdateOnlyNewerReleasesAreListedAndTheFullLogHasAll() {
        // Dismissing marks version 1 as seen, so the dialog shown after the update counts only
        // what came later.
        new DialogHelper(activity).handleDismiss();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;

        new DialogHelper(activity).show();
        AlertDialog news = latest();
        assertFalse(message(news).contains("Version 1.0"));

        click(news, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(message(latest()).contains("Version 1.0"));
    }
}

/*
 * Checks that hide(false) moves a FloatingActionButton down by a positive translation, and that
 * show(false) puts the translation back to zero.
 */
package com.obnebex.common.view.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionButtonTest {

    @Test
    public void hideMovesTheButtonOutAndShowBringsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        root.addView(fab);
        activity.setContentView(root);
        // Runs pending main-looper work, so the button is attached and laid out before hide sets
        // its offset.
        ShadowLooper.idleMainLooper();

        fab.hide(false);
        assertTrue(fab.getTranslationY() > 0);

        fab.show(false);
        assertEquals(0f, fab.getTranslationY(), 0f);
    }
}

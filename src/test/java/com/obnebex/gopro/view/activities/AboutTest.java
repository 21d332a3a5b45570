/*
 * Robolectric tests for AboutActivity and the WebActivity it opens, driven through the Host rule.
 * The first test checks the version and links text, and opens and closes the changelog from the
 * menu. It then switches to the second tab and opens the second of three help topics. Finally it
 * checks the page's URL, that a load error swaps in the error page, and that back finishes the
 * screen. The second test builds the activity directly with EXTRA_SHOW_HELP, first without camera
 * Wi-Fi and then with connection info whose BSSID is the camera's MAC. It expects the Help tab in
 * the first case, and a toast and a finishing activity in the second.
 */
package com.obnebex.gopro.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.wifi.GoProWifiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Job "about": the About tab, the Help tab's topics, a topic's page and its error page, the
 * changelog from the menu, and opening on Help only from another Wi-Fi than the camera's.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * A new Host per test, since JUnit makes a new test instance for each method; its start,
     * activity and settle drive the app.
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void aboutAndHelpTabsOpenATopicsPageAndTheChangelog() throws Exception {
        host.start("none", AboutActivity.class);
        Activity about = host.activity();
        // The expected version comes from the package manager rather than a literal, so the test
        // holds across version bumps.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // Only checks that the links text contains the "support@" prefix of an address.
        assertTrue(((TextView) about.findViewById(R.id.about_links)).getText().toString().contains("support@"));

        shadowOf(about).clickMenuItem(R.id.action_about);
        // The action_about item opens the changelog, picked up as the latest dialog.
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        // Closes the changelog before the tab click.
        changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((ViewGroup) about.findViewById(R.id.about_control_tabs)).getChildAt(1).performClick();
        ListView topics = (ListView) about.findViewById(R.id.help_topics);
        // Three topics are expected; position 1 in the next call is the second topic.
        assertEquals(3, topics.getAdapter().getCount());
        // Arguments are the view (null), position 1 and id 1.
        topics.performItemClick(null, 1, 1);
        // Advances time so the WebActivity started by the click is in front before host.activity()
        // reads it.
        host.settle(200);

        Activity page = host.activity();
        assertTrue(page instanceof WebActivity);
        WebView web = (WebView) page.findViewById(R.id.webContent);
        assertEquals("file:///android_asset/help/connection_drops.html", shadowOf(web).getLastLoadedUrl());
        // the page fails to load: the error page, and back closes the screen
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reports a host-lookup error for the URL just loaded, as a failed page load would.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void showHelpSelectsHelpOnAnotherWifiElseSaysWhyAndCloses() throws Exception {
        // a new process: the Wi-Fi manager singleton keeps the first application it saw
        java.lang.reflect.Field wifiManager = GoProWifiManager.class.getDeclaredField("instance");
        wifiManager.setAccessible(true);
        // The field is static, so null serves as the owner object; setting it to null makes the
        // next use create a new instance.
        wifiManager.set(null, null);
        Intent showHelp = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra(AboutActivity.EXTRA_SHOW_HELP, true);
        // Built directly with buildActivity and setup (create, start, resume and the rest), not
        // through the Host rule.
        Activity about = Robolectric.buildActivity(AboutActivity.class, showHelp).setup().get();
        // Child 1 of the tab group is the Help tab, selected because of the extra.
        assertTrue(((ViewGroup) about.findViewById(R.id.about_control_tabs)).getChildAt(1).isSelected());
        assertFalse(about.isFinishing());

        // on the camera's Wi-Fi there is no internet for the help pages
        WifiInfo camera = ShadowWifiInfo.newInstance();
        // The BSSID equals CameraStandInProcess.MAC, so this connection is taken to be the
        // camera's; the SSID already carries its quotes.
        shadowOf(camera).setBSSID(CameraStandInProcess.MAC);
        shadowOf(camera).setSSID("\"camera\"");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(camera);
        // A second instance, built after the connection info changed, so its setup sees the
        // camera's Wi-Fi.
        about = Robolectric.buildActivity(AboutActivity.class, showHelp).setup().get();
        // Runs posted main-thread work, so the finish and the toast happen before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
        assertEquals(about.getString(R.string.troubleshooting_text_internet_required), ShadowToast.getTextOfLatestToast());
    }
}

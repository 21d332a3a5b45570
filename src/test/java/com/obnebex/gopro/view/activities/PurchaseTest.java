/*
 * Checks, through the Host rule, the in-app purchase screen and the Pro Pack gate on the download
 * settings screen. The first test opens the purchase screen with no licence, reads the first
 * product card and presses buy; the billing flow is only launched, so LicenseManager still reports
 * no entitlement. The second test starts on the gated settings, follows the upgrade dialog to the
 * purchase screen, then marks the Pro Pack owned in BillingStandInService. It then rebinds the
 * LicenseManager singleton so it reads the purchase again, and builds a new settings screen that
 * must show the feature without ads. The rebind has to come before that screen is built, because
 * the settings are set up from LicenseManager's state when the screen is created.
 */
package com.obnebex.gopro.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.google.android.gms.ads.AdView;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.download.DownloadSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.billing.BillingStandInService;

/**
 * Jobs "purchase screen" and "gates": the products with the store's prices, a buy that the unpaid
 * store never completes; the Pro Pack gate, the banner and the full-screen ad, which a purchase set
 * in the store removes.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * A new Host for each test; every screen here is started, settled and read through it.
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void purchaseScreenListsPricedProductsAndABuyLeavesThemLocked() throws Exception {
        host.start("none", InAppPurchaseActivity.class);
        // The list is read straight after this wait, so the product cards must already be bound by
        // then.
        host.settle(1500);

        RecyclerView list = (RecyclerView) host.activity().findViewById(R.id.iap_recycler_view);
        // without the earlier paid app: the Pro Pack and the ad-free pack
        assertEquals(2, list.getAdapter().getItemCount());
        // The first laid-out child is the Pro Pack card, as the title check below confirms.
        View card = list.getChildAt(0);
        // The price must be the one BillingStandInService reports, so a price built into the
        // layout would fail here.
        assertEquals(BillingStandInService.PRICE, ((TextView) card.findViewById(R.id.iap_price)).getText().toString());
        assertEquals(host.activity().getString(R.string.title_feature_pro_pack),
                ((TextView) card.findViewById(R.id.iap_title)).getText().toString());

        // "More" expands the card, which makes its content block visible.
        card.findViewById(R.id.iap_button_more).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.iap_content).getVisibility());

        // Buying starts the billing flow through an IntentSender, which Robolectric records
        // instead of running, so nothing ever reports back a purchase.
        card.findViewById(R.id.iap_button_buy).performClick();
        host.settle(300);
        assertNotNull(shadowOf(host.activity()).getLastIntentSenderRequest());
        // the store's checkout completes nothing: the product stays locked and the card offers it
        assertFalse(LicenseManager.getInstance().isEntitled(Product.ProPack));
        // The button is fetched again after the buy, so the check reads its state after the flow
        // was started: still enabled and still labelled as a buy button.
        Button buy = (Button) card.findViewById(R.id.iap_button_buy);
        assertTrue(buy.isEnabled());
        assertEquals(host.activity().getString(R.string.button_cardview_buy), buy.getText().toString());
    }

    @Test
    public void proPackGateShowsTheUpgradeAndAdsUntilAPurchaseIsSet() throws Exception {
        host.start("none", DownloadSettingsActivity.class);
        Activity screen = host.activity();
        // The preferences live in a PreferenceFragment placed in R.id.content.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content);
        // Without a licence the banner is visible and the full-screen ad is already loaded when
        // the screen starts.
        assertEquals(View.VISIBLE, findAd(screen).getVisibility());
        assertTrue(((BaseActivity) screen).interstitial.isLoaded());
        // The storage-location setting is missing while the gate is closed.
        assertEquals(null, settings.findPreference(screen.getString(R.string.setting_key_storage_location)));

        // The "dummy" preference is what an unlicensed user sees instead; clicking it opens the
        // upgrade dialog, whose positive button leads to the purchase screen.
        settings.findPreference("dummy").performClick(settings.getPreferenceScreen());
        host.settle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200);
        assertTrue(host.activity() instanceof InAppPurchaseActivity);
        // The purchase screen is told by this extra that it was opened from a gated feature.
        assertTrue(host.activity().getIntent().getBooleanExtra("extra-feature-offered", false));

        // the store now reports the Pro Pack as owned; the app reads it at its next start
        BillingStandInService.setPurchased(Product.ProPack.getSku());
        // LicenseManager is a singleton that caches entitlements; disconnecting and binding again
        // makes it query the billing service anew, and the settle lets that bind complete before a
        // screen reads it.
        Application app = RuntimeEnvironment.getApplication();
        LicenseManager.getInstance().disconnect(app);
        LicenseManager.getInstance().bindBillingService(app);
        host.settle(100);
        // A new screen built directly with Robolectric, so it reads the entitlement at creation
        // instead of reusing the first screen.
        screen = org.robolectric.Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();
        settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content);
        // With the Pro Pack owned, the real setting appears, the "dummy" entry is gone, the banner
        // is hidden and the full-screen ad is never loaded.
        assertNotNull(settings.findPreference(screen.getString(R.string.setting_key_storage_location)));
        assertEquals(null, settings.findPreference("dummy"));
        assertEquals(View.GONE, findAd(screen).getVisibility());
        assertFalse(((BaseActivity) screen).interstitial.isLoaded());
    }

    /**
     * Takes the first child of the android content frame as the layout root and that root's last
     * child as the banner; the instanceof check makes a changed layout fail here rather than in a
     * later cast.
     */
    private static View findAd(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) content).getChildAt(0);
        View ad = root.getChildAt(root.getChildCount() - 1);
        assertTrue(ad instanceof AdView);
        return ad;
    }
}

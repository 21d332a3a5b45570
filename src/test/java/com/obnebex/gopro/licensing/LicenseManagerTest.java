/*
 * Checks LicenseManager against the BillingStandInService store. A purchase recorded there
 * entitles to products after a refresh. The refresh also loads the offered features through a
 * ProductListener. Whether those features come with prices depends on the BSSID of the joined
 * Wi-Fi, which joinWifi sets through Robolectric's WifiManager shadow. LicenseManager is a single
 * shared instance, so each test sets up what it needs before refreshing.
 */
package com.obnebex.gopro.licensing;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obnebex.gopro.model.licensing.Feature;
import com.obnebex.gopro.testing.BillingStandIn;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.wifi.GoProWifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.List;

import standin.billing.BillingStandInService;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered with the application before the activity is built in each test.
        BillingStandIn.register(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void upgradeBoughtInTheStoreEntitlesToTheProPackAfterRefresh() {
        // unpaid, every product locked: PurchaseTest, through the screens
        BillingStandInService.setPurchased(Product.Upgrade.getSku());
        // The refresh must come before the checks; the Upgrade purchase counts toward the Pro pack
        // but not the ad-free pack.
        LicenseManager.getInstance().refreshLicenses(activity);
        assertTrue(LicenseManager.getInstance().isEntitled(Product.ProPack));
        assertFalse(LicenseManager.getInstance().isEntitled(Product.AdFreePack));
    }

    @Test
    public void refreshLoadsTheOfferedFeaturesWithStorePrices() throws Exception {
        joinWifi("02:00:00:12:34:56");
        List<?> loaded = refreshFeatures();

        // Without the earlier paid app the Upgrade is not offered.
        assertEquals(2, loaded.size());
        for (Object item : loaded) {
            Feature feature = (Feature) item;
            assertFalse(Product.Upgrade.getSku().equals(feature.getSku()));
            assertEquals(BillingStandInService.PRICE, feature.getPrice());
        }
        // buildFeature for a single product reports the same store price.
        assertEquals(BillingStandInService.PRICE, ProductCatalog.buildFeature(Product.ProPack).getPrice());
    }

    @Test
    public void onTheCamerasWifiTheFeaturesComeWithoutPrices() throws Exception {
        // The camera's own MAC as BSSID, on which no store prices are fetched, so the first
        // feature has none.
        joinWifi(CameraStandInProcess.MAC);
        List<?> loaded = refreshFeatures();
        assertEquals(2, loaded.size());
        assertEquals(null, ((Feature) loaded.get(0)).getPrice());
    }

    private List<?> refreshFeatures() throws Exception {
        // A one-element array so the anonymous listener can hand its list back; null means nothing
        // is loaded yet.
        final List<?>[] loaded = new List<?>[1];
        LicenseManager.getInstance().setListener(new ProductListener() {
            @Override
            public void onProductSelected(Product product) {
            }

            @Override
            public void onFeaturesLoaded(List<Feature> features) {
                loaded[0] = features;
            }
        });
        LicenseManager.getInstance().refreshLicenses(activity);
        // Waits until onFeaturesLoaded has run, as the features may arrive after refreshLicenses
        // returns.
        waitUntil(() -> loaded[0] != null);
        return loaded[0];
    }

    /** The Wi-Fi of this access point: prices are fetched on any but a camera's. */
    private void joinWifi(String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        // WifiManager reports SSIDs in quotes, so the name carries them.
        shadowOf(info).setSSID("\"home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Clears the Wi-Fi manager's static instance field by reflection, so nothing an earlier
        // test left there is reused.
        Field instance = GoProWifiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}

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
        BillingStandIn.register(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void unpaidLocksEveryProduct() {
        // the upgrade dialog that a locked feature offers: PurchaseTest, through the storage setting
        LicenseManager.getInstance().refreshLicenses(activity);
        for (Product product : Product.values()) {
            assertFalse(product.name(), LicenseManager.getInstance().isEntitled(product));
        }
    }

    @Test
    public void purchaseSetInTheStoreEntitlesAfterRefresh() {
        BillingStandInService.setPurchased(Product.ProPack.getSku());
        LicenseManager.getInstance().refreshLicenses(activity);
        assertTrue(LicenseManager.getInstance().isEntitled(Product.ProPack));
        assertFalse(LicenseManager.getInstance().isEntitled(Product.AdFreePack));
    }

    @Test
    public void refreshLoadsTheOfferedFeaturesWithStorePrices() throws Exception {
        joinHomeWifi();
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
        waitUntil(() -> loaded[0] != null);

        // Without the earlier paid app the Upgrade is not offered.
        assertEquals(2, loaded[0].size());
        for (Object item : loaded[0]) {
            Feature feature = (Feature) item;
            assertFalse(Product.Upgrade.getSku().equals(feature.getSku()));
            assertEquals(BillingStandInService.PRICE, feature.getPrice());
        }
        assertEquals(BillingStandInService.PRICE, ProductCatalog.buildFeature(Product.ProPack).getPrice());
    }

    /** A Wi-Fi that is not a camera's, where prices are fetched. */
    private void joinHomeWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:12:34:56");
        shadowOf(info).setSSID("\"home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Field instance = GoProWifiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}

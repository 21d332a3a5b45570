/*
 * Wires BillingStandInService into the bind that LicenseManager makes. Purchases are cleared, the
 * service is set up and its binder mapped to the billing bind intent, and then the license manager
 * drops and remakes its connection.
 */
package com.obnebex.gopro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obnebex.gopro.licensing.LicenseManager;

import org.robolectric.Robolectric;

import standin.billing.BillingStandInService;

/**
 * Makes the billing stand-in the service that the app's billing bind intent reaches, with no
 * purchase, and binds the license manager to it.
 */
public final class BillingStandIn {

    private BillingStandIn() {
    }

    public static void register(Application app) {
        BillingStandInService.clearPurchases();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingStandInService service = Robolectric.setupService(BillingStandInService.class);
        // This mapping must be in place before bindBillingService below, because the bind looks it
        // up.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()), service.onBind(bind));
        // Disconnecting first lets a connection left from an earlier registration be replaced by
        // one to this service.
        LicenseManager.getInstance().disconnect(app);
        LicenseManager.getInstance().bindBillingService(app);
        // Runs the main looper so the queued connection callback reaches the license manager.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

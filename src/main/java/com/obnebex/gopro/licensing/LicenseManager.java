package com.obnebex.gopro.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obnebex.common.log.Logger;

/**
 * The app's purchases; holds the connection to the Play Store billing service.
 */
public class LicenseManager {

    private static final Logger log = Logger.create("LicenseManager");
    private static LicenseManager instance;

    private IBinder billingService;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public void bindBillingService(Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            log.warn("Billing service not bound: " + e.getMessage());
        }
    }

    public void disconnect(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        billingService = null;
    }
}

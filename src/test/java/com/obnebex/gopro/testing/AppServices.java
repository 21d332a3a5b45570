package com.obnebex.gopro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * The system's part in binding the app's own services: Robolectric hands a bound connection no
 * binder unless told, so each service is created and its binder handed to whoever binds it.
 */
public final class AppServices {

    private AppServices() {
    }

    @SafeVarargs
    public static void register(Application app, Class<? extends Service>... services) {
        for (Class<? extends Service> cls : services) {
            Service service = Robolectric.setupService(cls);
            Intent bind = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, cls),
                    service.onBind(bind));
        }
    }
}

package com.obnebex.gopro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part in binding the app's own services: Robolectric hands a bound connection no
 * binder unless told, so each service is created and its binder handed to whoever binds it.
 */
public final class AppServices {

    /** The one instance of each service, which the system also starts when the app starts it. */
    static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    private AppServices() {
    }

    @SafeVarargs
    public static void register(Application app, Class<? extends Service>... services) {
        for (Class<? extends Service> cls : services) {
            ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
            running.put(cls.getName(), controller);
            Service service = controller.get();
            Intent bind = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, cls),
                    service.onBind(bind));
        }
    }
}

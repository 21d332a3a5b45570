/*
 * A Robolectric shadow of Instrumentation that lets bindService reach the app's own services.
 * register builds a controller per class name without creating the service. created creates it on
 * first use and keeps it in running; both this bind path and Host's start handling go through
 * created, so a start and a bind reach the same instance. Host clears both maps after each test.
 */
package com.obnebex.gopro.testing;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part in binding the app's own services: Robolectric hands a bound connection no
 * binder unless told, so each service is created at its first start or bind, as the system does,
 * and its binder handed to whoever binds it.
 */
@Implements(Instrumentation.class)
public class AppServices extends ShadowInstrumentation {

    /** The app's services that the system binds, each built once. */
    static final Map<String, ServiceController<? extends Service>> registered = new HashMap<>();
    /** Those of them that have been created: the one instance of each, which a start reaches too. */
    static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @SafeVarargs
    public static void register(Class<? extends Service>... services) {
        for (Class<? extends Service> cls : services) {
            // Built but not created: onCreate runs only at the first start or bind, through
            // created.
            registered.put(cls.getName(), Robolectric.buildService(cls));
        }
    }

    /** The service of that name, created if it has not been (null if it is not registered). */
    static ServiceController<? extends Service> created(String name) {
        // computeIfAbsent creates each service once, and later calls return the same controller
        // until running is cleared.
        return registered.containsKey(name) ? running.computeIfAbsent(name, n -> registered.get(n).create()) : null;
    }

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ServiceController<? extends Service> service = intent.getComponent() == null ? null
                : created(intent.getComponent().getClassName());
        // Intents with no explicit component, or naming an unregistered service, keep
        // Robolectric's own handling; otherwise the binder comes from the created service's
        // onBind.
        return service == null ? super.getServiceConnectionDataWrapper(intent)
                : new ServiceConnectionDataWrapper(intent.getComponent(), service.get().onBind(intent));
    }
}

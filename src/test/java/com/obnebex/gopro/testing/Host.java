/*
 * A JUnit rule that plays the system and the host around the app's activities and services. start
 * resets the Wi-Fi singleton and, unless the protocol is "none", starts CameraStandInProcess and a
 * WifiDevice; it also registers the bound services and billing and builds the first activity.
 * Tests then call settle, waitFor or the user helpers. Each settle step runs the main looper,
 * steps the WifiDevice and turns Robolectric's queues of started services and activities into real
 * controllers, keeping a back stack of stopped activities. after destroys every service created by
 * the host or by AppServices. avcDecoder must be set before start.
 */
package com.obnebex.gopro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.wifi.WifiConnectionService;
import com.obnebex.gopro.service.DownloadService;
import com.obnebex.gopro.view.activities.CameraControlActivity;
import com.obnebex.gopro.view.activities.DiscoverActivity;
import com.obnebex.gopro.view.dialog.PasswordDialog;
import com.obnebex.gopro.wifi.GoProWifiManager;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the start command and the screens' tests: the camera stand-in in its network
 * namespace, the device's Wi-Fi seeing and joining it, the billing stand-in with nothing bought, and
 * the system starting the activities and services that the app starts and binding its own services;
 * as a test's rule it destroys those services when the test ends.
 */
public class Host extends ExternalResource {

    /**
     * The activity in front; activity(), rotate, leave and comeBack act on it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Stopped activities under the front one, newest on top; backWhenFinished pops them.
     */
    private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
    /**
     * Stays null after a start with "none", and settle then skips the Wi-Fi steps.
     */
    private WifiDevice device;
    /**
     * Services this host built for starts, keyed by class name; registered services are kept in
     * AppServices.running instead.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented for every start command, so each start gets a new id across all services.
     */
    private int startId;
    /** The device has an H.264 decoder, which the live preview needs (Robolectric's has none). */
    public boolean avcDecoder;

    /**
     * Starts the camera stand-in of the protocol ("hawaii", "legacy", or "none" for no camera) and
     * the activity.
     */
    public void start(String protocol, Class<? extends Activity> activity) throws Exception {
        // a new process: the Wi-Fi manager singleton keeps the first application it saw
        Field wifiManager = GoProWifiManager.class.getDeclaredField("instance");
        wifiManager.setAccessible(true);
        wifiManager.set(null, null);
        // the device's storage: one volume, which its apps' media folders lie on, as a phone has
        ShadowEnvironment.addExternalDir("emulated");
        // With "none" no process starts and device stays null.
        if (!"none".equals(protocol)) {
            CameraStandInProcess.start(protocol);
            JSONObject camera = CameraStandInProcess.state();
            device = new WifiDevice(RuntimeEnvironment.getApplication(), camera.getString("wifiSsid"),
                    CameraStandInProcess.MAC, camera.getString("wifiPassword"));
        }
        // the device's own provider of the BKS keystore type (PIN pairing trusts the camera through it)
        if (Security.getProvider("BC") == null) {
            // Security providers are JVM-wide, so BouncyCastle is added only when no earlier test
            // has added it.
            Security.addProvider(new BouncyCastleProvider());
        }
        if (avcDecoder) {
            addAvcDecoder();
        }
        // Registered before the activity is built, because its setup may already bind them.
        AppServices.register(WifiConnectionService.class, DownloadService.class);
        BillingStandIn.register(RuntimeEnvironment.getApplication());
        // Every media player data source gets its duration from cameraVideo.
        ShadowMediaPlayer.setMediaInfoProvider(Host::cameraVideo);
        // setup takes the activity through create, start and resume to visible.
        controller = Robolectric.buildActivity(activity).setup();
    }

    /**
     * Connects the camera stand-in of the protocol as a user does: starts the discovery screen,
     * taps the camera, gives the camera's password when asked, and settles until the camera
     * control screen is in front (fails otherwise).
     */
    public void connect(String protocol) throws Exception {
        start(protocol, DiscoverActivity.class);
        tapCamera();
        // The password is read from the process's state, as the camera reports it, and typed
        // whenever the dialog asks.
        settleUntil(CameraControlActivity.class, CameraStandInProcess.state().getString("wifiPassword"));
    }

    /** Taps the first camera that the discovery screen lists, once one is listed (fails otherwise). */
    public void tapCamera() throws Exception {
        RecyclerView cameras = (RecyclerView) activity().findViewById(R.id.discovery_camera_list);
        // Up to 100 settles of 100 ms, about 10 s, for the list to fill; the first child is then
        // tapped.
        for (int t = 0; t < 100 && cameras.getChildCount() == 0; t++) {
            settle(100);
        }
        if (cameras.getChildCount() == 0) {
            throw new AssertionError("no camera listed");
        }
        cameras.getChildAt(0).findViewById(R.id.camera_item_selector).performClick();
    }

    /**
     * Settles until the screen is in front, giving the password whenever the password dialog asks
     * for it (fails after 20 s).
     */
    public void settleUntil(Class<? extends Activity> screen, String password) throws Exception {
        // Each round settles 100 ms and then answers the dialog if it shows, for up to 200 rounds
        // (20 s).
        for (int t = 0; t < 200 && !screen.isInstance(activity()); t++) {
            settle(100);
            answerPassword(password);
        }
        if (!screen.isInstance(activity())) {
            throw new AssertionError(screen.getSimpleName() + " not reached: " + activity());
        }
    }

    /** Types the password into the password dialog and confirms it, if the dialog shows; whether it did. */
    public boolean answerPassword(String password) {
        PasswordDialog dialog = (PasswordDialog) activity().getFragmentManager().findFragmentByTag("password");
        // No fragment under the "password" tag, no dialog yet, or a dialog not showing all mean
        // there is nothing to answer.
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return false;
        }
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.etPin)).setText(password);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return true;
    }

    /** The device's codec list gains a video/avc decoder. */
    private static void addAvcDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // A decoder capability for video/avc with flexible YUV 4:2:0 output; addCodec puts it in
        // the shadow codec list that the app queries.
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("device.avc.decoder").setIsEncoder(false).setCapabilities(caps).build());
    }

    /** The user leaves the app for the home screen: the activity in front pauses and stops. */
    public void leave() {
        // leave and comeBack go in pairs: comeBack's restart expects a stopped activity.
        controller.pause().stop();
    }

    /** The user comes back to the app. */
    public void comeBack() {
        controller.restart().resume();
    }

    /**
     * The device's media player: a video streamed from the camera (.../videos/DCIM/FOLDER/NAME.lrv), or its
     * downloaded copy (.../NAME.MP4), plays for the length that the camera's metadata gives.
     */
    private static ShadowMediaPlayer.MediaInfo cameraVideo(DataSource source) {
        try {
            // The URL is kept in DataSource's private dataSource field, which is read by
            // reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String url = (String) field.get(source);
            int dcim = url.indexOf("/videos/DCIM");
            // Two cases map a video to the camera's metadata request. For a streamed
            // .../videos/DCIM/100GOPRO/GOPR0002.lrv, the part before "/videos/DCIM" is kept and
            // the marker's 12 characters are skipped, giving p=/100GOPRO/GOPR0002.MP4. For a
            // downloaded .../GOPR0002.MP4, the name between the last slash and the last dot goes
            // after 100GOPRO on ADDRESS, giving p=100GOPRO/GOPR0002.MP4.
            String info = dcim < 0
                    ? "http://" + CameraStandInProcess.ADDRESS + "/gp/gpMediaMetadata?p=100GOPRO"
                            + url.substring(url.lastIndexOf('/'), url.lastIndexOf('.')) + ".MP4&t=videoinfo"
                    : url.substring(0, dcim) + "/gp/gpMediaMetadata?p="
                            + url.substring(dcim + 12, url.lastIndexOf('.')) + ".MP4&t=videoinfo";
            try (java.io.InputStream in = new java.net.URL(info).openStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                // dur is taken as seconds and handed to the player in milliseconds, with no
                // preparation delay.
                return new ShadowMediaPlayer.MediaInfo(json.getInt("dur") * 1000, 0);
            }
        } catch (Exception e) {
            // Any failure, such as a missing field or an unreachable camera, is printed and yields
            // null.
            System.out.println("cannot play " + source + ": " + e);
            return null;
        }
    }

    /** Settles until the condition holds, failing after 20 s. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike CameraDevice.waitUntil, each round is a full settle, so started services and
        // activities are followed while waiting.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            settle(100);
        }
    }

    /** The activity in front. */
    public Activity activity() {
        return controller.get();
    }

    /** The host's part of turning the device to "land" or "port". */
    public void rotate(String orientation) {
        // The leading + adds the orientation to the current qualifiers; configurationChange then
        // applies it to the activity in front.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
    }

    /** Lets the main looper and the app's threads run for about the given time. */
    public void settle(long millis) throws InterruptedException {
        // Runs in 50 ms steps, so settle(100) makes two steps (t = 0 and 50), and any millis at or
        // below 0 makes none.
        for (long t = 0; t < millis; t += 50) {
            // The real sleep lets the app's background threads run; idleFor then advances the main
            // looper's clock by 50 ms and runs what is due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (device != null) {
                // Only on steps where t is a multiple of 1000: t = 0 on every call, then 1000,
                // 2000 and so on in longer settles.
                if (t % 1000 == 0) {
                    followCameraNetwork();
                }
                device.step();
            }
            // Within each step, services are followed before activities.
            followStartedServices();
            followStartedActivity();
        }
    }

    /** The host's part: the device's Wi-Fi sees the camera's network as the camera names it now. */
    private void followCameraNetwork() {
        try {
            // The SSID and password are read again every time, so a camera that renames its
            // network is followed; checked failures are rethrown unchecked.
            JSONObject camera = CameraStandInProcess.state();
            device.follow(camera.getString("wifiSsid"), camera.getString("wifiPassword"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's part: a service that the app starts or stops is started or stopped. */
    private void followStartedServices() {
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // An intent with no explicit component cannot be mapped to a class and is skipped.
            if (start.getComponent() == null) {
                continue;
            }
            try {
                String name = start.getComponent().getClassName();
                // Robolectric lists a bind among the started services too: the app binds its own
                // services with plain intents, and a bind runs no start command
                if (AppServices.registered.containsKey(name) && start.getExtras() == null) {
                    continue;
                }
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    // A registered service comes from AppServices and is not recorded here, so
                    // after destroys it through AppServices.running.
                    service = AppServices.created(name);
                }
                if (service == null) {
                    // Any other service is built with the start intent, created once and kept for
                    // later starts.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                    services.put(name, service);
                }
                // Each start reuses the service, so onCreate runs once and onStartCommand runs
                // once per start.
                service.withIntent(start).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                System.out.println("cannot start " + start);
            }
        }
        Intent stop;
        while ((stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            // Only services in this host's map are destroyed on stop; a registered one stays in
            // AppServices.running.
            ServiceController<? extends Service> service = stop.getComponent() == null ? null
                    : services.remove(stop.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /**
     * The host's part when the test ends: the services that it created for the app are destroyed,
     * as the system destroys them (their threads would run on into the next test).
     */
    @Override
    protected void after() {
        // The host's own services are destroyed first, then the registered ones. Clearing
        // registered makes the next test register anew.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        for (ServiceController<? extends Service> service : AppServices.running.values()) {
            service.destroy();
        }
        AppServices.running.clear();
        AppServices.registered.clear();
    }

    /** The host's part: when the activity in front finishes, the one under it that still runs comes back. */
    private void backWhenFinished() {
        // Nothing to do while the front activity keeps running, or when nothing lies under it.
        if (!controller.get().isFinishing() || back.isEmpty()) {
            return;
        }
        controller.pause().stop().destroy();
        controller = back.pop();
        // Activities below that are finishing too are destroyed and skipped. If the stack runs
        // out, the last one popped stays current even if it is finishing, and it is not resumed.
        while (controller.get().isFinishing() && !back.isEmpty()) {
            controller.destroy();
            controller = back.pop();
        }
        if (!controller.get().isFinishing()) {
            controller.restart().resume();
        }
    }

    /** The host's part: an activity that the app starts is started, and becomes the current one. */
    private void followStartedActivity() {
        // With no new start, this is the point to check whether the front activity has finished.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            backWhenFinished();
            return;
        }
        // Robolectric hands the newest first: those started before it (a task stack) lie under it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The older starts were only drained above and are never built; only the newest is built,
        // over the current one, which is stopped.
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started " + cls.getName());
            // the one in front goes to the back stack, stopped
            controller.pause().stop();
            back.push(controller);
            // Built from the intent so the activity gets its extras, then taken through to
            // resumed.
            controller = Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            System.out.println("cannot start " + next);
        }
    }
}

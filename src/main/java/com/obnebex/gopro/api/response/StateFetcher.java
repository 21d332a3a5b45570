/*
 * Talks to the camera's HTTP control endpoint and feeds the responses into the shared parsing in
 * StateFetcherBase. initialize requests the base control URL once, either handing the body to the
 * base class's settings loader or, on a 404, switching the controller to the legacy protocol. poll
 * then fetches the status URL, lets parseStatus update the CameraController and collect change
 * types, and notifies observers with whatever was collected. Connection timeouts are counted in
 * the base class's counter and, from the third, mark a connected camera as powered off.
 */
package com.obnebex.gopro.api.response;

import android.util.Pair;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.camera.CameraCommandBase;
import com.obnebex.gopro.api.CameraState;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.CameraGeneration;
import com.obnebex.gopro.model.camera.CameraMessageType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import app.events.AppEventListener;

public class StateFetcher extends StateFetcherBase {

    private static final Logger log = Logger.create("StateFetcher");

    private CameraController camera;

    private CameraCommandBase httpClient;

    /**
     * Package-visible so ModelCameraNameSource can read the Wi-Fi SSID; it is also checked before
     * a timeout marks the camera off.
     */
    final GoProWifiManager cameraHost;

    private ResultHolder holder;

    private final String baseUrl;

    private final String statusUrl;

    private AppEventListener connectListener = new ConnectListener(this);

    private AppEventListener statusListener = new StatusListener(this);

    /**
     * Passed to parseStatus on each poll so that an empty SSID is filled from the current Wi-Fi
     * network.
     */
    private CameraNameSource cameraNameSource = new ModelCameraNameSource(this);

    public StateFetcher(CameraController camera) {

        super(camera);

        this.camera = camera;
        // The IP is read once here, so both URLs stay fixed for the life of this instance; the
        // status URL is the base URL plus "/status".
        this.baseUrl = "http://" + this.camera.getDefaultIp() + ":8080/gp/gpControl";
        this.statusUrl = this.baseUrl + "/status";

        this.cameraHost = GoProWifiManager.getInstance();
        this.holder = new ResultHolder();
        this.httpClient = new CameraCommandBase();
    }

    /**
     * Ignores its camera parameter and uses the controller given to the constructor. Returns true
     * only when a non-404 response is parsed successfully; a 404 switches the controller to the
     * legacy protocol, and any exception also ends in false.
     */
    @Override
    public boolean poll(CameraController camera) {
        // Created outside the try so the finally block can notify observers of whatever
        // parseStatus recorded, even when parsing fails partway.
        final EnumSet<CameraMessageType> changeSet = EnumSet.noneOf(CameraMessageType.class);
        try {

            Pair<byte[], Number> responsePair = this.httpClient.fetch(this.statusUrl);
            if (this.isNotFound(responsePair.second.intValue())) {
                log.debug("failed response code: " + responsePair.second + ", switching protocol to legacy");
                this.camera.setProtocol(CameraGeneration.LEGACY);
                return false;
            } else {
                // new String(byte[]) decodes the body with the platform default charset.
                String content = new String(responsePair.first);
                return this.parseStatus(new JSONObject(content), changeSet, this.cameraNameSource);
            }
        } catch (Exception e) {
            // fetch rethrows the client's exceptions unchecked. Timeouts are counted, then fall
            // through to the final return false.
            if (e instanceof TimeoutException || e instanceof ConnectTimeoutException) {
                this.countConnectionTimeout();
            } else {
                log.verbose("status loading failed, " + e.getMessage());
                return false;
            }
        } finally {
            if (!changeSet.isEmpty()) {
                this.camera.notifyObservers(changeSet);
            }
        }
        return false;
    }

    @Override
    public void close() {
    }

    /**
     * Probes the base control URL once, with 2.5 second connect and read timeouts. A 404 restarts
     * the controller on the legacy protocol and returns PROTOCOL_CHANGE; any other response body
     * goes to the base class's parser, which closes the stream.
     */
    @Override
    public CameraState initialize() {
        HttpURLConnection connection = null;
        CameraState state = null;
        try {

            connection = (HttpURLConnection) new URL(this.baseUrl).openConnection();
            connection.setReadTimeout(2500);
            connection.setConnectTimeout(2500);

            if (this.isNotFound(connection.getResponseCode())) {
                log.info("Failed to load settings, changing protocols");
                camera.setProtocolAndStart(CameraGeneration.LEGACY);
                camera.setResetting(true);
                state = CameraState.PROTOCOL_CHANGE;
            } else {
                InputStream stream = connection.getInputStream();
                state = this.initialize(stream);
            }

        } catch (IOException ex) {
            // On an I/O failure, a Wi-Fi network that matches the saved camera preference is taken
            // to mean the camera is switched off; any other network is reported as an
            // initialization error.
            if (CameraPrefs.matchesPref(GoProWifiManager.getInstance().getBssid(),
                    GoProWifiManager.getInstance().getSsid())) {
                state = CameraState.POWERED_OFF;
            } else {
                state = CameraState.INITIALIZATION_ERROR;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return state;
    }

    @Override
    public void reset() {
    }

    private boolean isNotFound(int code) {
        return code == HttpURLConnection.HTTP_NOT_FOUND;
    }

    // after repeated timeouts the camera is treated as no longer reachable
    private void countConnectionTimeout() {
        // Every timeout is counted, but action starts only at the third and only while the camera
        // is marked powered and Wi-Fi reports a camera connection. Once powered is false the
        // condition fails, so observers hear BacPac once. Example: timeouts one and two only
        // count, and the third marks the camera off.
        if (this.getConnectionCounter().incrementAndGet() >= 3
                && this.camera.isPowered() && this.cameraHost.isGoProConnected()) {
            this.camera.setPowered(false);
            this.camera.notifyObservers(EnumSet.of(CameraMessageType.BacPac));
        }
    }

}

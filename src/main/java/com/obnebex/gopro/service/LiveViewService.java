/*
 * Runs live-preview camera commands on IntentService's worker thread, one intent at a time.
 * onHandleIntent picks an operation from extra_op_code (set the preview flag, stop the stream, or
 * start it) and reports success through an optional ResultReceiver. Start and stop send HTTP GET
 * requests to the camera on port 8080 through sendGetRequest, which treats HTTP errors and a
 * non-zero API status as failures. startLiveStream also ignores requests that arrive within 500 ms
 * of the previous one.
 */
package com.obnebex.gopro.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.api.response.ApiException;
import com.obnebex.gopro.model.CameraController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wrapper for async calls to set the live preview flag and to start and stop the live view stream.
 */
public class LiveViewService extends IntentService {

    private static final Logger LOG = Logger.create("LiveViewService");

    public LiveViewService () {
        super("GoPro Preview Service");
    }

    /**
     * Joins all lines without separators and closes the stream in every case; returns null if
     * reading fails.
     */
    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            LOG.warn("Error reading json data from stream");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    private void sendGetRequest (CameraController camera, String request) throws Exception {
        HttpURLConnection client = null;
        try {
            String url = "http://" + camera.getDefaultIp() + ":8080" + request;

            client = (HttpURLConnection) new URL(url).openConnection();

            client.addRequestProperty("Cache-Control", "no-cache");
            client.setConnectTimeout(5 * 1000); // 5 second connect timeout
            client.setReadTimeout(5 * 1000); // 5 second read timeout

            // getResponseCode performs the request; any code of 400 or above is raised as an
            // IOException before the body is read.
            int responseCode = client.getResponseCode();
            if (responseCode >= 400) {
                throw new IOException("sendGET HTTP error " + responseCode);
            }

            String response = readStream(client.getInputStream());
            // A successful HTTP reply can still fail: a non-zero status parsed from the body is
            // thrown as the ApiException itself.
            ApiException status = new ApiException().parseStatus(response);
            if (status.getStatus() != 0) {
                LOG.warn("Cannot start LTP live stream: " + status.getStatus());
                throw status;
            }
        } finally {
            // Disconnecting in finally releases the connection on success and on every exception.
            if (client != null) {
                client.disconnect();
            }
        }
    }

    private boolean setPreviewFlag(String guid, boolean flagValue) {
        CameraController camera = CameraController.getInstance();
        // The guid is used only in this log message; the camera comes from the CameraController
        // singleton.
        if (camera == null) {
            LOG.warn("Invalid camera GUID: " + guid);
            return false;
        } else {
            return camera.setPreviewMode(flagValue);
        }
    }

    /**
     * Returns true when the start request succeeds: gpExec below model 12, the camera's
     * live_stream_start service from 12 on.
     */
    private boolean startLiveStream(String guid, int datagramSize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If the last recorded start was 300 ms ago, diff is 300, below 500, and the request is
        // dropped with false. When the clock reads earlier than or equal to the stored time, no
        // check is made.
        Long lastStartTime = prefs.getLong("ltp_start_time_pref", 0);
        Long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis > lastStartTime) {
            long diff = currentTimeMillis - lastStartTime;

            if (diff < 500) {
                LOG.info("lastStartTime diff " + diff + " ignoring gpExec request");
                return false;
            }
        }

        CameraController camera = CameraController.getInstance();
        if (camera != null) {
            try {
                // The time is stored before the request is sent, so a failed attempt also starts
                // the 500 ms window; commit writes synchronously, which runs here on the worker
                // thread.
                prefs.edit().putLong("ltp_start_time_pref", System.currentTimeMillis()).commit();
                if (camera.getCameraModel() >= 12) {
                    sendGetRequest(camera, camera.getServiceUrl("live_stream_start"));
                    return true;
                }
                else {
                    String request = "/gp/gpExec?p1=gpTsFeeder&a1=%22%22&c1=restart&p2=gpStream&a2=%22%22&c2=restart";

                    sendGetRequest(camera, request);
                    return true;
                }
            }
            catch (Exception e) {
                // Any failure, including a non-zero ApiException status, is logged and reported as
                // false.
                LOG.warn(e.getMessage());
            }
        }
        return false;
    }


    /**
     * From model 12 on the camera's live_stream_stop service ends the stream; older cameras stop
     * sending once the keepalives stop.
     */
    private boolean stopLiveStream(String guid) {
        CameraController camera = CameraController.getInstance();
        if (camera == null) {
            LOG.warn("Invalid camera GUID: " + guid);
            return false;
        }
        // Below model 12 no request is sent and the stop counts as successful.
        if (camera.getCameraModel() >= 12) {
            try {
                sendGetRequest(camera, camera.getServiceUrl("live_stream_stop"));
            } catch (Exception e) {
                LOG.warn(e.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Opcode 2 sets the preview flag, 3 stops the stream. Any other value, including a missing
        // extra (-1), starts the stream.
        int opCode = intent.getIntExtra("extra_op_code", -1);

        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        boolean success;

        switch (opCode) {
            case 2:
                String guid = intent.getStringExtra("extra_guid");
                // A missing flag extra defaults to true.
                boolean flagValue = intent.getBooleanExtra("preview_flag_value", true);
                success = setPreviewFlag(guid, flagValue);
                break;
            case 3:
                success = stopLiveStream(intent.getStringExtra("extra_guid"));
                break;
            default:
                guid = intent.getStringExtra("extra_guid");
                int datagramSize = intent.getIntExtra("ltp_datagram_size", 1316);
                success = startLiveStream(guid, datagramSize);
                break;
        }

        if (receiver != null) {
            // The result code tells whether the operation succeeded.
            receiver.send(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }
}

package com.obnebex.gopro.api.response;

import android.util.Pair;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.model.camera.CameraModes;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.camera.CameraCommandBase;
import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.camera.WakeOnLanSender;
import com.obnebex.gopro.api.CameraApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpCommandSender extends CameraCommandBase implements CameraApi {
    private static final Logger LOG = Logger.create("CommandSender");
    private final CameraController camera;
    private final String baseUrl;
    /**
     * Built at construction from the Wi-Fi manager's BSSID at that moment and the camera IP.
     */
    private WakeOnLanSender wolSender;
    private AliasResolver settings;

    public HttpCommandSender(CameraController camera) {
        this.camera = camera;
        this.baseUrl = "http://" + camera.getDefaultIp() + "/gp/gpControl/";
        this.wolSender = new WakeOnLanSender(GoProWifiManager.getInstance().getBssid(), camera.getDefaultIp(), 9);
    }

    /**
     * Takes the key mapper from the camera on first use and caches it; later calls reuse the same
     * resolver.
     */
    private AliasResolver getSettings() {
        if (settings == null) {
            settings = camera.getKeyMapper();
        }
        return settings;
    }

    /**
     * Integer division keeps only the hundreds digit: 200 and 204 pass, while 302 and 404 fail.
     */
    private boolean isSuccessCode(Number responseCode) { return responseCode.intValue()/100 == 2; }

    private Pair<Boolean,Number> sendGet(String path) {
        if (path == null) { return new Pair<>(false, 0); }
        // baseUrl already ends in a slash, so a leading one is dropped to avoid a double slash.
        if (path.startsWith("/")) { path = path.substring(1); }
        String url = baseUrl + path;
        // The query may carry credentials, so only the part before it is logged
        int queryStart = url.indexOf('?');
        String loggedUrl = queryStart < 0 ? url : url.substring(0, queryStart);
        try {
            Pair<byte[], Number> result = fetch(url);
            boolean success = isSuccessCode(result.second);
            LOG.debug("Success: " + loggedUrl);
            return new Pair<>(success, result.second);
        } catch (Exception e) {
            LOG.debug("Failed: " + loggedUrl  + ": " + e.getMessage());
            return new Pair<>(false, 0);
        }
    }

    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public Boolean sendCommand(String name) {
        return sendGet(name).first;
    }

    @Override
    public Boolean setSetting(String name, int value) {
        return sendRawCommand(name, value).first;
    }

    /**
     * The value is appended as the p parameter, so name x and value 5 give x?p=5.
     */
    @Override
    public Boolean sendValue(String name, String value, CommandFlag flag) {
        return sendGet(name + "?p=" + value).first;
    }

    /**
     * Picks the reset alias by mode category. Any other category, or a null alias, returns false
     * without a request.
     */
    @Override
    public boolean resetProtune(CameraMode cameraMode) {
        String command = null;
        switch(cameraMode.getCategory()) {
            case Video: command = getSettings().resolveAlias("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT"); break;
            case Photo: command = getSettings().resolveAlias("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT"); break;
            case Multishot: command = getSettings().resolveAlias("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT"); break;
            default: break;
        }
        if (command == null) {
            return false;
        } else {
            return sendCommand(command);
        }
    }

    /**
     * SSID and password go as URL-encoded ssid and pw query parameters on the network-name alias,
     * so "a b&c" becomes "a+b%26c".
     */
    @Override
    public boolean setWifiCredentials(String ssid, String password) {
        String command = getSettings().resolveAlias("GPCAMERA_NETWORK_NAME_ID") + "?ssid=" + encode(ssid) + "&pw=" + encode(password);
        boolean result = sendCommand(command);
        return result;
    }

    /**
     * Off is sent as an HTTP command. On calls wolSender.sendMagicPacket, and success then means
     * only that the call did not throw.
     */
    @Override
    public boolean setPower(boolean enabled) {
        boolean success = false;
        if (!enabled) {
            success = sendCommand(getSettings().resolveAlias("GPCAMERA_POWER_ID"));
        } else {
            try {
                String broadcastAddress = wolSender.sendMagicPacket();
                LOG.debug("WOL packet sent to " + broadcastAddress);
                success = true;
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
        }
        return success;
    }

    /**
     * The value becomes a path segment, so name x and value 3 give x/3.
     */
    public Pair<Boolean, Number> sendRawCommand(String name, int value) {
        return sendGet(name + "/" + value);
    }

    /**
     * Sends the submode alias with the category index as mode and the mode index as sub_mode. A
     * null alias or a negative index returns false without a request.
     */
    @Override
    public boolean selectMode(CameraMode cameraMode) {
        String command;
        command = getSettings().resolveAlias("GPCAMERA_SUBMODE");
        if (command == null) {
            return false;
        }
        int paramN = CameraModes.getCategoryIndex(cameraMode.getCategory());
        int paramV = CameraModes.getModeIndex(cameraMode);
        if (paramV < 0 || paramN < 0) {
            return false;
        }
        return sendCommand(command + "?mode=" + paramN + "&sub_mode=" + paramV);
    }

}

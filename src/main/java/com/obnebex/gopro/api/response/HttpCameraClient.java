/*
 * Talks to the camera over HTTP at a base URL built from the controller's default IP and HTTP
 * port, sending commands and decoding binary status replies. Commands go through sendRequest or
 * requestPath, which add the device name as the t parameter and call the inherited fetch. A reply
 * counts as success only when its first byte is zero, and failures return false instead of
 * throwing. Status getters fetch a path, wrap the bytes in a ResponseReader and read fields
 * strictly in order, so each read depends on how many bytes the earlier reads consumed.
 * getExtendedStatus reuses parseCameraMetadata and keeps reading from the same reader where it
 * stopped.
 */
package com.obnebex.gopro.api.response;

import android.util.Log;
import android.util.Pair;

import com.obnebex.gopro.model.BacPacStatus;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.CameraMetadata;
import com.obnebex.gopro.model.CameraSettings;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.recording.TimeUtils;
import com.obnebex.gopro.camera.CameraCommandBase;
import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.api.CameraApi;
import com.obnebex.gopro.api.CameraInfo;

import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpCameraClient extends CameraCommandBase implements CameraApi, CameraInfo {


    /**
     * Supplies the IP, port and device name for every URL, and the lens state, camera number and
     * camera state that selectMode checks before changing modes.
     */
    CameraController camera;
    private static final String TAG = HttpCameraClient.class.getSimpleName();
    private String baseUrl = null;


    public HttpCameraClient(CameraController camera) {
        this.camera = camera;
        baseUrl = "http://" + camera.getDefaultIp() + ":" + camera.getHttpPort();
    }


    /**
     * Decodes the layout that both /camera/se and /camera/sx start with, and returns null when the
     * status byte is not STATUS_OK. It reads 31 bytes in all: status, mode, ten one-byte fields, a
     * four-byte PB value, two one-byte fields, a flag byte, two one-byte fields, four two-byte
     * counters and two more bytes. The reader is left just after them.
     */
    private CameraMetadata parseCameraMetadata(ResponseReader reader) {
        CameraMetadata metadata = new CameraMetadata();
        if(reader.readStatus() != ResponseReader.STATUS_OK) {
            return null;
        } else {
            HashMap<String, Number> map = new HashMap<String, Number>();
            metadata.setMap(map);
            metadata.setModeCode(reader.readShort());
            // Each readShort consumes one byte, so the order of these lines is the wire order;
            // moving one shifts every later field.
            map.put("camera/MM", Short.valueOf(reader.readShort()));
            map.put("camera/DM", Short.valueOf(reader.readShort()));
            map.put("camera/EX", Short.valueOf(reader.readShort()));
            map.put("camera/TI", Short.valueOf(reader.readShort()));
            map.put("camera/AO", Short.valueOf(reader.readShort()));
            map.put("camera/FV", Short.valueOf(reader.readShort()));
            map.put("camera/PR", Short.valueOf(reader.readShort()));
            map.put("camera/VR", Short.valueOf(reader.readShort()));
            map.put("camera/AI", Short.valueOf(reader.readShort()));
            map.put("camera/PM", Short.valueOf(reader.readShort()));
            // readLong consumes four bytes as an unsigned big-endian value, which also feeds
            // setFreeSpace below.
            map.put("camera/PB", Long.valueOf(reader.readLong()));
            map.put("camera/BS", Short.valueOf(reader.readShort()));
            map.put("camera/LB", Short.valueOf(reader.readShort()));
            byte flags = reader.readByte();
            // Flag entries keep the masked bit value rather than 0 or 1: with flags 0x12,
            // camera/DS is 16 and is_live_feed is 2, so callers should test for non-zero.
            map.put("camera/DS", Integer.valueOf(flags & 0x10));
            map.put("camera/OB", Integer.valueOf(flags & 0x8));
            map.put("camera/UP", Integer.valueOf(flags & 0x4));
            map.put("is_live_feed", Integer.valueOf(flags & 0x2));
            metadata.setLiveFeed((flags & 0x2) > 0 ? true : false);
            map.put("camera/LL", Integer.valueOf(flags & 0x40));
            map.put("camera/VM", Integer.valueOf(flags & 0x20));
            map.put("is_preview_active", Integer.valueOf(flags & 0x1));
            map.put("bacpac/blx", Short.valueOf(reader.readShort()));
            map.put("camera/UM", Short.valueOf(reader.readShort()));
            metadata.setRemainingPhotos((long) reader.readUnsignedShort());
            metadata.setRemainingVideo((long) reader.readUnsignedShort());
            // Only this third counter is scaled, by 60, so a raw 0x0002 becomes 120; the other
            // three are stored as read.
            metadata.setRemainingRecord(reader.readUnsignedShort() * 60);
            metadata.setRemainingTime(reader.readUnsignedShort());
            metadata.setFreeSpace(map.get("camera/PB").longValue());
            short i = reader.readShort();
            // Any non-zero value of this byte marks the card full, and the raw value is also kept
            // under bacpac/SH.
            metadata.setCardFull((i > 0 ? true : false));
            map.put("bacpac/SH", Short.valueOf(i));
            // A second flag byte: bit 0 sets low battery, and the other bits go into the map.
            i = reader.readShort();
            metadata.setLowBattery(((i & 0x1) != 0 ? true : false));
            // camera/PT and camera/CO are reduced to 0 or 1, unlike their neighbours, which keep
            // masked values such as 4 or 64; for i = 0x86, PT is 1, CO is 1 and
            // is_preview_available is 4.
            map.put("camera/PT", Integer.valueOf(i & 0x2) < 1 ? 0 : 1);
            map.put("is_preview_available", Integer.valueOf(i & 0x4));
            map.put("is_sderror", Integer.valueOf(i & 0x8));
            map.put("camera/CO", Integer.valueOf(i >> 7 & 1));
            map.put("camera/LW", Integer.valueOf(i & 0x40));
            map.put("ota_cancelled", Integer.valueOf(i & 0x20));
            map.put("camera/OM", Integer.valueOf(i & 0x10));
        }
        return metadata;
    }

    private void logResponse(byte[] data, String path){

    }

    /**
     * True only for a non-empty reply whose first byte is zero, the status value every parser here
     * treats as success; null and empty replies count as failure.
     */
    private boolean isOk(byte[] bytes) {
        return bytes != null && bytes.length > 0 && bytes[0] == 0;
    }

    /**
     * Builds baseUrl + path + ?t=<device name>&p=<value>. The value is length-prefixed through
     * FormatUtils when flag is FLAG_PREPEND_LENGTH and appended raw otherwise. Returns whether the
     * first reply byte was zero, together with the fetch's second value, or (false, 0) if anything
     * throws.
     */
    private Pair<Boolean,Number> sendRequest(String path, String value, CommandFlag flag) {
        // A missing leading slash is added so that "camera/CM" and "/camera/CM" give the same URL.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(baseUrl).append(path).append("?t=").append(camera.getDeviceName()).append("&p=");
            if (flag == CommandFlag.FLAG_PREPEND_LENGTH){
                FormatUtils.appendLengthPrefixed(builder, new String[]{value});
            } else {
                builder.append(value);
            }
            final String url = builder.toString();
            // The query may carry credentials, so only the path is logged
            Log.d(TAG, baseUrl + path);
            Pair<byte[], Number> result = fetch(url);
            return new Pair<Boolean, Number>(isOk(result.first), result.second);
        } catch (Exception e) {
            Log.w(TAG, "Failed: " + path, e);
            return new Pair<Boolean, Number>(false, 0);
        }
    }


    /**
     * Video, VideoPlusPhoto and Looping share code 0, and Photo and ContinuousShot share 1.
     * selectMode() tells them apart with the PN, LO and CS settings. Unmapped modes give -1.
     */
    private int modeCode(CameraMode cameraMode){
        switch (cameraMode) {
            case Video:
            case VideoPlusPhoto:
            case Looping:
                return 0;
            case Photo:
                return 1;
            case ContinuousShot:
                return 1;
            case Burst:
                return 2;
            case TimeLapse:
                return 3;
            case SelfTimer:
                return 4;
            case Playback:
                return 5;
            case Settings:
                return 7;
            case DualHero:
                return 8;
        }
        return -1;
    }


    /**
     * Like sendRequest but with no p parameter: only the device name goes in as t, and the URL is
     * not logged on success.
     */
    private Pair<Boolean,Number> requestPath(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        try {
            String url = baseUrl + path + "?t=" + camera.getDeviceName();
            Pair<byte[], Number> result = fetch(url);
            return new Pair<Boolean, Number>(isOk(result.first), result.second);
        } catch (Exception e) {
            Log.w(TAG, "Failed: " + path, e);
            return new Pair<Boolean, Number>(false, 0);
        }
    }

    /**
     * Sends a bare command path, such as bacpac/RS in setWifiCredentials, and reports only the
     * success flag.
     */
    @Override
    public Boolean sendCommand(String name) {
        return requestPath(name).first;
    }

    /**
     * Routes through sendRawCommand, so the int is sent hex-encoded as the p parameter.
     */
    @Override
    public Boolean setSetting(String name, int value) {
        return sendRawCommand(name, value).first;
    }

    @Override
    public Boolean sendValue(String name, String value, CommandFlag flag) {
        // FLAG_TWO_DIGIT turns a decimal string into the same %-prefixed hex form sendRawCommand
        // uses, so "12" becomes "%0c"; the string is parsed by TimeUtils.parseIntOrDefault with 0
        // as the default.
        if (flag == CommandFlag.FLAG_TWO_DIGIT) {
            value = "%" + String.format("%02x", Integer.valueOf(TimeUtils.parseIntOrDefault(value, 0)));
        }
        return sendRequest(name, value, flag).first;
    }

    /**
     * Every mode gets the same request: camera/PT set to 2.
     */
    @Override
    public boolean resetProtune(CameraMode cameraMode) {
        return setSetting("camera/PT", 2);

    }

    @Override
    public boolean setWifiCredentials(String ssid, String password) {
        boolean success;
        StringBuilder builder = new StringBuilder();
        // The password goes before the SSID in the length-prefixed payload, and FLAG_NONE passes
        // that payload on without further prefixing.
        FormatUtils.appendLengthPrefixed(builder, new String[]{password, ssid});
        success = sendValue("bacpac/WP", builder.toString(), CommandFlag.FLAG_NONE);
        // The steps run in order, each only if the previous one succeeded: store the credentials,
        // set bacpac/PW to 0, then send bacpac/RS. A failure stops the chain and returns false.
        if (success) {
            success = success & setPower(false);
        }
        if (success) {
            success = success & sendCommand("bacpac/RS");
        }
        return success;
    }

    @Override
    public boolean setPower(boolean enabled) {
        // On sends %01 and off sends %00.
        return setSetting("bacpac/PW", enabled ? 1 : 0);
    }

    /**
     * Formats value as % plus at least two lowercase hex digits: 5 gives %05, 255 gives %ff and
     * 300 gives %12c. The whole pair is returned so callers can read the fetch's second value as
     * well as success.
     */
    public Pair<Boolean, Number> sendRawCommand(String name, int value) {
        String sValue = "%" + String.format("%02x", Integer.valueOf(value));
        return  sendRequest(name, sValue, CommandFlag.FLAG_NONE);
    }

    /**
     * Adjusts the PN, LO and CS settings that modeCode cannot express, then sends camera/CM. The
     * preparatory writes use &, so each applicable one is sent even after an earlier one fails.
     * For example, Looping with camera number 2 and lens state 0 sends PN 0, then LO 1, then CM 0.
     */
    @Override
    public boolean selectMode(CameraMode cameraMode) {
        boolean success = true;
        int mode = modeCode(cameraMode);
        // A mode that modeCode maps to -1 sends nothing and returns false.
        if (mode >= 0){
            // Each branch writes a setting only when the value held by camera differs from what
            // the mode needs, so no request is sent when the value already fits.
            if (cameraMode.equals(CameraMode.Looping)) {
                if (camera.getCameraNumber() > 0) {
                    success = success & setSetting("camera/PN", 0);
                }
                if (camera.getLensState() == 0) {
                    success = success & setSetting("camera/LO", 1);
                }
            }
            if (cameraMode.equals(CameraMode.VideoPlusPhoto)) {
                if (camera.getLensState() > 0) {
                    success = success & setSetting("camera/LO", 0);
                }
                if (camera.getCameraNumber() == 0) {
                    success = success & setSetting("camera/PN", 1);
                }
            }
            if (cameraMode.equals(CameraMode.Video)) {
                if (camera.getLensState() > 0) {
                    success = success & setSetting("camera/LO", 0);
                }
                if (camera.getCameraNumber() > 0) {
                    success = success & setSetting("camera/PN", 0);
                }
            }
            // ContinuousShot writes CS 3 only from camera state 0, and Photo writes CS 0 only from
            // a non-zero state.
            if (cameraMode.equals(CameraMode.ContinuousShot) && camera.getCameraState() == 0) {
                success = success & setSetting("camera/CS", 3);
            }
            if (cameraMode.equals(CameraMode.Photo) && camera.getCameraState() > 0) {
                success = success & setSetting("camera/CS", 0);
            }
            // Unlike the & above, && skips camera/CM once any preparatory write has failed.
            success = success && setSetting("camera/CM", mode);
        } else {
            success = false;
        }
        return success;
    }


    /**
     * Reads /bacpac/cv, which carries no t parameter. Timeouts are rethrown, letting callers tell
     * an unreachable camera from a bad reply; any other error or a non-zero status gives null.
     */
    @Override
    public CameraSettings fetchStatus() throws SocketTimeoutException, ConnectTimeoutException {
        ResponseReader reader;
        try {
            byte[] bytes = fetchBytes(baseUrl + "/bacpac/cv");
            reader = new ResponseReader(bytes);
            byte status = reader.readStatus();
            if (status != ResponseReader.STATUS_OK) {
                return null;
            }
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "bacpac cv error", e);
            return null;
        }
        // Fields follow in wire order: one byte for each numeric value, two raw bytes for the
        // serial, six for the MAC address, then a length-prefixed name.
        CameraSettings info = new CameraSettings();
        info.setStatusFlags(reader.readShort());
        info.setModelCode(reader.readShort());
        info.setSerialNumber(reader.readString(2));
        info.setFirmwareVersion(reader.readShort());
        info.setFirmwareBuild(reader.readShort());
        info.setHardwareRevision(reader.readShort());
        info.setBootCount(reader.readShort());
        info.setLinkQuality(reader.readShort());
        info.setSignalLevel(reader.readShort());
        info.setUptime(reader.readShort());
        info.setMacAddress(reader.readString(6));
        info.setName(reader.readPrefixedString());
        return info;

    }

    /**
     * Reads /bacpac/sd without a t parameter. Returns the length-prefixed serial when the status
     * byte is zero, and null otherwise, including after any exception.
     */
    @Override
    public String getSerial() {
        String serial = null;
        try {
            byte[] bytes = fetchBytes(baseUrl + "/bacpac/sd");
            ResponseReader reader = new ResponseReader(bytes);
            byte status = reader.readByte();//status, 0 = ok
            // Wrapping the single status byte in an array lets isOk apply the same zero test used
            // for whole replies.
            if (isOk(new byte[]{status}))
                serial = reader.readPrefixedString();
        } catch (Exception e){
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Reads /bacpac/se and, after the status byte, fills fifteen one-byte fields in order; a
     * non-zero status gives null.
     */
    @Override
    public BacPacStatus getBacPacStatus(){
        BacPacStatus model = new BacPacStatus();
        try {
            byte[] bytes = fetchBytes(baseUrl + "/bacpac/se?t=" + camera.getDeviceName());
            logResponse(bytes, "BacPac SE");
            ResponseReader reader = new ResponseReader(bytes);
            byte status = reader.readStatus();//status, 0 = ok
            if (status != ResponseReader.STATUS_OK) {
                model = null;
            } else {
                model.setCameraPowered(reader.readShort());
                model.setByte2(reader.readShort());
                model.setRssi(reader.readShort());
                model.setBatteryLevel(reader.readShort());
                model.setCameraAttached(reader.readShort());
                model.setByte6(reader.readShort());
                model.setByte7(reader.readShort());
                model.setCameraReady(reader.readShort());
                model.setByte9(reader.readShort());
                model.setByte10(reader.readShort());
                model.setByte11(reader.readShort());
                model.setBossReady(reader.readShort());
                model.setByte13(reader.readShort());
                model.setByte14(reader.readShort());
                model.setByte15(reader.readShort());
            }
        } catch (Exception e){
            e.printStackTrace();
            // No reply is not the same as a camera that is off.
            model = null;
        }
        return model;
    }

    /**
     * Reads /camera/cv: status, then sensor and model codes of one byte each, then firmware and
     * camera names as length-prefixed strings. Gives null on fetch failure or a non-zero status.
     */
    @Override
    public CameraMetadata getCameraVersion() {
        CameraMetadata cameraMetadata = null;
        CameraMetadata meta = new CameraMetadata();
            byte[] bytes;
        try {
            bytes = fetchBytes(baseUrl + "/camera/cv?t=" + camera.getDeviceName());
        } catch (Exception e) {
            return cameraMetadata;
        }
        ResponseReader reader = new ResponseReader(bytes);
        byte status = reader.readStatus();
        if (status != ResponseReader.STATUS_OK)
            return cameraMetadata;
        meta.setSensorCode(reader.readShort());
        meta.setModelCode(reader.readShort());
        meta.setFirmwareName(reader.readPrefixedString());
        meta.setCameraName(reader.readPrefixedString());
        return meta;
    }

    /**
     * Returns parseCameraMetadata for /camera/se, which is itself null on a non-zero status, or
     * null when the fetch or parse throws.
     */
    @Override
    public CameraMetadata getCameraStatus(){
        CameraMetadata model = null;
        byte[] bytes;
        try {
            bytes = fetchBytes(baseUrl + "/camera/se?t=" + camera.getDeviceName());
            ResponseReader reader = new ResponseReader(bytes);
            return parseCameraMetadata(reader);
        } catch (Exception e) {
            return model;
        }
    }

    /**
     * Reads /camera/sx, decodes its opening with parseCameraMetadata, then keeps reading from the
     * same reader, so these entries land in the same map as the basic status. Only the fetch and
     * the shared parse sit inside the try.
     */
    @Override
    public CameraMetadata getExtendedStatus(){
        CameraMetadata model = null;
        Map values;
        byte[] bytes;
        ResponseReader reader;
        try {
            bytes = fetchBytes(baseUrl + "/camera/sx?t=" + this.camera.getDeviceName());
            reader = new ResponseReader(bytes);
            model = parseCameraMetadata(reader);
            if (model == null) {
                return model;
            }
        } catch (Exception e) {
            return model;
        }
        values = model.getMap();
        // These reads start where parseCameraMetadata stopped, 31 bytes in, so any change to that
        // method's reads shifts every field below.
        values.put("camera/SS", Short.valueOf(reader.readShort()));
        values.put("camera/BU", Short.valueOf(reader.readShort()));
        values.put("camera/CS", Short.valueOf(reader.readShort()));
        values.put("camera/WB", Short.valueOf(reader.readShort()));
        values.put("camera/BR", Short.valueOf(reader.readShort()));
        values.put("camera/PN", Short.valueOf(reader.readShort()));
        values.put("camera/LO", Short.valueOf(reader.readShort()));
        values.put("camera/PS", Short.valueOf(reader.readShort()));
        values.put("camera/BX", Short.valueOf(reader.readShort()));
        values.put("camera/TS", Short.valueOf(reader.readShort()));
        // A four-byte unsigned counter, followed by one more byte.
        values.put("video_loop_counter", Long.valueOf(reader.readLong()));
        values.put("external_battery", Short.valueOf(reader.readShort()));
        // Like the first flag byte, these keep masked values: bit 0x20 set gives 32 for
        // camera_3D_incompatible, not 1.
        byte fl = reader.readByte();
        values.put("camera_3D_incompatible", Integer.valueOf(fl & 0x20));
        values.put("camera_3D_ready", Integer.valueOf(fl & 0x10));
        values.put("bombie_attached", Integer.valueOf(0x8 & fl));
        values.put("lcd_attached", Integer.valueOf(0x4 & fl));
        values.put("is_boradcasting", Integer.valueOf(0x2 & fl));
        values.put("is_uploading", Integer.valueOf(0x1 & fl));
        values.put("camera/LV", Short.valueOf(reader.readShort()));
        values.put("camera/LN", Short.valueOf(reader.readShort()));
        values.put("camera/LS", Short.valueOf(reader.readShort()));
        values.put("camera/VV", Short.valueOf(reader.readShort()));
        values.put("camera/FS", Short.valueOf(reader.readShort()));
        // Bit fields packed into a single byte
        byte flag = reader.readByte();
        // Two-bit fields: flag 0x36 gives GA 2 from bits 0-1, SP 1 from bits 2-3 and
        // is_protune_custom 3 from bits 4-5. The & 3 also drops the sign bits that shifting the
        // signed byte brings in.
        values.put("camera/SP", flag >> 2 & 3);
        values.put("camera/GA", flag >> 0 & 3);
        values.put("is_protune_custom", flag >> 4 & 3);
        values.put("camera/EV", Short.valueOf(reader.readShort()));
        return model;
    }


    /**
     * Fetches /camera/cc. When the first byte is zero, passes the whole reply to
     * CameraCapability.parse with offset 1, the index just past the status byte; otherwise, or on
     * any exception, returns null.
     */
    @Override
    public EnumSet<CameraCapability> getCapabilities(){
        EnumSet<CameraCapability> capabilities = null;
        try {
            byte[] bytes = fetchBytes(baseUrl + "/camera/cc?t=" + camera.getDeviceName());
            // Logs the reply length and last byte; an empty reply logs 0 for the last byte instead
            // of indexing out of range.
            Log.i(TAG, String.format("cc respond len %d last byte 0x%02X", bytes.length, bytes.length > 0 ? bytes[bytes.length - 1] : 0));
            if (isOk(bytes)) {
                capabilities = CameraCapability.parse(bytes, 1);
            }
        } catch (Exception e) {
            Log.w(TAG, "getCapabilities " + e.getMessage());
        }
        return capabilities;
    }

    /**
     * Reads /camera/xs into a new map: a one-byte battery level, four two-byte big-endian counts,
     * two one-byte version parts, and an SD error field of which only bit 0 is kept, as 0 or 1.
     * Gives null on fetch failure or a non-zero status.
     */
    @Override
    public HashMap<String, Number> getSecondaryCameraStatus() {
        HashMap<String, Number> data = null;
        byte[] bytes;
        ResponseReader reader;
        try {
            bytes = fetchBytes(baseUrl + "/camera/xs?t=" + camera.getDeviceName());
            reader = new ResponseReader(bytes);
        } catch (Exception e) {
            return data;
        }
        byte status = reader.readStatus();
        if (status != ResponseReader.STATUS_OK)
            return data;
        data = new HashMap<String, Number>();
        data.put("secondary_camera_battery_level", Short.valueOf(reader.readShort()));
        // Counts use readUnsignedShort, so bytes 0x01 0x2C give 300.
        data.put("secondary_camera_available_photo_count", Integer.valueOf(reader.readUnsignedShort()));
        data.put("secondary_camera_stored_photo_count", Integer.valueOf(reader.readUnsignedShort()));
        data.put("secondary_camera_available_video_minutes", Integer.valueOf(reader.readUnsignedShort()));
        data.put("secondary_camera_stored_video_count", Integer.valueOf(reader.readUnsignedShort()));
        data.put("dual_hero_bacpac_major_version", Short.valueOf(reader.readShort()));
        data.put("dual_hero_bacpac_minor_version", Short.valueOf(reader.readShort()));
        Short sdErrorField = Short.valueOf(reader.readShort());
        data.put("secondary_camera_is_sderror", Integer.valueOf(sdErrorField & 1));
        return data;
    }

}

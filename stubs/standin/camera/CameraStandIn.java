package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the camera (a device): one small server that plays one Wi-Fi action camera, run as its
 * own process inside a network namespace. Every answer is computed from its state and the request.
 *
 * Start: java -cp target/classes standin.camera.CameraStandIn legacy|hawaii|hawaii-new [pkcs12-keystore]
 * - legacy: the older binary protocol (/bacpac/*, /camera/*) on ports 80 and 8080.
 * - hawaii: the newer JSON protocol (/gp/gpControl*) on ports 80 and 8080, PIN pairing on HTTPS 443.
 * - hawaii-new: the same camera fresh from the box, its Wi-Fi still on the default password.
 * - both: wake-on-LAN on UDP 9 (a magic packet for its MAC powers it on).
 * Its standard input takes control lines, each answered by one line on standard output:
 * "state" (the state as JSON), "offline" / "online" (out of / back in Wi-Fi range: the HTTP ports
 * close / open), "quit". It prints "ready" once it listens.
 */
public class CameraStandIn {

    static final String MAC = "d6:d9:19:a0:00:01";
    static final String PIN = "123456";

    final boolean hawaii;
    final String keystorePath;

    // state
    boolean powered = true;
    int mode;            // legacy: camera mode code 0..8; hawaii: category 0 video, 1 photo, 2 multi-shot
    int subMode;         // hawaii sub-mode within the category
    boolean recording;
    long recordingSince;
    final Map<String, Integer> settings = new TreeMap<String, Integer>();
    String name;
    String wifiSsid;
    String wifiPassword;
    String[] pendingWifi;
    Duration clockOffset = Duration.ZERO;
    int battery = 3;
    long cardBytes = 32L * 1000 * 1000 * 1000;
    final List<String> files = new ArrayList<String>();
    int fileCounter;
    boolean previewing;
    boolean locating;
    boolean online = true;
    String digest;
    boolean digestVerified;
    boolean paired;
    int requests;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    CameraStandIn(boolean hawaii, boolean fresh, String keystorePath) {
        this.hawaii = hawaii;
        this.keystorePath = keystorePath;
        if (hawaii) {
            name = "HERO4 Black";
            wifiSsid = "GP-HERO4-STANDIN";
            wifiPassword = fresh ? "goprohero" : "secret4me";
            for (int[] s : new int[][]{{2, 7}, {3, 8}, {4, 0}, {17, 0}, {29, 1}, {68, 0}, {69, 0}, {70, 0}}) {
                settings.put(String.valueOf(s[0]), s[1]);
            }
        } else {
            name = "HERO3+ Black";
            wifiSsid = "GOPRO-BP-STANDIN";
            wifiPassword = "goprohero";
            for (String key : new String[]{"VV", "FS", "FV", "PR", "EX", "PT", "CS", "BU", "TI", "LO", "PN",
                    "BS", "LB", "UP", "DM", "VM", "AO", "MM", "AI", "PM", "VR", "SS", "WB", "BR", "PS", "BX", "TS",
                    "LV", "LN", "LS", "GA", "SP", "EV", "UM", "PV", "LL"}) {
                settings.put(key, 0);
            }
            settings.put("VV", 3);
            settings.put("FS", 4);
            settings.put("BS", 2);
        }
        addFile("JPG");
        addFile("MP4");
    }

    // ---------------------------------------------------------------- state rules

    private void addFile(String type) {
        fileCounter++;
        files.add(String.format("/DCIM/100GOPRO/GOPR%04d.%s", fileCounter, type));
    }

    private long fileSize(String path) {
        return path.endsWith(".MP4") ? 60L * 1000 * 1000 : 3L * 1000 * 1000;
    }

    long freeBytes() {
        long used = 0;
        for (String f : files) {
            used += fileSize(f);
        }
        if (recording) {
            used += recordingSeconds() * 1000L * 1000;
        }
        return Math.max(0, cardBytes - used);
    }

    int photosOnCard() {
        int n = 0;
        for (String f : files) {
            if (f.endsWith(".JPG")) n++;
        }
        return n;
    }

    int videosOnCard() {
        return files.size() - photosOnCard();
    }

    long photosRemaining() {
        return freeBytes() / (3L * 1000 * 1000);
    }

    long videoSecondsRemaining() {
        return freeBytes() / (1000L * 1000);
    }

    long recordingSeconds() {
        return recording ? (System.currentTimeMillis() - recordingSince) / 1000 : 0;
    }

    /** 0 video, 1 photo, 2 multi-shot, -1 other (playback, settings). */
    int category() {
        if (hawaii) return mode;
        switch (mode) {
            case 0: return 0;
            case 1: return settings.get("CS") > 0 ? 2 : 1;
            case 2: case 3: case 4: return mode == 4 ? 1 : 2;
            default: return -1;
        }
    }

    void shutter(boolean start) {
        if (!powered) return;
        boolean continuous = category() == 0 || (hawaii ? mode == 2 && subMode > 0 : mode == 3);
        if (continuous) {
            if (start && !recording) {
                recording = true;
                recordingSince = System.currentTimeMillis();
            } else if (!start && recording) {
                recording = false;
                addFile(category() == 0 ? "MP4" : "JPG");
            }
        } else if (start) {
            int shots = category() == 2 ? 3 : 1;
            for (int i = 0; i < shots; i++) addFile("JPG");
        }
    }

    void powerOff() {
        recording = false;
        powered = false;
    }

    void setDate(byte[] p) {
        if (p.length < 6) throw new IllegalArgumentException("date");
        LocalDateTime set = LocalDateTime.of(2000 + p[0], p[1], p[2], p[3], p[4], p[5]);
        clockOffset = Duration.between(LocalDateTime.now(), set);
    }

    LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset).withNano(0);
    }

    /** Reads a length-prefixed value: one length byte, then that many bytes. */
    static String[] lengthPrefixed(byte[] p, int count) {
        String[] parts = new String[count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            int len = p[pos++] & 0xFF;
            parts[i] = new String(p, pos, len, StandardCharsets.UTF_8);
            pos += len;
        }
        return parts;
    }

    /** Decodes a query value: %XX escapes become bytes, other characters stay. */
    static byte[] percentBytes(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length()) {
                out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        return out.toByteArray();
    }

    static Map<String, String> rawQuery(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) q.put(pair, "");
                else q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    static String decoded(String raw) {
        return raw == null ? null : URLDecoder.decode(raw, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- older protocol

    /** Handles /bacpac/* and /camera/*: binary replies, status byte 0 first. */
    byte[] legacy(HttpExchange ex, int[] status) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = rawQuery(ex);
        Bytes b = new Bytes();
        if (path.equals("/bacpac/cv")) {
            b.u8(0).u8(1).u8(11).raw("AB").u8(3).u8(11).u8(1).u8(7).u8(5).u8(4).u8(60);
            for (String part : MAC.split(":")) b.u8(Integer.parseInt(part, 16));
            return b.ps(wifiSsid).bytes();
        }
        if (path.equals("/bacpac/sd")) {
            return b.u8(0).ps(wifiPassword).bytes();
        }
        if (!wifiPassword.equals(decoded(q.get("t")))) {
            status[0] = 403;
            return new byte[0];
        }
        if (path.equals("/bacpac/se")) {
            // 1 powered, 3 signal, 4 battery, 5 camera attached, 8 camera ready, 12 BOSS ready
            return b.u8(0).u8(powered ? 1 : 0).u8(0).u8(4).u8(battery).u8(1).u8(0).u8(0).u8(powered ? 1 : 0)
                    .u8(0).u8(0).u8(0).u8(powered ? 1 : 0).u8(0).u8(0).u8(0).bytes();
        }
        if (path.startsWith("/bacpac/")) {
            return bacpacCommand(path.substring(8), q, status);
        }
        if (!powered) {
            status[0] = 410;
            return new byte[0];
        }
        switch (path) {
            case "/camera/cv":
                return b.u8(0).u8(2).u8(11).ps("HD3.11.03.03").ps(name).bytes();
            case "/camera/cc":
                return b.u8(0).u8(0).u8(0x1E).u8(0x1E).u8(0xFF).u8(0xFF).bytes();
            case "/camera/se":
                cameraStatus(b);
                return b.bytes();
            case "/camera/sx":
                cameraStatus(b);
                cameraExtended(b);
                return b.bytes();
            default:
                if (path.startsWith("/camera/")) {
                    return cameraCommand(path.substring(8), q, status);
                }
        }
        status[0] = 404;
        return new byte[0];
    }

    private int s(String key) {
        Integer v = settings.get(key);
        return v == null ? 0 : v;
    }

    private void cameraStatus(Bytes b) {
        b.u8(0).u8(mode).u8(s("MM")).u8(s("DM")).u8(s("EX")).u8(s("TI")).u8(s("AO")).u8(s("FV")).u8(s("PR"))
                .u8(s("VR")).u8(s("AI")).u8(s("PM")).u32(freeBytes() / 1000 / 1000).u8(s("BS")).u8(s("LB"));
        int flags = (recording ? 0x40 : 0) | (previewing ? 0x01 : 0) | (s("UP") > 0 ? 0x04 : 0) | (s("VM") > 0 ? 0x20 : 0);
        b.u8(flags).u8(battery).u8(s("UM"))
                .u16(photosRemaining()).u16(photosOnCard()).u16(videoSecondsRemaining() / 60).u16(videosOnCard())
                .u8(freeBytes() == 0 ? 1 : 0);
        int flags2 = (battery <= 0 ? 0x01 : 0) | (s("PT") > 0 ? 0x02 : 0) | 0x04;
        b.u8(flags2);
    }

    private void cameraExtended(Bytes b) {
        b.u8(s("SS")).u8(s("BU")).u8(s("CS")).u8(s("WB")).u8(s("BR")).u8(s("PN")).u8(s("LO")).u8(s("PS"))
                .u8(s("BX")).u8(s("TS")).u32(0).u8(0).u8(0).u8(s("LV")).u8(s("LN")).u8(s("LS")).u8(s("VV"))
                .u8(s("FS")).u8((s("GA") & 3) | (s("SP") & 3) << 2).u8(s("EV"));
    }

    private byte[] bacpacCommand(String key, Map<String, String> q, int[] status) {
        byte[] p = percentBytes(q.getOrDefault("p", ""));
        switch (key) {
            case "PW":
                if (p[0] == 0) powerOff();
                else powered = true;
                break;
            case "SH":
                shutter(p[0] != 0);
                break;
            case "WP":
                // the new credentials take effect when the back pack restarts
                pendingWifi = lengthPrefixed(p, 2);
                break;
            case "RS":
                if (pendingWifi != null) {
                    wifiPassword = pendingWifi[0];
                    wifiSsid = pendingWifi[1];
                    pendingWifi = null;
                }
                break;
            default:
                status[0] = 404;
                return new byte[0];
        }
        return new byte[]{0};
    }

    private byte[] cameraCommand(String key, Map<String, String> q, int[] status) {
        byte[] p = percentBytes(q.getOrDefault("p", ""));
        switch (key) {
            case "CM":
                mode = p[0];
                break;
            case "TM":
                setDate(p);
                break;
            case "CN":
                name = lengthPrefixed(p, 1)[0];
                break;
            case "DF": {
                String path = lengthPrefixed(p, 1)[0];
                if (!files.remove(path)) {
                    return new byte[]{1};
                }
                break;
            }
            case "PV":
                previewing = p[0] != 0;
                break;
            case "PT":
                // 2 resets the Protune settings, which turns Protune off
                settings.put("PT", p[0] == 2 ? 0 : (int) p[0]);
                break;
            default:
                if (!settings.containsKey(key) || p.length != 1) {
                    status[0] = 404;
                    return new byte[0];
                }
                settings.put(key, (int) p[0]);
        }
        return new byte[]{0};
    }

    // ---------------------------------------------------------------- newer protocol

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof String) {
            return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(o);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : items) l.add(o);
        return l;
    }

    static Map<String, Object> setting(int id, String segment, String label, String... options) {
        List<Object> opts = new ArrayList<Object>();
        for (int i = 0; i < options.length; i++) opts.add(obj("value", i, "display_name", options[i]));
        return obj("path_segment", segment, "id", id, "display_name", label, "options", opts);
    }

    static Map<String, Object> command(String key, String url, String widget, String label) {
        return obj("key", key, "url", url, "widget_type", widget, "display_name", label,
                "regex", widget.equals("text") ? "^[ -~]{1,30}$" : "", "min_length", widget.equals("text") ? 1 : 0,
                "max_length", widget.equals("text") ? 30 : 0);
    }

    static final String[][] COMMANDS = {
            {"GPCAMERA_SHUTTER", "/command/shutter", "button", "Shutter"},
            {"GPCAMERA_SUBMODE", "/command/sub_mode", "button", "Mode"},
            {"GPCAMERA_SET_DATE_AND_TIME_ID", "/command/setup/date_time", "button", "Date and time"},
            {"GPCAMERA_INFO_NAME_ID", "/command/setup/name", "text", "Camera name"},
            {"GPCAMERA_NETWORK_NAME_ID", "/command/wireless/ap/ssid", "text", "Wi-Fi name"},
            {"GPCAMERA_POWER_ID", "/command/system/sleep", "button", "Power off"},
            {"GPCAMERA_LOCATE_ID", "/command/system/locate", "toggle", "Locate camera"},
            {"GPCAMERA_DELETE_LAST_FILE_ID", "/command/storage/delete/last", "button", "Delete last file"},
            {"GPCAMERA_DELETE_ALL_FILES_ID", "/command/storage/delete/all", "button", "Delete all files"},
            {"GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", "/command/video/protune/reset", "button", "Reset Protune"},
            {"GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT", "/command/photo/protune/reset", "button", "Reset Protune"},
            {"GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT", "/command/multi_shot/protune/reset", "button", "Reset Protune"},
    };

    String settingsJson() {
        List<Object> commands = new ArrayList<Object>();
        for (String[] c : COMMANDS) commands.add(command(c[0], c[1], c[2], c[3]));
        Map<String, Object> service = obj("description", "live stream", "version", 1, "url", "/gp/gpControl/execute?p1=gpStream&c1=restart");
        return json(obj(
                "version", 1.0,
                "info", obj("model_number", 13, "firmware_version", "HD4.02.05.00.00", "ap_ssid", wifiSsid,
                        "ap_mac", MAC.replace(":", ""), "serial_number", "C3131125000001", "board_type", "0x05",
                        "git_sha1", "0", "ap_has_default_credentials", "goprohero".equals(wifiPassword) ? "1" : "0"),
                "modes", list(
                        obj("path_segment", "video", "value", 0, "settings", list(
                                setting(68, "default_sub_mode", "Default sub mode", "Video", "TimeLapse Video", "Video + Photo", "Looping"),
                                setting(2, "resolution", "Resolution", "4K", "4K SuperView", "2.7K", "2.7K SuperView", "2.7K 4:3", "1440", "1080 SuperView", "1080", "960", "720 SuperView", "720", "WVGA"),
                                setting(3, "fps", "Frames per second", "240", "120", "100", "90", "80", "60", "50", "48", "30", "25"),
                                setting(4, "fov", "Field of view", "Wide", "Medium", "Narrow"))),
                        obj("path_segment", "photo", "value", 1, "settings", list(
                                setting(69, "default_sub_mode", "Default sub mode", "Single", "Continuous", "Night"),
                                setting(17, "resolution", "Megapixels", "12MP Wide", "7MP Wide", "7MP Medium", "5MP Wide"))),
                        obj("path_segment", "multi_shot", "value", 2, "settings", list(
                                setting(70, "default_sub_mode", "Default sub mode", "Burst", "TimeLapse", "NightLapse"),
                                setting(29, "burst_rate", "Rate", "3 in 1 s", "5 in 1 s", "10 in 1 s")))),
                "commands", commands,
                "display_hints", list(
                        obj("key", "GPCAMERA_GROUP_VIDEO", "display_name", "Video", "settings", list(
                                obj("setting_id", 2, "widget_type", "select", "precedence", 0),
                                obj("setting_id", 3, "widget_type", "select", "precedence", 1),
                                obj("setting_id", 4, "widget_type", "select", "precedence", 2)),
                                "commands", list(obj("command_key", "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", "widget_type", "button", "precedence", 9))),
                        obj("key", "GPCAMERA_GROUP_PHOTO", "display_name", "Photo", "settings", list(
                                obj("setting_id", 17, "widget_type", "select", "precedence", 0)), "commands", list()),
                        obj("key", "GPCAMERA_GROUP_MULTI_SHOT", "display_name", "Multi-shot", "settings", list(
                                obj("setting_id", 29, "widget_type", "select", "precedence", 0)), "commands", list()),
                        obj("key", "GPCAMERA_GROUP_SETUP", "display_name", "Setup", "settings", list(), "commands", list(
                                obj("command_key", "GPCAMERA_INFO_NAME_ID", "widget_type", "text", "precedence", 0),
                                obj("command_key", "GPCAMERA_SET_DATE_AND_TIME_ID", "widget_type", "button", "precedence", 1),
                                obj("command_key", "GPCAMERA_LOCATE_ID", "widget_type", "toggle", "precedence", 2),
                                obj("command_key", "GPCAMERA_DELETE_LAST_FILE_ID", "widget_type", "button", "precedence", 3),
                                obj("command_key", "GPCAMERA_DELETE_ALL_FILES_ID", "widget_type", "button", "precedence", 4)))),
                // 4K allows no more than 30 frames per second
                "filters", list(obj("activated_by", list(obj("setting_id", 2, "setting_value", 0)),
                        "blacklist", obj("setting_id", 3, "values", list(0, 1, 2, 3, 4, 5, 6, 7)))),
                "services", obj("live_stream_start", service, "live_stream_stop", service,
                        "media_list", obj("description", "media list", "version", 1, "url", "/gp/gpMediaList"),
                        "media_metadata", obj("description", "media metadata", "version", 1, "url", "/gp/gpMediaMetadata"),
                        "platform_auth", obj("description", "auth", "version", 1, "url", "/gp/gpPlatformAuth"),
                        "fw_update", obj("description", "firmware update", "version", 1, "url", "/gp/gpUpdate"))));
    }

    String statusJson() {
        Map<String, Object> status = new TreeMap<String, Object>();
        status.put("2", battery);
        status.put("8", previewing ? 1 : 0);
        status.put("10", recording ? 1 : 0);
        status.put("13", recordingSeconds());
        status.put("33", 0);
        status.put("34", photosRemaining());
        status.put("35", videoSecondsRemaining());
        status.put("38", photosOnCard());
        status.put("39", videosOnCard());
        status.put("43", mode);
        status.put("44", subMode);
        status.put("45", paired ? 1 : 0);
        status.put("46", 0);
        status.put("47", 0);
        status.put("48", locating ? 1 : 0);
        status.put("49", freeBytes() / 1000);
        status.put("55", 1);
        status.put("40", now().toString());
        return json(obj("status", status, "settings", new TreeMap<String, Object>(settings)));
    }

    /** Handles /gp/*: JSON replies and commands; success is an HTTP 2xx. */
    String gpControl(HttpExchange ex, int[] status) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = rawQuery(ex);
        if (path.equals("/gp/gpControl") || path.equals("/gp/gpControl/")) return settingsJson();
        if (path.equals("/gp/gpControl/status")) return statusJson();
        if (path.equals("/gp/gpCamera") && "cv".equals(q.get("cmd"))) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (digest != null && ("Digest " + digest).equals(auth)) {
                digestVerified = true;
                return "{}";
            }
            status[0] = 401;
            return "{}";
        }
        String cmd = path.startsWith("/gp/gpControl/") ? path.substring("/gp/gpControl".length()) : path;
        byte[] p = percentBytes(q.getOrDefault("p", ""));
        if (cmd.startsWith("/setting/")) {
            String[] parts = cmd.substring(9).split("/");
            if (parts.length != 2 || !settings.containsKey(parts[0])) {
                status[0] = 404;
                return "{}";
            }
            settings.put(parts[0], Integer.parseInt(parts[1]));
            return "{}";
        }
        switch (cmd) {
            case "/command/shutter":
                shutter(p[0] == '1');
                break;
            case "/command/sub_mode":
                mode = Integer.parseInt(q.get("mode"));
                subMode = Integer.parseInt(q.get("sub_mode"));
                settings.put(String.valueOf(68 + mode), subMode);
                break;
            case "/command/setup/date_time":
                setDate(p);
                break;
            case "/command/setup/name":
                name = lengthPrefixed(p, 1)[0];
                break;
            case "/command/wireless/ap/ssid":
                wifiSsid = decoded(q.get("ssid"));
                wifiPassword = decoded(q.get("pw"));
                break;
            case "/command/system/sleep":
                powerOff();
                break;
            case "/command/system/locate":
                locating = p[0] == '1';
                break;
            case "/command/storage/delete":
                if (!files.remove(new String(p, StandardCharsets.UTF_8))) {
                    status[0] = 404;
                }
                break;
            case "/command/storage/delete/last":
                if (!files.isEmpty()) files.remove(files.size() - 1);
                break;
            case "/command/storage/delete/all":
                files.clear();
                break;
            case "/command/video/protune/reset":
            case "/command/photo/protune/reset":
            case "/command/multi_shot/protune/reset":
                break;
            default:
                status[0] = 404;
        }
        return "{}";
    }

    /** Handles /gpPair on HTTPS: start checks the PIN and hands out a digest, finish needs it verified. */
    String pairing(HttpExchange ex, int[] status) {
        Map<String, String> q = rawQuery(ex);
        if (!PIN.equals(q.get("pin"))) {
            status[0] = 401;
            return "{}";
        }
        if ("start".equals(q.get("c"))) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte x : bytes) sb.append(String.format("%02x", x));
            digest = sb.toString();
            digestVerified = false;
            return json(obj("digest", digest));
        }
        if ("finish".equals(q.get("c"))) {
            if (!digestVerified) {
                status[0] = 500;
                return json(obj("error", "digest_not_verified"));
            }
            paired = true;
            return "{}";
        }
        status[0] = 400;
        return json(obj("error", "unknown_command"));
    }

    // ---------------------------------------------------------------- servers

    private void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }

    private final HttpHandler httpHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int[] status = {200};
            byte[] body;
            synchronized (CameraStandIn.this) {
                requests++;
                if (hawaii && !powered && !ex.getRequestURI().getPath().startsWith("/bacpac")) {
                    // asleep: the Wi-Fi answers nothing but the wake-up packet
                    ex.close();
                    return;
                }
                try {
                    if (hawaii && !ex.getRequestURI().getPath().startsWith("/bacpac")) {
                        body = gpControl(ex, status).getBytes(StandardCharsets.UTF_8);
                    } else if (hawaii) {
                        // the newer cameras report their model through the back pack record too
                        Bytes b = new Bytes().u8(0).u8(1).u8(13).raw("AB").u8(4).u8(2).u8(1).u8(7).u8(5).u8(4).u8(60);
                        for (String part : MAC.split(":")) b.u8(Integer.parseInt(part, 16));
                        body = b.ps(wifiSsid).bytes();
                    } else {
                        body = legacy(ex, status);
                    }
                } catch (RuntimeException e) {
                    status[0] = 400;
                    body = new byte[0];
                }
            }
            reply(ex, status[0], status[0] / 100 == 2 ? body : hawaii ? body : new byte[0]);
        }
    };

    synchronized void goOnline() throws Exception {
        for (int port : new int[]{80, 8080}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 16);
            server.createContext("/", httpHandler);
            server.start();
            servers.add(server);
        }
        if (hawaii) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/gpPair", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    int[] status = {200};
                    byte[] body;
                    synchronized (CameraStandIn.this) {
                        requests++;
                        body = pairing(ex, status).getBytes(StandardCharsets.UTF_8);
                    }
                    reply(ex, status[0], body);
                }
            });
            https.start();
            servers.add(https);
        }
        online = true;
    }

    synchronized void goOffline() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        online = false;
    }

    private SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** UDP 9: a magic packet (6 x 0xFF, then 16 x the MAC) for this camera's MAC powers it on. */
    void wakeOnLan() throws IOException {
        final DatagramSocket socket = new DatagramSocket(9);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    if (isMagicPacket(packet.getData(), packet.getLength())) {
                        synchronized (CameraStandIn.this) {
                            powered = true;
                        }
                    }
                }
            }
        }, "wake-on-lan");
        t.setDaemon(true);
        t.start();
    }

    static boolean isMagicPacket(byte[] data, int length) {
        if (length < 102) return false;
        for (int i = 0; i < 6; i++) if ((data[i] & 0xFF) != 0xFF) return false;
        String[] parts = MAC.split(":");
        for (int rep = 0; rep < 16; rep++) {
            for (int i = 0; i < 6; i++) {
                if ((data[6 + rep * 6 + i] & 0xFF) != Integer.parseInt(parts[i], 16)) return false;
            }
        }
        return true;
    }

    synchronized String stateJson() {
        Map<String, Object> files = new LinkedHashMap<String, Object>();
        for (String f : this.files) files.put(f, fileSize(f));
        return json(obj("protocol", hawaii ? "hawaii" : "legacy", "powered", powered, "mode", mode, "subMode", subMode,
                "recording", recording, "recordingSeconds", recordingSeconds(), "settings", new TreeMap<String, Object>(settings),
                "name", name, "wifiSsid", wifiSsid, "wifiPassword", wifiPassword, "dateTime", now().toString(),
                "battery", battery, "photosOnCard", photosOnCard(), "videosOnCard", videosOnCard(),
                "files", files, "previewing", previewing, "locating", locating, "online", online, "paired", paired,
                "requests", requests));
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn(args[0].startsWith("hawaii"), "hawaii-new".equals(args[0]),
                args.length > 1 ? args[1] : "stubs/standin/camera/camera.p12");
        try {
            camera.wakeOnLan();
            camera.goOnline();
        } catch (Exception e) {
            // a port is taken (another camera runs here): give up, so the starter can try again
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("ready");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            switch (line.trim()) {
                case "state":
                    System.out.println(camera.stateJson());
                    break;
                case "offline":
                    camera.goOffline();
                    System.out.println("offline");
                    break;
                case "online":
                    camera.goOnline();
                    System.out.println("online");
                    break;
                case "quit":
                    camera.goOffline();
                    System.out.println("bye");
                    System.exit(0);
                    return;
                default:
                    System.out.println("unknown");
            }
            System.out.flush();
        }
        System.exit(0);
    }

    /** Builds a binary reply: single bytes, big-endian numbers and length-prefixed strings. */
    static class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes u8(long v) {
            out.write((int) Math.max(0, Math.min(255, v)));
            return this;
        }

        Bytes u16(long v) {
            v = Math.max(0, Math.min(0xFFFF, v));
            out.write((int) (v >> 8) & 0xFF);
            out.write((int) v & 0xFF);
            return this;
        }

        Bytes u32(long v) {
            for (int shift = 24; shift >= 0; shift -= 8) out.write((int) (v >> shift) & 0xFF);
            return this;
        }

        Bytes raw(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            return this;
        }

        Bytes ps(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}

/*
 * Runs one simulated action camera as its own process: main binds UDP 9 for wake-on-LAN and UDP
 * 8554 for preview keepalives, then opens the HTTP servers, prints ready and reads control lines
 * from standard input. Each HTTP request on ports 80 and 8080 is handled under the instance lock.
 * The live-stream paths are tried first, then the media paths while powered, then either the JSON
 * control handler for the newer protocol or the binary back-pack and camera handlers for the older
 * one, all reading and changing the same state fields. The start-up media and each shutter capture
 * store a file's path together with its time, length, low-res copy and generated bytes, and
 * listings, counts and free space are computed from these when a request arrives. A sender thread
 * wakes about every 33 ms and sends the next frame's MPEG-TS datagrams to the last keepalive's
 * address while a stream is started, was kept alive within 5 s, and the camera is online and
 * powered.
 */
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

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
 * - legacy-hls: the older protocol, for a camera without the UDP live stream (LTP): its preview is HLS only.
 * - both: wake-on-LAN on UDP 9 (a magic packet for its MAC powers it on); the media on its card
 *   (made at start: photos, videos with and without a low-res copy, burst and time-lapse groups) as
 *   /gp/gpMediaList, /gp/gpMediaMetadata (thumbnail, screennail, EXIF, video info) and /videos/DCIM/... files.
 * - the live preview, frames generated as they are sent (432x240 H.264 in MPEG-TS, video PID 0x1011): over UDP
 *   (LTP) after the start request (/gp/gpExec, or the live_stream_start service), one datagram at a time to port
 *   8554 of the host whose keepalives reach its UDP 8554; 5 s without a keepalive, or the live_stream_stop
 *   service, stops it. As HLS while the preview flag is on: /live/amba.m3u8 lists the newest amba_hls-N.ts
 *   segments of one second each.
 * Its standard input takes control lines, each answered by one line on standard output:
 * "state" (the state as JSON), "offline" / "online" (out of / back in Wi-Fi range: the HTTP ports
 * close / open), "battery N" (0..3 charge, 4 charging), "sdcard N" (0 OK, 1 full, 2 missing, 3 error),
 * "drop-stream" (the UDP stream stops by itself), "rate N" (the Wi-Fi link carries N bytes a second; 0, as at
 * start: as fast as this machine goes), "quit". It prints "ready" once it listens.
 */
public class CameraStandIn {

    static final String MAC = "d6:d9:19:a0:00:01";
    static final String PIN = "123456";

    final boolean hawaii;
    final String keystorePath;
    boolean ltp = true;  // streams the live preview over UDP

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
    int battery = 3;     // 0..3 charge level, 4 charging
    int sdStatus;        // 0 OK, 1 full, 2 missing, 3 error
    long cardBytes = 32L * 1000 * 1000 * 1000;
    final List<String> files = new ArrayList<String>();
    int fileCounter;
    boolean previewing;
    long previewSince;   // HLS: segment 0 starts when the preview flag goes on
    boolean streaming;   // UDP: started by the start request, kept going by keepalives
    long streamStart;
    long lastKeepalive;
    InetAddress streamTo; // the keepalives' source: the phone
    long streamFrame;
    int datagramsSent;
    int segmentsServed;
    boolean locating;
    boolean online = true;
    volatile int linkRate;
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
            for (int[] s : new int[][]{{2, 7}, {3, 8}, {4, 0}, {9, 0}, {10, 0}, {15, 4}, {17, 0}, {57, 0}, {29, 1}, {68, 0}, {69, 0}, {70, 0}}) {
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
        createMedia();
    }

    // ---------------------------------------------------------------- state rules

    private void addFile(String type) {
        fileCounter++;
        String path = String.format("/DCIM/100GOPRO/GOPR%04d.%s", fileCounter, type);
        files.add(path);
        // a video's length is the time since recording started
        store(path, now(), type.equals("MP4") ? (int) Math.max(1, (System.currentTimeMillis() - recordingSince) / 1000) : 0, true);
    }

    /**
     * Sizes are fixed per type: 60 MB for any video and 3 MB for any photo, whatever length the
     * generated content has. Free space, photos left and video seconds left all derive from these
     * sizes, whereas a camera's card fills by what it actually recorded.
     */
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
                if (category() == 0) addFile("MP4");
                else addGroup("t", (int) Math.min(10, Math.max(2, (System.currentTimeMillis() - recordingSince) / 1000)), now());
            }
        } else if (start) {
            if (category() == 2) addGroup("b", 3, now());
            else addFile("JPG");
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

    // ---------------------------------------------------------------- media on the card

    static final String FOLDER = "100GOPRO";
    static final Pattern GROUP_FILE = Pattern.compile("G(\\d{3})(\\d{4})\\.JPG");
    static final DateTimeFormatter EXIF_DATE = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

    /** Group id -> the media list's type code ("b" burst, "t" time-lapse) of its files G<ggg><iiii>.JPG. */
    final Map<Integer, String> groupTypes = new TreeMap<Integer, String>();
    int groupCounter;
    /** Per file (path under /DCIM): when it was taken, its length in seconds (videos), whether it has a low-res copy. */
    final Map<String, LocalDateTime> created = new HashMap<String, LocalDateTime>();
    final Map<String, Integer> durations = new HashMap<String, Integer>();
    final Set<String> lowRes = new HashSet<String>();
    /** The files' contents, made when the files are made. */
    final Map<String, byte[]> contents = new HashMap<String, byte[]>();

    /**
     * The card at start: over two days, single photos, a video with and one without a low-res copy, two bursts
     * and a time-lapse group with one of its photos deleted.
     */
    private void createMedia() {
        LocalDateTime day1 = now().minusDays(2).withHour(10).withMinute(0).withSecond(0);
        LocalDateTime day2 = now().minusDays(1).withHour(15).withMinute(30).withSecond(0);
        addMedia("GOPR0001.JPG", day1, 0, false);
        addMedia("GOPR0002.MP4", day1.plusMinutes(5), 12, true);
        addGroup("b", 5, day1.plusMinutes(20));
        addGroup("t", 4, day2);
        files.remove(mediaPath(String.format("G%03d%04d.JPG", groupCounter, 3)));
        addGroup("b", 3, day2.plusMinutes(20));
        addMedia("GOPR0003.MP4", day2.plusMinutes(40), 5, false);
        addMedia("GOPR0004.JPG", day2.plusMinutes(45), 0, false);
        fileCounter = 4;
    }

    static String mediaPath(String name) {
        return "/DCIM/" + FOLDER + "/" + name;
    }

    private void addMedia(String name, LocalDateTime when, int seconds, boolean withLowRes) {
        files.add(mediaPath(name));
        store(mediaPath(name), when, seconds, withLowRes);
    }

    /** A multi-shot group: count photos G<group><index>.JPG, index from 1, one second apart. */
    void addGroup(String typeCode, int count, LocalDateTime when) {
        groupCounter++;
        groupTypes.put(groupCounter, typeCode);
        for (int i = 1; i <= count; i++) {
            addMedia(String.format("G%03d%04d.JPG", groupCounter, i), when.plusSeconds(i - 1), 0, false);
        }
    }

    private void store(String path, LocalDateTime when, int seconds, boolean withLowRes) {
        created.put(path, when);
        if (path.endsWith(".MP4")) {
            durations.put(path, seconds);
            contents.put(path, video(path, seconds, 40000));
            if (withLowRes) {
                lowRes.add(path);
                contents.put(lowResPath(path), video(path, seconds, 8000));
            }
        } else {
            contents.put(path, jpeg(path, 640, 480));
        }
    }

    static String lowResPath(String path) {
        return path.substring(0, path.length() - 4) + ".lrv";
    }

    /** The picture a file shows: a background and a disc in colours made from its name. */
    static BufferedImage picture(String path, int width, int height) {
        int hash = path.hashCode();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The picture depends only on the path's hash, so a file's thumbnail, screennail and full
        // photo all show the same two colours, where a camera's show the captured scene.
        g.setColor(new Color(hash & 0x7F7F7F));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color((hash >>> 8) | 0x808080));
        g.fillOval(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        return image;
    }

    static byte[] jpeg(String path, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture(path, width, height), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A video file: an MP4 "ftyp" box, then an "mdat" box of bytesPerSecond generated bytes a second. Its length
     * tells its size; nothing here decodes it (the app's player under Robolectric does not decode).
     */
    static byte[] video(String path, int seconds, int bytesPerSecond) {
        Bytes b = new Bytes().u32(20).raw("ftypmp42").u32(0).raw("mp42");
        int size = seconds * bytesPerSecond;
        b.u32(size + 8).raw("mdat");
        Random random = new Random(path.hashCode());
        byte[] data = new byte[size];
        random.nextBytes(data);
        b.out.write(data, 0, data.length);
        return b.bytes();
    }

    /** The path on the card under /DCIM of a path the app names: with or without "/" and "DCIM/" in front. */
    static String cardPath(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        if (path.startsWith("DCIM/")) path = path.substring(5);
        return "/DCIM/" + path;
    }

    boolean deleteFile(String path) {
        return files.remove(cardPath(path));
    }

    long epochSeconds(String path) {
        return created.get(path).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** GET /gp/gpMediaList: the files on the card by folder; the photos of a multi-shot group are one entry. */
    String mediaListJson() {
        List<Object> fs = new ArrayList<Object>();
        Map<Integer, Map<String, Object>> groups = new HashMap<Integer, Map<String, Object>>();
        for (String path : files) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            long size = contents.get(path).length;
            Matcher m = GROUP_FILE.matcher(name);
            if (m.matches() && groupTypes.containsKey(Integer.parseInt(m.group(1)))) {
                int group = Integer.parseInt(m.group(1));
                int index = Integer.parseInt(m.group(2));
                Map<String, Object> entry = groups.get(group);
                if (entry == null) {
                    entry = obj("n", name, "t", groupTypes.get(group), "g", group, "b", index, "l", index,
                            "m", new ArrayList<Object>(), "mod", String.valueOf(epochSeconds(path)), "s", 0L);
                    groups.put(group, entry);
                    fs.add(entry);
                }
                int first = (Integer) entry.get("b");
                int last = (Integer) entry.get("l");
                // indices between the last one seen and this one are missing: offsets from the first
                for (int i = last + 1; i < index; i++) ((List<Object>) entry.get("m")).add(i - first);
                entry.put("l", Math.max(last, index));
                entry.put("s", (Long) entry.get("s") + size);
            } else if (path.endsWith(".MP4")) {
                fs.add(obj("n", name, "mod", String.valueOf(epochSeconds(path)), "s", String.valueOf(size),
                        "ls", String.valueOf(lowRes.contains(path) ? contents.get(lowResPath(path)).length : -1)));
            } else {
                fs.add(obj("n", name, "mod", String.valueOf(epochSeconds(path)), "s", String.valueOf(size)));
            }
        }
        for (Map<String, Object> entry : groups.values()) entry.put("s", String.valueOf(entry.get("s")));
        return json(obj("id", "1", "media", files.isEmpty() ? list() : list(obj("d", FOLDER, "fs", fs))));
    }

    /**
     * GET /gp/gpMediaMetadata?p=/100GOPRO/NAME: the thumbnail (no t), t=scr the screennail, t=exif a photo's EXIF,
     * t=dur / t=videoinfo a video's length, profile and HiLight tags.
     */
    byte[] mediaMetadata(HttpExchange ex, int[] status) {
        Map<String, String> q = rawQuery(ex);
        String path = cardPath(decoded(q.getOrDefault("p", "")));
        String t = q.get("t");
        if (!files.contains(path)) {
            status[0] = 404;
            return new byte[0];
        }
        if (t == null || t.equals("scr")) {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            return t == null ? jpeg(path, 160, 120) : jpeg(path, 320, 240);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        if ((t.equals("dur") || t.equals("videoinfo")) && durations.containsKey(path)) {
            int seconds = durations.get(path);
            List<Object> tags = new ArrayList<Object>();
            for (int ms = 3000; ms < seconds * 1000; ms += 5000) tags.add((long) ms);
            return json(obj("dur", seconds, "profile", 0, "tags", tags)).getBytes(StandardCharsets.UTF_8);
        }
        if (t.equals("exif") && !durations.containsKey(path)) {
            // Every photo gets the same lens, aperture, ISO and program values. Only DateTime
            // comes from the file's time, and ExposureTime is made from the path's hash, whereas a
            // camera records each shot's own settings.
            return json(obj("exif", obj("ImageDescription", "DCIM\\" + FOLDER, "Make", "GoPro", "Model", name,
                    "DateTime", created.get(path).format(EXIF_DATE), "FocalLength", "2.77", "ApertureValue", "2.8",
                    "ISOSpeedRatings", "100", "ExposureTime", "1/" + (240 + (path.hashCode() & 0xFF)),
                    "ExposureProgram", "2", "WhiteBalance", "0", "ExposureMode", "0",
                    "Contrast", "0", "ExposureBiasValue", "0", "Saturation", "0",
                    "PixelXDimension", 640, "PixelYDimension", 480))).getBytes(StandardCharsets.UTF_8);
        }
        status[0] = 400;
        return new byte[0];
    }

    /** GET /videos/DCIM/100GOPRO/NAME: a file on the card; NAME.lrv is a video's low-res copy. */
    byte[] mediaFile(HttpExchange ex, int[] status) {
        String path = ex.getRequestURI().getPath().substring("/videos".length());
        String video = path.toLowerCase().endsWith(".lrv") ? path.substring(0, path.length() - 4) + ".MP4" : path;
        if (!files.contains(video) || (!video.equals(path) && !lowRes.contains(video))) {
            status[0] = 404;
            return new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".JPG") ? "image/jpeg" : "video/mp4");
        return contents.get(video.equals(path) ? path : lowResPath(video));
    }

    /** The media side's requests, both protocols: null when the path is none of them. */
    byte[] media(HttpExchange ex, int[] status) {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/gp/gpMediaList")) {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            return mediaListJson().getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/gp/gpMediaMetadata")) return mediaMetadata(ex, status);
        if (path.startsWith("/videos/DCIM/")) return mediaFile(ex, status);
        return null;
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
                return b.u8(0).u8(2).u8(ltp ? 11 : 9).ps("HD3.11.03.03").ps(name).bytes();
            case "/camera/cc":
                return b.u8(0).u8(0).u8(0x1E).u8(0x1E).u8(0xFF).u8(ltp ? 0xFF : 0).bytes();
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
        int flags = (recording ? 0x02 : 0) | (s("LL") > 0 ? 0x40 : 0) | (previewing ? 0x01 : 0) | (s("UP") > 0 ? 0x04 : 0) | (s("VM") > 0 ? 0x20 : 0);
        b.u8(flags).u8(battery).u8(s("UM"))
                .u16(photosRemaining()).u16(photosOnCard()).u16(videoSecondsRemaining() / 60).u16(videosOnCard())
                .u8(freeBytes() == 0 ? 1 : 0);
        int flags2 = (battery <= 0 ? 0x01 : 0) | (s("PT") > 0 ? 0x02 : 0) | 0x04 | (sdStatus == 3 ? 0x08 : 0);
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
                if (!deleteFile(path)) {
                    return new byte[]{1};
                }
                break;
            }
            case "PV":
                if (p[0] != 0 && !previewing) previewSince = System.currentTimeMillis();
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
            {"GPCAMERA_BATTERY_LEVEL_ID", "/status/battery", "readonly", "Battery"},
            {"GPCAMERA_SDCARD_CAPACITY_ID", "/status/sdcard", "child", "SD card capacity"},
            {"GPCAMERA_INFO_VERSION_ID", "/info/version", "readonly", "Camera version"},
            {"GPCAMERA_NETWORK_VERSION_ID", "/info/network_version", "readonly", "Wi-Fi version"},
    };

    String settingsJson() {
        List<Object> commands = new ArrayList<Object>();
        for (String[] c : COMMANDS) commands.add(command(c[0], c[1], c[2], c[3]));
        Map<String, Object> service = obj("description", "live stream", "version", 1, "url", "/gp/gpControl/execute?p1=gpStream&c1=restart");
        Map<String, Object> stop = obj("description", "live stream stop", "version", 1, "url", "/gp/gpControl/execute?p1=gpStream&c1=stop");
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
                                setting(4, "fov", "Field of view", "Wide", "Medium", "Narrow"),
                                setting(9, "spot_meter", "Spot meter", "Off", "On"),
                                setting(10, "protune", "Protune", "Off", "On"),
                                setting(15, "ev", "EV compensation", "+2", "+1.5", "+1", "+0.5", "0", "-0.5", "-1", "-1.5", "-2"))),
                        obj("path_segment", "photo", "value", 1, "settings", list(
                                setting(69, "default_sub_mode", "Default sub mode", "Single", "Continuous", "Night"),
                                setting(17, "resolution", "Megapixels", "12MP Wide", "7MP Wide", "7MP Medium", "5MP Wide"))),
                        obj("path_segment", "multi_shot", "value", 2, "settings", list(
                                setting(70, "default_sub_mode", "Default sub mode", "Burst", "TimeLapse", "NightLapse"),
                                setting(29, "burst_rate", "Rate", "3 in 1 s", "5 in 1 s", "10 in 1 s"))),
                        obj("path_segment", "setup", "value", 5, "settings", list(
                                setting(57, "video_format", "Video format", "NTSC", "PAL")))),
                "commands", commands,
                "display_hints", list(
                        obj("key", "GPCAMERA_GROUP_VIDEO", "display_name", "Video", "settings", list(
                                obj("setting_id", 2, "widget_type", "select", "precedence", 0),
                                obj("setting_id", 3, "widget_type", "select", "precedence", 1),
                                obj("setting_id", 4, "widget_type", "select", "precedence", 2),
                                obj("setting_id", 9, "widget_type", "toggle", "precedence", 3),
                                obj("setting_id", 10, "widget_type", "toggle", "precedence", 4),
                                obj("setting_id", 15, "widget_type", "slider", "precedence", 5)),
                                "commands", list(obj("command_key", "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", "widget_type", "button", "precedence", 9))),
                        obj("key", "GPCAMERA_GROUP_PHOTO", "display_name", "Photo", "settings", list(
                                obj("setting_id", 17, "widget_type", "select", "precedence", 0)), "commands", list()),
                        obj("key", "GPCAMERA_GROUP_MULTI_SHOT", "display_name", "Multi-shot", "settings", list(
                                obj("setting_id", 29, "widget_type", "select", "precedence", 0)), "commands", list()),
                        obj("key", "GPCAMERA_GROUP_SETUP", "display_name", "Setup", "settings", list(
                                obj("setting_id", 57, "widget_type", "select", "precedence", 5)), "commands", list(
                                obj("command_key", "GPCAMERA_INFO_NAME_ID", "widget_type", "text", "precedence", 0),
                                obj("command_key", "GPCAMERA_SET_DATE_AND_TIME_ID", "widget_type", "button", "precedence", 1),
                                obj("command_key", "GPCAMERA_LOCATE_ID", "widget_type", "toggle", "precedence", 2),
                                obj("command_key", "GPCAMERA_DELETE_LAST_FILE_ID", "widget_type", "button", "precedence", 3),
                                obj("command_key", "GPCAMERA_DELETE_ALL_FILES_ID", "widget_type", "button", "precedence", 4))),
                        obj("key", "GPCAMERA_GROUP_WIRELESS", "display_name", "Wireless", "settings", list(), "commands", list(
                                obj("command_key", "GPCAMERA_NETWORK_NAME_ID", "widget_type", "text", "precedence", 0))),
                        obj("key", "GPCAMERA_GROUP_CAMERA_INFO", "display_name", "Camera info", "settings", list(), "commands", list(
                                obj("command_key", "GPCAMERA_BATTERY_LEVEL_ID", "widget_type", "readonly", "precedence", 0),
                                obj("command_key", "GPCAMERA_SDCARD_CAPACITY_ID", "widget_type", "child", "precedence", 1),
                                obj("command_key", "GPCAMERA_INFO_VERSION_ID", "widget_type", "readonly", "precedence", 2),
                                obj("command_key", "GPCAMERA_NETWORK_VERSION_ID", "widget_type", "readonly", "precedence", 3)))),
                // 4K allows no more than 30 frames per second
                "filters", list(obj("activated_by", list(obj("setting_id", 2, "setting_value", 0)),
                        "blacklist", obj("setting_id", 3, "values", list(0, 1, 2, 3, 4, 5, 6, 7)))),
                "services", obj("live_stream_start", service, "live_stream_stop", stop,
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
        status.put("33", sdStatus);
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
                if (!deleteFile(new String(p, StandardCharsets.UTF_8))) {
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
                settings.put("15", 4);
                break;
            // Both of these resets answer success but change no state, and the video reset above
            // only sets setting 15 back to 4. A camera's reset restores that mode's Protune
            // settings.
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

    // ---------------------------------------------------------------- live stream

    static final int PREVIEW_WIDTH = 432;
    static final int PREVIEW_HEIGHT = 240;
    static final int FPS = 30;
    static final int GOP = 30;             // a key frame every second; an HLS segment is one GOP
    static final int VIDEO_PID = 0x1011;
    static final int PACKETS_PER_DATAGRAM = 7; // 7 x 188 = 1316 bytes
    static final long SILENCE_MS = 5000;

    /** The stream's start and stop requests, the HLS playlist and segments; null for any other path. */
    byte[] liveStream(HttpExchange ex, int[] status) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = rawQuery(ex);
        String ok = json(obj("status", 0));
        if (path.equals("/gp/gpExec") || path.equals("/gp/gpControl/execute")) {
            String op = q.get("p1") + "/" + q.get("c1");
            if (!ltp || !powered) {
                status[0] = 404;
                return json(obj("status", 1)).getBytes(StandardCharsets.UTF_8);
            }
            if (op.equals("gpTsFeeder/restart") || op.equals("gpStream/restart")) {
                streaming = true;
                streamStart = System.currentTimeMillis();
                // a (re)start begins with a key frame
                streamFrame = (streamFrame + GOP - 1) / GOP * GOP;
            } else if (op.equals("gpStream/stop")) {
                streaming = false;
            } else {
                status[0] = 400;
                return json(obj("status", 1)).getBytes(StandardCharsets.UTF_8);
            }
            return ok.getBytes(StandardCharsets.UTF_8);
        }
        if (!path.startsWith("/live/")) {
            return null;
        }
        long newest = previewing ? (System.currentTimeMillis() - previewSince) * FPS / GOP / 1000 - 1 : -1;
        String name = path.substring("/live/".length());
        if (name.equals("amba.m3u8") && newest >= 0) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n");
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(Math.max(0, newest - 2)).append('\n');
            for (long id = Math.max(0, newest - 2); id <= newest; id++) {
                m3u8.append("#EXTINF:1.0,\namba_hls-").append(id).append(".ts\n");
            }
            return m3u8.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (name.matches("amba_hls-\\d{1,9}\\.ts")) {
            long id = Long.parseLong(name.replaceAll("\\D", ""));
            if (id <= newest && id > newest - 6) {
                segmentsServed++;
                ByteArrayOutputStream ts = new ByteArrayOutputStream();
                int[] counter = {0};
                for (long n = id * GOP; n < (id + 1) * GOP; n++) {
                    byte[] packets = packets(n, counter);
                    ts.write(packets, 0, packets.length);
                }
                return ts.toByteArray();
            }
        }
        status[0] = 404;
        return new byte[0];
    }

    /** UDP 8554: keepalives from the phone; the live stream goes back to the phone's port 8554. */
    void streamUdp() throws IOException {
        final DatagramSocket socket = new DatagramSocket(8554);
        receive(socket, 256, "keepalives", packet -> {
            if (new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).startsWith("_GPHD_:")) {
                synchronized (CameraStandIn.this) {
                    if (online) {
                        streamTo = packet.getAddress();
                        lastKeepalive = System.currentTimeMillis();
                    }
                }
            }
        });
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000 / FPS);
                        List<byte[]> datagrams;
                        InetAddress to;
                        synchronized (CameraStandIn.this) {
                            long now = System.currentTimeMillis();
                            if (streaming && now - Math.max(streamStart, lastKeepalive) > SILENCE_MS) {
                                streaming = false;
                            }
                            if (!streaming || !online || !powered || streamTo == null) {
                                continue;
                            }
                            datagrams = datagrams(streamFrame++);
                            datagramsSent += datagrams.size();
                            to = streamTo;
                        }
                        for (byte[] d : datagrams) {
                            socket.send(new DatagramPacket(d, d.length, to, 8554));
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException e) {
                        // the phone is gone: the keepalives stop and so does the stream
                    }
                }
            }
        }, "live-stream");
        sender.setDaemon(true);
        sender.start();
    }

    /** Hands each datagram that the socket receives to the handler, on a daemon thread, until the socket fails. */
    static void receive(final DatagramSocket socket, final int size, String name, final Consumer<DatagramPacket> handler) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[size];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    handler.accept(packet);
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    int udpCounter;
    int gopIndex;

    /**
     * Frame n as datagrams: a 12-byte header (flags: 2 end of frame, 1 end of GOP; 2 reserved bytes; 0; the
     * PTS; the datagram's index in its GOP, 0 starting one; the payload size), then up to 7 TS packets.
     */
    List<byte[]> datagrams(long n) {
        int[] counter = {udpCounter};
        byte[] packets = packets(n, counter);
        udpCounter = counter[0];
        List<byte[]> out = new ArrayList<byte[]>();
        int count = packets.length / 188;
        if (n % GOP == 0) gopIndex = 0;
        for (int i = 0; i < count; i += PACKETS_PER_DATAGRAM) {
            int size = Math.min(PACKETS_PER_DATAGRAM, count - i) * 188;
            boolean last = i + PACKETS_PER_DATAGRAM >= count;
            int index = gopIndex++;
            Bytes b = new Bytes().u8((last ? 2 : 0) | (last && (n + 1) % GOP == 0 ? 1 : 0)).u8(0).u8(0).u8(0)
                    .u32(pts(n)).u16(index).u16(size);
            byte[] header = b.bytes();
            byte[] d = new byte[header.length + size];
            System.arraycopy(header, 0, d, 0, header.length);
            System.arraycopy(packets, i * 188, d, header.length, size);
            out.add(d);
        }
        return out;
    }

    /** 90 kHz; the first frame is shown at 1 s. */
    static long pts(long n) {
        return 90000 + 90000L / FPS * n;
    }

    /** Frame n as one PES packet with its PTS on the video PID, cut into 188-byte TS packets. */
    static byte[] packets(long n, int[] continuity) {
        byte[] frame = frame(n);
        long pts = pts(n);
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        pes.write(0);
        pes.write(0);
        pes.write(1);
        pes.write(0xE0);
        pes.write(0);
        pes.write(0);   // unbounded video PES
        pes.write(0x80);
        pes.write(0x80); // PTS only
        pes.write(5);
        pes.write(0x21 | (int) ((pts >> 29) & 0x0E));
        pes.write((int) (pts >> 22) & 0xFF);
        pes.write((int) ((pts >> 14) & 0xFE) | 1);
        pes.write((int) (pts >> 7) & 0xFF);
        pes.write((int) ((pts << 1) & 0xFE) | 1);
        pes.write(frame, 0, frame.length);
        byte[] payload = pes.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < payload.length; ) {
            int size = Math.min(184, payload.length - offset);
            out.write(0x47);
            out.write((offset == 0 ? 0x40 : 0) | (VIDEO_PID >> 8));
            out.write(VIDEO_PID & 0xFF);
            out.write((size < 184 ? 0x30 : 0x10) | (continuity[0]++ & 0x0F));
            if (size < 184) {
                int length = 183 - size; // adaptation field of stuffing
                out.write(length);
                if (length > 0) {
                    out.write(0);
                    for (int i = 1; i < length; i++) out.write(0xFF);
                }
            }
            out.write(payload, offset, size);
            offset += size;
        }
        return out.toByteArray();
    }

    /**
     * Frame n of the preview as H.264 NAL units: a key frame (each GOP's first) carries the SPS for the
     * preview size and the PPS before its IDR slice; the others one slice. Slice data is a pattern of
     * non-zero bytes (no start code inside), nothing decodes it here.
     */
    static byte[] frame(long n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean key = n % GOP == 0;
        if (key) {
            nal(out, 0x67, sps());
            nal(out, 0x68, new Bits().ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2)
                    .se(0).se(0).se(0).u(1, 1).u(0, 1).u(0, 1).trailing());
        }
        byte[] slice = new byte[key ? 1500 : 200 + (int) (n % GOP) * 8];
        for (int i = 0; i < slice.length; i++) slice[i] = (byte) (1 + (n + i) % 255);
        nal(out, key ? 0x65 : 0x41, slice);
        return out.toByteArray();
    }

    /** Baseline profile, level 3.0, 27 x 15 macroblocks: 432 x 240. */
    static byte[] sps() {
        return new Bits().u(66, 8).u(0, 8).u(30, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1)
                .ue(PREVIEW_WIDTH / 16 - 1).ue(PREVIEW_HEIGHT / 16 - 1).u(1, 1).u(1, 1).u(0, 1).u(0, 1).trailing();
    }

    static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        out.write(rbsp, 0, rbsp.length);
    }

    /** Writes an RBSP bit by bit: fixed-width values and Exp-Golomb codes. */
    static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(long v, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (int) (v >> i) & 1;
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(long v) {
            int bits = 64 - Long.numberOfLeadingZeros(v + 1);
            return u(0, bits - 1).u(v + 1, bits);
        }

        Bits se(long v) {
            return ue(v > 0 ? 2 * v - 1 : -2 * v);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) u(0, 1);
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- servers

    private void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            // at the link's rate: a tenth of a second's bytes every tenth of a second
            int step = linkRate > 0 ? Math.max(1, linkRate / 10) : body.length;
            for (int i = 0; i < body.length; i += step) {
                os.write(body, i, Math.min(step, body.length - i));
                os.flush();
                if (i + step < body.length) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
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
                    byte[] stream = liveStream(ex, status);
                    byte[] media = stream == null && powered ? media(ex, status) : null;
                    if (stream != null) {
                        body = stream;
                    } else if (media != null) {
                        body = media;
                    } else if (hawaii && !ex.getRequestURI().getPath().startsWith("/bacpac")) {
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
            // requests are served side by side, as a slow file transfer must not hold the others
            server.setExecutor(Executors.newCachedThreadPool());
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
        receive(new DatagramSocket(9), 1024, "wake-on-lan", packet -> {
            if (isMagicPacket(packet.getData(), packet.getLength())) {
                synchronized (CameraStandIn.this) {
                    powered = true;
                }
            }
        });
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
                "battery", battery, "sdStatus", sdStatus, "photosOnCard", photosOnCard(), "videosOnCard", videosOnCard(),
                "files", files, "previewing", previewing, "locating", locating, "online", online, "paired", paired,
                "requests", requests, "streaming", streaming, "streamDatagrams", datagramsSent,
                "hlsSegments", segmentsServed));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        CameraStandIn camera = new CameraStandIn(args[0].startsWith("hawaii"), "hawaii-new".equals(args[0]),
                args.length > 1 ? args[1] : "stubs/standin/camera/camera.p12");
        try {
            camera.ltp = !"legacy-hls".equals(args[0]);
            camera.wakeOnLan();
            camera.streamUdp();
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
            String[] words = line.trim().split(" +");
            switch (words[0]) {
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
                case "drop-stream":
                    // its streamer stops by itself, keepalives notwithstanding, until a new start request
                    synchronized (camera) {
                        camera.streaming = false;
                    }
                    System.out.println("dropped");
                    break;
                case "rate":
                    camera.linkRate = Integer.parseInt(words[1]);
                    System.out.println("rate " + camera.linkRate);
                    break;
                case "quit":
                    camera.goOffline();
                    System.out.println("bye");
                    System.exit(0);
                    return;
                default:
                    if (words.length == 2 && (words[0].equals("battery") || words[0].equals("sdcard"))) {
                        synchronized (camera) {
                            if (words[0].equals("battery")) camera.battery = Integer.parseInt(words[1]);
                            else camera.sdStatus = Integer.parseInt(words[1]);
                        }
                        System.out.println(line.trim());
                    } else {
                        System.out.println("unknown");
                    }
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

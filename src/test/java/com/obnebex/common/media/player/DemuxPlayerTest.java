/*
 * Feeds DemuxPlayer MPEG transport-stream data and checks what reaches playback through the video
 * renderer's frame and byte counters. In the first test the data comes as datagrams the test
 * queues through DatagramFeed. In the second it comes as segments an HlsDownloader fetches from a
 * loopback HTTP server. The helpers build this data: frame makes a start-coded frame, pes wraps it
 * with a PTS and cuts it into 188-byte TS packets, and datagram adds a 12-byte header. A third
 * test checks that UrlPlayer reports start and stop to its listener on the main looper.
 */
package com.obnebex.common.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obnebex.common.media.download.BaseDownloader;
import com.obnebex.common.media.download.DownloadState;
import com.obnebex.common.media.download.HlsDownloader;
import com.obnebex.common.media.download.Segment;
import com.obnebex.common.video.player.VideoPlaybackController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemuxPlayerTest {

    /**
     * TS packet id the video frames go out on; the packets the test sends on 0x1100 are not
     * counted by the renderer.
     */
    private static final int VIDEO_PID = 0x1011;

    /** Counts the calls the player's downloader passes on to its state delegate (the spinner). */
    static class Spinner implements DownloadState {
        /**
         * Atomic, as the test thread reads these counts while the player may update them from its
         * own threads.
         */
        final AtomicInteger started = new AtomicInteger();
        final AtomicInteger finished = new AtomicInteger();

        @Override
        public void start() {
            started.incrementAndGet();
        }

        @Override
        public void finish() {
            finished.incrementAndGet();
        }
    }

    /** A live-stream downloader that hands out the datagrams the test queues, one per segment. */
    static class DatagramFeed extends BaseDownloader {
        /**
         * Unbounded queue: download blocks in take until the test adds a datagram, so the player
         * waits for data rather than running dry.
         */
        final BlockingQueue<byte[]> datagrams = new LinkedBlockingQueue<byte[]>();
        volatile boolean stopped;

        DatagramFeed(DownloadState spinner) {
            super(spinner);
        }

        @Override
        public void download(Segment segment) throws InterruptedException {
            // One queued datagram per call, put whole into the segment buffer, so it must fit in
            // the space left there.
            segment.getBuffer().put(datagrams.take());
        }

        @Override
        protected void onStarted() {
        }

        @Override
        protected void onStop() {
            // Set when the player stops the feed, which the first test awaits after pause.
            stopped = true;
        }
    }

    @Test
    public void datagramsReachThePlayerAsFramesOfTheStreamSize() throws Exception {
        Spinner spinner = new Spinner();
        DatagramFeed feed = new DatagramFeed(spinner);
        DemuxPlayer player = new DemuxPlayer(feed, true);
        List<String> sizes = new ArrayList<String>();
        // Records each size the player reports; a single entry is expected for the whole stream.
        player.setResolutionListener((width, height) -> sizes.add(width + "x" + height));
        start(player);

        long played = 0;
        for (int i = 0; i < 6; i++) {
            // Frames grow by 90 bytes, from 300 to 750, and their PTS rises 3003 a frame from
            // 90000.
            byte[] frame = frame(300 + 90 * i);
            ByteArrayOutputStream ts = new ByteArrayOutputStream();
            ts.write(pes(VIDEO_PID, frame, 90000 + 3003L * i));
            ts.write(pes(0x1100, new byte[20], 90000)); // audio: not played
            // A 300-byte frame makes a 314-byte PES, which takes two TS packets; with the one
            // audio packet that is 564 bytes, or 576 with the header. Only the first datagram
            // carries stuff size 0.
            feed.datagrams.add(datagram(i == 0 ? 0 : 1, ts.toByteArray()));
            // a frame is handed on once the next one starts, so the last one stays
            played += i < 5 ? frame.length : 0;
        }

        MediaCodecVideoTrackRenderer renderer = renderer(player);
        // Five frames of 300 + 390 + 480 + 570 + 660 = 2400 bytes; the sixth, 750 bytes, stays
        // held.
        await(() -> renderer.getFrameCount() == 5 && spinner.finished.get() == 1);
        assertEquals(played, renderer.getByteCount());
        assertEquals("[432x240]", sizes.toString());
        // The delegate sees one start and one finish for the whole run, not one per datagram.
        assertEquals(1, spinner.started.get());

        player.pause();
        // Pausing must stop the feed; await fails after its ten-second limit if onStop is never
        // called.
        await(() -> feed.stopped);
    }

    @Test
    public void hlsSegmentsOfALoopbackPlaylistAreFetchedInOrderAndPlayed() throws Exception {
        List<Integer> fetched = new ArrayList<Integer>();
        // An array so the handler lambda can change the newest id; it starts at 3.
        int[] latest = {3};
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/live/".length());
            requests.incrementAndGet();
            // The handler runs on the server's thread while the test reads fetched, so both sides
            // lock on that list.
            synchronized (fetched) {
                if (name.equals("amba.m3u8")) {
                    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n");
                    // The playlist always names the three ids up to the newest, each one second
                    // long, for example 1, 2 and 3 at the start.
                    for (int id = latest[0] - 2; id <= latest[0]; id++) {
                        playlist.append("#EXTINF:1,\namba_hls-").append(id).append(".ts\n");
                    }
                    reply(exchange, playlist.toString().getBytes("US-ASCII"));
                } else {
                    int id = Integer.parseInt(name.replaceAll("\\D", ""));
                    fetched.add(id);
                    // Each fetch moves the newest id one past the fetched one, capped at 6, so the
                    // playlist grows by one per segment until 6, and then no new id appears.
                    latest[0] = Math.min(6, id + 1);
                    // two frames a segment, the first one a key frame
                    ByteArrayOutputStream ts = new ByteArrayOutputStream();
                    // Segment n holds frames 2n and 2n+1, so PTS values keep rising across
                    // segments.
                    ts.write(pes(VIDEO_PID, frame(400), 3003L * 2 * id));
                    ts.write(pes(VIDEO_PID, frame(200), 3003L * (2 * id + 1)));
                    reply(exchange, ts.toByteArray());
                }
            }
        });
        server.start();
        try {
            Spinner spinner = new Spinner();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
            AtomicBoolean stopped = new AtomicBoolean();
            HlsDownloader downloader = new HlsDownloader(RuntimeEnvironment.getApplication(), spinner,
                    "amba_hls-", base, "amba.m3u8") {
                @Override
                protected void onStop() {
                    stopped.set(true);
                }
            };
            DemuxPlayer player = new DemuxPlayer(downloader, false);
            start(player);

            MediaCodecVideoTrackRenderer renderer = renderer(player);
            // 3 is the newest at the first poll; then each new one, the last frame stays
            await(() -> renderer.getFrameCount() == 7);
            synchronized (fetched) {
                assertEquals("[3, 4, 5, 6]", fetched.toString());
            }
            // Segments 3, 4 and 5 play both frames, 400 + 200 bytes each, and segment 6 plays only
            // its first 400-byte frame: 1800 + 400 = 2200 bytes over seven frames.
            assertEquals(3 * 600 + 400, renderer.getByteCount());
            assertEquals(1, spinner.started.get());
            assertEquals(1, spinner.finished.get());

            player.pause();
            await(stopped::get);
            int after = requests.get();
            // A short wait in which any further playlist poll would raise the request count.
            Thread.sleep(200);
            assertEquals("no request after the stop", after, requests.get());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Answers 200 with the exact body length and closes the body so the exchange ends.
     */
    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void aUrlPlayerBuildsItsPipelineForItsUrlAndTellsItsListener() throws Exception {
        List<String> heard = new ArrayList<String>();
        UrlPlayer player = new UrlPlayer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/live/amba.m3u8",
                new Handler(Looper.getMainLooper()), new PlaybackListener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onStop() {
                heard.add("stop");
            }
        });
        Surface surface = new Surface(new SurfaceTexture(0));
        player.setSurfaceProvider(() -> surface);

        player.start();
        // Runs the posted work before pause, so the recorded order is start then stop.
        shadowOf(Looper.getMainLooper()).idle();
        player.pause();

        assertEquals("[start, stop]", heard.toString());
    }

    private static void start(DemuxPlayer player) {
        // A surface over a new SurfaceTexture, handed to the player through its provider before
        // start.
        Surface surface = new Surface(new SurfaceTexture(0));
        player.setSurfaceProvider(() -> surface);
        player.start();
    }

    private static MediaCodecVideoTrackRenderer renderer(PlayerBase player) throws Exception {
        // Reads PlayerBase's private pipeline field, then that pipeline's videoRenderer field, so
        // renaming either field breaks these tests at run time with NoSuchFieldException.
        Field pipeline = PlayerBase.class.getDeclaredField("pipeline");
        pipeline.setAccessible(true);
        Field renderer = VideoPlaybackController.class.getDeclaredField("videoRenderer");
        renderer.setAccessible(true);
        return (MediaCodecVideoTrackRenderer) renderer.get(pipeline.get(player));
    }

    /** Idles the main looper, where the player reports, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; each round idles the main looper and sleeps 10 ms so the player's own
        // threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static byte[] frame(int size) {
        byte[] frame = new byte[size];
        // Bytes after the start code rise by 7 each, modulo 256, so two zero bytes never follow
        // each other and no second start code can appear inside the frame.
        for (int i = 4; i < size; i++) {
            frame[i] = (byte) (i * 7);
        }
        frame[3] = 1; // start code 00 00 00 01
        return frame;
    }

    /** 12-byte header (end of frame), then the TS packets. Stuff size 0 starts a GOP. */
    private static byte[] datagram(int stuffSize, byte[] packets) {
        ByteBuffer buf = ByteBuffer.allocate(12 + packets.length);
        buf.put((byte) 0x02).put((byte) 0).put((byte) 0).put((byte) 0).putInt(0);
        buf.putShort((short) stuffSize).putShort((short) packets.length).put(packets);
        return buf.array();
    }

    /** One PES packet with a PTS, cut into 188-byte TS packets; the last one is stuffed. */
    private static byte[] pes(int pid, byte[] data, long pts) {
        // 9 bytes of PES header, the last of which gives 5 bytes of optional header, then those 5
        // bytes holding the PTS, then the frame.
        ByteBuffer pes = ByteBuffer.allocate(14 + data.length);
        pes.put(new byte[] {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5});
        // The 33-bit PTS is spread over five bytes with a marker bit after each part; for a PTS of
        // 90000 the top bits are 0, so the first byte is just 0x21.
        pes.put((byte) (0x21 | ((pts >> 29) & 0x0E))).put((byte) (pts >> 22));
        pes.put((byte) ((pts >> 14) | 1)).put((byte) (pts >> 7)).put((byte) ((pts << 1) | 1));
        pes.put(data);
        byte[] payload = pes.array();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each pass writes one 188-byte packet, a 4-byte header and up to 184 payload bytes; cc
        // counts the packets and is cut to 4 bits.
        for (int offset = 0, cc = 0; offset < payload.length; cc++) {
            int size = Math.min(184, payload.length - offset);
            out.write(0x47);
            // The 0x40 flag marks the packet where the PES begins, which is only the first one.
            out.write((offset == 0 ? 0x40 : 0) | (pid >> 8));
            out.write(pid & 0xFF);
            // 0x10 means payload only, and 0x30 adds an adaptation field, used only to pad a short
            // last packet.
            out.write((size < 184 ? 0x30 : 0x10) | (cc & 0x0F));
            if (size < 184) {
                // The 4 header bytes, the length byte, the stuffing and the payload make 188: a
                // 130-byte remainder gives a 53-byte field.
                int stuffing = 183 - size; // adaptation field length
                out.write(stuffing);
                if (stuffing > 0) {
                    // A non-empty field starts with a zero flags byte, followed by 0xFF fill.
                    out.write(0);
                    for (int i = 1; i < stuffing; i++) {
                        out.write(0xFF);
                    }
                }
            }
            out.write(payload, offset, size);
            offset += size;
        }
        return out.toByteArray();
    }
}

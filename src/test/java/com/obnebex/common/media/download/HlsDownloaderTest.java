/*
 * Runs HlsDownloader against a loopback JDK HTTP server whose playlist always names the two newest
 * segments, then checks which segment ids each poll fetches. The server records every segment
 * request in fetched and answers 404 for ids in missing. The field latest sets the newest id the
 * playlist lists.
 */
package com.obnebex.common.media.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HlsDownloaderTest {

    private final List<Long> fetched = new ArrayList<Long>();
    private final Set<Long> missing = new HashSet<Long>();
    private volatile long latest;
    private HttpServer server;
    private HlsDownloader downloader;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the downloader's base
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/live/".length());
            byte[] body;
            int status = 200;
            if (name.equals("amba.m3u8")) {
                body = ("#EXTM3U\namba_hls-" + (latest - 1) + ".ts\namba_hls-" + latest + ".ts\n").getBytes("US-ASCII");
            } else {
                // Strips every non-digit from the segment name, so "amba_hls-5.ts" gives id 5.
                long id = Long.parseLong(name.replaceAll("\\D", ""));
                fetched.add(id);
                status = missing.contains(id) ? 404 : 200;
                // 188 zero bytes, the size of one TS packet, as the segment body.
                body = new byte[188];
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // No download-state delegate is given here, unlike the player tests, which pass a counter
        // in this place.
        downloader = new HlsDownloader(RuntimeEnvironment.getApplication(), null, "amba_hls-",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/live/", "amba.m3u8");
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    /** One playlist poll and, if it found new segments, their fetch; returns the ids fetched. */
    private String poll(long newest) throws Exception {
        // Set before both downloads, so this poll's playlist names newest-1 and newest.
        latest = newest;
        fetched.clear();
        Segment segment = new Segment(0, ByteBuffer.allocate(84992));
        downloader.download(segment);
        // The same segment is reused for both calls, so the playlist read and any segment fetch
        // share one buffer.
        downloader.download(segment);
        return fetched.toString();
    }

    @Test
    public void segmentGapRules() throws Exception {
        assertEquals("first poll: the newest only", "[5]", poll(5));
        assertEquals("unchanged", "[]", poll(5));
        assertEquals("gap up to 3: each missing one in order", "[6, 7, 8]", poll(8));
        assertEquals("gap over 3: the newest only", "[12]", poll(12));
        assertEquals("lower id: the newest only", "[9]", poll(9));
        // Id 10 now answers 404, and the request is still recorded; the next poll with the same
        // newest id must fetch it again.
        missing.add(10L);
        assertEquals("[10]", poll(10));
        missing.clear();
        assertEquals("a failed segment is fetched again", "[10]", poll(10));
    }
}

/*
 * Downloads a live HLS stream into pool segments by switching between two steps that share this
 * object's fields. The playlist step fetches the playlist, takes its last .ts entry, parses the
 * digits of that file name into an id and queues ids to fetch. The fetch step builds each queued
 * id's URL and streams its bytes into the given segment, then switches back. Each download call
 * runs only the current step, so one call may only queue ids and the next call fetches them.
 */
package com.obnebex.common.media.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.obnebex.common.media.log.Logger;

public class HlsDownloader extends BaseDownloader {

    static final Logger logger = Logger.forTag("HlsDownloader");

    String tsPrefix;

    String baseUrl;

    private Context context;

    private String playlistUrl;

    private DefaultHttpClient httpClient;

    /**
     * Scratch array reused by every downloadSegment call to move bytes from the HTTP stream into
     * the segment buffer.
     */
    private byte[] readBuffer;

    /**
     * -1 means no segment has been fetched yet, which PlaylistStep treats as its first run.
     */
    long lastSegment;

    /**
     * Filled by PlaylistStep and drained to empty by SegmentFetchStep.
     */
    Queue<Long> pendingSegments;

    final DownloadStep fetchStep;

    final DownloadStep playlistStep;

    protected DownloadStep currentStep;

    public HlsDownloader(Context context, DownloadState stateDelegate, String tsPrefix, String baseUrl,
            String playlistFile) {
        super(stateDelegate);
        this.context = context;
        this.tsPrefix = tsPrefix;
        this.baseUrl = baseUrl;
        // Plain concatenation, so baseUrl must end with its own path separator.
        this.playlistUrl = baseUrl + playlistFile;
        this.fetchStep = new SegmentFetchStep(this);
        this.playlistStep = new PlaylistStep(this);
        this.currentStep = playlistStep;
        this.httpClient = createHttpClient();
        this.pendingSegments = new LinkedList<Long>();
        this.readBuffer = new byte[4096];
        this.lastSegment = -1;
    }

    @Override
    protected void onStarted() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    public void download(Segment segment) throws InterruptedException {
        currentStep.execute(segment);
    }

    /**
     * Reads at most 4096 bytes at a time until the segment is full, the body ends or the thread is
     * interrupted. For example, with capacity 84992 and position 81920, a full 4096-byte read
     * overflows: bulk put writes nothing, the warning is logged and the segment keeps its 81920
     * bytes.
     */
    final void downloadSegment(String url, boolean retry, Segment segment) throws IOException {
        HttpGet get;
        HttpResponse response = null;
        int lastRead = 0;
        try {
            get = new HttpGet(url);
            response = httpClient.execute(get);
            int status = response.getStatusLine().getStatusCode();
            // Only statuses of 400 and above are rejected here, unlike the 2xx check on the
            // playlist.
            if (status >= 400) {
                get.abort();
                throw new IOException("Unable to fetch segment: " + status);
            }
            // Returning here skips the body, but the finally block still consumes the entity.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            final BufferedInputStream stream = new BufferedInputStream(response.getEntity().getContent());
            while (!Thread.currentThread().isInterrupted() && !segment.isFull()) {
                lastRead = stream.read(readBuffer);
                if (lastRead != -1) {
                    segment.getBuffer().put(readBuffer, 0, lastRead);
                } else {
                    break;
                }
            }
        } catch (BufferOverflowException error) {
            logger.warn("Buffer is full (segid/pos/size/bytesLastRead): "
                          + segment.getId() + "/" + segment.getBuffer().position()
                          + "/" + segment.getBuffer().capacity() + "/" + lastRead);
        } finally {
            if (response != null) {
                // Consuming the entity in finally releases the connection on every path, including
                // errors and early return.
                response.getEntity().consumeContent();
            }
        }
    }

    /**
     * Takes the text from after the last slash up to the end of ".ts" and keeps its digits. For
     * example, "live/seg_00123.ts" gives "seg_00123", then "00123", then 123; a name without
     * digits makes parseLong throw NumberFormatException.
     */
    private long parseSegmentId(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NumberFormatException("URL is empty");
        }
        int lastSlash = url.lastIndexOf("/") + 1;
        int lastPeriod = url.indexOf(".ts") + 3;
        String segment = url.substring(lastSlash, lastPeriod);
        segment = segment.replaceAll(".ts", "");
        segment = segment.replaceAll("\\D","");
        return Long.parseLong(segment);
    }

    /**
     * Every failure becomes a NumberFormatException, which is the single exception PlaylistStep
     * catches. A playlist without a .ts line yields an empty URL and lands here too.
     */
    final long fetchLatestSegmentId() {
        try {
            String playlist = fetchPlaylist();
            String latestSegment = findSegmentUrl(playlist);
            return parseSegmentId(latestSegment);
        } catch (ConnectException e) {
            throw new NumberFormatException("Cannot connect to " + playlistUrl);
        } catch (SocketTimeoutException e) {
            throw new NumberFormatException("Connection to " + playlistUrl + " timed out");
        } catch (Exception e) {
            throw new NumberFormatException("Unknown Exception: " + e.toString());
        }
    }

    private String fetchPlaylist() throws IOException {
        // initialize HTTP get with url
        HttpGet httpget = new HttpGet(playlistUrl);
        HttpResponse response = httpClient.execute(httpget);
        int status = response.getStatusLine().getStatusCode();
        // Accepts only 2xx statuses.
        if (status / 100 != 2) {
            httpget.abort();
            throw new IOException("Unable to read M3U8 playlist: " + status);
        }
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()), 32 * 1024);
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            // readLine drops line terminators, so each line is rebuilt with "\n" for the Scanner
            // in findSegmentUrl.
            total.append(line);
            total.append("\n");
        }
        String responseString = total.toString();
        rd.close();
        return responseString;
    }

    final void pause() throws InterruptedException {
        // Sleep throws InterruptedException when the thread is interrupted, which ends the step.
        Thread.sleep(50);
    }

    String buildSegmentUrl(long segmentId) {
        // For example, tsPrefix "seg" and id 124 give baseUrl + "seg124.ts", with no leading
        // zeros.
        return baseUrl + tsPrefix + segmentId + ".ts";
    }

    /**
     * Keeps the last line containing ".ts", prefixing baseUrl when the line does not start with
     * "http". Returns "" if no such line is found.
     */
    String findSegmentUrl(String playlist) {
        String segment = "";
        Scanner scanner = new Scanner(playlist);
        try {
            String line;
            while (scanner.hasNextLine() && !Thread.currentThread().isInterrupted()) {
                line = scanner.nextLine();
                if (line.startsWith("playlist")) {
                    line.replace("playlist.m3u8", "");
                } else if (line.contains(".ts")) {
                    segment = !line.startsWith("http") ? baseUrl + line : line;
                }
            }
        } finally {
            scanner.close();
        }
        return segment;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected DefaultHttpClient createHttpClient() {
        return new DefaultHttpClient();
    }
}

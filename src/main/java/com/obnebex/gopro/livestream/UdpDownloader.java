/*
 * Receives the live stream as raw UDP datagrams on local port 8554 and writes them into segment
 * buffers for the base downloader. On start it asks LiveViewService to start the camera stream,
 * restarts the keepalive thread that targets the camera's port 8554, and posts the channel opening
 * to a Handler. download then polls a non-blocking channel through a selector and restarts the
 * downloader after 3 s without data. On stop it asks the service to stop the stream, ends the
 * heartbeat, and closes the socket, channel and selector.
 */
package com.obnebex.gopro.livestream;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.download.BaseDownloader;
import com.obnebex.common.media.download.DownloadState;
import com.obnebex.common.media.download.Segment;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.service.LiveViewService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class UdpDownloader extends BaseDownloader {

    final static Logger log = Logger.create("UdpDownloader");
    /**
     * Created when the class loads, so it is bound to the looper of the thread that first loads
     * this class; channel opening runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * The channel, socket and timestamp are shared with UdpChannelOpener and KeepaliveThread on
     * other threads, hence volatile.
     */
    volatile DatagramChannel channel;
    volatile DatagramSocket socket;
    /**
     * This holds the time of the last received data or channel opening, in milliseconds; download
     * restarts once it is more than 3000 ms old.
     */
    volatile long lastActivity;
    private Selector selector;
    private Thread heartbeatThread;
    private Context context;
    private CameraController camera;

    public UdpDownloader(Context context, CameraController camera, DownloadState listener) {
        super(listener);
        this.context = context;
        this.camera = camera;
    }

    /**
     * Formats the keepalive text with the code in its third field and sends it from the shared
     * socket to the camera host and port; the socket must already exist.
     */
    void sendKeepalive(int code) throws IOException {
        byte[] buf = String.format(Locale.US, "_GPHD_:%d:%d:%d:%1f\n",
                0, 0, code, 0.0)
                .getBytes();
        DatagramPacket p = new DatagramPacket(buf, buf.length, new InetSocketAddress(getHost(), getPort()));
        socket.send(p);
    }

    private boolean isSelectorOpen() {
        return selector != null && selector.isOpen();
    }

    final void openChannel() throws IOException {
        // Binds to the wildcard address, so datagrams for port 8554 are accepted on any interface.
        InetSocketAddress bindAddress = new InetSocketAddress(getPort());
        channel = DatagramChannel.open();
        // Non-blocking mode is required before registering with a selector, and it lets download
        // poll without hanging.
        channel.configureBlocking(false);
        // Opened before the bind: if the port is still in use, download selects nothing and its
        // stall restart opens the channel again.
        selector = Selector.open();
        channel.socket().bind(bindAddress);
        channel.register(selector, SelectionKey.OP_READ);
    }

    private void startHeartbeat() {
        heartbeatThread = new KeepaliveThread(this);
        heartbeatThread.start();
    }

    private void beginStreaming() {
        log.info("startCameraStreamer");
        try {
            // Stops any earlier heartbeat first so that only one thread sends keepalives.
            stopHeartbeat();
            startHeartbeat();
            // Opening is handed to the handler's thread rather than done inline; until the
            // selector is open, download only sleeps.
            handler.post(new UdpChannelOpener(this));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the shared socket is closed and cleared, which also ends any heartbeat
            // loop.
            if (socket != null) {
                log.warn("closing udp socket");
                socket.disconnect();
                socket.close();
                socket = null;
            }
        }
    }

    private void endStreaming() {
        log.info("stopCameraStreamer");
        try {
            stopHeartbeat();
            if (socket != null) {
                socket.disconnect();
                socket.close();
            }
            closeSockets();
        } catch (Exception e) {
            log.warn("stopCameraStreamer: ignoring exception " + e.getMessage());
        } finally {
            // Cleared even if closing threw, so a running heartbeat loop sees null and exits.
            socket = null;
        }
    }

    private void closeSockets() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                log.warn("teardownIncomingSocket: ignoring exception " + e.getMessage());
            } finally {
                channel = null;
            }
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                log.warn("teardownIncomingSocket: ignoring exception " + e.getMessage());
            } finally {
                selector = null;
            }
        }
    }

    private void stopHeartbeat() {
        try {
            if (heartbeatThread != null) {
                log.info("stop heartbeat");
                heartbeatThread.interrupt();
                // Waits at most 10 ms. The thread may still be alive when the reference is
                // dropped; it ends at its next interrupt check or sleep.
                heartbeatThread.join(10L);
                heartbeatThread = null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected void startStream(Context context, String cameraId) {
        log.debug("startCameraStreamer");
        Intent intent = new Intent(context, LiveViewService.class);
        intent.putExtra("extra_op_code", 1);
        intent.putExtra("extra_guid", cameraId);
        context.startService(intent);
    }

    public String getHost() {
        return camera.getDefaultIp();
    }

    public int getPort() {
        return 8554;
    }

    @Override
    public void download(final Segment s) throws IOException, InterruptedException {
        // Until the channel is opened, the call only sleeps 5 ms, so the caller's loop does not
        // spin.
        if(!isSelectorOpen()) {
            Thread.sleep(5);
        } else {
            // Reads only while the segment buffer has room; a full buffer skips reading but still
            // reaches the stall check below.
            if (!Thread.currentThread().isInterrupted() &&
                    s != null &&
                    s.getPosition() < s.getBuffer().capacity() &&
                    selector != null) {
                // Waits at most 5 ms for data.
                selector.select(5);
                Set<SelectionKey> readySet = selector.selectedKeys();
                if (!readySet.isEmpty()) {
                    for (Iterator<SelectionKey> iterator = readySet.iterator(); iterator.hasNext(); ) {
                        SelectionKey key = iterator.next();
                        if (key.isReadable()) {
                            // Each receive writes at most one datagram at the buffer's position;
                            // bytes beyond the remaining space are discarded by the channel.
                            channel.receive(s.getBuffer());
                        }
                        // The selector never empties its selected-key set by itself, so each
                        // handled key is removed here or it would show up again on the next
                        // select.
                        iterator.remove();
                    }
                    lastActivity = System.currentTimeMillis();
                }
            }
            // Example: with data last seen at 10000 ms and now 13001 ms, 3001 > 3000, so the
            // downloader restarts. The clock is then reset so no second restart follows at once.
            if (System.currentTimeMillis() - lastActivity > 3000) {
                restart();
                lastActivity = System.currentTimeMillis();
            }
        }
    }

    protected void stopStream(Context context, String cameraId) {
        Intent intent = new Intent(context, LiveViewService.class);
        // Op code 3 asks the camera to stop the stream.
        intent.putExtra("extra_op_code", 3);
        intent.putExtra("extra_guid", cameraId);
        context.startService(intent);
    }

    @Override
    protected void onStop() {
        // The camera is told to stop before the local heartbeat, socket and channel are torn down.
        stopStream(context, camera.getInstanceId());
        endStreaming();
    }

    @Override
    protected void onStarted() {
        // The camera is asked to stream before the heartbeat and receive channel are set up.
        startStream(context, camera.getInstanceId());
        beginStreaming();
    }
}

/*
 * Chooses and builds the live-stream player for a camera. On first use it runs the UDP receive
 * probe and builds only once that finishes; after that it builds at once from the stored
 * preference. Devices without AVC decoding get a shared no-op control. Otherwise UDP is used only
 * when the camera has LTP and the probe stored success, with HLS as the fallback.
 */
package com.obnebex.gopro.livestream;

import android.content.Context;

import com.obnebex.common.media.download.DownloadState;
import com.obnebex.common.media.player.DemuxPlayer;
import com.obnebex.common.media.player.PlayerControl;
import com.obnebex.common.media.CodecSupport;
import com.obnebex.gopro.model.CameraController;
import com.tracker.core.Tracker;

public class StreamDownloaderFactory {

    private static final Object lock = new Object();
    public static final PlayerControl noOpControl = new NoOpPlayerControl();

    public static void create(
            final Context context,
            final CameraController camera,
            final DownloadState listener,
            final DownloaderCallback callback) {
        // The probe runs only while no answer is stored, so later calls skip straight to building.
        if (!UdpSupportChecker.isUdpSupportCached(context)) {
            UdpSupportChecker.startUdpCheck(context,
                    new UdpCheckCallback(context, camera, listener, callback));
        } else {
            buildDownloader(context, camera, listener, callback);
        }
    }

    static void buildDownloader(
            final Context context,
            final CameraController camera,
            final DownloadState listener,
            final DownloaderCallback callback) {
        // Serialises builds so that direct create calls and probe callbacks construct one player
        // at a time.
        synchronized (lock) {
            if (!CodecSupport.isAvcCodecSupported(context)) {
                callback.onDownloaderReady(noOpControl);
            } else {
                boolean hasLtp = camera.hasLtp();
                // This is false both when the probe stored nothing and when no datagram arrived.
                boolean udpReceive = UdpSupportChecker.isUdpSupported(context);
                boolean useUdp = hasLtp && udpReceive;

                Tracker.setFlag("udp_supported", udpReceive);

                PlayerControl control = new DemuxPlayer(useUdp ?
                        new UdpDownloader(context, camera, listener) :
                        new HlsStreamDownloader(context, camera, listener),
                        useUdp);
                callback.onDownloaderReady(control);
            }
        }
    }
}

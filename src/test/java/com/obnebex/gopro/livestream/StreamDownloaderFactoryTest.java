/*
 * Robolectric tests that call StreamDownloaderFactory.create with a fresh CameraController whose
 * capability set is fixed by hand, and read back the PlayerControl it hands to its callback.
 * choose polls until that callback has fired. downloaderOf then reads the player's private source
 * field to see which downloader it wraps. An AVC decoder is registered in the shadow codec list
 * only in the tests that need one, so leaving it out is what drives the no-preview case. The probe
 * test runs UdpReceiveCheckTask directly on its own thread, with a fresh channel and lock.
 */
package com.obnebex.gopro.livestream;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.preference.PreferenceManager;

import com.obnebex.common.media.player.DemuxPlayer;
import com.obnebex.common.media.player.PlayerControl;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraCapability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Field;
import java.nio.channels.DatagramChannel;
import java.util.EnumSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Choosing the live-preview player: the UDP self-probe, the camera's LTP capability and the
 * device's AVC decoder decide between the UDP stream, HLS and no preview; a probe that never
 * arrives ends the check.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamDownloaderFactoryTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers a decoder (not an encoder) for video/avc with the flexible YUV420 colour format in
     * Robolectric's shadow codec list. Tests that skip this call run with no AVC decoder, which
     * noPreviewWithoutAvcDecoder relies on.
     */
    private static void addAvcDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder").setIsEncoder(false).setCapabilities(caps).build());
    }

    private PlayerControl choose(CameraController camera) throws Exception {
        // A one-element array lets the lambda store the control, since a lambda can only capture
        // effectively final locals; null means the callback has not fired yet.
        final PlayerControl[] chosen = new PlayerControl[1];
        StreamDownloaderFactory.create(app, camera, null, control -> chosen[0] = control);
        // The result is polled instead of read right after create, so an answer delivered after
        // create returns is still caught.
        waitUntil(() -> chosen[0] != null);
        return chosen[0];
    }

    private static Object downloaderOf(PlayerControl player) throws Exception {
        // The wrapped downloader sits in a private field, so it is read by reflection to tell a
        // UDP player from an HLS one.
        Field source = DemuxPlayer.class.getDeclaredField("source");
        source.setAccessible(true);
        return source.get(player);
    }

    @Test
    public void cameraWithLtpStreamsOverUdpOnceTheProbeArrives() throws Exception {
        addAvcDecoder();
        CameraController camera = CameraController.createInstance(app);
        camera.setFeatures(EnumSet.of(CameraCapability.HAS_LTP));

        PlayerControl player = choose(camera);

        // A successful probe leaves this flag set to true in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("udp_receive_supported", false));
        assertTrue(downloaderOf(player) instanceof UdpDownloader);
    }

    @Test
    public void theProbeStopsWaitingWhenNoDatagramArrives() throws Exception {
        ReentrantLock lock = new ReentrantLock();
        DatagramChannel channel = DatagramChannel.open();
        // The task gets its own channel plus a lock and its condition; nothing is ever written to
        // the channel, so runCheck has to end on its own.
        UdpReceiveCheckTask receiver = new UdpReceiveCheckTask(app, null, channel, lock, lock.newCondition());
        Thread check = new Thread(() -> receiver.runCheck());
        try {
            // the probe datagram is lost: nothing is sent
            check.start();
            // Fifteen seconds bounds the join. By then the thread must have finished, cached no
            // UDP support and closed the channel it was given.
            check.join(15000);
            assertFalse(check.isAlive());
            assertFalse(UdpSupportChecker.isUdpSupportCached(app));
            assertFalse(channel.isOpen());
        } finally {
            // Closing an already closed channel does nothing, so this only matters when an
            // assertion failed before the task closed it.
            channel.close();
        }
    }

    @Test
    public void cameraWithoutLtpStreamsOverHls() throws Exception {
        addAvcDecoder();
        CameraController camera = CameraController.createInstance(app);
        // With an empty capability set HAS_LTP is absent, so the factory picks HLS even though an
        // AVC decoder is present.
        camera.setFeatures(EnumSet.noneOf(CameraCapability.class));

        assertTrue(downloaderOf(choose(camera)) instanceof HlsStreamDownloader);
    }

    @Test
    public void noPreviewWithoutAvcDecoder() throws Exception {
        CameraController camera = CameraController.createInstance(app);
        camera.setFeatures(EnumSet.of(CameraCapability.HAS_LTP));

        // Without a registered decoder the factory hands back its shared noOpControl instance,
        // even for an LTP camera, so identity is checked rather than equality.
        assertSame(StreamDownloaderFactory.noOpControl, choose(camera));
    }
}

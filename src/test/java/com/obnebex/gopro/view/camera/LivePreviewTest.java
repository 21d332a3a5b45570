/*
 * Plays the Remote tab's live preview against CameraStandInProcess and judges it by rendered frame
 * counts and the process's streaming, previewing, datagram and segment figures. framesPlayed reads
 * the video renderer's frame count by reflection through PlayerBase.pipeline and
 * VideoPlaybackController.videoRenderer. It returns 0 until every link exists, so settleUntil can
 * poll a condition for up to 30 s, settling 100 ms between checks. Tests that expect playback set
 * host.avcDecoder before connecting. The @After leave waits until the camera neither streams nor
 * previews, so no stream carries over into the next test.
 */
package com.obnebex.gopro.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.view.View;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obnebex.common.media.player.PlayerBase;
import com.obnebex.common.video.player.VideoPlaybackController;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.fhooe.mc.gopro.free.R;

/**
 * The live preview on the Remote tab against the camera stand-in: its frames reach the player over
 * UDP (cameras with LTP) or HLS (the others), the spinner hides once the player is ready, 3 s
 * without data has the camera asked again, leaving the app stops the camera's stream and coming
 * back starts it again; a receive port still in use is bound once it is free; without an H.264
 * decoder the tab says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void udpStreamPlaysUntilTheAppIsLeft() throws Exception {
        // Must be set before connect; the last test leaves it unset to get the not-supported
        // message.
        host.avcDecoder = true;
        host.connect("hawaii");
        CameraControlFragment remote = remoteTab();
        settleUntil(() -> framesPlayed(remote) > 10 && camera().getBoolean("streaming"));
        assertEquals(View.GONE, remote.getView().findViewById(R.id.buffering_progress).getVisibility());

        // 3 s without data: the downloader asks the camera to start again
        Object player = remote.player;
        CameraStandInProcess.control("drop-stream");
        // Frames are counted from the moment of the drop, so "more than 10 further frames" means
        // new data arrived after the restart.
        long played = framesPlayed(remote);
        settleUntil(() -> camera().getBoolean("streaming") && framesPlayed(remote) > played + 10);
        assertSame(player, remote.player);
        settleUntil(() -> remote.getView().findViewById(R.id.buffering_progress).getVisibility() == View.GONE);

        // told to stop, not left to the 5 s of silence
        host.leave();
        host.settle(2000);
        // Streaming must be false within 2 s of leaving, and the datagram count must then hold
        // steady for another 500 ms, which shows the camera really stopped sending.
        assertFalse(camera().getBoolean("streaming"));
        int sent = camera().getInt("streamDatagrams");
        host.settle(500);
        assertEquals("the camera stopped sending", sent, camera().getInt("streamDatagrams"));

        host.comeBack();
        settleUntil(() -> framesPlayed(remote) > 10 && camera().getBoolean("streaming"));
    }

    @Test
    public void aReceivePortStillInUseIsBoundOnceItIsFree() throws Exception {
        host.avcDecoder = true;
        // the phone's port 8554 is still held, as by a stream just closed
        DatagramSocket held = new DatagramSocket(8554);
        try {
            host.connect("hawaii");
            CameraControlFragment remote = remoteTab();
            // Only a player and a streaming camera are awaited here, not frames, because the port
            // is still held.
            settleUntil(() -> remote.player instanceof PlayerBase && camera().getBoolean("streaming"));
            host.settle(1000);
        } finally {
            held.close();
        }
        CameraControlFragment remote = remoteTab();
        // Frames arriving after the port is freed prove that a later bind attempt succeeded.
        settleUntil(() -> framesPlayed(remote) > 10);
    }

    @Test
    public void hlsStreamOfACameraWithoutLtpPlaysUntilTheAppIsLeft() throws Exception {
        host.avcDecoder = true;
        host.connect("legacy-hls");
        CameraControlFragment remote = remoteTab();
        settleUntil(() -> framesPlayed(remote) > 10 && camera().getBoolean("previewing"));
        assertEquals(View.GONE, remote.getView().findViewById(R.id.buffering_progress).getVisibility());
        // The HLS path sets previewing, never streaming, which tells the two paths apart.
        assertFalse(camera().getBoolean("streaming"));

        host.leave();
        settleUntil(() -> !camera().getBoolean("previewing"));
        // The segment count must not grow during 1.5 s after previewing stops.
        int served = camera().getInt("hlsSegments");
        host.settle(1500);
        assertEquals("no segment fetched", served, camera().getInt("hlsSegments"));
    }

    @Test
    public void withoutAnAvcDecoderTheTabSaysLiveViewIsNotSupported() throws Exception {
        host.connect("hawaii");
        CameraControlFragment remote = remoteTab();
        settleUntil(() -> remote.getView().findViewById(R.id.liveViewNotSupported).getVisibility() == View.VISIBLE);
        host.settle(1000);
        // After a further second the camera has still not been asked to stream, so no stream
        // starts without a decoder.
        assertFalse(camera().getBoolean("streaming"));
    }

    /** The stream of a test ends with it. */
    @After
    public void leave() throws Exception {
        host.leave();
        // Leaving again is harmless for tests that already left; waiting on both flags covers both
        // the UDP and the HLS path.
        settleUntil(() -> !camera().getBoolean("streaming") && !camera().getBoolean("previewing"));
    }

    private static JSONObject camera() throws Exception {
        return CameraStandInProcess.state();
    }

    private CameraControlFragment remoteTab() {
        // The first CameraControlFragment among the activity's fragments is the Remote tab; none
        // at all is a failure.
        for (Fragment f : host.activity().getFragmentManager().getFragments()) {
            if (f instanceof CameraControlFragment) {
                return (CameraControlFragment) f;
            }
        }
        throw new AssertionError("no Remote tab");
    }

    /** Frames the player has rendered since it last started. */
    private static long framesPlayed(CameraControlFragment remote) throws Exception {
        // Each missing link (a player that is not a PlayerBase yet, no pipeline, no renderer)
        // yields 0, so polling continues instead of throwing. The private field names must match,
        // or getDeclaredField throws NoSuchFieldException.
        if (!(remote.player instanceof PlayerBase)) {
            return 0;
        }
        Field pipeline = PlayerBase.class.getDeclaredField("pipeline");
        pipeline.setAccessible(true);
        Object controller = pipeline.get(remote.player);
        if (controller == null) {
            return 0;
        }
        Field renderer = VideoPlaybackController.class.getDeclaredField("videoRenderer");
        renderer.setAccessible(true);
        MediaCodecVideoTrackRenderer video = (MediaCodecVideoTrackRenderer) renderer.get(controller);
        return video == null ? 0 : video.getFrameCount();
    }

    private void settleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, and the condition is checked before the deadline, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            host.settle(100);
        }
    }
}

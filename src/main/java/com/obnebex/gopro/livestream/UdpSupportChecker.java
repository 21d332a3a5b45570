/*
 * Tests whether this device can receive UDP by sending a datagram to itself over loopback. The
 * answer is recorded in the default shared preferences under udp_receive_supported. startUdpCheck
 * wires a receive task and a send task to one lock and condition and runs both on the thread pool.
 * The callback is notified when the receive task ends.
 */
package com.obnebex.gopro.livestream;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obnebex.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class UdpSupportChecker {

    static final Logger log = Logger.create("StreamPrefs");

    public static void startUdpCheck(final Context context, final ResultCallback callback) {
        ReentrantLock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        byte[] buf = new byte[]{(byte) 222, (byte) 173, (byte) 202, (byte) 254};

        try {
            log.info("Starting UDP check");
            DatagramChannel channel = DatagramChannel.open();
            DatagramPacket probePacket = new DatagramPacket(buf, buf.length, new InetSocketAddress("127.0.0.1", 8555));
            DatagramSocket outgoing = new DatagramSocket();
            // The receiver is queued first, but the two tasks run in parallel; the shared
            // condition orders the bind before the send.
            new UdpReceiveCheckTask(context, callback, channel, lock, condition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            new UdpSendProbeTask(channel, outgoing, lock, condition, probePacket).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } catch (IOException e) {
            e.printStackTrace();
            // If opening either socket fails, no task runs and the callback is told false at once,
            // on the calling thread.
            callback.onResult(false);
            log.info("UDP check failed");
        }
    }

    public static boolean isUdpSupportCached(final Context context) {
        // True once any value is stored, so a successful probe is not repeated. A probe that
        // stored nothing runs again on the next create.
        return PreferenceManager.getDefaultSharedPreferences(context).contains("udp_receive_supported");
    }

    public static boolean isUdpSupported(final Context context) {
        // An absent key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("udp_receive_supported", false);
    }

}

/*
 * One half of the loopback probe that UdpSupportChecker starts. It runs on the thread pool, shares
 * a lock and condition with UdpSendProbeTask, and reports to a ResultCallback from onPostExecute.
 * The Boolean handed to the callback is false only when closing the channel throws. Whether a
 * datagram arrived is recorded only in the preference.
 */
package com.obnebex.gopro.livestream;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receiving half of the UDP probe. It binds, signals the sender, blocks for one datagram (at most
 * 5 s), and on receipt stores true in preferences.
 */
class UdpReceiveCheckTask extends AsyncTask<Void, Void, Boolean> {
    Context context;
    DatagramChannel channel;
    ReentrantLock lock;
    Condition socketBound;
    ResultCallback callback;

    public UdpReceiveCheckTask(final Context context,
                               final ResultCallback callback,
                               final DatagramChannel channel,
                               final ReentrantLock lock,
                               final Condition condition) {
        this.context = context;
        this.channel = channel;
        this.lock = lock;
        this.socketBound = condition;
        this.callback = callback;
    }

    protected Boolean runCheck(Void... params) {
        // Uses port 8555 on all interfaces, matching the loopback address the sender targets.
        InetSocketAddress bindAddress = new InetSocketAddress(8555);
        try {
            UdpSupportChecker.log.info("Binding incoming socket");
            // Blocking mode is needed for the socket adaptor's receive, and it lets the timeout
            // below govern the wait.
            channel.configureBlocking(true);
            channel.socket().bind(bindAddress);
            // Signals under the lock, so a sender waiting on the condition wakes only after the
            // bind has happened.
            lock.lock();
            UdpSupportChecker.log.info("Socket bound, signaling");
            socketBound.signal();
            lock.unlock();
            DatagramPacket probe = new DatagramPacket(new byte[32], 32);
            // Blocks until any datagram arrives, for at most 5 s, so a lost probe ends the check
            // with nothing stored. 32 bytes is enough because the content is never inspected.
            channel.socket().setSoTimeout(5000);
            channel.socket().receive(probe);
            // commit writes synchronously, so the value is stored before onPostExecute runs and
            // buildDownloader reads it.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("udp_receive_supported", true).commit();
            UdpSupportChecker.log.info("UDP ckeck complete");
        } catch (Exception e) {
            // A bind failure or receive timeout ends up here and leaves the preference untouched.
            UdpSupportChecker.log.warn(e.getMessage());
        } finally {
            if (channel != null) try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
                UdpSupportChecker.log.info("UDP check failed");
                return false;
            }
        }
        return true;
    }

    protected void notifyResult(Boolean p) {
        if (callback != null) {
            callback.onResult(p);
        }
        // The callback runs before the base onPostExecute.
        super.onPostExecute(p);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        return runCheck(voids);
    }

    @Override
    protected void onPostExecute(Boolean p) {
        notifyResult(p);
    }
}

/*
 * Sends the probe datagram for the loopback UDP check once the receiving task's channel is bound.
 * It shares a lock and condition with UdpReceiveCheckTask. If the channel is not yet bound, it
 * waits up to 1 s for the bound signal, then sends the packet regardless and closes its own
 * socket.
 */
package com.obnebex.gopro.livestream;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class UdpSendProbeTask extends AsyncTask<Void, Void, Void> {
    DatagramChannel channel;
    DatagramSocket socket;
    ReentrantLock lock;
    Condition condition;
    DatagramPacket probePacket;

    public UdpSendProbeTask(final DatagramChannel channel,
                            final DatagramSocket socket,
                            final ReentrantLock lock,
                            final Condition condition,
                            final DatagramPacket probePacket) {
        this.channel = channel;
        this.socket = socket;
        this.lock = lock;
        this.condition = condition;
        this.probePacket = probePacket;
    }

    protected Void sendProbe(Void... params) {
        try {
            UdpSupportChecker.log.info("Check if incoming socket bound");
            lock.lock();
            if (!channel.socket().isBound()) {
                UdpSupportChecker.log.info("Incoming socket not bound, waiting...");
                // The bound check and the wait both happen under the lock, so a signal given after
                // the check cannot be missed. After 1 s without a signal the probe is sent anyway.
                condition.await(1L, TimeUnit.SECONDS);
                UdpSupportChecker.log.info("Signal received");
            }
            UdpSupportChecker.log.info("Sending packet");
            socket.send(probePacket);
            lock.unlock();
        } catch (Exception e) {
            UdpSupportChecker.log.warn(e.getMessage());
        } finally {
            if (socket != null) {
                // The outgoing socket is used once and closed whether or not the send succeeded.
                socket.close();
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void[] voids) {
        return sendProbe(voids);
    }
}

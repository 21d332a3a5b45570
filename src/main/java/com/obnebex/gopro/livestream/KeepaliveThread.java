/*
 * Keeps the UDP stream alive by sending a keepalive datagram through the downloader's shared
 * socket every 2.5 s. It creates that socket if none exists. It stops when interrupted, when the
 * downloader clears the socket, or on the first I/O error.
 */
package com.obnebex.gopro.livestream;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;

class KeepaliveThread extends Thread {
    final UdpDownloader downloader;

    KeepaliveThread(final UdpDownloader downloader) {
        super();
        this.downloader = downloader;
    }

    @Override
    public void run() {
        try {
            UdpDownloader.log.debug("start heartbeat");
            currentThread().setName("heartbeat");
            if (downloader.socket == null) {
                downloader.socket = new DatagramSocket();
            }
            // The null check lets endStreaming end this loop by clearing the shared socket.
            while (!currentThread().isInterrupted() && downloader.socket != null) {
                downloader.sendKeepalive(2);
                Thread.sleep(2500);
            }
        } catch (SocketException e) {
            UdpDownloader.log.warn(e.getMessage());
        } catch (IOException e) {
            UdpDownloader.log.warn(e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which sleep cleared, so the thread still reports the
            // interrupt.
            Thread.currentThread().interrupt();
            UdpDownloader.log.warn("KeepaliveThread InterruptedException");
        }
    }
}

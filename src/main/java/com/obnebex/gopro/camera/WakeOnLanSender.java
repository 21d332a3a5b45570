/*
 * Sends a Wake-on-LAN magic packet, built from the stored MAC address, as a single UDP datagram to
 * the configured broadcast address and port.
 */
package com.obnebex.gopro.camera;

import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.recording.IoUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class WakeOnLanSender {

	private final String macAddress;
	private final String broadcastAddress;
	private final int port;
	
	public WakeOnLanSender(String macAddress, String broadcastAddress, int port) {
		this.macAddress = macAddress;
		this.broadcastAddress = broadcastAddress;
		this.port = port;
	}
	
	public String sendMagicPacket() throws IOException {
        // Each of the first six parts is read as a hex byte; a part that is not hex makes parseInt
        // throw NumberFormatException.
        String[] parts = IoUtils.parseMacAddress(macAddress);
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }

        // 102 bytes in all: six 0xFF bytes, then the MAC repeated 16 times, since 6 + 16 × 6 =
        // 102.
        byte[] payload = new byte[102];
        for (int i = 0; i < 6; i++) {
            payload[i] = (byte) 0xff;
        }

        for (int i = 6; i < payload.length; i += macBytes.length) {
            System.arraycopy(macBytes, 0, payload, i, macBytes.length);
        }

        InetAddress address = InetAddress.getByName(broadcastAddress);
        DatagramPacket packet = new DatagramPacket(payload, payload.length, address, port);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(packet);
            
            // Returns the parsed parts joined with colons, the address the packet was built from.
            return FormatUtils.join(Arrays.asList(parts), ":");
        } finally {
            if (socket != null) {
                socket.close();
            }
        }	
	}
}

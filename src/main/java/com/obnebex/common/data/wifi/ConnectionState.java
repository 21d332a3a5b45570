/*
 * Four plain constants with no fields or methods, compared by identity as for any enum.
 */
package com.obnebex.common.data.wifi;

/**
 * State of the connection to a requested Wi-Fi network, as reported to the listener and sent with
 * the connection state broadcasts.
 */
public enum ConnectionState {
    Connected,
    Connecting,
    Disconnected,
    Error
}

/*
 * Kinds of connection a ConnectionTarget can have; fromBundle produces only Wifi or Ble.
 */
package com.obnebex.gopro.connection;

public enum ConnectionType 
{
	Wifi,
	Ble,
	Stub
}

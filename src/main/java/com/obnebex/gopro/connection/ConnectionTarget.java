/*
 * Describes a connection endpoint by type, address, name and a mutable connection state. Identity
 * in equals and hashCode uses name, address and type, never state, so one target can change state
 * and still match. Targets are built from a Wi-Fi scan result or from intent extras.
 */
package com.obnebex.gopro.connection;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.obnebex.common.data.wifi.ConnectionState;

public class ConnectionTarget 
{
	public ConnectionTarget() {}
	
	public ConnectionTarget(ConnectionType type, String address, String name) 
	{
		this();
		this.setType(type);
		this.setAddress(address);		
		this.setName(name);
	}
		
	private ConnectionType type;
	private String address;
	private String name;
	private ConnectionState state = ConnectionState.Disconnected;
	
	public ConnectionType getType() { return type; }
	public void setType(ConnectionType type) { this.type = type; }
	
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	
	public void setState(ConnectionState state)
	{
		this.state = state;		
	}	
	public ConnectionState getState() { return state; }	
	
	@Override
	public boolean equals(Object o) 
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		ConnectionTarget that = (ConnectionTarget) o;				
		
		// name and address of this target must be non-null here, and in hashCode type must be too;
		// the default constructor leaves them null.
		return name.equals(that.name) && address.equals(that.address) && type == that.type;
	}
	
	@Override
	public int hashCode() 
	{
		// Combines the three field hashes with the usual multiplier 31, in the order type,
		// address, name.
		int result = type.hashCode();
		result = 31 * result + address.hashCode();
		result = 31 * result + name.hashCode();
		return result;
	}

	public static ConnectionTarget fromScanResult(ScanResult result) 
	{
		ConnectionTarget target = new ConnectionTarget();
		target.setType(ConnectionType.Wifi);
		// As written, name holds the BSSID and address holds the SSID.
		target.setName(result.BSSID);
		target.setAddress(result.SSID);
        return target;
    }

	public static ConnectionTarget fromBundle(Bundle intentExtras) 
	{
		ConnectionTarget target = new ConnectionTarget();
		// Only an "extra_scan_type" of 3 selects Wifi; any other value, including a missing extra
		// (read as 0), selects Ble.
		target.setType(intentExtras.getInt("extra_scan_type") == 3 ? ConnectionType.Wifi : ConnectionType.Ble);
		
		if (target.getType().equals(ConnectionType.Ble)) 
		{
			// As written, the BLE name comes from the address extra and the address comes from the
			// name extra.
			target.setName(intentExtras.getString("extra_ble_address"));
			target.setAddress(intentExtras.getString("extra_ble_name"));
		}
		else 
		{
			target.setName(intentExtras.getString("extra_wifi_mac"));
			target.setAddress(intentExtras.getString("extra_wifi_ssid"));
		}
				
		return target;
	}
	
}

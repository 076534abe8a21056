// Stand-in for the Zebra Link-OS SDK's Bluetooth connection (a device): the paired printer is the
// printer stand-in, reached on loopback at the port the system property zebra.bluetooth.port names.
package com.zebra.sdk.comm;

public class BluetoothConnection extends TcpConnection {
	public BluetoothConnection(String macAddress) {
		// Unlike the Zebra SDK, which connects to the printer with this MAC address, this stub
		// ignores it.
		super("127.0.0.1", Integer.getInteger("zebra.bluetooth.port", 9100));
	}
}

// Stand-in for the Zebra Link-OS SDK's USB connection (a device): the attached printer is the
// printer stand-in, reached on loopback at the port the system property zebra.usb.port names.
package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbConnection extends TcpConnection {
	public UsbConnection(UsbManager manager, UsbDevice device) {
		// Ignores manager and device.
		super("127.0.0.1", Integer.getInteger("zebra.usb.port", 9100));
	}
}

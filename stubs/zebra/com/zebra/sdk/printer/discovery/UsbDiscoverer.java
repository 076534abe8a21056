// Stand-in for the Zebra Link-OS SDK's USB discovery (a device): reports each device attached to
// the UsbManager with Zebra's USB vendor id.
package com.zebra.sdk.printer.discovery;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbDiscoverer {
	public static void findPrinters(Context context, DiscoveryHandler handler) {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : manager.getDeviceList().values())
			if (device.getVendorId() == 0x0A5F) handler.foundPrinter(new DiscoveredPrinter(device.getDeviceName()));
		handler.discoveryFinished();
	}
}

// Stand-in for the Zebra Link-OS SDK's Bluetooth discovery (a device): reports the paired printers
// that the system property zebra.bluetooth.printers lists as "MAC=Name" pairs, comma separated.
package com.zebra.sdk.printer.discovery;

import android.content.Context;
import com.zebra.sdk.comm.ConnectionException;

public class BluetoothDiscoverer {
	public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
		for (String printer : System.getProperty("zebra.bluetooth.printers", "").split(",")) {
			String[] macAndName = printer.split("=", 2);
			if (macAndName.length == 2) handler.foundPrinter(new DiscoveredPrinterBluetooth(macAndName[0], macAndName[1]));
		}
		handler.discoveryFinished();
	}
}

// Stand-in for the Zebra Link-OS SDK (not served by any registry).
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

public class ZebraPrinterFactory {
	public static ZebraPrinter getInstance(Connection connection) {
		// Never queries the printer, unlike the SDK.
		return new ZebraPrinter(connection);
	}
}

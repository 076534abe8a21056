// Stand-in for the Zebra Link-OS SDK (not served by any registry).
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinter {
	public final String address;

	public DiscoveredPrinter(String address) {
		this.address = address;
	}
}

// Stand-in for the Zebra Link-OS SDK (not served by any registry).
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
	void foundPrinter(DiscoveredPrinter printer);
	void discoveryFinished();
	void discoveryError(String message);
}

// Stand-in for the Zebra Link-OS SDK (not served by any registry): a subnet search that reports
// every host of the "a.b.c.*" range whose raw printer port (9100) takes a connection.
package com.zebra.sdk.printer.discovery;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetworkDiscoverer {
	public static void subnetSearch(DiscoveryHandler handler, String range) throws DiscoveryException {
		if (!range.endsWith(".*")) throw new DiscoveryException("Not a subnet range: " + range);
		String prefix = range.substring(0, range.length() - 1);
		ExecutorService pool = Executors.newFixedThreadPool(32);
		List<Future<Boolean>> probes = new ArrayList<Future<Boolean>>();
		for (int host = 1; host < 255; host++) {
			final String ip = prefix + host;
			probes.add(pool.submit(() -> {
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(ip, 9100), 300);
					return true;
				} catch (Exception ex) {
					return false;
				}
			}));
		}
		try {
			for (int host = 1; host < 255; host++)
				if (probes.get(host - 1).get()) handler.foundPrinter(new DiscoveredPrinter(prefix + host));
		} catch (Exception ex) {
			handler.discoveryError(ex.getMessage());
		} finally {
			pool.shutdown();
		}
		handler.discoveryFinished();
	}
}

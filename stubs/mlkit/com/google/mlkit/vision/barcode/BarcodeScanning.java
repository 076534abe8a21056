// Stand-in for ML Kit's BarcodeScanning (an Android library whose decoder is native code).
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
	public static BarcodeScanner getClient(BarcodeScannerOptions options) {
		return new BarcodeScanner(options.formats);
	}
}

// Stand-in for ML Kit's BarcodeScannerOptions (an Android library whose decoder is native code).
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
	final int formats;

	BarcodeScannerOptions(int formats) {
		this.formats = formats;
	}

	public static class Builder {
		int formats;

		public Builder setBarcodeFormats(int format, int... moreFormats) {
			formats = format;
			for (int f : moreFormats) formats |= f;
			return this;
		}

		public BarcodeScannerOptions build() {
			return new BarcodeScannerOptions(formats);
		}
	}
}

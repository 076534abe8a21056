// Stand-in for ML Kit's Barcode (an Android library whose decoder is native code).
package com.google.mlkit.vision.barcode.common;

/**
 * Holds only the raw value; ML Kit's Barcode also gives format and bounds.
 */
public class Barcode {
	public static final int FORMAT_CODE_128 = 1;
	public static final int FORMAT_CODE_39 = 2;
	public static final int FORMAT_CODE_93 = 4;
	public static final int FORMAT_CODABAR = 8;
	public static final int FORMAT_EAN_13 = 32;
	public static final int FORMAT_EAN_8 = 64;
	public static final int FORMAT_QR_CODE = 256;
	public static final int FORMAT_UPC_A = 512;
	public static final int FORMAT_UPC_E = 1024;
	public static final int FORMAT_PDF417 = 2048;
	final String rawValue;

	public Barcode(String rawValue) {
		this.rawValue = rawValue;
	}

	public String getRawValue() {
		return rawValue;
	}
}

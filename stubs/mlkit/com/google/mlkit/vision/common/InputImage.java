// Stand-in for ML Kit's InputImage (an Android library whose decoder is native code): a camera
// frame in NV21, whose luminance plane the barcode scanner stand-in hands to ZXing.
package com.google.mlkit.vision.common;

public class InputImage {
	public static final int IMAGE_FORMAT_NV21 = 17;
	public final byte[] data;
	public final int width;
	public final int height;

	InputImage(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
		if (format != IMAGE_FORMAT_NV21) throw new IllegalArgumentException("Only NV21 frames are supported");
		// The rotation is ignored here; ML Kit applies it before detection.
		return new InputImage(data, width, height);
	}
}

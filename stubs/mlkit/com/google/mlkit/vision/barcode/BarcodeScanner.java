// Stand-in for ML Kit's BarcodeScanner (an Android library whose decoder is native code and can't
// load on this JVM): decodes the frame's luminance plane with ZXing, limited to the chosen formats.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Gives at most one barcode per frame, in an already complete task, and close does nothing; ML
 * Kit's scanner reports every barcode it finds, asynchronously, and close releases its resources.
 */
public class BarcodeScanner {
	static final Object[][] FORMATS = {
		{Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128}, {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39},
		{Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93}, {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR},
		{Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13}, {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8},
		{Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE}, {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A},
		{Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E}, {Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417}};
	final MultiFormatReader reader = new MultiFormatReader();

	BarcodeScanner(int formats) {
		EnumSet<BarcodeFormat> possible = EnumSet.noneOf(BarcodeFormat.class);
		for (Object[] f : FORMATS)
			if ((formats & (Integer) f[0]) != 0) possible.add((BarcodeFormat) f[1]);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	public Task<List<Barcode>> process(InputImage image) {
		List<Barcode> barcodes = new ArrayList<Barcode>();
		PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0, image.width, image.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(frame)));
			barcodes.add(new Barcode(result.getText()));
		} catch (NotFoundException none) {
			// a frame without a barcode of the chosen formats
		} finally {
			reader.reset();
		}
		return Task.forResult(barcodes);
	}

	public void close() {
	}
}

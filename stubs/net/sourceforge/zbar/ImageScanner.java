/*
 * Small replacement of ZBar's ImageScanner (net.sourceforge.zbar), for this build. ZBar is a
 * native library; this one hands the grey "Y800" frame to ZXing (com.google.zxing) and decodes
 * it for real, every symbology ZXing knows, as ZBar does with symbology 0.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/**
	 * Accepted for ZBar's sake; ZXing chooses its own sampling, so the densities change nothing.
	 */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Decodes the frame; returns the number of codes found (0 for none). */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result[] codes = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap);
			for (Result code : codes) {
				found.add(new Symbol(code.getText()));
			}
		} catch (NotFoundException e) {
			// no code in this frame
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}

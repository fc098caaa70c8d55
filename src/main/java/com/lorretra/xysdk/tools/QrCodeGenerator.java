/*
 * Encodes a string as a square QR code with ZXing's MultiFormatWriter, using UTF-8 and a chosen
 * quiet-zone margin, then paints the bit matrix into an ARGB bitmap of black modules on a
 * transparent background.
 */
package com.lorretra.xysdk.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * <p>
 * 二维码生成类
 */
public class QrCodeGenerator {
	/**
	 * <p>
	 * 生成二维码,margin默认值为3
	 * @param content 二维码内容
	 * @param sz 二维码的大小
	 * @return 生成二维码后的bitmap
	 */
	public static Bitmap createQRCode(String content, int sz) {
		return createQRCode(content, sz, 3);
	}
	/**
	 * <p>
	 * 生成二维码
	 * @param content 二维码内容
	 * @param sz 二维码的大小
	 * @param margin 二维码的边框
	 * @return 生成二维码后的bitmap
	 */
	public static Bitmap createQRCode(String content, int sz, int margin) {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// MARGIN is the quiet zone, in modules, around the code; the two-argument overload passes
		// 3.
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = null;

		try {
			matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, sz, sz, hints);
		} catch (WriterException e) {
			// Encoding failures are rethrown unchecked, so callers need no WriterException
			// handling.
			throw new IllegalArgumentException(e);
		}
		// The bitmap size follows the matrix, which ZXing can make larger than sz when the code
		// needs more pixels than requested.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Unset entries keep the array default 0, which in ARGB_8888 is fully transparent,
				// so only dark modules are drawn.
				if (matrix.get(x, y)) {
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

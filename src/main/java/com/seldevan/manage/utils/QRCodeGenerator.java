package com.seldevan.manage.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Collections;

/**
 * Android version of QRCodeGenerator1: the code drawn over a background, a logo in the middle and
 * a label under the code.
 */
public final class QRCodeGenerator {

	private QRCodeGenerator() {
	}

	/**
	 * Draws, on a w by h canvas: bg scaled to the whole canvas (white when null), the code's black
	 * modules, logo at its own size in the centre (when not null) and label centred along the
	 * bottom edge (when not null).
	 */
	public static Bitmap generateQRCodeWithBg(String contents, int w, int h, Bitmap bg, Bitmap logo,
			String label) throws WriterException {
		// The highest error correction, so that the code stays readable under the logo.
		BitMatrix bitMatrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, w, h,
				Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (bg != null) {
			canvas.drawBitmap(Bitmap.createScaledBitmap(bg, w, h, true), 0, 0, null);
		} else {
			canvas.drawColor(Color.WHITE);
		}

		// The code's modules become opaque black pixels of a transparent layer laid over the
		// background, as QrcodeGenUtil.createQRCode draws them.
		int mw = bitMatrix.getWidth(), mh = bitMatrix.getHeight();
		int[] pixels = new int[mw * mh];
		for (int y = 0; y < mh; y++) {
			for (int x = 0; x < mw; x++) {
				if (bitMatrix.get(x, y)) {
					pixels[y * mw + x] = 0xff000000;
				}
			}
		}
		Bitmap code = Bitmap.createBitmap(pixels, mw, mh, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(Bitmap.createScaledBitmap(code, w, h, false), 0, 0, null);

		if (logo != null) {
			canvas.drawBitmap(logo, (w - logo.getWidth()) / 2f, (h - logo.getHeight()) / 2f, null);
		}

		if (label != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(h / 20f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label, w / 2f, h - paint.descent() - h / 100f, paint);
		}
		return bitmap;
	}
}

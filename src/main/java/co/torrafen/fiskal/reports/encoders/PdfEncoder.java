/*
 * Produces text for a PDF renderer: items pass through as their padded text with no styling and no
 * block markers. QR data becomes a Base64 PNG behind BITMAP_PREFIX, and if compression throws, the
 * exception message is returned instead.
 */
package co.torrafen.fiskal.reports.encoders;

import android.graphics.Bitmap;
import android.util.Base64;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.io.ByteArrayOutputStream;

public class PdfEncoder extends ReportLineEncoder {

	public PdfEncoder(int lineWidth) {
		super(lineWidth);
	}

	@Override
	CharSequence formatItem(ReportLineItem item) {
		return item.getPaddedText();
	}

	@Override
	protected String encodeData(String data) {
		return encodeBitmap(FiskalCertificateSi.createQrCode(data)).toString();
	}

	private CharSequence encodeBitmap(Bitmap b) {
		String sb = "";
		String base64pdf = "";

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, baos);
			base64pdf = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			sb = BITMAP_PREFIX + base64pdf;
		} catch (Exception e) {
			e.printStackTrace();
			sb = e.getMessage();
		}

		return sb;
	}
}

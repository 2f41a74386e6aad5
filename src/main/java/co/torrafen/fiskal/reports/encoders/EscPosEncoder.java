/*
 * Turns report items into an ESC/POS byte stream held in Java strings. The constructor picks the
 * codepage byte, header() resets the printer and selects that codepage, and formatItem() wraps
 * styled text in size or bold commands. encodeData() sends a QR code as the printer's own command
 * sequence for the two known models, and otherwise as a raster image in Base64. The command arrays
 * are per-instance fields, and two of them are rewritten in place.
 */
package co.torrafen.fiskal.reports.encoders;

import android.graphics.Bitmap;
import android.util.Base64;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.io.ByteArrayOutputStream;

public class EscPosEncoder extends ReportLineEncoder {

	public static final String MODEL_OCOM = "OCOM";
	public static final String MODEL_ESCPOS = "ESCPOS";

	byte[] initCommand = {0x1b, 0x40};
	byte[] codepageCommand = {0x1b, 0x74, 0x12};
	byte[] underlineOn = {0x1b, 0x2d, 0x01};
	byte[] underlineOff = {0x1b, 0x2d, 0x00};
	byte[] boldOn = {0x1b, 0x45, 0x01};
	byte[] boldOff = {0x1b, 0x45, 0x00};
	byte[] doubleStrikeOn = {0x1b, 0x47, 0x01};
	byte[] doubleStrikeOff = {0x1b, 0x47, 0x00};
	byte[] reverseOn = {0x1d, 0x42, 0x01};
	byte[] reverseOff = {0x1d, 0x42, 0x00};
	byte[] sizeLarge = {0x1d, 0x21, 0x01};
	byte[] sizeNormal = {0x1d, 0x21, 0x00};
	byte[] fontA = {0x1b, 0x4d, 0x00};
	byte[] fontB = {0x1b, 0x4d, 0x01};
	byte[] cutPartial = {0x1d, 0x56, 0x01};
	byte[] cutFull = {0x1d, 0x56, 0x00};
	byte[] qrModelCommand = {0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
	byte[] qrSizeCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x04};
	byte[] qrErrorCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x31};
	byte[] qrDataHeader = {0x1d, 0x28, 0x6b, 0x00, 0x00, 0x31, 0x50, 0x30};
	byte[] qrPrintCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30};
	byte[] qrInfoCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x52, 0x30};

	/**
	 * Chooses how QR data is sent: MODEL_OCOM and MODEL_ESCPOS use native commands, and any other
	 * value, null included, falls back to a raster bitmap.
	 */
	private String model;

	public EscPosEncoder(int lineWidth, int codepage, String model) {
		super(lineWidth);
		this.model = model;

		// An out-of-range ordinal selects CP852, and a Codepage value with no case below keeps the
		// byte the field was initialised with.
		if (codepage < 0 || codepage >= PrinterDevice.Codepage.values().length) {
			codepage = PrinterDevice.Codepage.CP852.ordinal();
		}

		switch (PrinterDevice.Codepage.values()[codepage]) {
			case CP1250:
				codepageCommand[2] = 0x2d;
				break;
			case CP437:
				codepageCommand[2] = 0x00;
				break;
			case CP852:
				codepageCommand[2] = 0x12;
				break;
			case CP8859_2:
				codepageCommand[2] = 0x27;
				break;
			case CP858:
				codepageCommand[2] = 0x13;
				break;
		}
	}

	@Override
	public String header() { 
		// init printer, set codepage
		return new String(initCommand) + new String(codepageCommand);
	}

	@Override
	public String footer() {
		return "\r\n\r\n";
	}

	@Override
	String blockEnd() {
		return "\r\n";
	}

	@Override
	public CharSequence formatItem(ReportLineItem item) {
		StringBuilder sb = new StringBuilder();
		byte[] style = null;
		byte[] resetStyle = null;

		// h1 and h2 both print large, bold prints emphasised, and every other style is sent as
		// plain text with no reset.
		switch (item.getStyle()) {
			case h1:
			case h2:
				style = sizeLarge;
				resetStyle = sizeNormal;
				break;
			case bold:
				style = boldOn;
				resetStyle = boldOff;
				break;
		}

		if (style != null) {
			sb.append(new String(style));
		}
		sb.append(item.getPaddedText());
		if (resetStyle != null) {
			sb.append(new String(resetStyle));
		}

		return sb;
	}

	private CharSequence encodeBitmap(Bitmap b) {
		assert (b != null);

		int imageWidth = b.getWidth();
		int imageHeight = b.getHeight();
		// the image is sent in bands of 24 dot rows
		int bandCount = imageHeight / 24;
		// Rounded up to whole 24-row bands: a height of 50 gives 2 full bands plus a partial one,
		// so 72 rows times the width. The rows past the image are never read because of the height
		// check below.
		int[] pixels = new int[(imageHeight % 24 > 0 ? bandCount + 1 : bandCount) * imageWidth * 24];

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// bit image mode 33 (24-dot double density), width in dots
		byte[] byteData = {0x1B, 0x2A, 0x21, (byte) (imageWidth % 256), (byte) (imageWidth / 256)};
		// line spacing of 24 dots
		byte[] imageStart = {0x1B, 0x33, 0x18};
		String newLine;
		String sb;

		try {
			b.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

			os.write(imageStart);

			for (int y = 0; y < imageHeight; y += 24) {
				os.write(byteData);

				for (int x = 0; x < imageWidth; ++x) {
					byte cbyte = 0;
					for (int k = 0; k < 24; ++k) {
						cbyte <<= 1;
						// Any pixel other than opaque white (-1) becomes a dot, and rows below the
						// image stay blank. Bits shift in from top to bottom and are flushed at k
						// = 7, 15 and 23, so each column yields three bytes, most significant bit
						// first.
						if (y + k < imageHeight && pixels[((y + k) * imageWidth) + x] != -1) {
							cbyte |= 1;
						}
						if (k % 8 == 7) {
							os.write(cbyte);
						}
					}
				}

				os.write('\n');
			}

			newLine = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
			// Base64.DEFAULT breaks its output into lines, so the newlines are stripped to keep
			// the image on one report line behind the prefix.
			sb = BASE64_PREFIX + newLine.replaceAll("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the exception message is returned in place of the image data.
			sb = e.getMessage();
		}

		return sb;
	}

	@Override
	protected String encodeData(String data) {
		if (MODEL_OCOM.equals(model)) {
			// The length is stored in a single byte, so only its low eight bits are sent.
			byte[] qrDataPrefix = {0x1f, 0x1c, 6, 1, (byte) data.length(), 0};
			return new String(qrDataPrefix) + data;
		}
		else if (MODEL_ESCPOS.equals(model)) {
			int dataLen = data.length();
			// The two-byte length counts the data plus the three header bytes after it, low byte
			// first: 300 characters give 303, sent as 47 and 1.
			qrDataHeader[3] = (byte) ((dataLen + 3) % 256);
			qrDataHeader[4] = (byte) ((dataLen + 3) / 256);
			String qrData = new String(qrDataHeader) + data;
			return new String(qrModelCommand) + new String(qrSizeCommand) + new String(qrErrorCommand) + qrData + new String(qrPrintCommand);
		}
		else {
			return encodeBitmap(FiskalCertificateSi.createQrCode(data)).toString();
		}
	}
}

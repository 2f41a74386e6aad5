/*
 * Renders report items as an HTML page. header() opens a UTF-8 document with a centred body, each
 * encoded block is wrapped in a pre element, styles become inline CSS on a span, and QR data
 * becomes an inline PNG image.
 */
package co.torrafen.fiskal.reports.encoders;

import android.graphics.Bitmap;
import android.util.Base64;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.io.ByteArrayOutputStream;

public class HtmlEncoder extends ReportLineEncoder {

	public HtmlEncoder(int lineWidth) {
		super(lineWidth);
	}

	@Override
	public CharSequence repeatChar(char c, int num) {
		CharSequence line;
		switch (c) {
			// Dash and equals separators become horizontal rules whose width scales with the
			// character count, so 40 characters give 24.4em; '=' draws a thicker border.
			case '-': line = "<hr color='#fff' style='border-bottom: 1px double;width:" + (num * 0.61) + "em;'/>"; break;
			case '=': line = "<hr color='#fff' style='border-bottom: 2px double;width:" + (num * 0.61) + "em;'/>"; break;
			default: line = super.repeatChar(c, num);
		}
		return line;
	}

	@Override
	public String header() {
		String style = "<style type='text/css'>pre{ margin:2px; } </style>";
		String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'>";
		String header = "<div style='text-align:center;'>";
		return html + style + "</head><body>" + header;
	}

	@Override
	public String footer() {
		return "</div></body></html>";
	}

	@Override
	String blockStart() {
		return "<pre>";
	}

	@Override
	String blockEnd() {
		return "</pre>";
	}

	@Override
	public CharSequence formatItem(ReportLineItem item) {
		String style = "";
		StringBuilder sb = new StringBuilder();

		switch (item.getStyle()) {
			case h1:
				style = "background-color:darkgray; ";
				break;
			case h2:
				style = "font-weight:bold; background-color:gainsboro;";
				break;
			case bold:
				style = "font-weight:bold; ";
				break;
			case italic:
				style = "font-style:italic;";
				break;
		}

		// Every item gets a span, with an empty style attribute for unstyled text.
		sb.append("<span style='").append(style).append("'>").append(item.getPaddedText()).append("</span>");
		return sb;
	}

	@Override
	protected String encodeData(String data) {
		return encodeBitmap(FiskalCertificateSi.createQrCode(data)).toString();
	}

	private CharSequence encodeBitmap(Bitmap b) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The PNG is embedded as a data URI and always shown at 125 by 125 pixels, whatever the
		// bitmap's size.
		String data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		return "<img height='125px' width='125px' src=\"data:image/png;base64," + data + "\" alt=\"image.png\"/>";
	}
}

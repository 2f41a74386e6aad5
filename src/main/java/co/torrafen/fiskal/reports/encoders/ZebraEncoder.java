/*
 * Formats report items as Zebra line-print text. The header sends a fixed command sequence that
 * ends with bold turned off, h1 switches the font line and turns bold on, and h2 and bold only
 * toggle bold. Blocks end with CRLF and the report with three.
 */
package co.torrafen.fiskal.reports.encoders;

import co.torrafen.fiskal.reports.ReportLineItem;

public class ZebraEncoder extends ReportLineEncoder {

	final String h1EndText;
	final String h1StartText;
	final String boldStartText;
	final String boldEndText;

	public ZebraEncoder(int lineWidth) {
		super(lineWidth);
		// The h1 end sequence repeats the font line of its start sequence and only turns bold off.
		h1EndText = "! U1 SETLP LC7PT.CPF 0 20\n! U1 SETBOLD 0";
		h1StartText = "! U1 SETLP LC7PT.CPF 0 20\n! U1 SETBOLD 1";
		boldStartText = "! U1 SETBOLD 1";
		boldEndText = "! U1 SETBOLD 0";
	}

	@Override
	public String header() { 
		return "! U1 JOURNAL\n\r! U1 PW 416\n\r! U1 SETLF 5\n\r! U1 SETSP 0\n\r! U1 SETLP LC7PT.CPF 0 20\n" + boldEndText;
	}

	@Override
	public String footer() {
		return "\r\n\r\n\r\n";
	}

	@Override
	String blockEnd() {
		return "\r\n";
	}

	@Override
	public CharSequence formatItem(ReportLineItem item) {
		StringBuilder sb = new StringBuilder();

		String stylePrefix = null;
		String styleSuffix = null;

		switch (item.getStyle()) {
			case h1:
				stylePrefix = h1StartText;
				styleSuffix = h1EndText;
				break;
			case h2:
				stylePrefix = boldStartText;
				styleSuffix = boldEndText;
				break;
			case bold:
				stylePrefix = boldStartText;
				styleSuffix = boldEndText;
				break;
		}

		if (stylePrefix != null) sb.append(stylePrefix);
		// Spaces, padding included, are sent as U+00A0 non-breaking spaces.
		sb.append(item.getPaddedText().toString().replace(' ', '\u00a0'));
		if (styleSuffix != null) sb.append(styleSuffix);

		return sb;
	}
}

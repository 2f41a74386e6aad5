/*
 * Emits report items as PCL printer text. header() sends only the escape sequence for the chosen
 * codepage, and formatItem() brackets h1, h2 and bold text between a start and an end sequence,
 * while other styles pass through unchanged. Blocks end with CRLF, and the report ends with two
 * more.
 */
package co.torrafen.fiskal.reports.encoders;

import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.ReportLineItem;

public class PclEncoder extends ReportLineEncoder {
	byte[] resetCommand = {0x1b, 0x45};
	byte[] underlineOff = {0x1b, 0x26, 0x64, 0x30, 0x44};
	byte[] underlineOn = {0x1b, 0x26, 0x64, 0x33, 0x44};
	byte[] boldOn = {0x1b, 0x28, 0x73, 0x33, 0x42};
	byte[] boldOff = {0x1b, 0x28, 0x73, 0x30, 0x42};
	byte[] h2Start = {0x1b, 0x28, 0x73, 0x34, 0x42};
	byte[] h2End = {0x1b, 0x28, 0x73, 0x30, 0x42};
	byte[] h1Start = {0x1b, 0x28, 0x73, 0x36, 0x42};
	byte[] h1End = {0x1b, 0x28, 0x73, 0x30, 0x42};
	byte[] codepageCommand;

	public PclEncoder(int lineWidth, int codepage) {
		super(lineWidth);
		// An out-of-range ordinal falls back to CP852.
		if (codepage < 0 || codepage >= PrinterDevice.Codepage.values().length) {
			codepage = PrinterDevice.Codepage.CP852.ordinal();
		}

		// The sequence length differs per codepage: four bytes for most, five for CP852 and CP858.
		switch (PrinterDevice.Codepage.values()[codepage]) {
			case CP1250:
				codepageCommand = new byte[] {0x1b, 0x28, 0x39, 0x45};
				break;
			case CP437:
				codepageCommand = new byte[] {0x1b, 0x28, 0x30, 0x55};
				break;
			case CP852:
				codepageCommand = new byte[] {0x1b, 0x28, 0x31, 0x37, 0x55};
				break;
			case CP8859_2:
				codepageCommand = new byte[] {0x1b, 0x28, 0x32, 0x4e};
				break;
			case CP858:
				// CP858 uses the same sequence as CP852.
				codepageCommand = new byte[] {0x1b, 0x28, 0x31, 0x37, 0x55};
				break;
		}
	}

	@Override
	public String header() {
		// set codepage
		return new String(codepageCommand);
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

		// h1End, h2End and boldOff hold identical bytes, so every style closes the same way.
		switch (item.getStyle()) {
			case h1:
				style = h1Start;
				resetStyle = h1End;
				break;
			case h2:
				style = h2Start;
				resetStyle = h2End;
				break;
			case bold:
				style = boldOn;
				resetStyle = boldOff;
				break;
		}

		if (style != null) sb.append(new String(style));
		sb.append(item.getPaddedText());
		if (resetStyle != null) sb.append(new String(resetStyle));

		return sb;
	}
}

/*
 * Turns a list of report lines into a list of output strings. encodeReport() clears the shared
 * lines list, adds header(), runs encodeLine() on each report line and adds footer(). Subclasses
 * change the output by overriding the header, footer, block markers, formatItem(), repeatChar()
 * and encodeData(). The returned list is the encoder's own field, so the next encodeReport() call
 * clears and refills it.
 */
package co.torrafen.fiskal.reports.encoders;

import android.util.Log;

import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineQR;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class ReportLineEncoder {
	public static String BASE64_PREFIX = "**base64**";
	public static String BITMAP_PREFIX = "**bitmap**";
	public static String QRCODE_PREFIX = "**qrcode**";

	List<String> lines;

	int lineWidth;

	public ReportLineEncoder(int lineWidth) {
		this.lineWidth = lineWidth;
		lines = new ArrayList<>();
	}

	String header() { return ""; }

	String footer() { return ""; }

	String blockStart() { return ""; }

	String blockEnd() { return ""; }

	public int getLineWidth() {
		return lineWidth;
	}

	CharSequence formatItem(ReportLineItem item) {
		// no formatting
		return item.getPaddedText();
	}

	public CharSequence repeatChar(char c, int num) {
		return Strings.repeat(String.valueOf(c), num);
	}

	void encodeLine(ReportLineBase line) {
		StringBuilder newLine = new StringBuilder();

		if (line instanceof ReportDataLine) {
			int lastWidth = 0;
			List<ReportLineItem> r = ((ReportDataLine) line).splitToWidth(getLineWidth());

			for (int x = 0; x < r.size(); x += 1) {
                ReportLineItem item = r.get(x);

				// give the leftover space of the line to the last enabled item
				int m = lastWidth % getLineWidth();
				if (item.getWidth() + m <= getLineWidth()) {
					m += item.getWidth();
				}
				ReportLineItem incr = item;
				// incr ends as the last enabled item among the following ones scanned, including
				// the first one that does not fit; if there is none, the current item takes the
				// slack. m only sums widths that fit, so the line width minus m is never negative.
				// With width 40 and two enabled items of 10, the second item grows to 30 and fills
				// the row.
				for (int y = x + 1; y < r.size(); y += 1) {
					if (r.get(y).isEnabled()) {
						incr = r.get(y);
					}
					if (r.get(y).getWidth() + m <= getLineWidth()) {
						m += r.get(y).getWidth();
					} else {
						break;
					}
				}

				incr.setWidth(incr.getWidth() + (getLineWidth() - m));

				if (item.getWidth() + lastWidth <= getLineWidth()) {
                    // there is still space on the line left
					newLine.append(formatItem(item));
					lastWidth += item.getWidth();
                } else {
					// add line to lines
					newLine.insert(0, blockStart());
					newLine.append(blockEnd());
					String currLine = newLine.toString();
					Log.v("FiskalPhone",currLine);
					lines.add(currLine);
                    newLine.setLength(0);
					newLine.append(formatItem(item));
                    lastWidth = item.getWidth();
                }
            }
		} else if (line instanceof ReportLineCrta) {
			// separator line
			newLine.append(repeatChar(((ReportLineCrta) line).getChar(), getLineWidth()));
		} else if (line instanceof ReportLineQR) {
			// QR code
			newLine.append(encodeData(((ReportLineQR) line).getData()));
		}

		// there is still something in buffer - push onto lines
		if (newLine.length() > 0) {
			// A report line that leaves the buffer empty adds no entry at all.
			newLine.insert(0, blockStart());
			String currLine = newLine.append(blockEnd()).toString();
			Log.v("FiskalPhone",currLine);
			lines.add(currLine);
		}
	}

	protected String encodeData(String data) {
		// do not encode
		return data;
	}

	public List<String> encodeReport(List<ReportLineBase> r) {
		lines.clear();
		lines.add(header());

		for (ReportLineBase line : r) {
			encodeLine(line);
		}

		lines.add(footer());

		return lines;
	}
}

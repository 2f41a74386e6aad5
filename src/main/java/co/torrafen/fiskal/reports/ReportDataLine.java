/*
 * Holds one report row as an ordered list of items and splits it to fit a line width.
 */
package co.torrafen.fiskal.reports;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReportDataLine extends ReportLineBase {

    protected ArrayList<ReportLineItem> items = new ArrayList<ReportLineItem>();

    public ReportDataLine() {
    }

    public ReportDataLine(ReportLineItem... items) {
        for (ReportLineItem item: items) {
            this.items.add(item);
        }
    }

    /**
     * Items that fit the remaining width are kept whole. An overflowing item's text is cut into
     * chunks, the first filling what is left of the line and the later ones the full width.
     * Example with width 10: items of width 6 and 8 with text ABCDEFGH give widths 6, then ABCD as
     * 4 and EFGH as 4. An item with empty text yields no pieces.
     */
    public List<ReportLineItem> splitToWidth(int width) {

        LinkedList<ReportLineItem> items = new LinkedList<ReportLineItem>();

        int totalLen = 0;

        for (ReportLineItem item : this.items) {
            if (totalLen + item.getWidth() <= width) {

                items.add(item);
                totalLen += item.getWidth();

            } else {

                int ls = item.getText().length();
                int pos = 0;
                CharSequence txt = item.getText();

                while (ls > 0) {


                    int len = Math.min(width - totalLen, ls);

                    items.add(new ReportLineItem(txt.subSequence(pos, pos + len).toString(), len, item.getAlignment(), item.getStyle()));

                    ls -= len;
                    pos += len;
                    totalLen = 0;
                }
            }

        }

        return items;
    }

}

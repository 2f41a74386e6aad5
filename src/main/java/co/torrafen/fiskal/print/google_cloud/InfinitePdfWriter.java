/*
 * Lays out text lines and bitmaps top to bottom in a fixed-width column through inherited drawing
 * calls, starting a new page when the next item does not fit. The constructor centres a column
 * maxChar monospace characters wide and leaves 60-unit top and bottom margins. verticalPosition
 * counts down from the top of the usable area and resets on each new page, where the Courier font
 * is set again.
 */
package co.torrafen.fiskal.print.google_cloud;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import c.a.a.n;

public class InfinitePdfWriter extends n {
	private static final int DEFAULT_HORIZONTAL_MARGIN = 0;
	private static final int DEFAULT_VERTICAL_MARGIN = 60;
	private static final int INITIAL_V_POSITION = 0;

	private int maxHeight, maxWidth;
	private int leftMargin, rightMargin;
	private int topMargin, bottomMargin;
	private int verticalPosition;
	private int fontSize;
	private final int pageWidth, pageHeight;

	/**
	 * 
	 * @param maxChar
	 *            width of the line in maximum number of characters.
	 */
	public InfinitePdfWriter(int maxChar, int pageWidth, int pageHeight, int fontSize) {
		super(pageWidth, pageHeight);
		this.fontSize = fontSize;
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;

		// Example: 300 page width and 32 characters of measured width 6 give 192, so each side
		// margin is (300 − 192) / 2 = 54.
		float widthInPixels = maxChar * getFontWidth(fontSize);
		int margin = (int) ((pageWidth - widthInPixels) / 2);
		setMargins(margin, DEFAULT_VERTICAL_MARGIN, margin, DEFAULT_VERTICAL_MARGIN);

		setPageStyle();

		verticalPosition = INITIAL_V_POSITION;
	}

	private void setPageStyle()
	{
		setFont("Type1", "Courier");
	}
	
	public void addTextLine(String text) {
		// With page height 800 and 60 margins, maxHeight is 680; at font size 10 the lines sit at
		// positions 0 through 670, which is 68 lines, and the 69th starts a new page.
		if (verticalPosition > maxHeight - fontSize) {
			newPage();
			setPageStyle();
			verticalPosition = INITIAL_V_POSITION;
		}
		// The y value counts up from the page bottom, so the first line at font size 10 is drawn
		// at 60 + 680 − 0 − 10 = 730.
		super.addText(leftMargin, bottomMargin + maxHeight - verticalPosition - fontSize, fontSize, text);
		verticalPosition += fontSize;
	}

	public void addImageLine(Bitmap image) {
		if (verticalPosition > maxHeight - image.getHeight()) {
			newPage();
			setPageStyle();
			verticalPosition = INITIAL_V_POSITION;
		}
		super.addImage(leftMargin, bottomMargin + maxHeight - verticalPosition - image.getHeight(), image);
		verticalPosition += image.getHeight();
	}

	public void setMargins(int left, int top, int right, int bottom) {
		leftMargin = left;
		topMargin = top;
		rightMargin = right;
		bottomMargin = bottom;

		// Both usable dimensions are recomputed on every call, so margins must be set after the
		// page sizes are stored.
		maxHeight = pageHeight - topMargin - bottomMargin;
		maxWidth = pageWidth - leftMargin - rightMargin;
	}

	/**
	 * Affects only the height of later lines; margins keep the column width computed at
	 * construction.
	 */
	public void setFontSize(int size) {
		fontSize = size;
	}

	/**
	 * Measures one space in Android's monospace typeface at this text size, and every character is
	 * taken to have that width.
	 */
	public static float getFontWidth(int fontsize) {
		Paint p = new Paint();
		p.setTextSize(fontsize);
		Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		p.setTypeface(font);
		String text = " ";
		return p.measureText(text);
	}
}

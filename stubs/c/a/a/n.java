// Stand-in for the Android PDF writer the app was built with (shrunk name c.a.a.n, not served): a
// small PDF 1.4 writer. Pages hold text in a Type1 base font and RGB images; asString() gives the
// whole file, one char per byte.
package c.a.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class n {
	private final int width, height;
	private final List<StringBuilder> pages = new ArrayList<>();
	private final List<String> pageFonts = new ArrayList<>();
	private final List<List<Bitmap>> pageImages = new ArrayList<>();

	public n(int width, int height) {
		this.width = width;
		this.height = height;
		newPage();
	}

	public void newPage() {
		pages.add(new StringBuilder());
		pageFonts.add("/Type /Font /Subtype /Type1 /BaseFont /Helvetica");
		pageImages.add(new ArrayList<Bitmap>());
	}

	public void setFont(String subType, String baseFont) {
		pageFonts.set(pages.size() - 1, "/Type /Font /Subtype /" + subType + " /BaseFont /" + baseFont);
	}

	/** text is written as it is, so backslashes and parentheses must already be escaped. */
	public void addText(int left, int bottom, int fontSize, String text) {
		current().append("BT /F1 ").append(fontSize).append(" Tf ").append(left).append(' ').append(bottom)
				.append(" Td (").append(text).append(") Tj ET\n");
	}

	public void addImage(int left, int bottom, Bitmap image) {
		List<Bitmap> images = pageImages.get(pages.size() - 1);
		images.add(image);
		current().append("q ").append(image.getWidth()).append(" 0 0 ").append(image.getHeight()).append(' ')
				.append(left).append(' ').append(bottom).append(" cm /Im").append(images.size()).append(" Do Q\n");
	}

	public String asString() {
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add(null); // the page tree, once the pages have their numbers
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages.size(); p++) {
			int pageObj = objects.size() + 1;
			kids.append(pageObj).append(" 0 R ");
			StringBuilder xobjects = new StringBuilder();
			List<Bitmap> images = pageImages.get(p);
			for (int i = 0; i < images.size(); i++)
				xobjects.append("/Im").append(i + 1).append(' ').append(pageObj + 3 + i).append(" 0 R ");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents "
					+ (pageObj + 1) + " 0 R /Resources << /Font << /F1 " + (pageObj + 2) + " 0 R >> /XObject << "
					+ xobjects + ">> >> >>");
			objects.add(stream("", pages.get(p).toString()));
			objects.add("<< " + pageFonts.get(p) + " >>");
			for (Bitmap image : images)
				objects.add(stream("/Type /XObject /Subtype /Image /Width " + image.getWidth() + " /Height "
						+ image.getHeight() + " /ColorSpace /DeviceRGB /BitsPerComponent 8 ", rgb(image)));
		}
		objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");

		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString();
	}

	private StringBuilder current() {
		return pages.get(pages.size() - 1);
	}

	private static String stream(String dictionary, String data) {
		return "<< " + dictionary + "/Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	private static String rgb(Bitmap image) {
		StringBuilder data = new StringBuilder();
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int c = image.getPixel(x, y);
				data.append((char) ((c >> 16) & 0xff)).append((char) ((c >> 8) & 0xff)).append((char) (c & 0xff));
			}
		return data.toString();
	}
}

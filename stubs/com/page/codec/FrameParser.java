// Stand-in for the printer SDK's card reader frame parser (not served): a frame is STX, the three
// track sections split by FS, then ETX.
package com.page.codec;

import java.util.Arrays;

public final class FrameParser {
	private byte[][] sections = new byte[3][];

	public boolean parse(byte[] data) {
		int end = data.length;
		while (end > 0 && data[end - 1] == 0)
			end--;
		if (end < 2 || data[0] != 0x02 || data[end - 1] != 0x03)
			return false;
		byte[][] found = new byte[3][];
		int start = 1, n = 0;
		for (int i = 1; i < end; i++) {
			if (data[i] == 0x1c || i == end - 1) {
				if (n == 3)
					return false;
				found[n++] = Arrays.copyOfRange(data, start, i);
				start = i + 1;
			}
		}
		if (n != 3)
			return false;
		sections = found;
		return true;
	}

	public byte[][] getSections() {
		return sections;
	}
}

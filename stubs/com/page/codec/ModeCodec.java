// Stand-in for the printer SDK's setting codec (not served): setting answers carry their value as
// ASCII digits; a setting written back is nine bytes.
package com.page.codec;

public final class ModeCodec {
	public static int parseDensity(byte[] value) {
		String digits = new String(value).replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static int parseMode(byte[] value) {
		return parseDensity(value);
	}

	/** Setting 5 (density) and setting 7 (mode), each as a number and two bytes, after the count. */
	public static byte[] buildSetting(int count, int density, int mode) {
		return new byte[] { (byte) count, 0x05, (byte) density, (byte) (density >> 8),
				0x07, (byte) mode, (byte) (mode >> 8), 0x00, 0x00 };
	}
}

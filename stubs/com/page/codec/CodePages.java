// Stand-in for the printer SDK's code page table (not served): ESC t code table numbers, the
// setting entry that selects one, and its name from a setting answer.
package com.page.codec;

public final class CodePages {
	/** The setting entry (setting number, table) for CommandBytes.SETTING_PREFIX. */
	public static byte[] pageCodeFor(int table, boolean kanji) {
		return new byte[] { (byte) (kanji ? 0x0d : 0x0b), (byte) table };
	}

	/** The name of the table whose number the eight ASCII digits of a setting answer hold. */
	public static String pageName(byte[] value) {
		int table = ModeCodec.parseDensity(value);
		switch (table) {
		case 0: return "PC437";
		case 2: return "PC850";
		case 16: return "WPC1252";
		case 17: return "PC866";
		case 18: return "PC852";
		case 19: return "PC858";
		default: return "CP" + table;
		}
	}
}

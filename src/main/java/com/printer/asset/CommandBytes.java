package com.printer.asset;

/**
 * ESC/POS command packets used by com.velraria.handler. The user setting commands are GS ( E:
 * function 1 enters the setting mode (answer 0x37 0x20 0x00), function 6 asks for a setting value
 * (answer 0x37 0x21, eight value bytes, 0x00), function 5 stores values, function 2 ends the mode.
 */
public final class CommandBytes {
	// text style and layout
	public static final byte[] PRINTER_RESET = { 0x1b, 0x40 };
	public static final byte[] BEEP = { 0x07 };
	public static final byte[] BOLD = { 0x1b, 0x45, 0x01 };
	public static final byte[] UNDERLINE = { 0x1b, 0x2d, 0x01 };
	public static final byte[] REVERSE = { 0x1d, 0x42, 0x01 };
	public static final byte[] ALIGN = { 0x1b, 0x61, 0x01 };
	public static final byte[] TEXT_SIZE = { 0x1d, 0x21, 0x11 };
	public static final byte[] PAPER_CUTTING = { 0x1d, 0x56, 0x01 };
	// ESC t n: character code table
	public static final byte[] CHARACTER_SET_1 = { 0x1b, 0x74, 1 };
	public static final byte[] CHARACTER_SET_2 = { 0x1b, 0x74, 2 };
	public static final byte[] CHARACTER_SET_3 = { 0x1b, 0x74, 3 };
	public static final byte[] CHARACTER_SET_65 = { 0x1b, 0x74, 65 };
	public static final byte[] CHARACTER_SET_67 = { 0x1b, 0x74, 67 };

	// requests with an answer
	public static final byte[] REQUEST_ACK = { 0x10, 0x04, 0x01 };
	public static final byte[] READ_ALL = { 0x1d, 0x72, 0x01 };
	public static final byte[] MODEL_INFO_REQUEST = { 0x1d, 0x49, 0x43 };
	public static final byte[] NV_REFER = { 0x1d, 0x28, 0x4c, 0x04, 0x00, 0x30, 0x40, 0x4b, 0x43 };

	// user setting mode (GS ( E)
	public static final byte[] SETTING_REQUEST = { 0x1d, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4e };
	public static final byte[] PARAMETER_PREFIX = { 0x1d, 0x28, 0x45, 0x02, 0x00, 0x06 };
	public static final byte[] SETTING_MODE_REQUEST = { 0x1d, 0x28, 0x45, 0x02, 0x00, 0x06, 0x07 };
	public static final byte[] BMP_MODE = { 0x1d, 0x28, 0x45, 0x02, 0x00, 0x06, 0x0b };
	public static final byte[] BMP_DENSITY = { 0x1d, 0x28, 0x45, 0x02, 0x00, 0x06, 0x05 };
	public static final byte[] BMP_DIMENSION = { 0x1d, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4e };
	public static final byte[] SETTING_PREFIX = { 0x1d, 0x28, 0x45, 0x04, 0x00, 0x05 };
	public static final byte[] SETTING_SUFFIX = { 0x00 };
	public static final byte[] SETTING_SAVE = { 0x1d, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4f, 0x55, 0x54 };
	// setting entries: setting number, value
	public static final byte[] CODE_PAGE_ENTRY = { 0x0b, 0x00 };
	public static final byte[] CHARSET_ENTRY = { 0x0c, 0x00 };
	public static final byte[] DEFAULT_CODE_PAGE_ENTRY = { 0x0b, 0x00 };
	public static final byte[] KANJI_CODE_PAGE_ENTRY = { 0x0d, 0x00 };
	public static final byte[] CODE_PAGE_WRITE_PREFIX = { 0x1d, 0x28, 0x45, 0x0b, 0x00, 0x05 };
	public static final byte[] CODE_PAGE_WRITE_SUFFIX = { 0x00 };
}

// Stand-in for the crash-reporting SDK's hex codec (not served): two lower-case hex digits a byte.
package external.sdk.core.services.common.util;

public final class Hex {
	public static String encode(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}

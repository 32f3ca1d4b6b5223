/*
 * Decodes a byte range as UTF-8, falling back to the default encoding on any exception.
 */
package unnamed;

/**
 * UTF-8 bytes to text.
 */
public final class TextDecoder {
	public static String decode(byte[] buf, int offset, int length) {
		try {
			return new String(buf, offset, length, "UTF-8");
		} catch (Exception e) {
			return new String(buf, offset, length);
		}
	}
}

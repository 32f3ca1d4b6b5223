package unnamed;

/**
 * GBK (GB2312) bytes to text, as Chinese lyric files and ID3 tags are written.
 */
public final class Converter {
	public final String convert(byte[] buf, int offset, int length) {
		try {
			return new String(buf, offset, length, "GBK");
		} catch (Exception e) {
			return new String(buf, offset, length);
		}
	}
}

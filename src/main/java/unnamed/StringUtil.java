package unnamed;

/**
 * The portal's record format, defined once here: a reply is one record a line, and a record's
 * fields are separated by SEPARATOR, counted from 1. "errdesc|message" is an error record.
 */
public final class StringUtil {
	public static final char SEPARATOR = '|';

	/**
	 * Field n (1-based) of a record, trimmed; "" when the record has fewer fields.
	 */
	public static String field(String row, int n) {
		int start = 0;
		for (int i = 1; i < n; i++) {
			start = row.indexOf(SEPARATOR, start) + 1;
			if (start == 0) {
				return "";
			}
		}
		int end = row.indexOf(SEPARATOR, start);
		return (end == -1 ? row.substring(start) : row.substring(start, end)).trim();
	}

	/**
	 * Splits a reply into its non-empty records.
	 */
	public static ItemList records(String reply) {
		ItemList list = new ItemList();
		int start = 0;
		while (start < reply.length()) {
			int end = reply.indexOf('\n', start);
			if (end == -1) {
				end = reply.length();
			}
			String row = reply.substring(start, end).trim();
			if (row.length() > 0) {
				list.add(row);
			}
			start = end + 1;
		}
		return list;
	}
}

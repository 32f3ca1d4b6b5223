package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Quiet closing: null is ignored and a failure to close is only logged.
 */
public final class IoUtil {
	public static void close(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
			Log.log("[IoUtil][close]" + e);
		}
	}

	public static void close(OutputStream out) {
		try {
			if (out != null)
				out.close();
		} catch (Exception e) {
			Log.log("[IoUtil][close]" + e);
		}
	}
}

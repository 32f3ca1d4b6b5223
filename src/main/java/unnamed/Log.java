package unnamed;

/**
 * Console logger. It never touches AppState, because RecordDatabase logs while AppState's static
 * block is still running.
 */
public final class Log {
	public static boolean debugOn = true;

	public static void log(String message) {
		System.out.println("[log] " + message);
	}

	public static void info(String message) {
		System.out.println("[info] " + message);
	}

	public static void debug(String message) {
		if (debugOn) {
			System.out.println("[debug] " + message);
		}
	}

	public static void add(Object item) {
		debug(String.valueOf(item));
	}
}

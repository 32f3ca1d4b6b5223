package unnamed;

/**
 * Opens a page in the phone's browser through the MIDlet.
 */
public final class Browser {
	public static void open(String url) {
		try {
			Log.info("[Browser] " + url);
			AppState.main.platformRequest(url);
		} catch (Exception e) {
			Log.log("[Browser][open]" + e);
		}
	}
}

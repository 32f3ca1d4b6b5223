package unnamed;

/**
 * Told by MusicScanner when a scan starts ("start") and ends ("over", with the Integer count of
 * songs added).
 */
public interface ScanListener {
	void onEvent(MusicScanner scanner, String event, Object payload);
}

package unnamed;

/**
 * Layout sizes shared by the screens: the list header's height and the gap under the menu.
 */
public final class Metrics {
	public static int headerHeight = AppState.smallFontHeight + 6;
	public static int gap = 4;
}

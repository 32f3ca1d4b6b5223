package unnamed;

/**
 * Settings the program takes from its descriptor: the club's address ("Service-URL"), which
 * replaces the fixed portal page when set.
 */
public final class Constants {
	public static String serviceUrl;

	public final void load() {
		if (AppState.main != null) {
			serviceUrl = AppState.main.getAppProperty("Service-URL");
		}
	}
}

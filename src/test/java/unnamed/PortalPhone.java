package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A first start with the portal stand-in running in the test JVM, for the tests that talk to it.
 */
public abstract class PortalPhone {
	static portal.PortalServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = Phone.portal();
		Phone.firstStart();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}
}

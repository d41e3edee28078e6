package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the stand-in of the platform's server: starts it once per test JVM, outside
 * Robolectric's sandbox (surefire's listener).
 */
public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}

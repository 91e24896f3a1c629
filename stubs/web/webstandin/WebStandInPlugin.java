/*
 * Puts the web stand-in in place for every test and run: the java.net.URL hook once per JVM, and
 * the stand-in's seed data before each test.
 */
package webstandin;

import java.net.URL;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class WebStandInPlugin implements TestEnvironmentLifecyclePlugin {

	private static boolean installed;

	@Override
	public void onSetupApplicationState() {
		WebStandIn.reset();
		synchronized (URL.class) {
			if (!installed) {
				installed = true;
				try {
					final URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
					URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new StandInUrlHandler(http)
						: "https".equals(protocol) ? new StandInUrlHandler(https) : null);
				} catch (Error | Exception e) {
					// Installed already in this JVM, by an earlier sandbox.
				}
			}
		}
	}
}

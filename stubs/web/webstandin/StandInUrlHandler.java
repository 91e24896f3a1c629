/*
 * Hooks java.net.URL into the web stand-in: http and https URLs of the stand-in's hosts are
 * answered in-process from WebStandIn; any other host goes to the JDK's own handler.
 */
package webstandin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class StandInUrlHandler extends URLStreamHandler {

	private static final String[] HOSTS = { "www.starbucks.com", "globalassets.starbucks.com", "www.cardapp.example", "api.foursquare.com" };

	private final URL jdkContext;

	StandInUrlHandler(URL jdkContext) {
		this.jdkContext = jdkContext;
	}

	@Override
	protected URLConnection openConnection(final URL url) throws IOException {
		for (String host : HOSTS) {
			if (host.equals(url.getHost())) {
				return new Connection(url);
			}
		}
		return new URL(jdkContext, url.toExternalForm()).openConnection();
	}

	private static final class Connection extends HttpURLConnection {

		private WebStandIn.Answer answer;

		Connection(URL url) {
			super(url);
		}

		@Override
		public void connect() throws IOException {
			if (answer == null) {
				try {
					// The form body is always null: getOutputStream keeps URLConnection's default,
					// which throws UnknownServiceException, whereas the JDK's HTTP connection
					// sends what is written.
					answer = WebStandIn.answer(getRequestMethod(), url.toExternalForm(), getRequestProperty("Cookie"), null);
				} catch (Exception e) {
					throw new IOException(e);
				}
				connected = true;
			}
		}

		@Override
		public int getResponseCode() throws IOException {
			connect();
			return answer.status;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			connect();
			if (answer.status >= 400) {
				throw new IOException("HTTP " + answer.status + " for " + url);
			}
			return new ByteArrayInputStream(answer.body);
		}

		@Override
		public void disconnect() {}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}

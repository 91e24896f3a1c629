/*
 * Hooks Apache HttpClient into the web stand-in: every DefaultHttpClient.execute(...) ends in
 * DefaultRequestDirector.execute, which this shadow answers in-process from WebStandIn.
 */
package webstandin;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URI;

@Implements(DefaultRequestDirector.class)
public class ShadowDefaultRequestDirector {

	@Implementation
	protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		final String uri = URI.create(target.toURI()).resolve(request.getRequestLine().getUri()).toString();
		final Header cookie = request.getFirstHeader("Cookie");
		final String form = (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null)
			? EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8") : null;
		final WebStandIn.Answer answer;
		try {
			answer = WebStandIn.answer(request.getRequestLine().getMethod(), uri, cookie == null ? null : cookie.getValue(), form);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		// The reason phrase is OK below 300 and Error otherwise, whereas a real exchange carries
		// the server's own phrase.
		final BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, answer.status, answer.status < 300 ? "OK" : "Error");
		final ByteArrayEntity entity = new ByteArrayEntity(answer.body);
		entity.setContentType(answer.contentType);
		response.setEntity(entity);
		response.setHeader("Content-Type", answer.contentType);
		for (String cookieValue : answer.cookies) {
			response.addHeader("Set-Cookie", cookieValue);
		}
		return response;
	}
}

/*
 * Stand-in for the web servers the app calls, which cannot be reached from here: the card website
 * (balance check, account and history pages, rewards sign-in, reload, card images), the store
 * locator, the store comments service, the venue search and the geocoder. It keeps its own data
 * (cards, accounts, stores, comments, venues, places) and computes every answer from the request.
 * ShadowDefaultRequestDirector and StandInUrlHandler hand it every request, so nothing leaves the
 * process. Each test starts from the seed data; reloads are declined unless approvePayments(true).
 */
package webstandin;

import android.location.Address;
import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WebStandIn {

	/** One answer: status, content type, body and the cookies it sets. */
	public static final class Answer {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final List<String> cookies = new ArrayList<String>();

		Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		Answer(int status, String html) {
			this(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final class Card {
		final String pin, design;
		long balanceCents;
		String updated;
		final List<String[]> history = new ArrayList<String[]>();

		Card(String pin, String design, long balanceCents, String updated) {
			this.pin = pin;
			this.design = design;
			this.balanceCents = balanceCents;
			this.updated = updated;
		}
	}

	private static final SimpleDateFormat UPDATED = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
	private static final SimpleDateFormat DAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private static final Random RANDOM = new Random();

	private static final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	private static final Map<String, String> cardsBySession = new HashMap<String, String>();
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private static final Map<String, double[]> places = new LinkedHashMap<String, double[]>();
	private static JSONArray stores;
	private static JSONArray venues;
	private static boolean paymentsApproved;

	private WebStandIn() {}

	/** Back to the seed data; called before every test. */
	public static synchronized void reset() {
		cards.clear();
		cardsBySession.clear();
		accounts.clear();
		comments.clear();
		places.clear();
		paymentsApproved = false;
		final Card green = new Card("12345678", "card_green", 2550, "12/1/2026 8:15:30 AM");
		green.history.add(new String[] { "11/30/2026", "Purchase", "-425" });
		green.history.add(new String[] { "11/28/2026", "Reload", "2500" });
		green.history.add(new String[] { "11/27/2026", "Purchase", "-310" });
		cards.put("6010123412341234", green);
		final Card gold = new Card("87654321", "card_gold", 725, "12/2/2026 5:45:10 PM");
		gold.history.add(new String[] { "12/2/2026", "Purchase", "-575" });
		gold.history.add(new String[] { "11/20/2026", "Activation", "1300" });
		gold.history.add(new String[] { "11/19/2026", "Balance Inquiry", null });
		cards.put("6010999988887777", gold);
		accounts.put("gold@example.com", new String[] { "goldpass", "Gold", "0", "7" });
		accounts.put("green@example.com", new String[] { "greenpass", "Green", "12", "9" });
		places.put("pike place, seattle", new double[] { 47.6097, -122.3422 });
		places.put("pioneer square, portland", new double[] { 45.5189, -122.6793 });
		try {
			final JSONObject data = new JSONObject(read(WebStandIn.class.getResourceAsStream("data.json")));
			stores = data.getJSONArray("stores");
			venues = data.getJSONArray("venues");
		} catch (Exception e) {
			throw new IllegalStateException("web stand-in data", e);
		}
	}

	/** For tests: the balance the site reports for a card from now on. */
	public static synchronized void setBalance(String number, long cents) {
		final Card card = cards.get(number);
		card.balanceCents = cents;
		card.updated = UPDATED.format(new Date());
	}

	/** For tests: whether the payment behind a reload goes through (declined by default). */
	public static synchronized void approvePayments(boolean approved) {
		paymentsApproved = approved;
	}

	/** The geocoder's answer: the known places whose name contains the query. */
	public static synchronized List<Address> geocode(String query, int maxResults) {
		final List<Address> found = new ArrayList<Address>();
		for (Map.Entry<String, double[]> place : places.entrySet()) {
			if (found.size() < maxResults && place.getKey().contains(query.trim().toLowerCase(Locale.US))) {
				final Address address = new Address(Locale.US);
				address.setAddressLine(0, place.getKey());
				address.setLatitude(place.getValue()[0]);
				address.setLongitude(place.getValue()[1]);
				found.add(address);
			}
		}
		return found;
	}

	/** Answers one request: method, absolute URI, Cookie header (or null) and form body (or null). */
	public static synchronized Answer answer(String method, String uri, String cookie, String form) throws Exception {
		final URI target = new URI(uri);
		final Map<String, String> query = parse(target.getRawQuery());
		final Map<String, String> fields = parse(form);
		final String host = target.getHost(), path = target.getPath();
		if ("www.starbucks.com".equals(host)) {
			if (path.equals("/card/manage/check-your-balance") && method.equals("POST")) return balancePage(fields);
			if (path.equals("/account/card") || path.equals("/account/card/history/1/date")) return accountPage(cookie, path.endsWith("date"));
			if (path.equals("/account/signin") && method.equals("POST")) return signIn(fields);
			if (path.equals("/card/reload") && method.equals("POST")) return reload(fields);
			if (path.equals("/api/location.ashx")) return storesNear(query);
		}
		if ("globalassets.starbucks.com".equals(host) && path.startsWith("/assets/")) return cardImage(path);
		if ("www.cardapp.example".equals(host) && path.equals("/coffee-card/api/")) return notes(query);
		if ("api.foursquare.com".equals(host) && path.equals("/v2/venues/search")) return venuesNear(query);
		return new Answer(404, "<html><body>Not found</body></html>");
	}

	private static Answer balancePage(Map<String, String> fields) {
		final String number = fields.get("Card.Number");
		final Card card = cards.get(number);
		if (card == null || !card.pin.equals(fields.get("Card.PIN"))) {
			return new Answer(200, "<html><body><p class=\"error\">We could not find a card with that number and PIN.</p></body></html>");
		}
		final Answer answer = new Answer(200, "<html><body><div class=\"balance\"><span class=\"amount\">" + money(card.balanceCents)
			+ "</span> as of <span class=\"date\">" + card.updated + "</span></div>"
			+ "<img class=\"card\" src=\"https://globalassets.starbucks.com/assets/" + card.design + ".png\" /></body></html>");
		final String session = Long.toString(Math.abs(RANDOM.nextLong()), 36);
		final StringBuilder cnp = new StringBuilder();
		while (cnp.length() < 50) {
			cnp.append(Integer.toHexString(RANDOM.nextInt(16)).toUpperCase(Locale.US));
		}
		cardsBySession.put(session + ";" + cnp, number);
		answer.cookies.add("ASP.NET_SessionId=" + session + "; path=/; HttpOnly");
		answer.cookies.add("cnp=" + cnp + "; path=/; secure");
		return answer;
	}

	private static Answer accountPage(String cookie, boolean history) {
		final Map<String, String> jar = new HashMap<String, String>();
		for (String part : (cookie == null ? "" : cookie).split(";")) {
			final String[] pair = part.trim().split("=", 2);
			if (pair.length == 2) jar.put(pair[0], pair[1]);
		}
		final String number = cardsBySession.get(jar.get("ASP.NET_SessionId") + ";" + jar.get("cnp"));
		if (number == null) {
			return new Answer(403, "<html><body>Please sign in.</body></html>");
		}
		final Card card = cards.get(number);
		final StringBuilder page = new StringBuilder("<html><body><h1>Card ending " + number.substring(12) + "</h1>");
		if (history) {
			page.append("<table class=\"history\">");
			for (String[] row : card.history) {
				page.append("<tr><td class=\"date\">").append(row[0]).append("</td><td class=\"type ")
					.append(row[1].toLowerCase(Locale.US)).append("\">").append(row[1]).append("</td>");
				// A row without an amount (an inquiry) has no amount cell.
				if (row[2] != null) {
					final long cents = Long.parseLong(row[2]);
					page.append("<td class=\"amount\">").append(cents < 0 ? "(" + money(-cents) + ")" : money(cents)).append("</td>");
				}
				page.append("</tr>");
			}
			page.append("</table>");
		}
		return new Answer(200, page.append("</body></html>").toString());
	}

	private static Answer signIn(Map<String, String> fields) {
		final String[] account = accounts.get(fields.get("Account.UserName"));
		if (account == null || !account[0].equals(fields.get("Account.PassWord"))) {
			return new Answer(200, "<html><body><p class=\"error\">The username or password is incorrect.</p></body></html>");
		}
		return new Answer(200, "<html><body><div class=\"rewards\"><span class=\"rewards-level\">" + account[1]
			+ "</span><span class=\"stars-to-next-level\">" + account[2] + "</span><span class=\"stars-to-free-drink\">"
			+ account[3] + "</span></div></body></html>");
	}

	private static Answer reload(Map<String, String> fields) {
		final Card card = cards.get(fields.get("Card.Number"));
		if (card == null || !card.pin.equals(fields.get("Card.PIN"))) {
			return new Answer(404, "<html><body>Card not found.</body></html>");
		}
		final int amount = Integer.parseInt(fields.get("Amount"));
		if (amount < 10 || amount > 100) {
			return new Answer(400, "<html><body>Reloads are from $10 to $100.</body></html>");
		}
		if (!paymentsApproved) {
			return new Answer(402, "<html><body>Your payment was declined.</body></html>");
		}
		card.balanceCents += amount * 100L;
		card.updated = UPDATED.format(new Date());
		card.history.add(0, new String[] { DAY.format(new Date()), "Reload", Long.toString(amount * 100L) });
		return new Answer(200, "<html><body>Reload complete. Reference number: R" + (100000 + RANDOM.nextInt(900000)) + "</body></html>");
	}

	private static Answer cardImage(String path) throws Exception {
		final BufferedImage image = new BufferedImage(96, 60, BufferedImage.TYPE_INT_RGB);
		final Color color = new Color(path.hashCode() & 0xFFFFFF);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Answer(200, "image/png", png.toByteArray());
	}

	private static Answer storesNear(Map<String, String> query) throws Exception {
		final double latitude = Double.parseDouble(query.get("lat")), longitude = Double.parseDouble(query.get("long"));
		final List<JSONObject> near = new ArrayList<JSONObject>();
		for (int i = 0; i < stores.length(); i++) {
			near.add(withHours(new JSONObject(stores.getJSONObject(i).toString())));
		}
		near.sort((a, b) -> Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
		final JSONArray answer = new JSONArray();
		for (int i = 0; i < Math.min(near.size(), Integer.parseInt(query.get("limit"))); i++) {
			answer.put(near.get(i));
		}
		return new Answer(200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The next seven days of a store's weekly hours, and whether it is open now. */
	private static JSONObject withHours(JSONObject store) throws Exception {
		final JSONArray weekly = store.getJSONArray("WeeklyHours");
		store.remove("WeeklyHours");
		final JSONArray hours = new JSONArray();
		final Calendar day = Calendar.getInstance();
		final String now = String.format(Locale.US, "%02d:%02d", day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
		for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			final JSONObject entry = new JSONObject(weekly.getJSONObject(day.get(Calendar.DAY_OF_WEEK) - 1).toString());
			entry.put("Date", DAY.format(day.getTime()));
			hours.put(entry);
		}
		final JSONObject today = hours.getJSONObject(0);
		final boolean open = today.getBoolean("Open") && (today.getBoolean("Open24Hours")
			|| (now.compareTo(today.getString("OpeningTime")) >= 0 && now.compareTo(today.getString("ClosingTime")) < 0));
		return store.put("Hours", hours).put("OpenNow", open ? 1 : 0);
	}

	private static float distance(JSONObject store, double latitude, double longitude) {
		final JSONObject coordinates = store.optJSONObject("WalkInAddress").optJSONObject("Coordinates");
		final float[] metres = new float[1];
		Location.distanceBetween(latitude, longitude, coordinates.optDouble("Latitude"), coordinates.optDouble("Longitude"), metres);
		return metres[0];
	}

	private static Answer notes(Map<String, String> query) throws Exception {
		final String tag = query.get("tag");
		final JSONObject answer = new JSONObject();
		if ("notes.getNotes".equals(query.get("method")) && tag != null) {
			final JSONArray notes = new JSONArray();
			for (JSONObject note : comments.getOrDefault(tag, new ArrayList<JSONObject>())) {
				notes.put(note);
			}
			answer.put("STATUS", "Success").put("NOTES", notes);
		} else if ("notes.addNote".equals(query.get("method")) && tag != null && query.get("text") != null
				&& !query.get("text").trim().isEmpty() && query.get("userid") != null) {
			comments.computeIfAbsent(tag, k -> new ArrayList<JSONObject>()).add(new JSONObject().put("TEXT", query.get("text"))
				.put("USER_NAME", query.get("username") == null ? "" : query.get("username"))
				.put("USER_ID", query.get("userid")).put("TIMESTAMP", System.currentTimeMillis()));
			answer.put("STATUS", "Success");
		} else {
			answer.put("STATUS", "Error");
		}
		return new Answer(200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Answer venuesNear(Map<String, String> query) throws Exception {
		// Only ll is read here; Foursquare itself rejects a search without credentials and honours
		// radius and limit.
		final String[] ll = query.get("ll").split(",");
		final List<JSONObject> items = new ArrayList<JSONObject>();
		final float[] metres = new float[1];
		for (int i = 0; i < venues.length(); i++) {
			final JSONObject venue = venues.getJSONObject(i);
			Location.distanceBetween(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), venue.getDouble("lat"), venue.getDouble("lng"), metres);
			// The search covers a kilometre around the point.
			if (metres[0] <= 1000) items.add(new JSONObject().put("id", venue.getString("id")).put("name", venue.getString("name"))
				.put("location", new JSONObject().put("lat", venue.getDouble("lat")).put("lng", venue.getDouble("lng"))
				.put("distance", Math.round(metres[0]))));
		}
		items.sort((a, b) -> Long.compare(a.optJSONObject("location").optLong("distance"), b.optJSONObject("location").optLong("distance")));
		// Only a response object comes back; Foursquare's v2 answers also carry a meta object with
		// the status code.
		final JSONObject answer = new JSONObject().put("response", new JSONObject().put("groups",
			new JSONArray().put(new JSONObject().put("type", "nearby").put("items", new JSONArray(items)))));
		return new Answer(200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String money(long cents) {
		return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
	}

	private static Map<String, String> parse(String encoded) {
		final Map<String, String> values = new HashMap<String, String>();
		if (encoded != null) {
			for (NameValuePair pair : URLEncodedUtils.parse(encoded, StandardCharsets.UTF_8)) {
				values.put(pair.getName(), pair.getValue());
			}
		}
		return values;
	}

	static String read(InputStream in) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

/*
 * Stand-in backend: takes the place of the app's REST backend, whose host does not exist. A small
 * HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, Gson) that answers the paths the app's
 * newproducts.common.comobjects.Com* classes call, with their methods, parameters, status codes
 * and JSON field names; point the app's api.url at url(). It does the work in memory: accounts
 * keyed by e-mail (password_enc compared without case, as sign-in lower-cases it), a session
 * cookie set at sign-in, registration and social sign-in that identifies the user on later calls,
 * alerts and their settings, saved ads, push tokens and the support e-mails sent. The job search
 * is JobIndex, over jobs.json. Envelope and error bodies are the server models of
 * com.jalvelia.newproducts.api.models; payloads use the app's own field names.
 *
 * Social sign-in accepts the tokens the SDK stand-ins hand out: Facebook access_token
 * "fb-standin-token:<email>", Google token "google-standin-token:<email>"; anything else is 403.
 * A token may name a user id instead (<digits>: the Facebook stand-in's account that gave no
 * e-mail): as the app expects of its backend, that account gets the placeholder address
 * <id>@email-not-provided.com, which the app then asks the user to replace.
 */
package com.jalvelia.stubs.backend;

import com.google.gson.Gson;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;
import com.jalvelia.newproducts.api.models.response.AccessDeniedResponse;
import com.jalvelia.newproducts.api.models.response.AccountResponses;
import com.jalvelia.newproducts.api.models.response.BadParameterReponses;
import com.jalvelia.newproducts.api.models.response.FormattedResponse;
import com.jalvelia.newproducts.api.models.response.IntegrityResponses;
import com.jalvelia.newproducts.api.models.response.InternalErrorResponse;
import com.jalvelia.newproducts.api.models.response.OkResponse;
import com.jalvelia.newproducts.api.models.response.SolrResponses;
import com.jalvelia.newproducts.api.models.response.UserAlertResponses;
import com.jalvelia.newproducts.api.models.response.UserResponses;
import com.jalvelia.newproducts.api.models.response.UserSavedAdResponses;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JobsBackend {

	/** location/by_ip has no address table: every caller, loopback included, is placed here. */
	private static final String DEFAULT_COUNTRY = "US";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern ID_PATH = Pattern.compile("(user/alerts|user/ad)/(\\d+)");
	private static final Pattern TOKEN_PATH = Pattern.compile("user/push_token/([^/]+)/([^/]+)");
	private static final String[] ALERT_CODES = { "contract_period_code", "contract_type_code", "rent_buy_code",
			"property_type_code", "property_sub_type_code" };
	private static final Gson GSON = new Gson();

	private static final class Account {
		int cjid;
		String email, password, firstname, lastname, locale;
		/** The social token the account was made or last signed in with (the stand-in tokens never change). */
		String socialToken;
		String alertsActive = "1", frequency = "d", emailAlerts = "1", pushAlerts = "1";
		int[] created = now();
		final List<Map<String, Object>> alerts = new ArrayList<>();
		final List<Map<String, Object>> ads = new ArrayList<>();
		/** device token -> device type */
		final Map<String, String> pushTokens = new LinkedHashMap<>();
	}

	private static final class Reply {
		final int status;
		final Object body;
		String cookie;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	/** ClientUserNewSessionResponse. */
	private static final class SessionReply extends OkResponse {
		Map<String, Object> user;
		String auth_token;
		Boolean is_new_on_application;
	}

	/** ClientUserSaveAlertResponse, ClientUserSaveAdResponse. */
	private static final class CjidReply extends OkResponse {
		int cjid;
	}

	/** ClientGetGeolocationByIPResponse. */
	private static final class CountryReply extends OkResponse {
		String country_code;
	}

	/** ClientGetNearestLocationResponse. */
	private static final class BasenameReply extends OkResponse {
		String basename;
	}

	private HttpServer server;
	private final JobIndex index = new JobIndex();
	private final SecureRandom random = new SecureRandom();
	/** by lower-cased e-mail */
	private final Map<String, Account> accounts = new HashMap<>();
	/** by session cookie value */
	private final Map<String, Account> sessions = new HashMap<>();
	private final List<Map<String, String>> supportEmails = new ArrayList<>();
	private int nextCjid = 1000;

	private JobsBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the backend on 127.0.0.1:port (0 = a free port). */
	public static JobsBackend start(int port) throws IOException {
		JobsBackend backend = new JobsBackend(port);
		backend.server.start();
		return backend;
	}

	/** The base URL for api.url, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves again on the same port after stop(), with the same accounts and data. */
	public void restart() throws IOException {
		server = HttpServer.create(server.getAddress(), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The support e-mails sent (subject, message, email, country_code, device_*_code), oldest first. */
	public synchronized List<Map<String, String>> supportEmails() {
		return new ArrayList<>(supportEmails);
	}

	/** The push tokens registered for this account (none for an unknown e-mail). */
	public synchronized List<String> pushTokens(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.ROOT));
		return a == null ? new ArrayList<>() : new ArrayList<>(a.pushTokens.keySet());
	}

	/** Expires an ad: its job leaves the data, and the saved ads keep it with an empty ad_solr_info. */
	public synchronized void expireAd(String md5) {
		index.remove(md5);
	}

	/** Start command: java ... com.jalvelia.stubs.backend.JobsBackend [port]; prints the base URL. */
	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		Reply reply;
		try {
			reply = route(x);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, new InternalErrorResponse());
		}
		byte[] body = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		if (reply.cookie != null) {
			x.getResponseHeaders().add("Set-Cookie", "session=" + reply.cookie + "; Path=/");
		}
		x.sendResponseHeaders(reply.status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private Reply route(HttpExchange x) throws IOException {
		Map<String, String> p = params(x);
		String path = x.getRequestURI().getPath().substring(1);
		String id = null, token = null;
		Matcher m = ID_PATH.matcher(path);
		if (m.matches()) {
			path = m.group(1) + "/{id}";
			id = m.group(2);
		} else if ((m = TOKEN_PATH.matcher(path)).matches()) {
			path = "user/push_token/{type}/{token}";
			id = m.group(1);
			token = m.group(2);
		}
		String route = x.getRequestMethod() + " " + path;
		switch (route) {
		case "GET search":
			return new Reply(200, index.search(p, DEFAULT_COUNTRY));
		case "PUT user/signin":
			return signIn(p);
		case "POST user/register":
			return register(p);
		case "PUT user/forgot_password":
			return forgotPassword(p);
		case "PUT user/facebook_signin":
			return socialSignIn(p, "fb-standin-token:");
		case "PUT user/google_signin":
			return socialSignIn(p, "google-standin-token:");
		case "PUT contact_us/send_email":
			return supportEmail(p);
		case "GET location/by_ip": {
			CountryReply r = new CountryReply();
			r.country_code = DEFAULT_COUNTRY;
			return new Reply(200, r);
		}
		case "GET location/reverse_geocode":
			return reverseGeocode(p);
		default:
			if (!path.startsWith("user")) {
				return new Reply(404, failure("NOT_FOUND"));
			}
		}
		Account a = sessions.get(sessionCookie(x));
		if (a == null) {
			return new Reply(401, failure("UNAUTHORIZED"));
		}
		switch (route) {
		case "DELETE user":
			accounts.remove(a.email.toLowerCase(Locale.ROOT));
			sessions.values().removeIf(s -> s == a);
			return accepted();
		case "PUT user/password":
			if (!a.password.equalsIgnoreCase(p.get("current_password_enc"))) {
				return new Reply(400, new UserResponses.InvalidPasswordResponse());
			}
			a.password = p.getOrDefault("new_password_enc", a.password);
			return accepted();
		case "PUT user/change_name":
			a.firstname = p.getOrDefault("firstname", a.firstname);
			a.lastname = p.getOrDefault("lastname", a.lastname);
			return accepted();
		case "PUT user/email":
			return changeEmail(a, p.get("new_email"));
		case "PUT user/push_token":
			if (p.get("device_token") != null) {
				a.pushTokens.put(p.get("device_token"), p.get("device_type"));
			}
			return accepted();
		case "DELETE user/push_token/{type}/{token}":
			return a.pushTokens.remove(token, id) ? accepted() : new Reply(410, failure("NOT_FOUND"));
		case "GET user/alerts":
			return new Reply(200, resultSet(a.alerts));
		case "POST user/alerts":
			return saveAlert(a, p);
		case "PUT user/alerts/{id}": {
			Map<String, Object> alert = find(a.alerts, id);
			if (alert == null) {
				return new Reply(410, new UserAlertResponses.UserAlertNotFoundResponse());
			}
			if (p.get("is_new") != null) {
				alert.put("is_new", p.get("is_new"));
			}
			return accepted();
		}
		case "DELETE user/alerts/{id}":
			return a.alerts.remove(find(a.alerts, id)) ? accepted() : new Reply(410, new UserAlertResponses.UserAlertNotFoundResponse());
		case "PUT user/alerts_active":
			a.alertsActive = p.getOrDefault("are_alerts_active", a.alertsActive);
			return accepted();
		case "PUT user/alerts_frequency":
			if (p.getOrDefault("frequency_code", "").length() == 1) {
				a.frequency = p.get("frequency_code");
			}
			return accepted();
		case "PUT user/email_alerts_active":
			a.emailAlerts = p.getOrDefault("are_email_alerts_active", a.emailAlerts);
			return accepted();
		case "PUT user/push_alerts_active":
			a.pushAlerts = p.getOrDefault("are_push_alerts_active", a.pushAlerts);
			return accepted();
		case "GET user/ads":
			return savedAds(a);
		case "POST user/ads":
			return saveAd(a, p);
		case "DELETE user/ad/{id}":
			return a.ads.remove(find(a.ads, id)) ? accepted() : new Reply(410, new UserSavedAdResponses.UserSavedAdNotFoundResponse());
		default:
			return new Reply(404, failure("NOT_FOUND"));
		}
	}

	private Reply signIn(Map<String, String> p) {
		Account a = p.get("email") == null ? null : accounts.get(p.get("email").toLowerCase(Locale.ROOT));
		if (a == null || !a.password.equalsIgnoreCase(p.get("password_enc"))) {
			// 400, not 401: the sign-in screens show "invalid e-mail or password" for 400 only
			return new Reply(400, new IntegrityResponses.InvalidCredentialsResponse());
		}
		return session(a, 200, false);
	}

	private Reply register(Map<String, String> p) {
		String email = p.get("email");
		if (!valid(email)) {
			return new Reply(400, new AccountResponses.InvalidEmailResponse());
		} else if (accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
			return new Reply(409, new AccountResponses.InvalidEmailResponse());
		}
		Account a = newAccount(email, p.get("firstname"), p.get("lastname"), p.get("device_locale_code"));
		a.password = p.getOrDefault("password_enc", "");
		return session(a, 201, true);
	}

	private Reply forgotPassword(Map<String, String> p) {
		String email = p.get("email");
		if (!valid(email)) {
			return new Reply(400, new AccountResponses.InvalidEmailResponse());
		} else if (!accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
			return new Reply(404, new UserResponses.UserNotFoundResponse());
		}
		return accepted();
	}

	/**
	 * The token names the account's e-mail, or the user id of an account without one; the account
	 * is made on first use, then found by its token (its e-mail may have changed since).
	 */
	private Reply socialSignIn(Map<String, String> p, String prefix) {
		String token = p.get("access_token");
		String email = token != null && token.startsWith(prefix) ? token.substring(prefix.length()) : null;
		if (email != null && email.matches("\\d+")) {
			email += "@email-not-provided.com";
		}
		if (!valid(email)) {
			return new Reply(403, new AccessDeniedResponse());
		}
		Account a = accounts.values().stream().filter(o -> token.equals(o.socialToken)).findFirst()
				.orElse(accounts.get(email.toLowerCase(Locale.ROOT)));
		boolean isNew = a == null;
		if (isNew) {
			a = newAccount(email, email.substring(0, email.indexOf('@')), "", p.get("device_locale_code"));
			a.password = "";
		}
		a.socialToken = token;
		return session(a, 200, isNew);
	}

	private Reply supportEmail(Map<String, String> p) {
		if (!valid(p.get("email"))) {
			return new Reply(400, new BadParameterReponses.BadParameterReponse());
		}
		Map<String, String> mail = new LinkedHashMap<>();
		for (String key : new String[] { "subject", "message", "email", "country_code", "device_language_code", "device_locale_code" }) {
			mail.put(key, p.get(key));
		}
		supportEmails.add(mail);
		return new Reply(200, new OkResponse());
	}

	/** 400 (the app's NotFound) for a bad position or one with no place near it. */
	private Reply reverseGeocode(Map<String, String> p) {
		String basename;
		try {
			basename = index.nearest(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")));
		} catch (NullPointerException | NumberFormatException e) {
			basename = null;
		}
		if (basename == null) {
			return new Reply(400, new BadParameterReponses.BadParameterReponse());
		}
		BasenameReply r = new BasenameReply();
		r.basename = basename;
		return new Reply(200, r);
	}

	private Reply changeEmail(Account a, String email) {
		if (!valid(email)) {
			return new Reply(400, new AccountResponses.InvalidEmailResponse());
		}
		Account other = accounts.get(email.toLowerCase(Locale.ROOT));
		if (other != null && other != a) {
			return new Reply(409, new AccountResponses.InvalidEmailResponse());
		}
		accounts.remove(a.email.toLowerCase(Locale.ROOT));
		a.email = email;
		accounts.put(email.toLowerCase(Locale.ROOT), a);
		return accepted();
	}

	/** 409 for an alert with the same search, location and contract codes (the app's own key). */
	private Reply saveAlert(Account a, Map<String, String> p) {
		Map<String, Object> alert = new LinkedHashMap<>();
		alert.put("cjid", nextCjid++);
		alert.put("user_cjid", a.cjid);
		alert.put("creation_datetime", now());
		alert.put("search", p.getOrDefault("search", "").trim());
		alert.put("location_string", p.get("location_input"));
		alert.put("location_cjid", intOrZero(p.get("location_cjid")));
		alert.put("location_name", p.get("location_name_full"));
		alert.put("is_active", true);
		alert.put("is_new", "1");
		for (String code : ALERT_CODES) {
			alert.put(code, p.get(code));
		}
		for (Map<String, Object> old : a.alerts) {
			if (((String) old.get("search")).equalsIgnoreCase((String) alert.get("search"))
					&& old.get("location_cjid").equals(alert.get("location_cjid"))
					&& Objects.equals(old.get("contract_period_code"), alert.get("contract_period_code"))
					&& Objects.equals(old.get("contract_type_code"), alert.get("contract_type_code"))) {
				return new Reply(409, new UserAlertResponses.UserAlertAlreadyExistsResponse());
			}
		}
		a.alerts.add(alert);
		return created((Integer) alert.get("cjid"));
	}

	/** ClientResultSetUserSavedAds; an ad gone from the data has an empty ad_solr_info (expired). */
	private Reply savedAds(Account a) {
		List<Map<String, Object>> results = new ArrayList<>();
		for (Map<String, Object> saved : a.ads) {
			Map<String, Object> copy = new LinkedHashMap<>(saved);
			Map<String, Object> ad = index.ad((String) saved.get("ad_md5"));
			copy.put("ad_solr_info", ad == null ? new HashMap<>() : ad);
			results.add(copy);
		}
		return new Reply(200, resultSet(results));
	}

	private Reply saveAd(Account a, Map<String, String> p) {
		String md5 = p.get("ad_md5");
		if (index.ad(md5) == null) {
			return new Reply(404, new SolrResponses.SolrAdNotFoundResponse());
		} else if (a.ads.stream().anyMatch(saved -> saved.get("ad_md5").equals(md5))) {
			return new Reply(409, new UserSavedAdResponses.UserSavedAdAlreadyExistsResponse());
		}
		Map<String, Object> saved = new LinkedHashMap<>();
		saved.put("cjid", nextCjid++);
		saved.put("user_cjid", a.cjid);
		saved.put("creation_datetime", now());
		saved.put("ad_md5", md5);
		saved.put("ad_cjid", md5);
		saved.put("ad_title", p.get("ad_title"));
		a.ads.add(saved);
		return created((Integer) saved.get("cjid"));
	}

	private Account newAccount(String email, String firstname, String lastname, String locale) {
		Account a = new Account();
		a.cjid = nextCjid++;
		a.email = email;
		a.firstname = firstname == null ? "" : firstname;
		a.lastname = lastname == null ? "" : lastname;
		a.locale = locale;
		accounts.put(email.toLowerCase(Locale.ROOT), a);
		return a;
	}

	/** A new session for the account, its cookie set on the reply. */
	private Reply session(Account a, int status, boolean isNew) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder cookie = new StringBuilder();
		for (byte b : bytes) {
			cookie.append(String.format("%02x", b));
		}
		sessions.put(cookie.toString(), a);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("cjid", a.cjid);
		user.put("email", a.email);
		user.put("firstname", a.firstname);
		user.put("lastname", a.lastname);
		user.put("locale_code", a.locale);
		user.put("are_alerts_active", a.alertsActive);
		user.put("are_email_alerts_active", a.emailAlerts);
		user.put("are_push_alerts_active", a.pushAlerts);
		user.put("alerts_frequency", a.frequency);
		user.put("has_saved_ads", !a.ads.isEmpty());
		user.put("creation_datetime", a.created);
		SessionReply body = new SessionReply();
		body.user = user;
		body.auth_token = cookie.toString();
		body.is_new_on_application = isNew;
		Reply reply = new Reply(status, body);
		reply.cookie = cookie.toString();
		return reply;
	}

	/** ClientResultSetUserAlerts / ClientResultSetUserSavedAds at top level. */
	private static Map<String, Object> resultSet(List<Map<String, Object>> results) {
		Map<String, Object> set = new LinkedHashMap<>();
		set.put("result_status", "OK");
		set.put("found_total", results.size());
		set.put("fetched_total", results.size());
		set.put("fetched_from", 0);
		set.put("fetched_to", results.size());
		set.put("results", results);
		return set;
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String cjid) {
		return items.stream().filter(item -> item.get("cjid").toString().equals(cjid)).findFirst().orElse(null);
	}

	private static Reply accepted() {
		return new Reply(202, new OkResponse());
	}

	private static Reply created(int cjid) {
		CjidReply r = new CjidReply();
		r.cjid = cjid;
		return new Reply(201, r);
	}

	/** An error body as the server builds it for codes without a response class of their own. */
	private static FormattedResponse failure(String error) {
		FormattedResponse r = new FormattedResponse();
		r.setOk(0);
		r.setError(error);
		r.setMeta(new UpgradeOkMeta());
		return r;
	}

	/** Query string and, for POST/PUT, the form body (x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (x.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static String sessionCookie(HttpExchange x) {
		for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				if (cookie.trim().startsWith("session=")) {
					return cookie.trim().substring("session=".length());
				}
			}
		}
		return null;
	}

	private static boolean valid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	private static int intOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A date as the app's int[] creation_datetime: year, month, day, hour, minute, second. */
	private static int[] now() {
		LocalDateTime t = LocalDateTime.now();
		return new int[] { t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond() };
	}
}

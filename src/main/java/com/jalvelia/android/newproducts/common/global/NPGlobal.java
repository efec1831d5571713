/*
 * Application subclass that holds app-wide shared state: an Apache HTTP client and request
 * context, the data managers, the user and authentication strings, the location service handles,
 * UI sizes and flags, and a Gson instance. Other code reads and replaces this state through plain
 * getters and setters, so each value is whatever was set last. The gson field stays null until
 * createGson or setGson runs. initHttpClient replaces both the client and the context with a pair
 * that shares a new cookie store. initHttpClientGingerbread replaces only the client, and only
 * below API 11, so the context it leaves in place is whatever was set before it.
 */
package com.jalvelia.android.newproducts.common.global;

import android.app.Application;
import android.os.Build;

import com.jalvelia.android.common.service.LocationService;
import com.jalvelia.android.common.service.LocationServiceBinder;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.BitmapManager;
import com.jalvelia.android.newproducts.common.datamanagers.DataManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NPGlobal extends Application {

	

	// ----------------------------------------------------
	// //// PROPERTIES
	// ----------------------------------------------------

	/**
	 * Screen from which the Facebook login was started
	 */
	public FacebookLogin facebookLoginActivity;
	
	/**
	 * Starts as a default client with an empty context that has no cookie store; initHttpClient or
	 * the setters replace them.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	private HttpContext localContext = new BasicHttpContext();

	private AlertsManager alertsManager;
	private BitmapManager bitmapManager;
	private ClientUser user;
	private DataManager dataManager;
	private SavedAdsManager savedAdsManager;
	private SearchManager searchManager;
	/**
	 * False until setOnline is called; nothing in this class updates it by itself.
	 */
	private boolean online;
	private boolean isTablet = false;
	/**
	 * Starts at 0 and is changed only by setCurrentSearchView.
	 */
	private int currentSearchView = 0;
	/**
	 * Both values stay -1 until their setters run, so readers can tell that no size has been
	 * stored yet.
	 */
	private int mapViewWidth = -1, mapViewheight = -1;
	/**
	 * Universe code for which the app is running
	 */
	private String universeCode;

	/**
	 * Whether the Facebook login option is hidden
	 */
	public boolean hideFacebook=false;
	/**
	 * Api url
	 */
	private String api_url;

	/**
	 * These strings are null until their setters are called; nothing here loads or persists them.
	 */
	private String deviceId;
	private String authenticationToken;
	private String authenticationUserCjid;
	private String userAgent;

	/**
	 * Null until createGson or setGson runs, so any deserialization before that fails on a null
	 * reference.
	 */
	public Gson gson;

	private LocationService locationService;
	private LocationServiceBinder locationBinder;

	public Class<?> noNetworkActivity;

	private int nbAlertsNew;
	private ClientAdOnline adToSaved;

	// ----------------------------------------------------
	// //// DATE FORMATS
	// ----------------------------------------------------

	static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * Date-only pattern that the deserializer falls back to when the full timestamp pattern (with
	 * milliseconds and a zone offset) fails to parse. Both formats are static and shared by every
	 * NPGlobal instance.
	 */
	static SimpleDateFormat format_birth_date = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Builds a Gson whose Date fields are parsed with the full timestamp pattern first and the
	 * date-only pattern second. The result is stored in the public gson field.
	 */
	public void createGson() throws Exception {

		GsonBuilder gsonBuilder = new GsonBuilder();

		JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT,
					JsonDeserializationContext context)
					throws JsonParseException {

				// The JSON value must be a primitive; its string form is what both patterns try to
				// parse.
				String jsonDate = json.getAsJsonPrimitive().getAsString();
				Date d = null;
				try {
					// Parsing locks on NPGlobal.class because the SimpleDateFormat instances are
					// static and SimpleDateFormat is not thread-safe.
					synchronized (NPGlobal.class) {
						d = format.parse(jsonDate);
					}
				} catch (ParseException e) {

					// The first failure is only printed, and the date-only pattern is tried next.
					e.printStackTrace();

					try {
						synchronized (NPGlobal.class) {
							d = format_birth_date.parse(jsonDate);
						}
					} catch (ParseException f) {
						// The value matched neither pattern, so the checked ParseException is
						// wrapped and thrown unchecked out of deserialize.
						throw new RuntimeException(f);
					}
				}
				return d;
			}
		};

		// Registered for Date.class only; every other type keeps Gson's default handling.
		gsonBuilder.registerTypeAdapter(Date.class, deser);

		gson = gsonBuilder.create();

	}

	/*
	 * Build HTTP client with its own cookie store
	 */
	public void initHttpClient() {

		// The local names shadow the fields; the fields change only through the two setter calls
		// below.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		// Cookies persist between requests only when the request runs with this context, so
		// callers must pass getLocalContext() to execute.
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		setHttpClient(httpclient);
		setLocalContext(localContext);
	}

	/**
	 * Build HTTPclient for devices having Android versions < 3
	 */
	public void initHttpClientGingerbread() {

		// Below API 11 the client is swapped for a thread-safe one; localContext, and any cookie
		// store it holds, is left untouched.
		if (Build.VERSION.SDK_INT < 11) {

			httpClient = getThreadSafeClient();
		}
	}

	/**
	 * Build a thread-safe HTTPclient
	 */
	public static DefaultHttpClient getThreadSafeClient() {

		// This first client exists only to supply default parameters and the scheme registry for
		// the thread-safe connection manager.
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		// The ThreadSafeClientConnManager lets a single client instance serve requests from
		// several threads at once.
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}

	// ----------------------------------------------------
	// //// ACCESSORS
	// ----------------------------------------------------
	

	public DataManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public AlertsManager getAlertsManager() {
		return alertsManager;
	}

	public void setAlertsManager(AlertsManager alertsManager) {
		this.alertsManager = alertsManager;
	}

	public SavedAdsManager getSavedAdsManager() {
		return savedAdsManager;
	}

	public void setSavedAdsManager(SavedAdsManager savedAdsManager) {
		this.savedAdsManager = savedAdsManager;
	}

	public SearchManager getSearchManager() {
		return searchManager;
	}

	public void setSearchManager(SearchManager searchManager) {
		this.searchManager = searchManager;
	}

	/**
	 * Returns the value last passed to setUser, or null if setUser was never called.
	 */
	public ClientUser getUser_2() {
		return user;
	}

	public void setUser(ClientUser user) {
		this.user = user;
	}

	public String getDeviceId_2() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public String getAuthenticationUserCjid() {
		return authenticationUserCjid;
	}

	public void setAuthenticationUserCjid(String authenticationUserCjid) {
		this.authenticationUserCjid = authenticationUserCjid;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public LocationService getLocationService() {
		return locationService;
	}

	public void setLocationService(LocationService locationService) {
		this.locationService = locationService;
	}

	public LocationServiceBinder getLocationBinder() {
		return locationBinder;
	}

	public void setLocationBinder(LocationServiceBinder locationBinder) {
		this.locationBinder = locationBinder;
	}

	public int getCurrentSearchView() {
		return currentSearchView;
	}

	public void setCurrentSearchView(int currentSearchView) {
		this.currentSearchView = currentSearchView;
	}

	public int getMapViewWidth() {
		return mapViewWidth;
	}

	public void setMapViewWidth(int mapViewWidth) {
		this.mapViewWidth = mapViewWidth;
	}

	public int getMapViewheight() {
		return mapViewheight;
	}

	public void setMapViewheight(int mapViewheight) {
		this.mapViewheight = mapViewheight;
	}

	public Gson getGson() {
		return this.gson;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}

	public Class<?> getNoNetworkActivity() {
		return noNetworkActivity;
	}

	public void setNoNetworkActivity(Class<?> noNetworkActivity) {
		this.noNetworkActivity = noNetworkActivity;
	}

	/**
	 * Returns the same shared instance the Gson deserializer parses with; setFormat replaces it
	 * for every later parse.
	 */
	public static SimpleDateFormat getFormat() {
		return format;
	}

	public static void setFormat(SimpleDateFormat format) {
		NPGlobal.format = format;
	}

	public static SimpleDateFormat getFormat_birth_date() {
		return format_birth_date;
	}

	public static void setFormat_birth_date(SimpleDateFormat format_birth_date) {
		NPGlobal.format_birth_date = format_birth_date;
	}

	/**
	 * Returns whichever client was installed last: the field default, initHttpClient,
	 * initHttpClientGingerbread or setHttpClient.
	 */
	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * This context holds a cookie store only after initHttpClient or a setter has supplied one.
	 */
	public HttpContext getLocalContext() {
		return localContext;
	}

	public void setLocalContext(HttpContext localContext) {
		this.localContext = localContext;
	}

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public String getUniverseCode() {
		return universeCode;
	}

	public void setUniverseCode(String universeCode) {
		this.universeCode = universeCode;
	}

	public FacebookLogin getFacebookLoginActivity() {
		return this.facebookLoginActivity;
	}

	public void setFacebookLoginActivity(FacebookLogin facebookLoginActivity) {
		this.facebookLoginActivity = facebookLoginActivity;
	}
	
	
	public int getNbAlertsNew() {
		return nbAlertsNew;
	}

	public void setNbAlertsNew(int nbAlertsNew) {
		this.nbAlertsNew = nbAlertsNew;
	}

	public ClientAdOnline getAdToSaved() {
		return adToSaved;
	}

	public void setAdToSaved(ClientAdOnline adToSaved) {
		this.adToSaved = adToSaved;
	}

	public BitmapManager getBitmapManager() {
		return this.bitmapManager;
	}

	public void setBitmapManager(BitmapManager bitmapManager) {
		this.bitmapManager=bitmapManager;
	}

	/**
	 * Three values, recorded in facebookLoginActivity as the screen from which the Facebook login
	 * was started.
	 */
	public enum FacebookLogin {
		LOGIN, RESULTS, DETAIL;
	}
	
	public boolean isHideFacebook() {
		return hideFacebook;
	}

	public void setHideFacebook(boolean hideFacebook) {
		this.hideFacebook = hideFacebook;
	}
}

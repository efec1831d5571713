/*
 * Application subclass holding process-wide state that activities share: authentication token and
 * user id, online flag, the current user and DataManager, device and layout values, login routing
 * and feature flags. Instance fields stay null, false or their initial values until a setter runs;
 * CJInit.globalInit fills the DataManager, user, universe code and tablet flag. The date formats
 * are static, so every instance shares them, and replacing one through its setter changes it for
 * all callers.
 */
package com.jalvelia.android.persistence;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Map;

public class NPGlobal extends Application {
	
	private String authenticationToken;
	private String authenticationUserCjid;
	private boolean online;
	/**
	 * Timestamp pattern with milliseconds and a numeric zone offset such as +0100; format_iso
	 * drops the milliseconds and format_birth_date keeps only the date.
	 */
	static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	static SimpleDateFormat format_birth_date = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat format_iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	
	public enum FacebookLogin {LOGIN, RESULTS, DETAIL, CV}
	public FacebookLogin facebookLoginActivity;
	
	public boolean hideFacebook;
	
	private String universeCode;
	
	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authentication_token) {
		this.authenticationToken = authentication_token;
	}

	public String getAuthenticationUserCjid() {
		return authenticationUserCjid;
	}

	public void setAuthenticationUserCjid(String authenticationUserCjid) {
		this.authenticationUserCjid = authenticationUserCjid;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * Null until CJInit.globalInit installs one; globalInit also uses that null to decide whether
	 * to initialise.
	 */
	private DataManager dataManager;
	private ClientUser user;
	private String deviceId;
	private boolean isTablet = false;
	private int currentSearchView = 0; // view is 0 : map, 1:list, 2:photos
	/**
	 * Both dimensions stay -1 until their setters are called, so -1 marks a value that was never
	 * set.
	 */
	private int mapViewWidth = -1;
	private int mapViewheight = -1;
	private String userAgent;
	public Class<?> noNetworkActivity;
	
	public DataManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * Returns the user that globalInit creates; CJInit passes it to the DataManager constructor.
	 */
	public ClientUser getUser_2() {
		return user;
	}

	public void setUser(ClientUser user) {
		this.user = user;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public boolean isTablet() {
		return isTablet;
	}

	/**
	 * Written by CJInit.globalInit on every call, from DeviceUtils.isTabletDevice.
	 */
	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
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
	
	public Class<?> getNoNetworkActivity() {
		return noNetworkActivity;
	}

	public void setNoNetworkActivity(Class<?> noNetworActivity) {
		this.noNetworkActivity = noNetworActivity;
	}

	public static SimpleDateFormat getFormat() {
		return format;
	}

	/**
	 * Replaces the shared static format used by every caller of getFormat.
	 */
	public static void setFormat(SimpleDateFormat format) {
		NPGlobal.format = format;
	}
	
	public static SimpleDateFormat getFormat_birth_date() {
		return format_birth_date;
	}

	public static void setFormat_birth_date(SimpleDateFormat format_birth_date) {
		NPGlobal.format_birth_date = format_birth_date;
	}

	public String getUniverseCode() {
		return universeCode;
	}

	public void setUniverseCode(String universeCode) {
		this.universeCode = universeCode;
	}


	public FacebookLogin getFacebookLoginActivity() {
		return facebookLoginActivity;
	}

	public void setFacebookLoginActivity(FacebookLogin loginRedirect) {
		this.facebookLoginActivity = loginRedirect;
	}

	
	public boolean isHideFacebook() {
		return hideFacebook;
	}

	public void setHideFacebook(boolean hideFacebook) {
		this.hideFacebook = hideFacebook;
	}

	/**
	 * Null until setHostToLocale stores a map; the getter returns that stored map itself, so
	 * changes made through it affect this state.
	 */
	private Map<String, String> hostToLocale;
	
	public Map<String, String> getHostToLocale() {
		return hostToLocale;
	}

	public void setHostToLocale(Map<String, String> hostToLocale) {
		this.hostToLocale = hostToLocale;
	}

	private boolean chromeTabsAvailabe = true;

    public boolean isChromeTabsAvailabe() {
        return chromeTabsAvailabe;
    }

    public void setChromeTabsAvailabe(boolean chromeTabsAvailabe) {
        this.chromeTabsAvailabe = chromeTabsAvailabe;
    }

}

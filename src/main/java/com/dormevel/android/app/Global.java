/*
 * Holds the state that every screen shares for the life of the process: the session id, the
 * province list, the server's configuration parameters, the search criteria, the back-navigation
 * flag and the Analytics trackers. Startup code fills the province list and the parameters, and
 * the screens read them back. The tests cast the running Application to this class and check the
 * province list, the parameter map and the back flag after startup. The device id and the app
 * version are read from the platform on every call, not stored.
 */
package com.dormevel.android.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stato condiviso dell'applicazione: sessione, province, parametri del server, criteri di ricerca
 * e tracker di Analytics.
 */
public class Global extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Filled lazily by getTracker, which is synchronized, so reads and writes of this map happen
	 * under the instance lock.
	 */
	private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Final and handed out as the live map by getCfgParam, so callers fill and read it in place;
	 * it is empty until the settings call has stored its entries.
	 */
	private final Map<String, String> cfgParam = new HashMap<String, String>();
	private List<String> province;
	private String sessionId;
	private boolean backStarted;
	private String msgBadVersion;
	private String paramToSearch;
	private String dataForSearch;
	private String provinceForSearch;

	public Map<String, String> getCfgParam() {
		return cfgParam;
	}

	public List<String> getProvince() {
		return province;
	}

	public void setProvince(List<String> province) {
		this.province = province;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDeviceUniqueId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info the version reads as an empty string rather than null.
			return "";
		}
	}

	public boolean isBackStarted() {
		return backStarted;
	}

	public void setBackStarted(boolean backStarted) {
		this.backStarted = backStarted;
	}

	public void setMsgBadVersion(String msgBadVersion) {
		this.msgBadVersion = msgBadVersion;
	}

	public void setParamToSearch(String paramToSearch) {
		this.paramToSearch = paramToSearch;
	}

	public void setDataForSearch(String dataForSearch) {
		this.dataForSearch = dataForSearch;
	}

	public void setProvinceForSearch(String provinceForSearch) {
		this.provinceForSearch = provinceForSearch;
	}

	/**
	 * Il tracker di ogni nome viene creato una volta sola, con l'id di tracciamento delle risorse.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName) {
		// The check and the put both run under the method's lock, so two threads asking for the
		// same name at once still get one shared tracker.
		if (!trackers.containsKey(trackerName)) {
			trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return trackers.get(trackerName);
	}
}

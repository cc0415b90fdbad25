/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each bound to one
 * fixed key and a default returned while that key is unset. Every setter writes with commit(), so
 * the value is stored when it returns. Listeners registered through the add method are notified of
 * the changed key until they are removed.
 */
package com.aldelix.measure.area.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aldelix.measure.MainApplication;

public final class Settings {
	private final SharedPreferences prefs;

	public Settings(MainApplication context) {
		// Uses the default preferences of the application context, so every Settings instance
		// reads and writes the same store.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void addOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void removeOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public int getSession() {
		return prefs.getInt("session", 50);
	}

	public void setSession(int session) {
		// commit() writes synchronously on the calling thread; the other setters follow the same
		// pattern.
		prefs.edit().putInt("session", session).commit();
	}

	public int getUdpPort() {
		return prefs.getInt("udpPort", 25010);
	}

	public void setUdpPort(int port) {
		prefs.edit().putInt("udpPort", port).commit();
	}

	/** Where the datasharing session search is sent: all devices of the network by default. */
	public String getBroadcastAddress() {
		return prefs.getString("broadcastAddress", "255.255.255.255");
	}

	public int getBroadcastPort() {
		// Falls back to the current UDP port when no broadcast port is stored, so while neither
		// key is set it returns 25010.
		return prefs.getInt("broadcastPort", getUdpPort());
	}

	public boolean getAutoReceive() {
		return prefs.getBoolean("autoReceive", true);
	}

	public void setAutoReceive(boolean auto) {
		prefs.edit().putBoolean("autoReceive", auto).commit();
	}

	public String getCurriculabUrl() {
		return prefs.getString("curriculabUrl",
				"https://experimentiermanager.curriculab.net");
	}

	public void setCurriculabUrl(String url) {
		prefs.edit().putString("curriculabUrl", url).commit();
	}

	/** Host and port of the experiment server (catalogue and documents). */
	public String getVersucheladenServer() {
		return prefs.getString("versucheladenServer", "203.0.113.10:8080");
	}

	public void setVersucheladenServer(String server) {
		prefs.edit().putString("versucheladenServer", server).commit();
	}

	public String getUser() {
		return prefs.getString("user", "USER");
	}

	public void setUser(String user) {
		prefs.edit().putString("user", user).commit();
	}

	public String getClassName() {

		return prefs.getString("className", "None");
	}

	public void setClassName(String className) {
		prefs.edit().putString("className", className).commit();
	}

	public Unit getUnit() {
		// Units are stored by constant name. A stored name that matches no constant makes valueOf
		// throw IllegalArgumentException, and EUROPE is used while nothing is stored.
		return Unit.valueOf(prefs.getString("unit", Unit.EUROPE.name()));
	}

	public void setUnit(Unit unit) {
		prefs.edit().putString("unit", unit.name()).commit();
	}

	public boolean getAutoUnit() {
		return prefs.getBoolean("autoUnit", false);
	}

	public void setAutoUnit(boolean auto) {
		prefs.edit().putBoolean("autoUnit", auto).commit();
	}

	public int getDecimals() {
		return prefs.getInt("decimals", 2);
	}

	public void setDecimals(int decimals) {
		prefs.edit().putInt("decimals", decimals).commit();
	}

	public boolean getAlarm() {
		return prefs.getBoolean("alarm", true);
	}

	public void setAlarm(boolean alarm) {
		prefs.edit().putBoolean("alarm", alarm).commit();
	}

	public boolean getDataSharingServer() {
		return prefs.getBoolean("datasharingserver", true);
	}

	public void setDataSharingServer(boolean alarm) {
		prefs.edit().putBoolean("datasharingserver", alarm).commit();
	}


}

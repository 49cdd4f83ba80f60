/*
 * Stores and reads string values in one private preferences file named "xyz-preferences"; writes
 * use commit, so they finish before returning, and get returns null for keys that were never
 * stored.
 */
package com.belvanex.dashboard.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
	private static final String DEFAULT_PREFERENCES_NAME = "xyz-preferences";
	
	private SharedPreferences mSharedPreferences;
	
	public SharedPreferencesManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public void put(String key, String value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value).commit();
	}
	
	public String get(String key) {
		return mSharedPreferences.getString(key, null);
	}
	
	public void remove(String key) {
		mSharedPreferences.edit().remove(key).commit();
	}
}

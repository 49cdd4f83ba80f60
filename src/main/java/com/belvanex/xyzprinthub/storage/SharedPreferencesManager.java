/*
 * Wraps the app's single private preferences file "xyz-preferences", which every manager uses, so
 * all their keys share one namespace. put and remove write in the background through apply, and
 * get returns null for a missing key. A non-null context is needed at construction, because with
 * null no file is opened for the later calls.
 */
package com.belvanex.xyzprinthub.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    private static final String DEFAULT_PREFERENCES_NAME = "xyz-preferences";
    private SharedPreferences mSharedPreferences;

    public SharedPreferencesManager(Context context) {
        if (context == null) {
            return;
        }
        mSharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, which callers use to clear their data.
     */
    public void put(String key, String val) {
        mSharedPreferences.edit().putString(key, val).apply();
    }

    public String get(String key) {
        return mSharedPreferences.getString(key, null);
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }
}

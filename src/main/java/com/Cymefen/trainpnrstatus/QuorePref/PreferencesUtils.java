/*
 * Wraps the app's private SharedPreferences file named after the package. Each getInstance call
 * builds a new wrapper, and setPrefString writes one string with apply(), which saves without
 * waiting.
 */
package com.Cymefen.trainpnrstatus.QuorePref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value settings, kept in SharedPreferences named after the package.
 */
public class PreferencesUtils {

    private SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

/*
 * Provides typed get and set wrappers around the default SharedPreferences, plus the licence
 * value, which is read and written through the application context so callers need no Context.
 */
package fr.drarinex.wiflix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.drarinex.wiflix.App;
import fr.drarinex.wiflix.Config;

/**
 * Values kept in the default SharedPreferences, where CustomProvider listens for licence changes.
 */
public class PrefUtils {
    /**
     * Stored as an int. Reading this key with a getter of another type throws ClassCastException.
     */
    private static final String LICENCE = "licence";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int get(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void set(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get that follows already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** free until the server's ping says otherwise */
    public static int getLicence() {
        return get(App.getAppContext(), LICENCE, Config.LICENCE_FREE);
    }

    public static void setLicence(int licence) {
        set(App.getAppContext(), LICENCE, licence);
    }
}

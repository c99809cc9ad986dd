/*
 * Stores and reads three strings (username, password and the list JSON) in the default
 * SharedPreferences. Every getter returns an empty string for a key that was never set, so an
 * empty result stands for "absent".
 */
package com.iot.hng.electricsocket;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's credentials and the cached list of things, kept in the app's preferences.
 */
public class SaveSharedPreference {

    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static void set(Context ctx, String key, String value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // get made right afterwards already sees the new value.
        getSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    private static String get(Context ctx, String key) {
        return getSharedPreferences(ctx).getString(key, "");
    }

    public static void setUserName(Context ctx, String userName) {
        set(ctx, "username", userName);
    }

    public static String getUserName(Context ctx) {
        return get(ctx, "username");
    }

    public static void setPassword(Context ctx, String password) {
        set(ctx, "password", password);
    }

    public static String getPassword(Context ctx) {
        return get(ctx, "password");
    }

    public static void setPrefJson(Context ctx, String json) {
        set(ctx, "json", json);
    }

    public static String getPrefJson(Context ctx) {
        return get(ctx, "json");
    }
}

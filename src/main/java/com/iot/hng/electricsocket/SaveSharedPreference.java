package com.iot.hng.electricsocket;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's credentials and the cached list of things, kept in the app's preferences.
 */
public class SaveSharedPreference {
    static final String PREF_USER_NAME = "username";
    static final String PREF_PASSWORD = "password";
    static final String PREF_JSON = "json";

    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static void set(Context ctx, String key, String value) {
        getSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static void setUserName(Context ctx, String userName) {
        set(ctx, PREF_USER_NAME, userName);
    }

    public static String getUserName(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_NAME, "");
    }

    public static void setPassword(Context ctx, String password) {
        set(ctx, PREF_PASSWORD, password);
    }

    public static String getPassword(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PASSWORD, "");
    }

    public static void setPrefJson(Context ctx, String json) {
        set(ctx, PREF_JSON, json);
    }

    public static String getPrefJson(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_JSON, "");
    }
}

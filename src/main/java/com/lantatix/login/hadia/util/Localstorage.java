/*
 * Wraps the app's private preferences file, whose name comes from a string resource, with
 * defaulting reads and a background string write.
 */
package com.lantatix.login.hadia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantatix.login.hadia.R;

/**
 * The preferences file that LoginActivity writes; unset keys read as 0 or "".
 */
public class Localstorage {
    private final SharedPreferences preferences;

    public Localstorage(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        preferences.edit().putString(key, value).apply();
    }
}

/*
 * Thin wrapper over one named, private SharedPreferences file of the application, fetched again
 * from the App instance on every call. Getters return the given default when the key is absent.
 * Setters write with apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a write already sees the new value.
 */
package com.melrivel.wallpager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrivel.wallpager.App;

public class SharedPrefs {

    private final String name;

    public SharedPrefs(String name) {
        this.name = name;
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt2(String key, int defaultValue) {
        // Like the other getters, this throws ClassCastException if the key holds a value of a
        // different type.
        return getPrefs().getInt(key, defaultValue);
    }

    public long getLong2(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public String getString2(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public boolean getBoolean2(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void putInt2(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor prefsPrivateEditor = getEditor();

        prefsPrivateEditor.putLong(key, value);
        prefsPrivateEditor.apply();
    }

    public void putString2(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

}

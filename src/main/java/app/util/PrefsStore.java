/*
 * Reads and writes string and long values in a single private SharedPreferences file opened once
 * in the constructor. The getters return the given default when a key is absent.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具
 */
public final class PrefsStore {

    private SharedPreferences prefs = null;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("com.belletec.eventAnalyzer.main.info", Context.MODE_PRIVATE);
    }

    public String getString(String key, String val) {
        return prefs.getString(key, val);
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value without waiting.
        editor.apply();
    }

    public long getLong(String key, long val) {
        return prefs.getLong(key, val);
    }

    public void putLong(String key, long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }
}

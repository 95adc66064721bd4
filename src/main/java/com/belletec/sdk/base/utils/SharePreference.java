/*
 * Thin wrapper over one private SharedPreferences file that stores, reads, checks and deletes
 * string values by key; every instance opens the same file.
 */
package com.belletec.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreference {
    private static final String SHARED_PREFERENCE_KEY_NAME = "com.belletec.funnysdk.main.info";

    private final SharedPreferences mPreferences;

    public SharePreference(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }

    public String getStrData(String key, String defValue) {
        // Returns defValue when the key has never been saved or was removed.
        return mPreferences.getString(key, defValue);
    }

    public boolean hasKey(String key) {
        return mPreferences.contains(key);
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}

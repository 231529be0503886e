package com.ralvovo.phone.call.embedded;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the preferences file where the synced online parameters are stored.
 */
final class PrefsHelper {
    private static SharedPreferences prefs;

    public static void initialize(Context context) {
        prefs = context.getSharedPreferences("online_params", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }
}

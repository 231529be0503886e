/*
 * Static entry points for preferences: getString2 reads through PrefsHelper, while initialize,
 * registerListener, release and sync all forward to the one shared PrefsStore.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;

public final class AppPrefs {
    private static final PrefsStore store = new PrefsStore();

    /**
     * Initializes PrefsHelper on every call before reading, so callers need no prior setup; a
     * missing key yields an empty string.
     */
    public static String getString2(Context context, String key) {
        PrefsHelper.initialize(context);
        return PrefsHelper.getPrefs().getString(key, "");
    }

    public static void initialize(Context context) {
        store.initialize(context);
    }

    public static void registerListener(JsonCallback callback) {
        store.registerListener(callback);
    }

    public static void release(Context context) {
        store.release(context);
    }

    public static void sync(Context context) {
        // With a null context, Diagnostics reports it and the store is not synced.
        if (context == null) {
            Diagnostics.reportMissingContext();
        } else {
            store.sync(context);
        }
    }
}

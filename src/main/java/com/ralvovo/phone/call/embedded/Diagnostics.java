package com.ralvovo.phone.call.embedded;

import android.util.Log;

/**
 * Reports misuse of the embedded parts in the log.
 */
final class Diagnostics {
    private static final String TAG = "Diagnostics";

    public static void reportMissingContext() {
        Log.e(TAG, "unexpected null context");
    }
}

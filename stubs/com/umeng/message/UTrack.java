/*
 * Stand-in for the Umeng push SDK's click tracker, which can't be had here. It sends nothing: it
 * only logs each tracked message.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.ralvovo.phone.call.embedded.PushMessage;

public final class UTrack {
    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(PushMessage message) {
        Log.i("UTrack", "trackMsgClick " + message.extras);
    }
}

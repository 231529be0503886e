/*
 * Stand-in for the ironSource MobileCore ad SDK, which can't be had here. It shows no ad: it only
 * logs that an interstitial was asked for.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore {
    public static void showInterstitial(Activity activity, Object callback) {
        Log.i("MobileCore", "showInterstitial " + activity.getClass().getSimpleName());
    }
}

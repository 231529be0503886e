/*
 * Under Robolectric, gets an Activity from LaunchTest.launch and prints its class name with the
 * caller name and six setting labels, each read through LaunchTest.text by view id.
 */
package com.ralvovo.phone.call.embedded;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does (mvn -q test -Dtest=StartApp) and prints the setup screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Nothing is asserted, so the test fails only if launching or a view lookup throws.
        Activity activity = LaunchTest.launch();
        // The caller name is printed in brackets so an empty or space-padded name still shows.
        System.out.println("Started " + activity.getClass().getSimpleName() + ": caller ["
                + LaunchTest.text(activity, R.id.etName) + "], vibrate " + LaunchTest.text(activity, R.id.tvForVibrate)
                + ", delay " + LaunchTest.text(activity, R.id.tvForDelay) + ", ringtone "
                + LaunchTest.text(activity, R.id.tvForRingTone) + ", talk " + LaunchTest.text(activity, R.id.tvForTalk)
                + ", repeat " + LaunchTest.text(activity, R.id.tvRepeatTimes) + ", interval "
                + LaunchTest.text(activity, R.id.tvRepeatInterval));
    }
}

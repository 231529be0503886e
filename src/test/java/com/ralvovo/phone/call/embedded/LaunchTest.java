/*
 * Opens the setup screen through the package's launcher intent and checks the labels it starts
 * with. It also gives the other tests shared pieces: DEFAULT_RINGTONE, launch() and text().
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The launcher intent opens the setup screen with its defaults. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Default ringtone URI put into system settings. IncomingCallTest expects calls with an empty
     * ringtone detail to play it.
     */
    static final String DEFAULT_RINGTONE = "content://media/internal/audio/media/1";

    /** The device's part: a default ringtone, as a phone has. */
    static void setDefaultRingtone() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.RINGTONE, DEFAULT_RINGTONE);
    }

    /**
     * The default ringtone is written before the activity is built so the screen reads it when
     * created. The assert fails the test if the launcher intent resolves to any class other than
     * FakeCallSetupActivity.
     */
    static Activity launch() {
        setDefaultRingtone();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralvovo.phone.call.embedded");
        assertEquals(FakeCallSetupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FakeCallSetupActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensSetupScreenWithDefaults() {
        Activity activity = launch();
        LinearLayout page = activity.findViewById(R.id.pageLayout);
        // The page starts with a single child view.
        assertEquals(1, page.getChildCount());
        assertTrue(activity.findViewById(R.id.layoutGo).isShown());
        assertEquals("On", text(activity, R.id.tvForVibrate));
        assertEquals("15 seconds", text(activity, R.id.tvForDelay));
        assertEquals("Silent", text(activity, R.id.tvForTalk));
        assertEquals("Once", text(activity, R.id.tvRepeatTimes));
        assertEquals("", text(activity, R.id.etName));
        // The interstitial request is seen only through a MobileCore log line beginning with
        // showInterstitial.
        boolean interstitial = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileCore")) {
            interstitial |= item.msg.startsWith("showInterstitial");
        }
        assertTrue(interstitial);
    }
}

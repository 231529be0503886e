/*
 * Calls AppUtils on a Robolectric activity and checks what it started, stored or reported.
 * opened() pops the next activity the test activity started and returns its data URI, so each
 * assertion checks exactly one launch, in order. moreApp writes the "moreapp" parameter straight
 * into the PrefsHelper file, as a sync would, and then opens the more-apps page. The network test
 * swaps the shadow ConnectivityManager's networks to check which connection states count as
 * available.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The market and app helpers, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String opened() {
        // If nothing was started, getNextStartedActivity returns null and this call throws, which
        // fails the test.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void moreApp(String value) {
        PrefsHelper.initialize(activity);
        // commit writes synchronously, so openMoreApps reads the new value at once.
        PrefsHelper.getPrefs().edit().putString("moreapp", value).commit();
        AppUtils.openMoreApps(activity);
    }

    @Test
    public void rateAppOpensThisPackagesMarketPage() {
        AppUtils.initAppInfo(activity);
        AppUtils.rateApp(activity);
        assertEquals("market://details?id=" + activity.getPackageName(), opened());
        // Rating the app also sets the don't-show-again flag.
        assertTrue(AppUtils.isDontShowAgain(activity));
    }

    @Test
    public void moreAppsFollowsTheParameter() {
        AppUtils.openMoreApps(activity);
        // With no parameter stored, the result is a publisher search with an empty name.
        assertEquals("market://search?q=pub:", opened());
        moreApp("com.example.absent");
        // A package name that is not installed opens that package's details page.
        assertEquals("market://details?id=com.example.absent", opened());
        moreApp(activity.getPackageName());
        // The app's own package name does not link to itself; it falls back to the empty publisher
        // search.
        assertEquals("market://search?q=pub:", opened());
        moreApp("Acme");
        // A value that is not a package name is used as the publisher in the search.
        assertEquals("market://search?q=pub:Acme", opened());
        AppUtils.openMarketApp(activity, "com.example.absent", true);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Passing true makes openMarketApp add FLAG_ACTIVITY_NEW_TASK.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installedPackagesAndNetwork() {
        assertTrue(AppUtils.isPackageInstalled(activity, activity.getPackageName()));
        assertFalse(AppUtils.isPackageInstalled(activity, "com.example.absent"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With no mobile network and Wi-Fi disconnected, there is no usable network, and
        // ConnectivityCondition refuses even when asked with true.
        assertFalse(AppUtils.isNetworkAvailable(activity));
        assertFalse(new SendConditions.ConnectivityCondition(activity).shouldSend(true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // A connection that is still CONNECTING already counts as available, and the condition
        // then allows sending even when asked with false.
        assertTrue(AppUtils.isNetworkAvailable(activity));
        assertTrue(new SendConditions.ConnectivityCondition(activity).shouldSend(false));
    }

    @Test
    public void downloadBitmapFallsBackToLauncherIcon() throws Exception {
        LocalServer server = new LocalServer();
        server.routes.put("/img.png", FakeDevice.png(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)));
        // The server's 8x4 image comes back with height 4. A malformed URL and a missing path both
        // fall back to the launcher icon, which is 64 pixels high here.
        assertEquals(4, AppUtils.downloadBitmap(activity, server.url("/img.png")).getHeight());
        assertEquals(64, AppUtils.downloadBitmap(activity, "no url").getHeight());
        assertEquals(64, AppUtils.downloadBitmap(activity, server.url("/missing")).getHeight());
        server.stop();
    }

    @Test
    public void typedPrefsAndAdSetting() {
        // The ad flag is off until "adconfig" is stored as true.
        assertFalse(AppUtils.isAdEnabled(activity));
        AppUtils.setBooleanPref(activity, "adconfig", true);
        assertTrue(AppUtils.isAdEnabled(activity));
        // Missing typed preferences return 0 for longs and the given default for strings.
        assertEquals(0, AppUtils.getLongPref(activity, "last"));
        AppUtils.setLongPref(activity, "last", 42);
        assertEquals(42, AppUtils.getLongPref(activity, "last"));
        assertEquals("none", AppUtils.getStringPref(activity, "name", "none"));
        AppUtils.setStringPref(activity, "name", "x");
        assertEquals("x", AppUtils.getStringPref(activity, "name", "none"));
    }
}

/*
 * Runs PushMessageService on JSON bodies whose extras name an action and a package, and checks the
 * notifications each action posts or clears. setUp maps each short preference name to a "k_" key,
 * and push() writes its extras under those keys. deliver() runs the service synchronously, then
 * waits for the threads it started, so notifications can be read right after. A local server
 * supplies the image for picture notifications.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages run the flow that their action names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static final String OTHER = "com.example.other";
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // An 8x8 PNG served for notifications that need an image.
        server.routes.put("/img.png", FakeDevice.png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        PrefsHelper.initialize(context);
        // Each short name maps to "k_" plus itself, and push() uses those keys: action under k_a,
        // package under k_p, text under k_d, title under k_t, image under k_i.
        String[] names = {"a", "n", "u", "o", "in", "h", "oi", "p", "t", "d", "i"};
        for (String name : names) {
            PrefsHelper.getPrefs().edit().putString(name, "k_" + name).commit();
        }
        // With adconfig true the flows may run; the skip test turns it off to show they then post
        // nothing.
        AppUtils.setBooleanPref(context, "adconfig", true);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a push whose extras name the action and package, and waits for its flow to end. */
    private void push(String action, String pkg, String title, boolean image) throws Exception {
        // The action value is also prefixed, for example "n" becomes "k_n".
        JSONObject extra = new JSONObject().put("k_a", "k_" + action).put("k_p", pkg).put("k_d", "Text");
        if (title != null) {
            extra.put("k_t", title);
        }
        if (image) {
            extra.put("k_i", server.url("/img.png"));
        }
        deliver(new JSONObject().put("extra", extra).toString());
    }

    private void deliver(String body) throws Exception {
        // Snapshot of the threads alive before the service runs, used to find the ones it starts.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Robolectric.buildIntentService(PushMessageService.class, new Intent().putExtra("body", body)).create()
                .handleIntent();
        // Joins each new, alive thread named Thread-... for up to 20 s and repeats until a pass
        // finds none. Threads started by those threads are caught on a later pass.
        for (boolean waited = true; waited;) {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
                    thread.join(20000);
                    waited = true;
                }
            }
        }
    }

    private Intent opens(Notification notification) {
        // The intent saved in the notification's pending intent, that is, what tapping it opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private List<Notification> shown() {
        return notifications.getAllNotifications();
    }

    @Test
    public void notificationForPackageNotInstalledOpensItsMarketPage() throws Exception {
        // A package that is not installed: one notification is posted, titled as sent, opening
        // that package's market page. One UTrack log line is written.
        push("n", OTHER, "Try it", true);
        assertEquals(1, shown().size());
        assertEquals("Try it", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Uri.parse("market://details?id=" + OTHER), opens(shown().get(0)).getData());
        assertEquals(1, ShadowLog.getLogsForTag("UTrack").size());
    }

    @Test
    public void ownAppNotificationsOpenMarketOrApp() throws Exception {
        push("u", OTHER, "Update", false);
        // "u" opens the market page of this app rather than the named package.
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), opens(shown().get(0)).getData());
        push("o", OTHER, "Open", false);
        // Only the newest notification is checked, and it opens the setup activity.
        assertEquals(FakeCallSetupActivity.class.getName(), opens(shown().get(0)).getComponent().getClassName());
    }

    @Test
    public void pictureNotificationsAndClearing() throws Exception {
        push("oi", OTHER, "Picture", true);
        assertEquals(1, shown().size());
        assertTrue(shown().get(0).extras.containsKey(Notification.EXTRA_PICTURE));
        // "h" clears the picture notification.
        push("h", OTHER, null, false);
        assertEquals(0, shown().size());
        push("n", OTHER, "Old", false);
        // The "in" notification appears after a delay, so the test polls for up to 20 s. The
        // earlier "n" notification is gone by then, leaving only "Later".
        push("in", OTHER, "Later", true);
        for (long end = System.currentTimeMillis() + 20000; shown().isEmpty() && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertEquals(1, shown().size());
        assertEquals("Later", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void flowsSkipWhenTheirConditionsFail() throws Exception {
        // Each of these fails one condition: the package is installed, a picture without an image,
        // a delayed one without a title, and a body that is not JSON. None posts anything.
        push("n", context.getPackageName(), "Installed", false);
        push("oi", OTHER, "No image", false);
        push("in", OTHER, null, true);
        deliver("not json");
        assertEquals(0, shown().size());
        AppUtils.setBooleanPref(context, "adconfig", false);
        push("n", OTHER, "Ads off", false);
        assertEquals(0, shown().size());
    }
}

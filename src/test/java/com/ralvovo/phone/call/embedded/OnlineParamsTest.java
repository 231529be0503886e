/*
 * Tests how AppPrefs.sync fetches online parameters from the two ServerUrls.configUrls entries,
 * stores them, and hands the parsed JSON to a registered listener. The listener puts results into
 * a queue, and tests poll it with a timeout because results arrive from another thread. When no
 * result is expected, BackgroundExecutors.shutdownAndAwait() waits for background work to finish
 * before the queue is checked. The hosts are set per test by writing into the static URL array.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Online parameters synced from the config hosts. */
@RunWith(RobolectricTestRunner.class)
public class OnlineParamsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener registered in setUp; capacity 4 is more than any test syncs.
     */
    private final BlockingQueue<JSONObject> results = new ArrayBlockingQueue<JSONObject>(4);
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The served parameters: dd turns the flag on and moreapp is read back as a string.
        server.routes.put("/config", "{\"dd\":\"true\",\"moreapp\":\"com.example.more\"}".getBytes("UTF-8"));
        AppPrefs.initialize(context);
        AppPrefs.registerListener(results::add);
    }

    @After
    public void tearDown() {
        // Unregisters the listener so it does not carry into the next test.
        AppPrefs.release(context);
        server.stop();
    }

    /**
     * Writes into the static array that sync reads; the first entry is tried first.
     */
    private void configHosts(String first, String second) {
        ServerUrls.configUrls[0] = first;
        ServerUrls.configUrls[1] = second;
    }

    @Test
    public void syncStoresParametersAndHandsThemOn() throws Exception {
        // The flag is off before any sync and on after, because the served dd is "true".
        assertFalse(AppInfo2.isFlagEnabled(context));
        configHosts(server.url("/config"), server.url("/never"));
        AppPrefs.sync(context);
        JSONObject params = results.poll(10, TimeUnit.SECONDS);
        assertEquals("com.example.more", params.getString("moreapp"));
        assertEquals("com.example.more", AppPrefs.getString2(context, "moreapp"));
        assertTrue(AppInfo2.isFlagEnabled(context));
        // The second host is never requested once the first one has answered.
        assertNull(server.lastHeaders.get("/never"));
    }

    @Test
    public void failingHostFallsBackToTheNext() throws Exception {
        // A 500 from the first host falls through to the second.
        configHosts(server.url("/broken"), server.url("/config"));
        AppPrefs.sync(context);
        assertEquals("true", results.poll(10, TimeUnit.SECONDS).getString("dd"));
        // Port 1 refuses the connection, and that failure also falls through.
        configHosts("http://127.0.0.1:1/down", server.url("/config"));
        AppPrefs.sync(context);
        assertEquals("true", results.poll(10, TimeUnit.SECONDS).getString("dd"));
    }

    @Test
    public void noHostAnsweringKeepsOldValues() throws Exception {
        configHosts(server.url("/broken"), server.url("/broken"));
        AppPrefs.sync(context);
        // Waiting for background work makes an empty queue mean no result will come. moreapp keeps
        // its stored value, the empty string.
        BackgroundExecutors.shutdownAndAwait();
        assertNull(results.poll());
        assertEquals("", AppPrefs.getString2(context, "moreapp"));
    }

    @Test
    public void nullContextIsReportedAndReleasedListenerHearsNothing() throws Exception {
        configHosts(server.url("/config"), server.url("/config"));
        // A null context writes exactly one Diagnostics log entry.
        AppPrefs.sync(null);
        assertEquals(1, ShadowLog.getLogsForTag("Diagnostics").size());
        // After release the sync still stores values (dd reads "true"), but no result reaches the
        // queue.
        AppPrefs.release(context);
        AppPrefs.sync(context);
        BackgroundExecutors.shutdownAndAwait();
        assertNull(results.poll());
        assertEquals("true", AppPrefs.getString2(context, "dd"));
    }
}

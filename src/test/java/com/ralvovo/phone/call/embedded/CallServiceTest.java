package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Job 8: the scheduled call rings after its delay and repeats. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        new ListStore(RuntimeEnvironment.getApplication());
        ListStore.saveItem(ListStoreTest.entry("PP1", "2026.01.01 10:00:00", true));
        ListEntry pending = ListStoreTest.entry("PP2", "2026.01.02 10:00:00", false);
        pending.category = 15;
        pending.state = 2;
        pending.count = 4;
        ListStore.saveItem(pending);
    }

    private void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String nextCall() {
        Intent started = app.getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("CallFlag");
    }

    @Test
    public void pendingEntryRingsAfterDelayAndRepeats() {
        Activity setup = Robolectric.buildActivity(Activity.class).setup().get();
        MediaHelper.registerActivity(setup);
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        passSeconds(14);
        assertNull(nextCall());
        passSeconds(1);
        assertEquals("PP2", nextCall());
        assertTrue(setup.isFinishing());
        ListEntry next = ListStore.getItem("PP2");
        assertEquals(1, next.state);
        assertEquals(240, next.category);
        passSeconds(239);
        assertNull(nextCall());
        passSeconds(1);
        assertEquals("PP2", nextCall());
        assertTrue(ListStore.getItem("PP2").selected);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stoppedServiceDropsPendingRing() {
        Robolectric.buildService(CallService.class).create().startCommand(0, 1).destroy();
        passSeconds(60);
        assertNull(nextCall());
    }

    @Test
    public void nothingPendingStopsAtOnce() {
        ListStore.markSelected("PP2");
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

/*
 * Runs CallService under Robolectric and moves the main looper's clock by hand, so delayed rings
 * fire only when passSeconds advances time. setUp stores PP1 as already selected and PP2 as
 * pending, with category 15, state 2 and count 4. The tests check that PP2 rings after 15 seconds
 * and again after 240, and that the service stops itself once nothing is left to ring. The other
 * tests cover a destroyed service, a removed entry and an empty list. nextCall reads each ring as
 * the started IncomingCallActivity and its CallFlag extra.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;

/** The scheduled call rings after its delay and repeats. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    /**
     * The application shadow records activities started from the application context, which is
     * where the service's ring shows up.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // The instance is discarded; it is created only for its effect on the static ListStore
        // calls that follow.
        new ListStore(RuntimeEnvironment.getApplication());
        ListStore.saveItem(ListStoreTest.entry("PP1", "2026.01.01 10:00:00", true));
        ListEntry pending = ListStoreTest.entry("PP2", "2026.01.02 10:00:00", false);
        // The first ring comes 15 seconds after the service starts, matching this category value.
        pending.category = 15;
        pending.state = 2;
        pending.count = 4;
        ListStore.saveItem(pending);
    }

    private void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String nextCall() {
        // getNextStartedActivity returns null when no ring has happened yet.
        Intent started = app.getNextStartedActivity();
        if (started == null) {
            return null;
        }
        // Any started activity must be IncomingCallActivity; the CallFlag extra names the entry
        // that rang.
        assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("CallFlag");
    }

    /** The shadow keeps one keyguard state for all locks, so a new lock reads it. */
    private boolean keyguardEnabled() {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
    }

    @Test
    public void pendingEntryRingsAfterDelayAndRepeats() throws Exception {
        // Installs the fake ringtones and sounds so that the ring can play media.
        FakeDevice.install();
        Activity setup = Robolectric.buildActivity(Activity.class).setup().get();
        MediaHelper.registerActivity(setup);
        // A second start while the ring is pending replaces it, so the entry rings once.
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).startCommand(0, 2);
        // At 14 seconds nothing has rung; the ring arrives on the 15th second.
        passSeconds(14);
        assertNull(nextCall());
        passSeconds(1);
        assertEquals("PP2", nextCall());
        // A ring finishes the activity registered with MediaHelper.
        assertTrue(setup.isFinishing());
        // The keyguard is disabled while the call screen rings, and it is enabled again once that
        // screen is destroyed.
        assertFalse(keyguardEnabled());
        Intent call = new Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity.class).putExtra("CallFlag", "PP2");
        Robolectric.buildActivity(IncomingCallActivity.class, call).setup().pause().stop().destroy();
        assertTrue(keyguardEnabled());
        ListEntry next = ListStore.getItem("PP2");
        // After the call, the entry moves to state 1 with category 240, and the next ring follows
        // 240 seconds later.
        assertEquals(1, next.state);
        assertEquals(240, next.category);
        passSeconds(239);
        assertNull(nextCall());
        passSeconds(1);
        assertEquals("PP2", nextCall());
        // The repeat ring marks the entry selected, which leaves nothing pending, so the service
        // stops itself.
        assertTrue(ListStore.getItem("PP2").selected);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stoppedServiceDropsPendingRing() {
        // The service is destroyed before its 15 seconds pass, so even 60 seconds later nothing
        // rings.
        Robolectric.buildService(CallService.class).create().startCommand(0, 1).destroy();
        passSeconds(60);
        assertNull(nextCall());
    }

    @Test
    public void entryRemovedBeforeItsRingStopsTheService() {
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        // When the due entry has been removed before its ring, the service stops instead of
        // ringing.
        ListStore.removeItem("PP2");
        passSeconds(15);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nothingPendingStopsAtOnce() {
        // With PP2 selected, no entry is pending, so startCommand stops the service without
        // scheduling anything.
        ListStore.markSelected("PP2");
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

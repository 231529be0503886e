/*
 * Drives IncomingCallActivity under Robolectric from a stored list entry and checks ringing,
 * vibration, call-log writes, views and the talk timer. Each test first calls ring(), which stores
 * entry PP3 and builds the activity for it. It then acts through swipe() or clicks and reads the
 * results through player(), loggedType() and background(). The players list is shared state: the
 * media-player create listener set in setUp fills it, so it holds every player the activity makes,
 * in creation order.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** The incoming-call screen rings, answers, declines, times out and ends. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Every media player shadow created during the test, in creation order; player() filters it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private ActivityController<IncomingCallActivity> controller;
    private IncomingCallActivity activity;

    @Before
    public void setUp() throws Exception {
        FakeDevice.install();
        // Set after FakeDevice.install() so each new player is recorded before the activity under
        // test is built.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Saves entry PP3 with the avatar code in text and the ringtone in detail, then builds and
     * sets up the activity with CallFlag PP3. The ListStore constructor runs before the static
     * calls, as in ListStoreTest.setUp. controller and activity are overwritten on each call, so a
     * test that rings twice destroys the first screen before ringing again.
     */
    private void ring(String avatarCode, String ringtone) {
        new ListStore(RuntimeEnvironment.getApplication());
        ListEntry entry = ListStoreTest.entry("PP3", "2026.01.01 10:00:00", false);
        entry.text = avatarCode;
        entry.detail = ringtone;
        entry.enabled = true;
        entry.priority = 2;
        ListStore.saveItem(entry);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity.class);
        controller = Robolectric.buildActivity(IncomingCallActivity.class, intent.putExtra("CallFlag", "PP3")).setup();
        activity = controller.get();
    }

    /**
     * Presses at (10,10) and lifts at (10,y), so a negative y is an upward drag: -10 moves 20
     * pixels up, while -10000 is the far drag that the red-swipe test shows leaves the call
     * ringing. Idling the main looper afterwards runs the work the touch posted.
     */
    private void swipe(int circle, float y) {
        View view = activity.findViewById(circle);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the newest insert the content resolver recorded and asserts it went to the call log
     * for 555, the number ListStoreTest.entry gives. It throws if nothing was inserted. Tests
     * compare the type with 1 (CallLog incoming) for an answered call and 3 (missed) for a
     * declined, timed-out or abandoned one.
     */
    private int loggedType() {
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(CallLog.Calls.CONTENT_URI, last.getUri());
        ContentValues values = last.getContentValues();
        assertEquals("555", values.getAsString("number"));
        return values.getAsInteger("type");
    }

    /**
     * Resource id that the view's background drawable was created from, so backgrounds can be
     * compared with R.drawable ids.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The n-th player given a sound; the screen also makes one that it drops at once. */
    private ShadowMediaPlayer player(int n) {
        // Skips players with no data source, and the post-decrement makes n count down across the
        // ones that have a source. Example, for players [no source, A, B] and n=1: the first is
        // skipped; at A, 1≠0 and n becomes 0; at B, 0==0 and B is returned. Returns null when
        // there are too few.
        for (ShadowMediaPlayer player : players) {
            if (player.getDataSource() != null && n-- == 0) {
                return player;
            }
        }
        return null;
    }

    /**
     * Builds the DataSource in the same form the shadow records, so assertEquals compares like
     * with like.
     */
    private DataSource sound(String uri) {
        return DataSource.toDataSource(activity, android.net.Uri.parse(uri));
    }

    private boolean ringing() {
        // Throws if no player with a sound exists yet, since player(0) is then null.
        return player(0).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void ringsThenAnswersWithTimerAndTalk() {
        // Avatar code 53 with a ringtone from the fake device's list.
        ring("53", FakeDevice.RINGTONES + "/2");
        assertEquals("Caller PP3", LaunchTest.text(activity, R.id.tvName));
        assertEquals("555", LaunchTest.text(activity, R.id.tvNumber));
        assertTrue(ringing());
        assertEquals(sound(FakeDevice.RINGTONES + "/2"), player(0).getDataSource());
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService("vibrator"));
        assertTrue(vibrator.isVibrating());
        // A short upward drag on the green circle answers the call: ringing and vibration stop,
        // and an incoming entry is logged.
        swipe(R.id.ivGreenCircle, -10);
        assertFalse(ringing());
        assertFalse(vibrator.isVibrating());
        assertEquals(1, loggedType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTalk).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutCall).getVisibility());
        assertEquals(R.drawable.call_up_greenbg, background(R.id.layoutUp));
        // The talk sound is a raw resource named by MediaHelper.soundNames[1], and the second
        // player with a source plays it.
        int talk = activity.getResources().getIdentifier(MediaHelper.soundNames[1], "raw", activity.getPackageName());
        assertEquals(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + talk),
                player(1).getDataSource());
        // One second of looper time moves the call timer from 00:00 to 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", LaunchTest.text(activity, R.id.tvCallSign));
        // The looper's frames delay each tick a little, so 74 more seconds show 01:1x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(74));
        assertTrue(LaunchTest.text(activity, R.id.tvCallSign).matches("01:1\\d"));
        // Clicking icons 4 and 6 switches their backgrounds to line2, while icon 5, which was not
        // clicked, keeps line1.
        activity.findViewById(R.id.layoutDownIcon4).performClick();
        activity.findViewById(R.id.layoutDownIcon6).performClick();
        assertEquals(R.drawable.call_down_line2, background(R.id.ivDownIcon4));
        assertEquals(R.drawable.call_down_line1, background(R.id.ivDownIcon5));
        assertEquals(R.drawable.call_down_line2, background(R.id.ivDownIcon6));
        // Hang-up: the screen finishes after 800 ms of looper time, and no second call-log entry
        // replaces the answered one.
        activity.findViewById(R.id.ibtnDownIcon3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
        assertEquals(1, loggedType());
        // Once the activity is destroyed, five more seconds leave the timer text unchanged, so the
        // tick stops with the screen.
        controller.pause().stop().destroy();
        String shown = LaunchTest.text(activity, R.id.tvCallSign);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, LaunchTest.text(activity, R.id.tvCallSign));
    }

    @Test
    public void redSwipeDeclinesAndLongSwipeCancels() {
        // An empty ringtone detail makes the call play the device default written by
        // LaunchTest.setDefaultRingtone.
        ring("2", "");
        assertEquals(sound(LaunchTest.DEFAULT_RINGTONE), player(0).getDataSource());
        // The far drag leaves the call ringing. Only the short drag declines it, logging a missed
        // call and turning the top orange.
        swipe(R.id.ivRedCircle, -10000);
        assertTrue(ringing());
        swipe(R.id.ivRedCircle, -10);
        assertFalse(ringing());
        assertEquals(3, loggedType());
        assertEquals(R.drawable.call_up_orangebg, background(R.id.layoutUp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenEndsTheCallAsMissed() {
        ring("2", "");
        // Destroying the screen while it rings releases the player and still logs the call as
        // missed.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player(0).getState());
        assertEquals(3, loggedType());
    }

    @Test
    public void unplayableRingtoneOrNoDefaultStillShowsTheCall() {
        // As on a device, a player started with no sound reports an error and plays nothing.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A ringtone entry not on the fake device's list still lets the screen show the caller.
        ring("2", FakeDevice.RINGTONES + "/9");
        assertEquals("Caller PP3", LaunchTest.text(activity, R.id.tvName));
        controller.pause().stop().destroy();
        // With no system default ringtone, an empty detail leaves no sound to play, yet declining
        // still works.
        Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, null);
        ring("2", "");
        swipe(R.id.ivRedCircle, -10);
        assertEquals(R.drawable.call_up_orangebg, background(R.id.layoutUp));
        controller.pause().stop().destroy();
    }

    @Test
    public void unansweredCallTimesOutAfterTwentySeconds() throws Exception {
        ring("2", "");
        // Real time is slept past the 20-second limit; idling then runs whatever the timeout
        // posted to the main looper.
        Thread.sleep(21000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ringing());
        assertEquals(3, loggedType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarFollowsItsCode() {
        // The first four codes end in resource drawables; the file code with a missing file falls
        // back to the default head. The last two load bitmaps, identified by width: 30 for the
        // fake contact photo and 40 for the gallery image.
        String[] codes = {"2", "53", "59", "3file:///missing.jpg", "1content://com.android.contacts/contacts/7",
            "4content://media/external/images/media/5"};
        int[] expected = {R.drawable.call_head_default, R.drawable.call_girl_3, R.drawable.call_girl_1,
            R.drawable.call_head_default, 30, 40};
        for (int i = 0; i < codes.length; i++) {
            ring(codes[i], "");
            Drawable head = ((ImageView) activity.findViewById(R.id.ivHead)).getDrawable();
            if (i < 4) {
                assertEquals(codes[i], expected[i], shadowOf(head).getCreatedFromResId());
            } else {
                assertEquals(codes[i], expected[i], ((BitmapDrawable) head).getBitmap().getWidth());
            }
            // Each screen is destroyed before the next ring() replaces controller.
            controller.pause().stop().destroy();
        }
    }
}

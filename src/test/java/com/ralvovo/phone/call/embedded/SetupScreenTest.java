/*
 * Drives FakeCallSetupActivity through clicks, dialog choices and activity results, then reads
 * what Go saves in ListStore. Every test starts from FakeDevice.install() and LaunchTest.launch(),
 * so a default ringtone is set. Each helper idles the main looper after acting, so posted work has
 * run before the asserts. Some tests replace activity with a freshly built screen; the helpers act
 * on whichever screen activity currently holds.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The setup screen, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    /**
     * The screen under test; some tests swap in a newly built or recreated one.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        FakeDevice.install();
        activity = LaunchTest.launch();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts on the most recently shown dialog, so the dialog must have been opened just before.
     */
    private void clickIn(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a row of a list inside the latest dialog. Only rows that have been laid out as
     * children can be picked.
     */
    private void pickRow(int listId, int position) {
        ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Go and returns the saved entry. */
    private ListEntry go() {
        click(R.id.layoutGo);
        return ListStore.getItem("PP1");
    }

    /**
     * Takes the next activity started for a result, asserts its request code and delivers
     * RESULT_OK with the given data.
     */
    private void result(int requestCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private Bitmap avatar() {
        // Throws if the head image is a resource drawable rather than a loaded bitmap.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivHead)).getDrawable()).getBitmap();
    }

    @Test
    public void pickedContactFillsNameNumbersAndPhoto() {
        // Contact pick is request 100. The fake device returns Alice with two numbers, shown
        // space-separated, and the saved avatar code is 1 followed by the contact URI.
        click(R.id.ibtnPick);
        Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
        result(100, new Intent().setData(contact));
        assertEquals("Alice", LaunchTest.text(activity, R.id.etName));
        assertEquals("5550001 5550002", LaunchTest.text(activity, R.id.etNumber));
        assertEquals("1" + contact, go().text);
    }

    @Test
    public void contactWithoutPhotoGetsDefaultAvatar() {
        // With no contact photo the avatar falls back to code 2.
        FakeDevice.contactPhoto = null;
        click(R.id.ibtnPick);
        result(100, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("2", go().text);
    }

    @Test
    public void cameraPhotoIsScaledRotatedAndSurvivesRecreation() throws Exception {
        // Built directly so the test holds the controller it needs for recreate().
        ActivityController<FakeCallSetupActivity> controller = Robolectric.buildActivity(FakeCallSetupActivity.class).setup();
        activity = controller.get();
        click(R.id.ivHead);
        clickIn(R.id.ivHeadCamera);
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // The camera is asked to write to this URI; the test plays the camera and writes the file
        // there.
        Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        // The camera app's part: an EXIF segment whose orientation says "rotate 90".
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
            1, 0x12, 0, 3, 0, 0, 0, 1, 0, ExifInterface.ORIENTATION_ROTATE_90, 0, 0, 0, 0, 0, 0};
        FileOutputStream out = new FileOutputStream(photo.getPath());
        // The EXIF segment goes right after the two-byte JPEG start marker, before the rest of the
        // image.
        out.write(bytes, 0, 2);
        out.write(exif);
        out.write(bytes, 2, bytes.length - 2);
        out.close();
        // The screen is made anew while the camera is in front, as when the phone is turned.
        activity = controller.recreate().get();
        // Request 300 with null data: the screen must still know the photo URI after recreation,
        // since the result carries none. The 1200x600 image is read at 600x300 and then turned.
        shadowOf(activity).callOnActivityResult(300, Activity.RESULT_OK, null);
        // Sampled down by 2 to fit the 320x470 screen, then turned.
        assertEquals(300, avatar().getWidth());
        assertEquals(600, avatar().getHeight());
        assertEquals("3" + photo, go().text);
    }

    @Test
    public void cameraWithoutAppShowsToast() {
        // Makes starting an activity that nothing resolves fail, so the screen shows its no-camera
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.ivHead);
        clickIn(R.id.ivHeadCamera);
        assertEquals(activity.getString(R.string.no_camera_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryImageAndDefaultChoice() {
        click(R.id.ivHead);
        clickIn(R.id.ivHeadGallery);
        Uri image = Uri.parse("content://media/external/images/media/5");
        // Gallery pick is request 200. The fake image loads 40 pixels wide; choosing Default
        // afterwards resets the avatar code to 2.
        result(200, new Intent().setData(image));
        assertEquals(40, avatar().getWidth());
        click(R.id.ivHead);
        clickIn(R.id.ivHeadDefault);
        assertEquals("2", go().text);
    }

    @Test
    public void builtInCharacterSetsCallerAndTalk() {
        // Character 3 fills name and talk with its own strings and saves avatar code 53 with
        // priority 2.
        click(R.id.layoutChooseDefault);
        clickIn(R.id.ivChooseGirl3);
        assertEquals(activity.getString(R.string.default_name3), LaunchTest.text(activity, R.id.etName));
        assertEquals(activity.getString(R.string.talk_girl_3), LaunchTest.text(activity, R.id.tvForTalk));
        ListEntry entry = go();
        assertEquals("53", entry.text);
        assertEquals(2, entry.priority);
    }

    @Test
    public void extraIndPresetsCharacterAtStart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FakeCallSetupActivity.class);
        // ExtraInd 6 presets character 6 before any click: its default number, avatar code 56 and
        // priority 4.
        activity = Robolectric.buildActivity(FakeCallSetupActivity.class, intent.putExtra("ExtraInd", 6)).setup().get();
        assertEquals(activity.getString(R.string.default_number6), LaunchTest.text(activity, R.id.etNumber));
        ListEntry entry = go();
        assertEquals("56", entry.text);
        assertEquals(4, entry.priority);
    }

    @Test
    public void callOptionsAreStored() {
        click(R.id.layoutVibrate);
        assertEquals("Off", LaunchTest.text(activity, R.id.tvForVibrate));
        click(R.id.layoutDelay);
        // Row 3 of the delay list is two minutes, stored as category 120.
        pickRow(R.id.lvDelayList, 3);
        assertEquals(activity.getString(R.string.delay_2m), LaunchTest.text(activity, R.id.tvForDelay));
        click(R.id.layoutRingTone);
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Picking a row previews the ringtone, and the newest player plays it. Yes stores code 2
        // in RingToneCode.
        pickRow(R.id.lvList, 2);
        assertEquals(DataSource.toDataSource(activity, Uri.parse(FakeDevice.RINGTONES + "/2")),
                players.get(players.size() - 1).getDataSource());
        clickIn(R.id.ivRingToneYes);
        assertEquals("Chime", LaunchTest.text(activity, R.id.tvForRingTone));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, context.getSharedPreferences("RingToneCode", 0).getInt("RingToneCode", 0));
        // A ringtone tried and then refused with No is not taken.
        click(R.id.layoutRingTone);
        pickRow(R.id.lvList, 1);
        clickIn(R.id.ivRingToneNo);
        click(R.id.layoutTalk);
        pickRow(R.id.lvList, 1);
        // Picking another talk row ends the previous preview. Yes stores code 3 in TalkCode.
        ShadowMediaPlayer tried = players.get(players.size() - 1);
        pickRow(R.id.lvList, 3);
        assertEquals(ShadowMediaPlayer.State.END, tried.getState());
        clickIn(R.id.ivTalkYes);
        assertEquals(activity.getString(R.string.talk_shedon), LaunchTest.text(activity, R.id.tvForTalk));
        assertEquals(3, context.getSharedPreferences("TalkCode", 0).getInt("TalkCode", 0));
        click(R.id.layoutInterval);
        assertEquals(activity.getString(R.string.interval_2), LaunchTest.text(activity, R.id.tvRepeatInterval));
        // Two clicks on Repeat show repeat_3, and the interval is clicked three times in all
        // before Go.
        click(R.id.layoutRepeat);
        click(R.id.layoutRepeat);
        assertEquals(activity.getString(R.string.repeat_3), LaunchTest.text(activity, R.id.tvRepeatTimes));
        click(R.id.layoutInterval);
        click(R.id.layoutInterval);
        // Vibrate off gives enabled false; the ringtone URI is saved in detail. priority, state
        // and count hold the talk, interval and repeat choices as read back.
        ListEntry entry = go();
        assertFalse(entry.enabled);
        assertEquals(120, entry.category);
        assertEquals(FakeDevice.RINGTONES + "/2", entry.detail);
        assertEquals(3, entry.priority);
        assertEquals(3, entry.state);
        assertEquals(6, entry.count);
        // The stored ringtone is the one used when the screen is opened again.
        activity = Robolectric.buildActivity(FakeCallSetupActivity.class).setup().get();
        assertEquals("Chime", LaunchTest.text(activity, R.id.tvForRingTone));
        click(R.id.layoutGo);
        assertEquals(FakeDevice.RINGTONES + "/2", ListStore.getItem("PP2").detail);
    }

    @Test
    public void noDefaultRingtoneLeavesTheCallToFollowTheSystem() {
        // With no system default ringtone, choosing row 0 saves an empty detail.
        Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, null);
        activity = Robolectric.buildActivity(FakeCallSetupActivity.class).setup().get();
        click(R.id.layoutRingTone);
        pickRow(R.id.lvList, 0);
        clickIn(R.id.ivRingToneYes);
        assertEquals("", go().detail);
    }

    @Test
    public void goSavesOnlyPendingEntryAndStartsService() {
        ((EditText) activity.findViewById(R.id.etName)).setText("Bob");
        // An existing entry in PP1 makes Go save into PP2 as the pending entry and set PP1
        // selected. An empty number field saves the default number.
        ListStore.saveItem(ListStoreTest.entry("PP1", "2026.01.01 10:00:00", false));
        ListEntry entry = go();
        assertTrue(entry.selected);
        ListEntry saved = ListStore.getItem("PP2");
        assertEquals("Bob", saved.name);
        assertEquals(activity.getString(R.string.default_number), saved.number);
        assertFalse(saved.selected);
        // Go starts CallService, opens the home screen and finishes the setup screen.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallService.class.getName(), service.getComponent().getClassName());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callListStopsPendingAndRemovesFinished() {
        ListStore.saveItem(ListStoreTest.entry("PP1", "2026.01.01 10:00:00", true));
        ListStore.saveItem(ListStoreTest.entry("PP2", "2026.01.02 10:00:00", false));
        // Built after the entries are stored so the call list reads them.
        activity = Robolectric.buildActivity(FakeCallSetupActivity.class).setup().get();
        click(R.id.rightBarLayout);
        ListView list = activity.findViewById(R.id.lvCallList);
        assertEquals(2, list.getChildCount());
        // Newest first: PP2 is row 0 and shows its time without the year.
        assertEquals("01.02 10:00:00", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tvTime)).getText());
        // The pending row's handle marks it selected and stops CallService.
        list.getChildAt(0).findViewById(R.id.ibtnHandle).performClick();
        assertTrue(ListStore.getItem("PP2").selected);
        assertEquals(CallService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is PP1, already selected; its handle removes the entry.
        list.getChildAt(1).findViewById(R.id.ibtnHandle).performClick();
        assertNull(ListStore.getItem("PP1"));
    }

    @Test
    public void callListBindsRecycledRows() {
        for (int i = 1; i <= 9; i++)
            ListStore.saveItem(ListStoreTest.entry("PP" + i, "2026.01.0" + i + " 10:00:00", i % 2 == 0));
        activity = Robolectric.buildActivity(FakeCallSetupActivity.class).setup().get();
        click(R.id.rightBarLayout);
        ListView list = activity.findViewById(R.id.lvCallList);
        // Scrolling one full height reaches the last entry, so rows are reused for later
        // positions.
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        ListEntry[] entries = ListStore.getAllItems();
        assertTrue(list.getLastVisiblePosition() == 8 && list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ListEntry entry = entries[list.getFirstVisiblePosition() + i];
            android.view.View row = list.getChildAt(i);
            assertEquals(entry.name, ((android.widget.TextView) row.findViewById(R.id.tvName)).getText());
            assertEquals(entry.key, ((ListEntry) row.findViewById(R.id.ibtnHandle).getTag()).key);
            // Each visible row is bound to the entry at its position: pending entries (selected
            // false) get a background, selected ones none.
            assertEquals(entry.selected, row.getBackground() == null);
        }
    }
}

package com.ralvovo.phone.call.embedded;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallService extends Service {

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message code 1 is handled. Any other code is ignored and schedules nothing
            // more.
            if (message.what != 1) {
                return;
            }
            // The keyguard is disabled before the screen is woken and the call screen is started,
            // so that screen can show over the lock screen; the call screen re-enables it when it
            // closes.
            keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");
            keyguardLock.disableKeyguard();
            // Bright screen lock that wakes the device up; held only briefly to turn the screen on
            PowerManager.WakeLock screenLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            screenLock.acquire();
            screenLock.release();
            Intent intent = new Intent(CallService.this.getApplication(), IncomingCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CallFlag", currentRecord.key);
            CallService.this.getApplication().startActivity(intent);
            // This runs after the incoming-call screen has been started.
            MediaHelper.finishAllActivities();
            // A state of 1 or lower means this was the last repeat. The entry is marked selected
            // so onStart skips it, and the service stops.
            if (currentRecord.state <= 1) {
                ListStore.markSelected(currentRecord.key);
                CallService.this.stopSelf();
                return;
            }
            ListEntry item = ListStore.getItem(currentRecord.key);
            if (item != null) {
                // The next delay is count minutes in seconds. For example, a count of 2 gives a
                // category of 120.
                item.category = item.count * 60;
                item.state--;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // savedAt is now plus the same count*60 seconds.
                calendar.add(Calendar.SECOND, item.count * 60);
                item.savedAt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(calendar.getTime());
                ListStore.saveItem(item);
            }
            // Reload after saving so the delay below uses the stored category. An entry removed
            // meanwhile ends the service.
            currentRecord = ListStore.getItem(currentRecord.key);
            if (currentRecord == null) {
                CallService.this.stopSelf();
                return;
            }
            Message message2 = new Message();
            message2.what = 1;
            // The delay is in milliseconds. For example, a category of 120 fires again after
            // 120000 ms.
            handler.sendMessageDelayed(message2, currentRecord.category * 1000);
        }
    };
    static KeyguardManager.KeyguardLock keyguardLock;
    private ListEntry currentRecord;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new ListStore(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Dropping pending messages stops a call screen from appearing after the service is gone.
        handler.removeMessages(1);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Pick the first entry among PP1..PP9 that is not yet selected
        String key = "";
        // Only keys PP1 to PP9 are checked, in that order.
        for (int i = 1; i <= 9; i++) {
            ListEntry item = ListStore.getItem("PP" + i);
            if (item != null && !item.selected) {
                key = item.key;
                break;
            }
        }
        if (key.length() <= 0 || key.equals("")) {
            stopSelf();
            return;
        }
        currentRecord = ListStore.getItem(key);
        Message message = new Message();
        message.what = 1;
        // The wake lock is taken once per service life and held until onDestroy, so the delayed
        // message can fire.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "power_lock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
        // A new start replaces a ring still pending from an earlier one.
        handler.removeMessages(1);
        handler.sendMessageDelayed(message, currentRecord.category * 1000);
    }
}

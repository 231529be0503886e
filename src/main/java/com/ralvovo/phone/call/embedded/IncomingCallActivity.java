/*
 * Shows a simulated incoming call for a stored entry: onCreate loads the entry named by the
 * "CallFlag" extra from ListStore, fills in name, number and avatar, starts the looping ringtone
 * and vibration, and launches a thread that treats 20 unanswered seconds as a missed call. Sliding
 * the green circle answers and switches to a talk panel with a running mm:ss timer; sliding the
 * red one declines. Three Handlers carry UI changes from touches and from the thread onto the main
 * thread, and every path ends in finish(). onDestroy writes a missed entry to the call log if the
 * call was never answered, answered or timed out.
 */
package com.ralvovo.phone.call.embedded;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class IncomingCallActivity extends Activity implements Runnable {
    /**
     * ListStore entry; its name, number, text (avatar code), detail (ringtone uri), enabled
     * (vibration) and priority (sound after answering) drive the screen.
     */
    private ListEntry callInfo;
    private String ringtoneUri;
    private Vibrator vibrator;
    private MediaPlayer player;

    /**
     * Set just before the timeout thread starts; the thread loops while it is true, and answer,
     * decline, timeout, pause and destroy clear it.
     */
    private boolean ringing;
    /**
     * Counted by the timeout thread in 0.15 steps; reaching 20 ends the call as missed.
     */
    private float elapsedSeconds;

    /**
     * True once the call is answered, declined or timed out; onDestroy logs a missed call only
     * while it is still false, so each call gets one log entry.
     */
    private boolean connected;
    /**
     * Seconds since answering, advanced by one per timerHandler tick.
     */
    private int seconds;
    /**
     * Only speakerOn changes audio, through MediaHelper.switchAudioMode; muteOn and holdOn only
     * swap their icons.
     */
    private boolean speakerOn;
    private boolean muteOn;
    private boolean holdOn;

    /**
     * timerHandler ticks the talk timer; actionHandler switches panels (1 answered, 2 declined, 3
     * timed out, 4 finish); finishHandler (1 turn orange, 2 finish) closes after a decline.
     */
    private Handler timerHandler;
    private Handler actionHandler;
    private Handler finishHandler;

    private LinearLayout upLayout;
    private LinearLayout callLayout;
    private LinearLayout talkLayout;

    private TextView nameText;
    private TextView numberText;
    private TextView signText;
    private TextView descText;

    private ImageView headImage;
    private Bitmap avatar;
    private String avatarCode;
    private ImageButton declineButton;
    private LinearLayout speakerLayout;
    private LinearLayout muteLayout;
    private LinearLayout holdLayout;
    private ImageView speakerIcon;
    private ImageView muteIcon;
    private ImageView holdIcon;

    private ImageView greenCircle;
    private ImageView redCircle;
    private ImageView greenArrow;
    private ImageView redArrow;


    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(MediaPlayer player, int what, int extra) {
            // reset, not release: the screen still calls stop on this player, and releases it in
            // onDestroy.
            try {
                player.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the error unhandled, which makes MediaPlayer call an
            // OnCompletionListener; none is set here.
            return false;
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
            // The decline button starts finishHandler's sequence: message 1 turns the top orange,
            // and the screen finishes 800 ms later.
            case R.id.ibtnDownIcon3:
                Message message1 = new Message();
                message1.what = 1;
                finishHandler.sendMessage(message1);
                break;
            case R.id.layoutDownIcon4:
                // Each toggle flips its flag and shows call_down_line2 when on, call_down_line1
                // when off.
                speakerOn = !speakerOn;
                if (speakerOn)
                    speakerIcon.setBackgroundResource(R.drawable.call_down_line2);
                else
                    speakerIcon.setBackgroundResource(R.drawable.call_down_line1);
                MediaHelper.switchAudioMode(getApplication(), speakerOn);
                break;
            case R.id.layoutDownIcon5:
                muteOn = !muteOn;
                if (muteOn)
                    muteIcon.setBackgroundResource(R.drawable.call_down_line2);
                else
                    muteIcon.setBackgroundResource(R.drawable.call_down_line1);
                break;
            case R.id.layoutDownIcon6:
                holdOn = !holdOn;
                if (holdOn)
                    holdIcon.setBackgroundResource(R.drawable.call_down_line2);
                else
                    holdIcon.setBackgroundResource(R.drawable.call_down_line1);
                break;
                default:
                    break;
            }
        }
    };


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // True on ACTION_DOWN on either circle keeps the view receiving the gesture, so the
            // later ACTION_UP arrives here; every other event returns false.
            boolean result = true;
            int viewId = v.getId();
            int actionCode = event.getAction();
            // Pressing one circle highlights it and hides the other circle and its arrow.
            if (viewId == R.id.ivGreenCircle && actionCode == MotionEvent.ACTION_DOWN) {
                IncomingCallActivity.this.greenCircle.setBackgroundResource(R.drawable.call_down_greencircle2);
                IncomingCallActivity.this.redCircle.setVisibility(View.INVISIBLE);
                IncomingCallActivity.this.redArrow.setVisibility(View.INVISIBLE);
            }else if(viewId == R.id.ivRedCircle && actionCode == MotionEvent.ACTION_DOWN) {
                IncomingCallActivity.this.redCircle.setBackgroundResource(R.drawable.call_down_redcircle2);
                IncomingCallActivity.this.greenCircle.setVisibility(View.INVISIBLE);
                IncomingCallActivity.this.greenArrow.setVisibility(View.INVISIBLE);
            }else {
                if(viewId == R.id.ivGreenCircle && actionCode == MotionEvent.ACTION_UP) {
                    // Event y is relative to the touched circle, negative above it; release is
                    // accepted unless the finger ends half of layoutDownAll's height or more above
                    // it. With a 400 px layout, y = -150 accepts and y = -250 springs back.
                    int delta =IncomingCallActivity.this.findViewById(R.id.layoutDownAll).getHeight()/2;
                    if(event.getY() > -delta) {
                        IncomingCallActivity.this.ringing = false;
                        // connected is set here so onDestroy won't add a missed entry on top of
                        // the incoming one written below.
                        IncomingCallActivity.this.connected = true;

                        IncomingCallActivity.this.player.stop();
                        IncomingCallActivity.this.vibrator.cancel();

                        writeCallLog(IncomingCallActivity.this.callInfo.number, CallLog.Calls.INCOMING_TYPE);

                        Message message1 = new Message();
                        message1.what = 1;
                        IncomingCallActivity.this.actionHandler.sendMessage(message1);
                    }else {
                        IncomingCallActivity.this.greenCircle.setBackgroundResource(R.drawable.call_down_greencircle1);
                        IncomingCallActivity.this.redCircle.setBackgroundResource(R.drawable.call_down_redcircle1);

                        IncomingCallActivity.this.greenCircle.setVisibility(View.VISIBLE);
                        IncomingCallActivity.this.redCircle.setVisibility(View.VISIBLE);

                        IncomingCallActivity.this.greenArrow.setVisibility(View.VISIBLE);
                        IncomingCallActivity.this.redArrow.setVisibility(View.VISIBLE);
                    }
                }else if(viewId == R.id.ivRedCircle && actionCode == MotionEvent.ACTION_UP) {
                    int delta =IncomingCallActivity.this.findViewById(R.id.layoutDownAll).getHeight()/2;
                    if(event.getY() > -delta) {
                        IncomingCallActivity.this.ringing = false;
                        // Declining also sets connected, so the missed entry written below is the
                        // only one; onDestroy won't add another.
                        IncomingCallActivity.this.connected = true;

                        IncomingCallActivity.this.player.stop();
                        IncomingCallActivity.this.vibrator.cancel();

                        writeCallLog(IncomingCallActivity.this.callInfo.number, CallLog.Calls.MISSED_TYPE);

                        // Message 2 hides both panels; finishHandler message 1 then turns the top
                        // orange and finishes after 800 ms.
                        Message message1 = new Message();
                        message1.what = 2;
                        IncomingCallActivity.this.actionHandler.sendMessage(message1);

                        Message message2 = new Message();
                        message2.what = 1;
                        IncomingCallActivity.this.finishHandler.sendMessage(message2);
                    }else {
                        IncomingCallActivity.this.greenCircle.setBackgroundResource(R.drawable.call_down_greencircle1);
                        IncomingCallActivity.this.redCircle.setBackgroundResource(R.drawable.call_down_redcircle1);

                        IncomingCallActivity.this.greenCircle.setVisibility(View.VISIBLE);
                        IncomingCallActivity.this.redCircle.setVisibility(View.VISIBLE);

                        IncomingCallActivity.this.greenArrow.setVisibility(View.VISIBLE);
                        IncomingCallActivity.this.redArrow.setVisibility(View.VISIBLE);
                    }
                }
                // Releases and moves return false, since the gesture needs no further events.
                result = false;
            }
            return result;
        }
    };


    /**
     * Only the first call creates a player. create returns a prepared player, so start can follow
     * directly. For a uri that is not playable audio create returns null, and the new player is
     * kept: it plays nothing, and the call still shows.
     */
    private void startRinging(String uri) {
        if (this.player == null) {
            this.player = new MediaPlayer();
            MediaPlayer created = MediaPlayer.create(this, Uri.parse(uri));
            if (created != null) {
                this.player.release();
                this.player = created;
            }
            // Looping keeps the ringtone going until stop; the error listener resets the player if
            // playback fails.
            this.player.setLooping(true);
            this.player.setOnErrorListener(this.errorListener);
        }
    }


    /**
     * Inserts one call-log row for number with the current time and the given type; duration is
     * always 10, whatever the call's real length.
     */
    private void writeCallLog(String number, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", System.currentTimeMillis());
        // 单位是秒
        values.put("duration", 10);
        // 记录类型：0-未定义，1-接听，2-拨号，3-未接听
        values.put("type", type);

        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_call);
        // A ListStore is constructed with the application context before the static getItem
        // lookup; the instance itself is not kept.
        new ListStore(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a "CallFlag" that ListStore resolves;
        // callInfo is used below with no null check.
        String id = bundle.getString("CallFlag");
        this.callInfo = ListStore.getItem(id);

        this.upLayout = (LinearLayout) findViewById(R.id.layoutUp);
        this.nameText = (TextView) findViewById(R.id.tvName);
        this.numberText = (TextView) findViewById(R.id.tvNumber);
        this.signText = (TextView) findViewById(R.id.tvCallSign);
        this.nameText.setText(this.callInfo.name);
        this.numberText.setText(this.callInfo.number);
        this.signText.setText(R.string.call_sign);

        this.seconds = 0;
        this.timerHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Formats seconds as zero-padded mm:ss: 75 gives "01:15", 600 gives "10:00"; past
                // 99 minutes the minutes just grow wider.
                IncomingCallActivity.this.seconds += 1;

                String timestampString = "";
                if (IncomingCallActivity.this.seconds / 60 < 10)
                    timestampString += "0" + IncomingCallActivity.this.seconds / 60 + ":";
                else
                    timestampString += IncomingCallActivity.this.seconds / 60 + ":";

                if (IncomingCallActivity.this.seconds % 60 < 10)
                    timestampString += "0" + IncomingCallActivity.this.seconds % 60;
                else
                    timestampString += IncomingCallActivity.this.seconds % 60;
                IncomingCallActivity.this.signText.setText(timestampString);

                // Reposts an empty message (what 0) one second later, so the timer keeps ticking
                // until onDestroy removes what-0 messages.
                Message message = new Message();
                IncomingCallActivity.this.timerHandler.sendMessageDelayed(message, 1000L);
            }
        };

        this.headImage = (ImageView) findViewById(R.id.ivHead);
        // The first digit of the avatar code selects the source, the rest is its URI
        this.avatarCode = this.callInfo.text;
        // Length 1 shows the default head; length 2 picks a built-in drawable by its second digit
        // (e.g. "05" shows call_shedon, digits outside 1–8 fall back to call_girl_1); longer codes
        // split into source digit and uri. The digits read must be numeric, or parseInt throws.
        if (this.avatarCode.length() != 1) {
            int codeVal;
            if (this.avatarCode.length() == 2) {
                codeVal = Integer.parseInt(avatarCode.substring(1, 2));
                switch (codeVal) {
                    case 1:
                        this.headImage.setImageResource(R.drawable.call_girl_1);
                        break;
                    case 2:
                        this.headImage.setImageResource(R.drawable.call_stephen);
                        break;
                    case 3:
                        this.headImage.setImageResource(R.drawable.call_girl_3);
                        break;
                    case 4:
                        this.headImage.setImageResource(R.drawable.call_shedon_penny);
                        break;
                    case 5:
                        this.headImage.setImageResource(R.drawable.call_shedon);
                        break;
                    case 6:
                        this.headImage.setImageResource(R.drawable.call_girl_6);
                        break;
                    case 7:
                        this.headImage.setImageResource(R.drawable.call_panda);
                        break;
                    case 8:
                        this.headImage.setImageResource(R.drawable.call_girl_8);
                        break;
                    default:
                        this.headImage.setImageResource(R.drawable.call_girl_1);
                        break;
                }
            }else {
                codeVal = Integer.parseInt(this.avatarCode.substring(0, 1));
                String codeFilePath = this.avatarCode.substring(1);
                Uri picFileUri = Uri.parse(codeFilePath);
                // Source 1 is a contact photo, 4 a uri resolved to a file path for its EXIF
                // rotation, 3 a plain file path checked for existence first; any other digit, and
                // any null bitmap, gets the default head.
                if (codeVal == 1) {
                    this.avatar = MediaHelper.getContactPhotoFromUri(this, picFileUri);
                    if (this.avatar != null) {
                        this.headImage.setImageBitmap(this.avatar);
                    }else {
                        this.headImage.setImageResource(R.drawable.call_head_default);
                    }
                }else if (codeVal == 4) {
                    this.avatar = MediaHelper.decodeScaledBitmap(this, picFileUri);
                    int rotation = MediaHelper.getExifRotation(MediaHelper.getFilePathFromUri(this, picFileUri));
                    if (rotation != 0 && this.avatar != null) {
                        Matrix matrix = new Matrix();
                        // The EXIF rotation in degrees turns the decoded bitmap upright; e.g. 90
                        // rotates a sideways portrait, and createBitmap returns the new rotated
                        // copy.
                        matrix.postRotate(rotation);
                        this.avatar = Bitmap.createBitmap(this.avatar, 0, 0, this.avatar.getWidth(), this.avatar.getHeight(), matrix, true);
                    }
                    if (this.avatar != null) {
                        this.headImage.setImageBitmap(this.avatar);
                    }else {
                        this.headImage.setImageResource(R.drawable.call_head_default);
                    }
                }else if (codeVal == 3) {
                    File avatarFile = new File(picFileUri.getPath());
                    if (avatarFile.exists()) {
                        this.avatar = MediaHelper.decodeScaledBitmap(this, picFileUri);
                        int rotation = MediaHelper.getExifRotation(picFileUri
                                .getPath());
                        if (rotation != 0 && this.avatar != null) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            this.avatar = Bitmap.createBitmap(this.avatar, 0, 0, this.avatar.getWidth(), this.avatar.getHeight(), matrix, true);
                        }
                        if (this.avatar != null)
                            this.headImage.setImageBitmap(this.avatar);
                        else
                            this.headImage.setImageResource(R.drawable.call_head_default);
                    } else {
                        this.headImage.setImageResource(R.drawable.call_head_default);
                    }
                }else {
                    this.headImage.setImageResource(R.drawable.call_head_default);
                }
            }
        }else {
            this.headImage.setImageResource(R.drawable.call_head_default);
        }

        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // With repeat index 2 the pattern waits 1 s, vibrates 2 s, waits 1 s, vibrates 2 s, then
        // repeats the last pair (1 s off, 2 s on) until cancel.
        long[] pattern = {1000L, 2000L, 1000L, 2000L};
        if (this.callInfo.enabled) {
            this.vibrator.vibrate(pattern, 2);
        }

        this.ringtoneUri = this.callInfo.detail;
        // Null or empty detail falls back to the default ringtone. With no default set, the empty
        // uri plays nothing.
        if (this.ringtoneUri != null && this.ringtoneUri.length() > 0 && !this.ringtoneUri.equals("")) {
            startRinging(this.ringtoneUri);
        }else {
            Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            startRinging(defaultUri != null ? defaultUri.toString() : "");
        }

        // startRinging always leaves a non-null player, so start can be called directly.
        this.player.start();

        this.elapsedSeconds = 0.0F;
        // ringing must be true before the thread starts, or its loop exits at once and the timeout
        // never fires.
        this.ringing = true;
        (new Thread(this)).start();

        this.callLayout = (LinearLayout) findViewById(R.id.layoutCall);
        this.descText = (TextView) findViewById(R.id.tvDescSelf);
        // The call_desc string and the caller's name, joined by a space.
        this.descText.setText(getString(R.string.call_desc) + " " + this.callInfo.name);

        this.greenCircle = (ImageView) findViewById(R.id.ivGreenCircle);
        this.greenCircle.setOnTouchListener(touchListener);
        this.redCircle = (ImageView) findViewById(R.id.ivRedCircle);
        this.redCircle.setOnTouchListener(touchListener);

        this.greenArrow = (ImageView) findViewById(R.id.ivGreenArrow);
        // The arrow backgrounds are animation lists, started here so they keep running while the
        // call rings.
        this.greenArrow.setBackgroundResource(R.anim.call_down_greenarrow);
        ((AnimationDrawable)this.greenArrow.getBackground()).start();
        this.redArrow = (ImageView) findViewById(R.id.ivRedArrow);
        this.redArrow.setBackgroundResource(R.anim.call_down_redarrow);
        ((AnimationDrawable)this.redArrow.getBackground()).start();

        this.actionHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 means answered: hide the ringing panel, show the talk panel on a green
                // top, start the timer in 1 s, and if priority is non-zero play sound priority - 1
                // (priority 3 passes 2).
                if (msg.what == 1) {
                    IncomingCallActivity.this.callLayout.setVisibility(View.INVISIBLE);
                    IncomingCallActivity.this.talkLayout.setVisibility(View.VISIBLE);

                    IncomingCallActivity.this.upLayout.setBackgroundResource(R.drawable.call_up_greenbg);

                    Message timerMessage = new Message();
                    IncomingCallActivity.this.timerHandler.sendMessageDelayed(timerMessage, 1000L);

                    if (IncomingCallActivity.this.callInfo.priority != 0) {
                        MediaHelper.playSound(IncomingCallActivity.this.getApplication(),
                                IncomingCallActivity.this.callInfo.priority - 1, true);
                    }
                }else if (msg.what == 2) {
                    IncomingCallActivity.this.callLayout.setVisibility(View.INVISIBLE);
                    IncomingCallActivity.this.talkLayout.setVisibility(View.INVISIBLE);
                }else if (msg.what == 3) {
                    IncomingCallActivity.this.callLayout.setVisibility(View.INVISIBLE);
                    IncomingCallActivity.this.talkLayout.setVisibility(View.INVISIBLE);

                    IncomingCallActivity.this.upLayout.setBackgroundResource(R.drawable.call_up_orangebg);

                    Message finishMessage = new Message();
                    finishMessage.what = 4;
                    IncomingCallActivity.this.actionHandler.sendMessageDelayed(finishMessage, 800L);
                }else if (msg.what == 4) {
                    IncomingCallActivity.this.finish();
                }
            }
        };

        // Handler messages run only after onCreate returns, so talkLayout is assigned here before
        // any handler uses it, even though the handlers were created first.
        this.connected = false;
        this.talkLayout = (LinearLayout) findViewById(R.id.layoutTalk);
        this.talkLayout.setVisibility(View.INVISIBLE);
        this.declineButton = (ImageButton) findViewById(R.id.ibtnDownIcon3);
        this.declineButton.setOnClickListener(clickListener);

        this.speakerLayout = (LinearLayout) findViewById(R.id.layoutDownIcon4);
        this.speakerLayout.setOnClickListener(clickListener);
        this.muteLayout = (LinearLayout) findViewById(R.id.layoutDownIcon5);
        this.muteLayout.setOnClickListener(clickListener);
        this.holdLayout = (LinearLayout) findViewById(R.id.layoutDownIcon6);
        this.holdLayout.setOnClickListener(clickListener);
        this.speakerIcon = (ImageView) findViewById(R.id.ivDownIcon4);
        this.muteIcon = (ImageView) findViewById(R.id.ivDownIcon5);
        this.holdIcon = (ImageView) findViewById(R.id.ivDownIcon6);
        this.speakerOn = false;
        this.muteOn = false;
        this.holdOn = false;

        this.finishHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 turns the top orange and schedules message 2, which finishes the
                // screen 800 ms later.
                if (msg.what == 1) {
                    IncomingCallActivity.this.upLayout.setBackgroundResource(R.drawable.call_up_orangebg);

                    Message message1 = new Message();
                    message1.what = 2;
                    IncomingCallActivity.this.finishHandler.sendMessageDelayed(message1, 800L);
                }else if (msg.what == 2) {
                    IncomingCallActivity.this.finish();
                }
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timeout thread at its next 150 ms tick; an unanswered call is logged as
        // missed. The player is released and the keyguard that CallService disabled comes back.
        this.ringing = false;

        if (!this.connected) {
            writeCallLog(this.callInfo.number, CallLog.Calls.MISSED_TYPE);
        }

        // onPause has already stopped the player; stop runs again before release frees it.
        this.player.stop();
        this.player.release();
        this.vibrator.cancel();
        // The timer reposts itself each second, so its next tick is dropped here.
        this.timerHandler.removeMessages(0);
        if (CallService.keyguardLock != null) {
            CallService.keyguardLock.reenableKeyguard();
        }
    }


    @Override
    protected void onPause() {
        // Leaving the screen in any way, such as Home or screen off, ends the call: ringing, the
        // after-answer sound and vibration stop, and finish leads to onDestroy, which logs a
        // missed call if unanswered.
        super.onPause();
        this.ringing = false;

        this.player.stop();

        MediaHelper.releaseSound();
        this.vibrator.cancel();

        finish();
    }


    @Override
    public void run() {
        // Polls every 150 ms, so answering or leaving is noticed within one tick and the 20-second
        // limit comes after about 134 ticks.
        try {
            while (this.ringing) {
                Thread.sleep(150L);
                this.elapsedSeconds = (this.elapsedSeconds + 0.15F);
                if (this.elapsedSeconds >= 20.0F) {
                    this.ringing = false;
                    // connected keeps onDestroy from logging a second missed entry; player and
                    // vibrator are stopped from this background thread.
                    this.connected = true;

                    this.player.stop();
                    this.vibrator.cancel();

                    writeCallLog(this.callInfo.number, CallLog.Calls.MISSED_TYPE);

                    Message message = new Message();
                    // The UI changes go through actionHandler because this thread isn't the main
                    // thread.
                    message.what = 3;
                    this.actionHandler.sendMessage(message);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

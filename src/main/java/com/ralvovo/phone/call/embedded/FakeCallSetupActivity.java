/*
 * Builds the setup screen for a scheduled fake incoming call: caller name, number and avatar,
 * vibration, delay, ringtone, talk audio, and repeat count and interval, plus a second tab listing
 * saved calls. onCreate inflates both tab pages and every dialog once and wires them to a few
 * shared listeners. Those listeners and onActivityResult write the user's choices into fields such
 * as headCode, delayIndex, ringToneUri, talkIndex, repeatCount and intervalStep. Pressing Go
 * copies the fields into a ListEntry, stores it through ListStore, restarts CallService, sends the
 * user to the home screen and finishes. Ringtone and talk rows are written to SharedPreferences
 * only when their Yes button is tapped.
 */
package com.ralvovo.phone.call.embedded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * All form state lives in instance fields, and only photoUri is written to the saved-instance
 * bundle, so every other choice returns to onCreate's defaults when the activity is recreated.
 */
public class FakeCallSetupActivity extends Activity {
	/**
	 * Starts at 1, so onCreate shows the left page. After a tab tap it holds the tapped bar's view
	 * id, and tapping the same bar again changes nothing.
	 */
	private int currentTab = 1;
	private RelativeLayout leftBarLayout;
	private RelativeLayout rightBarLayout;

	private LinearLayout pageLayout;
	private View leftPageView;
	private View rightPageView;

	private Typeface typeface;

	private LinearLayout leftRootLayout;

	private EditText nameInput;
	private EditText numberInput;
	private ImageButton pickContactButton;

	private ImageView headImage;
	private View headDialogView;
	private AlertDialog.Builder headDialogBuilder;
	private AlertDialog headDialog;
	private ImageView headDefaultButton;
	private ImageView headCameraButton;
	private ImageView headGalleryButton;
	/**
	 * Set by the camera button before the capture app is launched, and read back when request 300
	 * returns, because the camera result carries no image data of its own.
	 */
	private Uri photoUri;
	/**
	 * Decoded avatar from a contact, camera, gallery or default source; it is only shown in
	 * headImage, and Go records headCode rather than this bitmap.
	 */
	private Bitmap headBitmap;
	// Prefix tells the avatar source: 1 contact, 2 default, 3 camera, 4 gallery, 5 built-in character
	private String headCode;

	private LinearLayout chooseDefaultLayout;
	private View chooseDefaultView;
	private AlertDialog.Builder chooseDefaultBuilder;
	private AlertDialog chooseDefaultDialog;
	private ImageView girl1Image;
	private ImageView stephenImage;
	private ImageView girl3Image;
	private ImageView shedonPennyImage;
	private ImageView shedonImage;
	private ImageView girl6Image;
	private ImageView pandaImage;
	private ImageView girl8Image;
	/**
	 * 0 when no character matched, otherwise 1 to 8 in the order of the character images; it feeds
	 * headCode as "5" plus the number and decides talkIndex.
	 */
	private int selectedCharacter;

	private LinearLayout vibrateLayout;
	private ImageView vibrateIcon;
	private TextView vibrateLabel;
	/**
	 * Copied into ListEntry.enabled at Go; the icon and label are always flipped together with it.
	 */
	private boolean vibrateOn;

	private LinearLayout delayLayout;
	private TextView delayLabel;
	private View delayDialogView;
	private AlertDialog.Builder delayDialogBuilder;
	private ListView delayList;
	private DelayAdapter delayAdapter;
	private AlertDialog delayDialog;
	/**
	 * Row of the delay list, 0 to 5; Go turns it into seconds with the same order the label switch
	 * uses.
	 */
	private int delayIndex;

	private LinearLayout ringToneLayout;
	private TextView ringToneLabel;
	private View ringToneDialogView;
	private AlertDialog.Builder ringToneDialogBuilder;
	private ImageView ringToneYesButton;
	private ImageView ringToneNoButton;
	private ListView ringToneList;
	private RingtoneAdapter ringToneAdapter;
	private SharedPreferences.Editor ringToneEditor;
	private AlertDialog ringToneDialog;
	/**
	 * Title of the ringtone row tapped last, shown in ringToneLabel only when Yes is tapped.
	 */
	private String ringToneTitle;
	/**
	 * Confirmed ringtone URI that Go copies into ListEntry.detail.
	 */
	private String ringToneUri;
	/**
	 * URI of the row tapped last. It stays pending until Yes copies it into ringToneUri, so No or
	 * cancel leaves the confirmed ringtone unchanged.
	 */
	private String checkedRingToneUri;
	
	private LinearLayout talkLayout;
	private TextView talkLabel;
	private View talkDialogView;
	private AlertDialog.Builder talkDialogBuilder;
	private TextView talkPromptLabel;
	private ImageView talkYesButton;
	private ImageView talkNoButton;
	private ListView talkList;
	private TalkAdapter talkAdapter;
	private SharedPreferences.Editor talkEditor;
	private AlertDialog talkDialog;
	/**
	 * Row of the talk list; 0 plays no preview, and Go stores the value as ListEntry.priority.
	 */
	private int talkIndex;

	private LinearLayout repeatLayout;
	private LinearLayout intervalLayout;
	private TextView repeatLabel;
	private TextView intervalLabel;
	/**
	 * Cycles 1, 2, 3 on each repeat tap and is stored as ListEntry.state.
	 */
	private int repeatCount;
	/**
	 * Cycles 2, 4, 6, 8 on each interval tap, but only while repeatCount is above 1; it is stored
	 * as ListEntry.count.
	 */
	private int intervalStep;

	private LinearLayout goLayout;

	private ListView callList;
	private CallListAdapter callAdapter;

	/**
	 * A new adapter replaces the old one instead of being notified, so the right tab is rebuilt
	 * whenever onResume calls this.
	 */
	public final void refreshCallList() {
		callAdapter = new CallListAdapter(this);
		callList.setAdapter(callAdapter);
	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (Activity.RESULT_OK == resultCode && 100 == requestCode) {
			final String sName = MediaHelper.getContactName(this, intent);
			if (sName != "") {
				nameInput.setText(sName);
			}
			final String sPhones = MediaHelper.getContactPhones(this, intent);
			if (sPhones != "") {
				numberInput.setText(sPhones);
			}
			// A contact with a photo gets code "1" plus the contact URI. A contact without one
			// falls back to the default picture with code "2", so the image and the code stay in
			// step.
			headBitmap = MediaHelper.getContactPhotoFromIntent(this, intent);
			if (headBitmap != null) {
				headImage.setImageBitmap(headBitmap);
				headCode = "1" + intent.getData().toString();
			}
			else {
				headImage.setImageResource(R.drawable.mix_head_default);
				headCode = "2";
			}
		}
		else if (Activity.RESULT_OK == resultCode && 300 == requestCode) {
			// The camera returns no data, so the image is read from the file at photoUri, and the
			// avatar is left unchanged when that file does not exist.
			if (new File(photoUri.getPath()).exists()) {
				headBitmap = MediaHelper.decodeScaledBitmap(this, photoUri);
				// A non-zero EXIF rotation is applied by redrawing the bitmap through a rotation
				// matrix; for example, 90 turns a 640 by 480 image into 480 by 640 so the avatar
				// appears upright.
				final int iExifRot = MediaHelper.getExifRotation(photoUri.getPath());
				if (iExifRot != 0) {
					final Matrix matrix = new Matrix();
					matrix.postRotate(iExifRot);
					headBitmap = Bitmap.createBitmap(headBitmap, 0, 0, headBitmap.getWidth(), headBitmap.getHeight(), matrix, true);
				}
				headImage.setImageBitmap(headBitmap);
				headCode = "3" + photoUri.toString();
			}
		}
		else if (Activity.RESULT_OK == resultCode && 200 == requestCode && intent != null) {
			headBitmap = MediaHelper.decodeScaledBitmap(this, intent.getData());
			final int iExifRot = MediaHelper.getExifRotation(MediaHelper.getFilePathFromUri(this, intent.getData()));
			if (iExifRot != 0) {
				final Matrix matrix = new Matrix();
				matrix.postRotate(iExifRot);
				headBitmap = Bitmap.createBitmap(headBitmap, 0, 0, headBitmap.getWidth(), headBitmap.getHeight(), matrix, true);
			}
			headImage.setImageBitmap(headBitmap);
			headCode = "4" + intent.getData().toString();
		}
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.aty_mix);
		// A camera result can come back to a new instance of this screen, so photoUri is kept.
		if (bundle != null) {
			photoUri = bundle.getParcelable("photoUri");
		}
		// The new ListStore object is not kept; this class later uses only ListStore's static
		// methods.
		new ListStore(getApplicationContext());

		MediaHelper.registerActivity(this);
		// Both pages are inflated without a parent, so either one can be added to or removed from
		// pageLayout at any time.
		leftPageView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mix_left, null);
		rightPageView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mix_right, null);
		leftBarLayout = (RelativeLayout)findViewById(R.id.leftBarLayout);
		leftBarLayout.setOnClickListener(tabClickListener);
		rightBarLayout = (RelativeLayout)findViewById(R.id.rightBarLayout);
		rightBarLayout.setOnClickListener(tabClickListener);
		pageLayout = (LinearLayout)findViewById(R.id.pageLayout);
		// With the starting value of 1 the left page is shown and the right bar gets the
		// background that marks the inactive tab.
		if (currentTab == 1) {
			rightBarLayout.setBackgroundResource(R.drawable.mix_barbg);
			pageLayout.addView(leftPageView);
		}
		else if (currentTab == 2) {
			leftBarLayout.setBackgroundResource(R.drawable.mix_barbg);
			pageLayout.addView(rightPageView);
		}

		// The asset font is loaded once and applied to the labels near the end of onCreate.
		typeface = Typeface.createFromAsset(getAssets(), "helloworld.ttf");

		MediaHelper.registerActivity(this);

		leftRootLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutLeftRoot);
		leftRootLayout.setOnClickListener(mainClickListener);
		nameInput = (EditText)leftPageView.findViewById(R.id.etName);
		numberInput = (EditText)leftPageView.findViewById(R.id.etNumber);
		pickContactButton = (ImageButton)leftPageView.findViewById(R.id.ibtnPick);
		pickContactButton.setOnClickListener(mainClickListener);
		headImage = (ImageView)leftPageView.findViewById(R.id.ivHead);
		// The avatar starts as the default picture with code "2" until another source replaces it.
		headImage.setImageResource(R.drawable.mix_head_default);
		headCode = "2";
		headImage.setOnClickListener(mainClickListener);
		// The avatar source dialog is built once here, and tapping the head image only shows it.
		headDialogView = getLayoutInflater().inflate(R.layout.dialog_mix_head, (ViewGroup)findViewById(R.id.dialogLayout));
		headDialogBuilder = new AlertDialog.Builder(this);
		headDialogBuilder.setView(headDialogView);
		headDialog = headDialogBuilder.create();
		headDialog.setCanceledOnTouchOutside(true);
		headDefaultButton = (ImageView)headDialogView.findViewById(R.id.ivHeadDefault);
		headDefaultButton.setOnClickListener(headClickListener);
		headCameraButton = (ImageView)headDialogView.findViewById(R.id.ivHeadCamera);
		headCameraButton.setOnClickListener(headClickListener);
		headGalleryButton = (ImageView)headDialogView.findViewById(R.id.ivHeadGallery);
		headGalleryButton.setOnClickListener(headClickListener);

		chooseDefaultLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutChooseDefault);
		chooseDefaultLayout.setOnClickListener(mainClickListener);
		chooseDefaultView = getLayoutInflater().inflate(R.layout.dialog_mix_choosedefault, (ViewGroup)findViewById(R.id.dialogLayout));
		chooseDefaultBuilder = new AlertDialog.Builder(this);
		chooseDefaultBuilder.setView(chooseDefaultView);
		chooseDefaultDialog = chooseDefaultBuilder.create();
		chooseDefaultDialog.setCanceledOnTouchOutside(true);
		girl1Image = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseGirl1);
		stephenImage = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseStephen);
		girl3Image = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseGirl3);
		shedonPennyImage = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseShedonPenny);
		shedonImage = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseShedon);
		girl6Image = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseGirl6);
		pandaImage = (ImageView)chooseDefaultView.findViewById(R.id.ivChoosePanda);
		girl8Image = (ImageView)chooseDefaultView.findViewById(R.id.ivChooseGirl8);
		girl1Image.setOnClickListener(characterClickListener);
	    stephenImage.setOnClickListener(characterClickListener);
	    girl3Image.setOnClickListener(characterClickListener);
	    shedonPennyImage.setOnClickListener(characterClickListener);
	    shedonImage.setOnClickListener(characterClickListener);
	    girl6Image.setOnClickListener(characterClickListener);
	    pandaImage.setOnClickListener(characterClickListener);
	    girl8Image.setOnClickListener(characterClickListener);

		vibrateLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutVibrate);
		vibrateLayout.setOnClickListener(mainClickListener);
		vibrateIcon = (ImageView)leftPageView.findViewById(R.id.ivForVibrate);
		// Vibration starts on, and the icon, label and flag are set to match because the toggle in
		// mainClickListener flips all three together.
		vibrateIcon.setBackgroundResource(R.drawable.mix_icon_viberateon);
		vibrateLabel = (TextView)leftPageView.findViewById(R.id.tvForVibrate);
		vibrateLabel.setText(R.string.on);
		vibrateOn = true;
		delayLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutDelay);
		delayLayout.setOnClickListener(mainClickListener);
		delayLabel = (TextView)leftPageView.findViewById(R.id.tvForDelay);
		// Delay starts at the first row, 15 seconds, which matches delayIndex 0 below.
		delayLabel.setText(R.string.delay_15s);
		delayDialogView = getLayoutInflater().inflate(R.layout.dialog_mix_delay, (ViewGroup)findViewById(R.id.dialogLayout), true);
		delayDialogBuilder = new AlertDialog.Builder(this);
		delayDialogBuilder.setView(delayDialogView);
		delayList = (ListView)delayDialogView.findViewById(R.id.lvDelayList);
		delayAdapter = new DelayAdapter(this);
		delayList.setAdapter(delayAdapter);
		delayList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		delayList.setOnItemClickListener(delayItemClickListener);
		delayDialog = delayDialogBuilder.create();
		delayDialog.setOnCancelListener(dialogCancelListener);
		delayDialog.setCanceledOnTouchOutside(true);
		delayIndex = 0;
		ringToneLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutRingTone);
		ringToneLayout.setOnClickListener(mainClickListener);
		ringToneLabel = (TextView)leftPageView.findViewById(R.id.tvForRingTone);
		ringToneDialogView = getLayoutInflater().inflate(R.layout.dialog_mix_ringtone, (ViewGroup)findViewById(R.id.dialogLayout));
		ringToneDialogBuilder = new AlertDialog.Builder(this);
		ringToneDialogBuilder.setView(ringToneDialogView);
		ringToneYesButton = (ImageView)ringToneDialogView.findViewById(R.id.ivRingToneYes);
		ringToneYesButton.setOnClickListener(ringToneConfirmListener);
		ringToneNoButton = (ImageView)ringToneDialogView.findViewById(R.id.ivRingToneNo);
		ringToneNoButton.setOnClickListener(ringToneConfirmListener);
		ringToneList = (ListView)ringToneDialogView.findViewById(R.id.lvList);
		ringToneEditor = getSharedPreferences("RingToneCode", Context.MODE_PRIVATE).edit();
		// The adapter receives the row stored by an earlier Yes, defaulting to 0, so the dialog
		// opens with that row checked.
		ringToneAdapter = new RingtoneAdapter(this, getSharedPreferences("RingToneCode", Context.MODE_PRIVATE).getInt("RingToneCode", 0));
		ringToneList.setAdapter(ringToneAdapter);
		ringToneList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringToneList.setOnItemClickListener(ringToneItemClickListener);
		ringToneDialog = ringToneDialogBuilder.create();
		ringToneDialog.setOnCancelListener(dialogCancelListener);
		ringToneDialog.setCanceledOnTouchOutside(true);
		ringToneTitle = getString(R.string.ringtone_default);
		// Initial ringtone is the system default, matching list position 0, or "" when none is set.
		// A row stored by Yes earlier is checked in the list, so its ringtone is the initial one.
		Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		ringToneUri = defaultUri != null ? defaultUri.toString() : "";
		int iStoredRow = ringToneAdapter.defaultSelection;
		// Rows after 0 map to the manager's ringtone list shifted by one; for example, a stored
		// row of 3 loads ringtone index 2 and its title. Row 0 or a value outside the list keeps
		// the system default.
		if (iStoredRow > 0 && iStoredRow < ringToneAdapter.getCount()) {
			ringToneUri = ringToneAdapter.ringtoneManager.getRingtoneUri(iStoredRow - 1).toString();
			ringToneTitle = (String) ringToneAdapter.ringtoneTitles.get(iStoredRow);
			ringToneLabel.setText(ringToneTitle);
		}
		// Both URIs start equal, so tapping Yes without choosing a row keeps the current ringtone.
		checkedRingToneUri = ringToneUri;
		talkLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutTalk);
		talkLayout.setOnClickListener(mainClickListener);
		talkLabel = (TextView)leftPageView.findViewById(R.id.tvForTalk);
		talkLabel.setText(R.string.talk_0);
		talkDialogView = getLayoutInflater().inflate(R.layout.dialog_mix_talk, (ViewGroup)findViewById(R.id.dialogLayout));
		talkDialogBuilder = new AlertDialog.Builder(this);
		talkDialogBuilder.setView(talkDialogView);
		talkPromptLabel = (TextView)talkDialogView.findViewById(R.id.tvRingTalk);
		talkPromptLabel.setText(R.string.choose_talking);
		talkYesButton = (ImageView)talkDialogView.findViewById(R.id.ivTalkYes);
		talkYesButton.setOnClickListener(talkConfirmListener);
		talkNoButton = (ImageView)talkDialogView.findViewById(R.id.ivTalkNo);
		talkNoButton.setOnClickListener(talkConfirmListener);
		talkList = (ListView)talkDialogView.findViewById(R.id.lvList);
		talkEditor = getSharedPreferences("TalkCode", Context.MODE_PRIVATE).edit();
		talkAdapter = new TalkAdapter(this);
		talkList.setAdapter(talkAdapter);
		talkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		talkList.setOnItemClickListener(talkItemClickListener);
		talkDialog = talkDialogBuilder.create();
		talkDialog.setOnCancelListener(dialogCancelListener);
		talkDialog.setCanceledOnTouchOutside(true);
		// No talk audio is chosen until a character or the talk dialog sets one.
		talkIndex = 0;
		repeatLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutRepeat);
		repeatLayout.setOnClickListener(mainClickListener);
		intervalLayout = (LinearLayout)leftPageView.findViewById(R.id.layoutInterval);
		intervalLayout.setOnClickListener(mainClickListener);
		repeatLabel = (TextView)findViewById(R.id.tvRepeatTimes);
		intervalLabel= (TextView)findViewById(R.id.tvRepeatInterval);
		// Repeat starts at 1 with an interval of 2, and the interval control ignores taps until
		// repeat is raised above 1.
		repeatCount = 1;
		intervalStep = 2;

		goLayout = (LinearLayout)findViewById(R.id.layoutGo);
		goLayout.setOnClickListener(mainClickListener);

		((TextView)findViewById(R.id.tvChoose)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvDefault)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvVibrate)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvForVibrate)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvDelay)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvForDelay)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvRingTone)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvForRingTone)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvTalk)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvForTalk)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvRepeat)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvRepeatTimes)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvInterval)).setTypeface(typeface);
		((TextView)findViewById(R.id.tvRepeatInterval)).setTypeface(typeface);

		// A non-zero ExtraInd from the launching intent preselects a character: 3, 6 and 8 get
		// their own avatar, texts and talk row (2, 4 and 6). Any other non-zero value gives
		// character 0 with the default texts and headCode "50".
		int iIndex = getIntent().getIntExtra("ExtraInd", 0);
		if (iIndex != 0) {
			selectedCharacter = 0;
			switch (iIndex) {
			case 3:
				selectedCharacter = 3;
				talkIndex = 2;
				break;
			case 6:
				selectedCharacter = 6;
				talkIndex = 4;
				break;
			case 8:
				selectedCharacter = 8;
				talkIndex = 6;
				break;
			}
			headCode = "5" + selectedCharacter;
			switch (selectedCharacter) {
			default:
			case 0:
				nameInput.setText(R.string.default_name);
				numberInput.setText(R.string.default_number);
				headImage.setImageResource(R.drawable.mix_head_default);
				talkLabel.setText(R.string.talk_0);
				break;
			case 3:
				nameInput.setText(R.string.default_name3);
				numberInput.setText(R.string.default_number3);
				headImage.setImageResource(R.drawable.mix_head_girl_3);
				talkLabel.setText(R.string.talk_girl_3);
				break;
			case 6:
				nameInput.setText(R.string.default_name6);
				numberInput.setText(R.string.default_number6);
				headImage.setImageResource(R.drawable.mix_head_girl_6);
				talkLabel.setText(R.string.talk_girl_6);
				break;
			case 8:
				nameInput.setText(R.string.default_name8);
				numberInput.setText(R.string.default_number8);
				headImage.setImageResource(R.drawable.mix_head_girl_8);
				talkLabel.setText(R.string.talk_girl_8);
				break;
			}
		}

		// The call list gets its adapter in onResume, which runs after this method.
		callList = (ListView)rightPageView.findViewById(R.id.lvCallList);

		// The MobileCore interstitial call is made at the end of setup, after every view is wired.
		MobileCore.showInterstitial(this, null);
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCallList();
	}

	/**
	 * Hides the keyboard using the given view's window token and clears focus from both text
	 * inputs, so neither keeps a cursor after the tap.
	 */
	private void hideSoftInput(View oView) {
		InputMethodManager oInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		oInputMethodManager.hideSoftInputFromWindow(oView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		numberInput.clearFocus();
		nameInput.clearFocus();
	}

	/**
	 * Switches pages by removing every child of pageLayout before adding the chosen page, so only
	 * one page is ever attached. The bar that gets the background image is always the inactive
	 * one.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			hideSoftInput(view);
			switch (view.getId()) {
			case R.id.leftBarLayout:
				if (currentTab != R.id.leftBarLayout) {
					pageLayout.removeAllViews();
					currentTab = R.id.leftBarLayout;
					leftBarLayout.setBackground(null);
					rightBarLayout.setBackgroundResource(R.drawable.mix_barbg);
					pageLayout.addView(leftPageView);
				}
				break;
			case R.id.rightBarLayout:
				if (currentTab != R.id.rightBarLayout) {
					pageLayout.removeAllViews();
					currentTab = R.id.rightBarLayout;
					leftBarLayout.setBackgroundResource(R.drawable.mix_barbg);
					rightBarLayout.setBackground(null);
					pageLayout.addView(rightPageView);
				}
				break;
			}
		}
	};

	/**
	 * Offers three avatar sources. The dialog is dismissed after any choice, including camera and
	 * gallery, whose results arrive later in onActivityResult.
	 */
	private View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			switch (view.getId()) {
			case R.id.ivHeadDefault:
				headBitmap = MediaHelper.loadDefaultAvatar(FakeCallSetupActivity.this);
				headImage.setImageBitmap(headBitmap);
				headCode = "2";
				break;
			case R.id.ivHeadCamera:
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// photoUri is assigned before the launch so the request 300 result can find the
				// file the camera writes to.
				photoUri = Uri.fromFile(MediaHelper.createPhotoFile());
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				try {
					startActivityForResult(captureIntent, 300);
				} catch (ActivityNotFoundException ex) {
					MediaHelper.showNoCameraToast(getApplication());
				} catch (NullPointerException e) {
				}
				break;
			case R.id.ivHeadGallery:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, 200);
				break;
			}
			headDialog.dismiss();
		}
	};

	/**
	 * Maps each character image to a number from 1 to 8, then fills the name, number, avatar and
	 * talk label from that character's resources.
	 */
	private View.OnClickListener characterClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			selectedCharacter = 0;
			switch (view.getId()) {
			case R.id.ivChooseGirl1:
				selectedCharacter = 1;
				break;
			case R.id.ivChooseStephen:
				selectedCharacter = 2;
				break;
			case R.id.ivChooseGirl3:
				selectedCharacter = 3;
				break;
			case R.id.ivChooseShedonPenny:
				selectedCharacter = 4;
				break;
			case R.id.ivChooseShedon:
				selectedCharacter = 5;
				break;
			case R.id.ivChooseGirl6:
				selectedCharacter = 6;
				break;
			case R.id.ivChoosePanda:
				selectedCharacter = 7;
				break;
			case R.id.ivChooseGirl8:
				selectedCharacter = 8;
				break;
			}
			headCode = "5" + selectedCharacter;
			
			// Matches the character to its row in the talk list, whose order is none, girl 1, girl
			// 3, shedon, girl 6, panda, girl 8. Characters 2 and 4 have no talk of their own and
			// get row 0; for example, panda (7) gives 7 - 2 = 5, the talk_panda row.
			if (selectedCharacter == 1) {
				talkIndex = 1;
			} else if (selectedCharacter == 2 || selectedCharacter == 4) {
				talkIndex = 0;
			} else if (selectedCharacter == 3) {
				talkIndex = selectedCharacter - 1;
			} else {
				talkIndex = selectedCharacter - 2;
			}
			
			// headBitmap is not changed here, but that is harmless because Go records headCode,
			// not the bitmap.
			switch (selectedCharacter) {
			default:
			case 0:
				nameInput.setText(R.string.default_name);
			    numberInput.setText(R.string.default_number);
			    headImage.setImageResource(R.drawable.mix_head_default);
			    talkLabel.setText(R.string.talk_0);
				break;
			case 1:
				nameInput.setText(R.string.default_name1);
			    numberInput.setText(R.string.default_number1);
			    headImage.setImageResource(R.drawable.mix_head_girl_1);
			    talkLabel.setText(R.string.talk_girl_1);
				break;
			case 2:
				nameInput.setText(R.string.default_name2);
			    numberInput.setText(R.string.default_number2);
			    headImage.setImageResource(R.drawable.mix_head_stephen);
			    talkLabel.setText(R.string.talk_0);
				break;
			case 3:
				nameInput.setText(R.string.default_name3);
			    numberInput.setText(R.string.default_number3);
			    headImage.setImageResource(R.drawable.mix_head_girl_3);
			    talkLabel.setText(R.string.talk_girl_3);
				break;
			case 4:
				nameInput.setText(R.string.default_name4);
			    numberInput.setText(R.string.default_number4);
			    headImage.setImageResource(R.drawable.mix_head_shedon_penny);
			    talkLabel.setText(R.string.talk_0);
				break;
			case 5:
				nameInput.setText(R.string.default_name5);
			    numberInput.setText(R.string.default_number5);
			    headImage.setImageResource(R.drawable.mix_head_shedon);
			    talkLabel.setText(R.string.talk_shedon);
				break;
			case 6:
				nameInput.setText(R.string.default_name6);
			    numberInput.setText(R.string.default_number6);
			    headImage.setImageResource(R.drawable.mix_head_girl_6);
			    talkLabel.setText(R.string.talk_girl_6);
				break;
			case 7:
				nameInput.setText(R.string.default_name7);
			    numberInput.setText(R.string.default_number7);
			    headImage.setImageResource(R.drawable.mix_head_panda);
			    talkLabel.setText(R.string.talk_panda);
				break;
			case 8:
				nameInput.setText(R.string.default_name8);
			    numberInput.setText(R.string.default_number8);
			    headImage.setImageResource(R.drawable.mix_head_girl_8);
			    talkLabel.setText(R.string.talk_girl_8);
				break;
			}
			chooseDefaultDialog.dismiss();
		}
	};

	/**
	 * Marks the tapped row as the single entry in the adapter's selectedItems, records its index,
	 * closes the dialog and shows the matching label. Rows 0 to 5 are 15s, 30s, 1m, 2m, 5m and
	 * 10m, the same order Go turns into seconds.
	 */
	private AdapterView.OnItemClickListener delayItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(final AdapterView adapterView, final View view, final int iPosition, final long iID) {
			DelayAdapter.ViewHolder viewHolder = new DelayAdapter.ViewHolder(adapterView);
			viewHolder.check.setClickable(false);
			delayAdapter.selectedItems.clear();
			delayAdapter.selectedItems.put(iPosition, true);
			delayAdapter.notifyDataSetChanged();
			delayIndex = iPosition;
			delayDialog.dismiss();
			switch (delayIndex) {
			default:
			case 0:
				delayLabel.setText(R.string.delay_15s);
				break;
			case 1:
				delayLabel.setText(R.string.delay_30s);
				break;
			case 2:
				delayLabel.setText(R.string.delay_1m);
				break;
			case 3:
				delayLabel.setText(R.string.delay_2m);
				break;
			case 4:
				delayLabel.setText(R.string.delay_5m);
				break;
			case 5:
				delayLabel.setText(R.string.delay_10m);
				break;
			}
		}
	};

	/**
	 * Shared by the delay, ringtone and talk dialogs. A cancel by back press or an outside touch
	 * stops any ringtone or talk preview that is still playing.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public final void onCancel(final DialogInterface dialogInterface) {
			MediaHelper.stopRingtone();
			MediaHelper.releaseSound();
		}
	};

	/**
	 * Both buttons stop the preview and close the dialog, so no sound keeps playing after either
	 * choice.
	 */
	private View.OnClickListener ringToneConfirmListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			switch (view.getId()) {
			case R.id.ivRingToneYes:
				// Yes stores the checked list position, takes the tapped ringtone and shows its
				// title. No just stops the preview.
				ringToneUri = checkedRingToneUri;
				// The stored position is what onCreate reads on the next launch; for example, Yes
				// after tapping row 2 stores 2, which later loads ringtone index 1.
				ringToneEditor.putInt("RingToneCode", ringToneList.getCheckedItemPosition()).commit();
				ringToneLabel.setText(ringToneTitle);
				break;
			}
			MediaHelper.stopRingtone();
			ringToneDialog.dismiss();
		}
	};

	/**
	 * Each tap checks the row, stops the previous preview, plays the tapped ringtone and records
	 * its title and URI as pending until Yes.
	 */
	private AdapterView.OnItemClickListener ringToneItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(final AdapterView adapterView, final View view, final int iPosition, final long iID) {
			RingtoneAdapter.ViewHolder viewHolder = new RingtoneAdapter.ViewHolder(adapterView);
			viewHolder.check.setClickable(false);
			ringToneAdapter.selectedItems.clear();
			ringToneAdapter.selectedItems.put(iPosition, true);
			ringToneAdapter.notifyDataSetChanged();
			MediaHelper.stopRingtone();
			// Position 0 is the system default ringtone, the rest map to the ringtone list
			if (iPosition != 0) {
				RingtoneManager ringtoneManager = null;
				try {
					ringtoneManager = new RingtoneManager(FakeCallSetupActivity.this);
					ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
					// The manager's ringtone list comes from its cursor, so getCursor is called
					// before any lookup by index.
					ringtoneManager.getCursor();
					// Title and URI are taken here on each tap, before any confirmation. Yes hands the
					// URI on to ringToneUri, which Go reads.
					ringToneTitle = ringtoneManager.getRingtone(iPosition - 1).getTitle(FakeCallSetupActivity.this);
					MediaHelper.playRingtoneAt(ringtoneManager, iPosition);
					checkedRingToneUri = ringtoneManager.getRingtoneUri(iPosition - 1).toString();
				} catch (Exception oException) {
					oException.printStackTrace();
				}
			}
			if (iPosition == 0) {
				// The system default can be null, in which case the pending URI becomes the empty
				// string, the same value onCreate uses.
				Uri uri = RingtoneManager.getActualDefaultRingtoneUri(FakeCallSetupActivity.this, RingtoneManager.TYPE_RINGTONE);
				MediaHelper.playRingtone(getApplication(), uri);
				ringToneTitle = getString(R.string.ringtone_default);
				checkedRingToneUri = uri != null ? uri.toString() : "";
			}
		}
	};

	/**
	 * Yes stores the checked row under "TalkCode", adopts it as talkIndex and shows the label for
	 * rows 0 to 6; both buttons pause the preview and close the dialog.
	 */
	private View.OnClickListener talkConfirmListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			switch (view.getId()) {
			case R.id.ivTalkYes:
				talkEditor.putInt("TalkCode", talkList.getCheckedItemPosition()).commit();
				talkIndex = talkList.getCheckedItemPosition();
				switch (talkIndex) {
				default:
				case 0:
					talkLabel.setText(R.string.talk_0);
					break;
				case 1:
					talkLabel.setText(R.string.talk_girl_1);
					break;
				case 2:
					talkLabel.setText(R.string.talk_girl_3);
					break;
				case 3:
					talkLabel.setText(R.string.talk_shedon);
					break;
				case 4:
					talkLabel.setText(R.string.talk_girl_6);
					break;
				case 5:
					talkLabel.setText(R.string.talk_panda);
					break;
				case 6:
					talkLabel.setText(R.string.talk_girl_8);
					break;
				}
				break;
			}
			MediaHelper.pauseSound();
			talkDialog.dismiss();
		}
	};

	/**
	 * Checks the tapped row and replaces the preview. Row 0 plays nothing and other rows play
	 * sound index row - 1, so row 3 plays sound 2. Nothing else changes until Yes.
	 */
	private AdapterView.OnItemClickListener talkItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(final AdapterView adapterView, final View view, final int iPosition, final long iID) {
			TalkAdapter.ViewHolder viewHolder = new TalkAdapter.ViewHolder(adapterView);
			viewHolder.check.setClickable(false);
			talkAdapter.selectedItems.clear();
			talkAdapter.selectedItems.put(iPosition, true);
			talkAdapter.notifyDataSetChanged();
			MediaHelper.pauseSound();
			if (iPosition != 0) {
				MediaHelper.playSound(getApplication(), iPosition - 1, false);
			}
		}
	};

	/**
	 * One handler for every control on the left page and for Go, picked by view id. The keyboard
	 * is hidden on every tap except on the two text inputs.
	 */
	private View.OnClickListener mainClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			final int id = view.getId();
			if (id != R.id.etName && id != R.id.etNumber) {
				hideSoftInput(view);
			}
			if (id == R.id.ivHead) {
				headDialog.show();
			}
			else if (id == R.id.ibtnPick) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
			}
			else if (id == R.id.layoutChooseDefault) {
				chooseDefaultDialog.show();
			}
			else {
				// Flips vibration along with its background, icon and label, so the screen always
				// shows the value Go will store.
				if (id == R.id.layoutVibrate) {
					if (vibrateOn) {
						vibrateOn = false;
						vibrateLayout.setBackgroundResource(R.drawable.mix_alphasq);
						vibrateIcon.setBackgroundResource(R.drawable.mix_icon_viberateoff);
						vibrateLabel.setText(R.string.off);
					}
					else {
						vibrateOn = true;
						vibrateLayout.setBackgroundResource(R.drawable.mix_goodsq);
						vibrateIcon.setBackgroundResource(R.drawable.mix_icon_viberateon);
						vibrateLabel.setText(R.string.on);
					}
				}
				if (id == R.id.layoutDelay) {
					delayDialog.show();
				}
				else if (id == R.id.layoutRingTone) {
					ringToneDialog.show();
				}
				else {
					if (id == R.id.layoutTalk) {
						talkDialog.show();
					}
					// Cycles 1 to 2 to 3 and back to 1. At 1 the interval control gets the
					// disabled background, which matches the early return in the interval branch
					// below.
					if (id == R.id.layoutRepeat) {
						repeatCount++;
						if (repeatCount >= 4) {
							repeatCount = 1;
						}
						if (repeatCount == 1) {
							intervalLayout.setBackgroundResource(R.drawable.mix_disablesq);
							repeatLabel.setText(R.string.repeat_1);
						}
						else if (repeatCount == 2) {
							intervalLayout.setBackgroundResource(R.drawable.mix_alphasq);
							repeatLabel.setText(R.string.repeat_2);
						}
						else if (repeatCount == 3) {
							intervalLayout.setBackgroundResource(R.drawable.mix_alphasq);
							repeatLabel.setText(R.string.repeat_3);
						}
					}
					// Ignored while repeat is 1. Otherwise it steps 2, 4, 6, 8 and wraps, because
					// 8 + 2 = 10 reaches the limit and resets to 2.
					if (id == R.id.layoutInterval) {
						if (repeatCount == 1) {
							return;
						}
						intervalStep += 2;
						if (intervalStep >= 10) {
							intervalStep = 2;
						}
						if (intervalStep == 2) {
							intervalLabel.setText(R.string.interval_2);
						}
						else if (intervalStep == 4) {
							intervalLabel.setText(R.string.interval_4);
						}
						else if (intervalStep == 6) {
							intervalLabel.setText(R.string.interval_6);
						}
						else if (intervalStep == 8) {
							intervalLabel.setText(R.string.interval_8);
						}
					}
					// Go copies every choice into a new ListEntry, stores it, starts the call
					// service and leaves the screen.
					if (id == R.id.layoutGo) {
						ListEntry oListEntry = new ListEntry();

						// The entry takes the next free slot key from ListStore before it is
						// filled and saved.
						oListEntry.key = ListStore.getNextSlotKey();

						// An empty name or number falls back to the default strings, so a saved
						// entry is never blank in these fields.
						final String sInputName = nameInput.getText().toString();
						if (sInputName != null && sInputName.length() > 0) {
							oListEntry.name = sInputName;
						}
						else {
							oListEntry.name = getString(R.string.default_name);
						}

						final String sInputNumber = numberInput.getText().toString();
						if (sInputNumber != null && sInputNumber.length() > 0) {
							oListEntry.number = sInputNumber;
						}
						else {
							oListEntry.number = getString(R.string.default_number);
						}

						// The avatar is stored as its source code string (prefix 1 to 5 followed
						// by a URI or character number) rather than as image data.
						oListEntry.text = headCode;

						oListEntry.enabled = vibrateOn;

						// Delay before the fake call, in seconds
						switch (delayIndex) {
						default:
						case 0:
							oListEntry.category = 15;
							break;
						case 1:
							oListEntry.category = 30;
							break;
						case 2:
							oListEntry.category = 60;
							break;
						case 3:
							oListEntry.category = 120;
							break;
						case 4:
							oListEntry.category = 300;
							break;
						case 5:
							oListEntry.category = 600;
							break;
						}

						oListEntry.detail = ringToneUri;

						oListEntry.priority = talkIndex;

						oListEntry.state = repeatCount;

						oListEntry.count = intervalStep;

						// The due time is now plus the delay in seconds; for example, a tap at
						// 10:15:50 with a 30-second delay stores 10:16:20 on the same day.
						Calendar oCalendar = Calendar.getInstance();
						oCalendar.setTime(new Date());
						oCalendar.add(Calendar.SECOND, oListEntry.category);
						oListEntry.savedAt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(oCalendar.getTime());

						// The entry is flagged as selected, saved, and then made the only selected
						// entry in the store.
						oListEntry.selected = true;
						ListStore.saveItem(oListEntry);
						ListStore.selectOnly(oListEntry);

						// Stopping before starting makes the service begin again with the new
						// entry; stopping a service that is not running has no effect.
						Intent oIntent = new Intent(FakeCallSetupActivity.this, CallService.class);
						stopService(oIntent);
						startService(oIntent);

						// The home intent sends the user to the launcher, and finish removes this
						// screen from the back stack.
						Intent oHomeIntent = new Intent();
						oHomeIntent.addCategory(Intent.CATEGORY_HOME);
						oHomeIntent.setAction(Intent.ACTION_MAIN);
						startActivity(oHomeIntent);

						finish();
					}
				}
			}
		}
	};

}

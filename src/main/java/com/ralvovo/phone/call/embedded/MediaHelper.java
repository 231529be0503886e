/*
 * Static helpers shared by the screens: reading contact numbers, names and photos, image paths and
 * EXIF rotation from providers, and decoding a picked image scaled to the screen. They also play
 * the bundled sounds and system ringtones. Playback state lives in two static fields, so
 * playSound, pauseSound, switchAudioMode and releaseSound act on one MediaPlayer, and
 * playRingtone, playRingtoneAt and stopRingtone act on one Ringtone. Activities passed to
 * registerActivity are kept in a static list, so finishAllActivities can close them together.
 */
package com.ralvovo.phone.call.embedded;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class MediaHelper {
	/**
	 * Only added to by registerActivity and walked by finishAllActivities.
	 */
	@SuppressWarnings("rawtypes")
	private static List activeActivities = new LinkedList();
	/**
	 * The ringtone started last by playRingtone or playRingtoneAt; stopRingtone stops only this
	 * one.
	 */
	private static Ringtone ringtone;

	/**
	 * Null before the first playSound and after releaseSound.
	 */
	private static MediaPlayer player;

	/** 音频名数组 */
	public final static String[] soundNames = { "coach_shout",
	"honey_creditcard", "shedon", "honey_wifiangry", "kungfupanda", "miss_you" };

	/** 链表数据结构，保存已创建的Activity实例 */
	@SuppressWarnings({ "unchecked" })
	public static void registerActivity(Activity actIns) {
		activeActivities.add(actIns);
	}

	/**
	 * 获取图片的EXIF信息
	 * 
	 * @param originalUri
	 *            图片的本地路径
	 * @return 最终旋转的角度：0/90/180/270
	 */
	public static int getExifRotation(String originalUri) {
		// An unreadable file gives 0. So does a missing orientation tag, or any orientation other
		// than the three rotations. For example, ORIENTATION_ROTATE_270 gives 270.
		ExifInterface ef = null;
		try {
			ef = new ExifInterface(originalUri);
		} catch (IOException e) {
			ef = null;
		}
		if (ef == null)
			return 0;
		int orientation = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				-1);
		if (orientation == -1)
			return 0;
		int degree = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		return degree;
	}

	/** 获取默认头像 */
	public static Bitmap loadDefaultAvatar(Activity host) {
		return BitmapFactory.decodeResource(host.getResources(),
				R.drawable.mix_head_default);
	}

	/**
	 * 以字符串形式获取联系人的电话，多个号码用空格分隔
	 * 
	 * @param ma
	 *            Activity实例
	 * @param data
	 *            返回的Intent
	 * @return 以空格分隔的电话数字
	 */
	public static String getContactPhones(Activity ma, Intent data) {
		// Each number is appended with a trailing space, and the last space is cut at the end:
		// numbers 123 and 456 give "123 456".
		String phones = "";
		ContentResolver cr;
		Cursor c;
		Uri uri = data.getData();
		cr = ma.getContentResolver();
		c = cr.query(uri, null, null, null, null);
		int contactIdColumn = 0;
		int phoneColumn = 0;
		// The column index is looked up only when the cursor has rows; with no rows the loop below
		// does not run and the result is empty.
		if (c.getCount() > 0) // 获取索引
			contactIdColumn = c.getColumnIndex(Contacts._ID);
		while (c.moveToNext()) // 将一个contact contactIdColumn赋值给contactId
		{
			String contactId = c.getString(contactIdColumn);
			// Finds every phone row whose CONTACT_ID equals this contact's id.
			Cursor phoneCursor = ma.getContentResolver().query(
					Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId,
					null, null);
			if (phoneCursor.getCount() > 0) {
				phoneColumn = phoneCursor
						.getColumnIndex(Phone.NUMBER);
			}
			while (phoneCursor.moveToNext()) {
				phones += phoneCursor.getString(phoneColumn) + " ";
			}
			phoneCursor.close();
		}
		c.close();
		// phones stays the same empty literal object unless a number was appended, so this
		// reference test skips the trim only when nothing was found.
		if (phones != "")
			phones = phones.substring(0, phones.length() - 1);
		return phones;
	}

	/**
	 * 根据选择“图库”项之后的Uri获取图片路径
	 * 
	 * @param ma
	 *            Activity实例
	 * @param uri
	 *            返回的Intent的Uri
	 * @return 图片路径
	 */
	public static String getFilePathFromUri(Activity ma, Uri uri) {
		String img_path = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor actualimagecursor = ma.managedQuery(uri, proj, null, null, null);
		int actualimage_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		img_path = actualimagecursor.getString(actualimage_column_index);
		// When the provider gives no file path for the image, the uri's own path is returned
		// instead.
		if (img_path == null)
			img_path = uri.getPath();
		return img_path;
	}

	public static void pauseSound() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void showNoCameraToast(Application ma) {
		Toast.makeText(ma, R.string.no_camera_app, Toast.LENGTH_SHORT).show();
	}

	private static MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		// Returning false makes MediaPlayer go on to call its completion listener. The player is
		// reset, not released, because it stays in use until releaseSound or playSound.
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				mp.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * fileIndex must be a valid index into soundNames (0 to 5), and the raw resource is found by
	 * that name, so index 0 plays raw resource coach_shout. A true isExternalSpeaker sets
	 * MODE_IN_COMMUNICATION; false sets MODE_NORMAL.
	 */
	public static void playSound(Application ma, int fileIndex,
			boolean isExternalSpeaker) {
		// Creating a player when none exists gives the pause and release below an object to act
		// on.
		if (player == null) {
			player = new MediaPlayer();
			player.setLooping(false);
			player.setOnErrorListener(errorListener);
		}
		// Pauses a sound that is still playing and releases the player before it is replaced below.
		pauseSound();
		player.release();
		AudioManager aManager = (AudioManager) ma
				.getSystemService(Context.AUDIO_SERVICE);
		if (isExternalSpeaker)
			aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		else
			aManager.setMode(AudioManager.MODE_NORMAL);
		String soundName = soundNames[fileIndex];
		// MediaPlayer.create returns an already prepared player, so start can follow directly.
		player = MediaPlayer.create(ma, ma.getResources().getIdentifier(soundName, "raw", ma.getPackageName()));
		player.start();
	}

	public static void playRingtone(Application ma, Uri ringtoneUri) {
		ringtone = RingtoneManager.getRingtone(ma, ringtoneUri);
		// A null uri, as when no default ringtone is set, gives no ringtone to play.
		if (ringtone != null)
			ringtone.play();
	}

	/**
	 * Does nothing until playSound has made a player. The flag is the reverse of playSound's: true
	 * here sets MODE_NORMAL.
	 */
	public static void switchAudioMode(Application ma, boolean isSystemSpeaker) {
		if (null == player)
			return;
		AudioManager aManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
		if (isSystemSpeaker)
			aManager.setMode(AudioManager.MODE_NORMAL);
		else
			aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	/**
	 * i is one-based because RingtoneAdapter puts its follow_system label at position 0. List
	 * position i therefore maps to RingtoneManager cursor row i - 1, so i = 1 plays the first
	 * listed ringtone.
	 */
	public static void playRingtoneAt(RingtoneManager rm, int i) {
		ringtone = rm.getRingtone(i - 1);
		ringtone.play();
	}

	/**
	 * Each cursor row's photo stream is decoded in turn and replaces the previous bitmap, so the
	 * last row decides the result. With no rows the result is null.
	 */
	public static Bitmap getContactPhotoFromIntent(Activity ma, Intent data) {
		Bitmap photo = null;
		ContentResolver cr;
		Cursor c;
		Uri uri = data.getData();
		cr = ma.getContentResolver();
		c = cr.query(uri, null, null, null, null);
		int contactIdColumn = 0;
		if (c.getCount() > 0) // 获取索引
			contactIdColumn = c.getColumnIndex(Contacts._ID);
		while (c.moveToNext()) // 将一个contact contactIdColumn赋值给contactId
		{
			String contactId = c.getString(contactIdColumn);
			Uri uri_number = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI,
					Long.parseLong(contactId));
			InputStream is = ContactsContract.Contacts
					.openContactPhotoInputStream(ma.getContentResolver(),
							uri_number);
			photo = BitmapFactory.decodeStream(is);
		}
		c.close();
		return photo;
	}

	/**
	 * Works like getContactPhotoFromIntent but takes the contact uri directly instead of reading
	 * it from an Intent.
	 */
	public static Bitmap getContactPhotoFromUri(Activity ma, Uri uri) {
		Bitmap photo = null;
		ContentResolver cr;
		Cursor c;
		cr = ma.getContentResolver();
		c = cr.query(uri, null, null, null, null);
		int contactIdColumn = 0;
		if (c.getCount() > 0) // 获取索引
			contactIdColumn = c.getColumnIndex(Contacts._ID);
		while (c.moveToNext()) // 将一个contact contactIdColumn赋值给contactId
		{
			String contactId = c.getString(contactIdColumn);
			Uri uri_number = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI,
					Long.parseLong(contactId));
			InputStream is = ContactsContract.Contacts
					.openContactPhotoInputStream(ma.getContentResolver(),
							uri_number);
			photo = BitmapFactory.decodeStream(is);
		}
		c.close();
		return photo;
	}

	public static void stopRingtone() {
		if (ringtone != null)
			ringtone.stop();
	}

	/**
	 * Decodes in two passes. The first reads only the bounds to learn the image size. The second
	 * decodes the pixels with inSampleSize set, so the image's scale-driving side shrinks toward
	 * the screen's larger side. Returns null if the uri can't be opened; if the full decode runs
	 * out of memory, it finishes the activity and returns null.
	 */
	@SuppressWarnings("resource")
	public static Bitmap decodeScaledBitmap(Activity ma, Uri uri) {
		Bitmap myBitmap = null;
		int scale = 1;
		BitmapFactory.Options bo;
		ContentResolver cr = ma.getContentResolver();
		InputStream in = null;
		try {
			bo = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels. That
			// stream is closed, and a fresh one is opened for the second pass.
			bo.inJustDecodeBounds = true;
			in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bo);
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
			}

			DisplayMetrics dm = new DisplayMetrics();
			ma.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// cropWH is the larger screen side, 1920 on a 1080x1920 screen.
			int cropWH = dm.widthPixels > dm.heightPixels ? 
					dm.widthPixels : dm.heightPixels;
			// An image whose width-to-height ratio exceeds the screen's is scaled by its width,
			// otherwise by its height. A 4000x3000 image on a 1080x1920 screen has ratio 1.33 >
			// 0.56, so scale = 4000 / 1920 = 2.
			if ( // 长型图片
			(float) bo.outWidth / (float) bo.outHeight > (float) dm.widthPixels
					/ (float) dm.heightPixels) {
				scale = bo.outWidth / cropWH;
			} else {
				scale = bo.outHeight / cropWH;
			}
			// An image side smaller than cropWH gives 0 from the integer division, which is raised
			// to 1, meaning no reduction.
			if (scale <= 0)
				scale = 1;
			bo.inSampleSize = scale;
			bo.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			try {
				myBitmap = BitmapFactory.decodeStream(in, null, bo);
			} catch (OutOfMemoryError oom) {
				if (null != in) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					in = null;
				}
				ma.finish();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closes the second-pass stream whether decoding succeeded or failed.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
			}

		}
		return myBitmap;
	}

	/**
	 * 返回单个电话号码所对应的联系人姓名
	 * 
	 * @param ma
	 *            Activity实例
	 * @param data
	 *            返回的Intent
	 * @return 对应的姓名
	 */
	public static String getContactName(Activity ma, Intent data) {
		// Ends with the DISPLAY_NAME of the last cursor row, or an empty string when the query has
		// no rows.
		String name = "";
		ContentResolver cr;
		Cursor c;
		Uri uri = data.getData();
		cr = ma.getContentResolver();
		c = cr.query(uri, null, null, null, null);
		int contactNameColumn = 0;
		if (c.getCount() > 0)
			contactNameColumn = c.getColumnIndex(Contacts.DISPLAY_NAME);
		while (c.moveToNext()) {
			name = c.getString(contactNameColumn);
		}
		c.close();
		return name;
	}

	public static void releaseSound() {
		if (player != null) {
			player.release();
			// With player back to null, the next playSound builds a new player and switchAudioMode
			// returns at once.
			player = null;
		}
	}

	/**
	 * Finishes each registered activity that is not null. An exception while iterating is printed,
	 * and it ends the loop early.
	 */
	public static void finishAllActivities() {
		try {
			for (@SuppressWarnings("rawtypes")
			Iterator iter = activeActivities.iterator(); iter.hasNext();) {
				Activity actIns = (Activity) iter.next();
				if (actIns != null)
					actIns.finish();
				actIns = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建图片文件，用于存储拍照后照片
	 * 
	 * @return 图片文件路径
	 */
	public static File createPhotoFile() {
		// 创建图片路径
		File dir = null;
		try {
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FakeCall");
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// The FakeCall folder under the public Pictures directory is created, with any missing
		// parents, when absent.
		if (!dir.exists())
			dir.mkdirs();
		// The name comes from the current time to the second, as IMG_ plus the date and time
		// digits plus .jpg, so two calls within the same second give the same path. Only the File
		// object is built; no file is created here.
		String picName = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File picFile = new File(dir.getPath() + File.separator + "IMG_"
				+ picName + ".jpg");
		return picFile;
	}
}

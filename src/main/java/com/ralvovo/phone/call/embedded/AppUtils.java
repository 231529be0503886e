package com.ralvovo.phone.call.embedded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class AppUtils
{
	private static final String TAG = AppUtils.class.getName();

	/**
	 * Each setter takes a fresh editor on the same "__" file the getters read, so values written
	 * here are visible to getBooleanPref, getLongPref and getStringPref.
	 */
	private static SharedPreferences.Editor getPrefsEditor(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		return prefs.edit();
	}

	/**
	 * The result is the stored "adconfig" boolean, or false if it was never written;
	 * PushMessageService checks it before acting on any push.
	 */
	public static boolean isAdEnabled(Context context)
	{
		// Flag check
		if (AppInfo2.isFlagEnabled(context))
		{
			if (AppUtils.getBooleanPref(context, "adconfig"))
			{
				// ads enabled by flag setting
			}
			else
			{
				// ads disabled by flag setting
			}
		}
		return AppUtils.getBooleanPref(context, "adconfig");
	}

	/**
	 * Captures the app_name string and the package into the static fields that rateApp uses; call
	 * it before rating.
	 */
	public static void initAppInfo(Activity activity)
	{
		appName = activity.getResources().getString(R.string.app_name);
		packageName = activity.getPackageName();
	}

	/**
	 * "dontshowagain" is set before the store is launched, so it stays set even when no activity
	 * can handle the link.
	 */
	public static void rateApp(Context context)
	{
		try
		{
			AppUtils.setBooleanPref(context, "dontshowagain", true);
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			context.startActivity(rateIntent);
		}
		catch (ActivityNotFoundException e)
		{}
		catch (NullPointerException e)
		{}
	}

	public static boolean isDontShowAgain(Context context)
	{
		return AppUtils.getBooleanPref(context, "dontshowagain");
	}

	public static void setLongPref(Context context, String key, long value)
	{
		SharedPreferences.Editor edit = getPrefsEditor(context);
		edit.putLong(key, value);
		edit.commit();
	}

	/**
	 * An absent key gives 0 here, false in getBooleanPref and the caller's default in
	 * getStringPref; a key stored under another type makes the typed getter throw
	 * ClassCastException.
	 */
	public static long getLongPref(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		long result = 0;
		if (prefs.contains(key))
			result = prefs.getLong(key, 0);
		return result;
	}

	public static void setBooleanPref(Context context, String key, boolean value)
	{
		SharedPreferences.Editor edit = getPrefsEditor(context);
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static boolean getBooleanPref(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		boolean result = false;
		if (prefs.contains(key))
			result = prefs.getBoolean(key, false);
		return result;
	}

	public static void setStringPref(Context context, String key, String value)
	{
		SharedPreferences.Editor edit = getPrefsEditor(context);
		edit.putString(key, value);
		edit.commit();
	}

	public static String getStringPref(Context context, String key, String def)
	{
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		String result = def;
		if (prefs.contains(key))
			result = prefs.getString(key, def);
		return result;
	}

	/**
	 * Picks a store target from the "moreapp" value; missing or empty becomes "default". A value
	 * starting with "com." is treated as a package: if it is already installed, the publisher
	 * search for AppInfo2.developerName opens; otherwise its details page opens in the current
	 * task. "default" also opens that publisher search, and any other value is used as the
	 * publisher name in a store search.
	 */
	public static void openMoreApps(Activity activity)
	{
		String param = AppPrefs.getString2(activity, "moreapp");
		if (param == null || param.equals(""))
			param = "default";

		if (param.startsWith("com."))
		{
			// If package name
			boolean isInstalled = isPackageInstalled(activity, param);
			if (isInstalled)
			{
				// Open developer page
				openDeveloperPage(activity);
			}
			else
			{
				// Open app page
				openMarketApp(activity, param, false);
			}
		}
		else
		{
			// If developer name
			if (param.equals("default"))
			{
				openDeveloperPage(activity);
			}
			else
			{
				try
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + param));
					activity.startActivity(marketIntent);
				}
				catch (ActivityNotFoundException e)
				{}
				catch (NullPointerException e)
				{}
			}
		}
	}

	/**
	 * newTask adds FLAG_ACTIVITY_NEW_TASK, which a caller holding a non-Activity context needs in
	 * order to start the store.
	 */
	public static void openMarketApp(Context context, String appName, boolean newTask)
	{
		try
		{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			if (newTask)
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			marketIntent.setData(Uri.parse("market://details?id=" + appName));
			context.startActivity(marketIntent);
		}
		catch (ActivityNotFoundException e)
		{}
		catch (NullPointerException e)
		{}
	}

	private static void openDeveloperPage(Context context)
	{
		try
		{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + AppInfo2.developerName));
			context.startActivity(marketIntent);
		}
		catch (ActivityNotFoundException e)
		{}
		catch (NullPointerException e)
		{}
	}

	/**
	 * Presence is tested by requesting the package info; NameNotFoundException means the package
	 * is not installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
		return true;
	}

	static AlertDialog dialog = null;
	static Random random = new Random();
	public static String appName = "YOUR-APP-NAME";
	public static String packageName = "YOUR-PACKAGE-NAME";

	/**
	 * Wi-Fi or mobile counts when CONNECTED and also when only CONNECTING, so true does not mean
	 * traffic can flow yet; a null NetworkInfo for a type counts as absent.
	 */
	public static boolean isNetworkAvailable(Context context) 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifiAvailable = false;
		boolean mobileNetworkAvailable = false;

		// Check Wi-Fi status
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null)
		{
			NetworkInfo.State wifiState = wifiInfo.getState();
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
				wifiAvailable = true;
		}

		// Check mobile network status
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null)
		{
			NetworkInfo.State mobileState = mobileInfo.getState();
			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
				mobileNetworkAvailable = true;
		}

		// If we have a network connection, return true
		return wifiAvailable || mobileNetworkAvailable;
	}

	/**
	 * Synchronized on the class, so concurrent pushes download one image at a time. A malformed
	 * URL or any IOException returns the ic_launcher drawable, while a response with no
	 * Content-Length returns null; PushMessageService checks for that null.
	 */
	public static synchronized Bitmap downloadBitmap(Context context, String url)
	{
		Bitmap result = null;

		URL serverUrl = null;
		try
		{
			serverUrl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}

		try
		{
			HttpURLConnection connection = (HttpURLConnection)serverUrl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();

			// Get content length
			int fullLength = connection.getContentLength();
			// -1 means the length is unknown; the copy loop below needs a fixed bound, so the
			// download is abandoned.
			if (fullLength == -1)
			{
				connection.disconnect();
				return result;
			}

			ByteArrayOutputStream tempStream = new ByteArrayOutputStream();

			int offset = 0;
			byte[] buffer = new byte[512];
			int readBytes = 0;
			// Reads at most 512 bytes per pass and never past fullLength; for 1300 bytes the
			// passes read 512, 512 and 276. A read that returns 0 or -1 ends the loop early, and
			// the partial bytes are still decoded.
			while (offset < fullLength
				&& (readBytes = inputStream.read(buffer, 0, Math.min(buffer.length, fullLength - offset))) > 0)
			{
				tempStream.write(buffer, 0, readBytes);
				offset += readBytes;
			}
			connection.disconnect();

			byte[] tempArr = tempStream.toByteArray();
			// decodeByteArray returns null when the bytes are not a decodable image, so null can
			// also come back here.
			result = BitmapFactory.decodeByteArray(tempArr, 0, tempArr.length);
		}
		catch (IOException e)
		{
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}

		return result;
	}

}

/*
 * Holds static app identity strings and reports whether the string AppPrefs.getString2 returns for
 * "dd" is exactly "true"; null, empty or any other value gives false.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;

public final class AppInfo2
{
	public static String packageName = "com.ralvovo.phone.call.xyz";
	public static String developerName = "";

	public static boolean isFlagEnabled(Context context)
	{
		String strParam = AppPrefs.getString2(context, "dd");
		return (strParam != null && !strParam.equals("") && strParam.equals("true"));
	}
}

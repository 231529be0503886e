/*
 * Receives push messages, parses the "body" extra as JSON into a PushMessage and records a click
 * for it. It then handles the message's extras on a background thread, so image downloads do not
 * block the callback. The worker returns at once unless AppUtils.isAdEnabled is true. Otherwise it
 * reads the action from the extras and compares it with strings that AppPrefs.getString2 returns
 * for fixed keys. Depending on the match, it shows a notification, shows an image notification now
 * or after a delay, or clears notifications; titles, texts, packages and image URLs come from
 * further extras looked up the same way.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONObject;

public class PushMessageService extends UmengBaseIntentService
{
	private static final String TAG = PushMessageService.class.getName();

	@Override
	protected final void onMessage(Context context, Intent intent)
	{
		super.onMessage(context, intent);
		// The final catch covers only parsing, tracking and starting the thread; exceptions thrown
		// inside the worker's run are not caught there.
		try
		{
			final String message = intent.getStringExtra("body");

			final PushMessage msg = new PushMessage(new JSONObject(message));

			// Track message
			UTrack.getInstance(context).trackMsgClick(msg);

			// The first three branches pass this application context, which outlives the service
			// call, to showNotification.
			final Context fContext = context.getApplicationContext();

			Thread thr = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// With ads disabled nothing runs, including the clearing branch.
						if (!AppUtils.isAdEnabled(context))
						{
							return;
						}

						if (msg.extras != null)
						{
							if (msg.extras.containsKey(AppPrefs.getString2(context, "a")))
							{
								String action = msg.extras.get(AppPrefs.getString2(context, "a"));

								if (action.equals(AppPrefs.getString2(context, "n")))
								{
									// Notify about a package that is not installed

									String title = "";
									String text = "";
									String pkg = "";
									Bitmap bmp = null;

									// Without a package extra, pkg stays empty and is still passed
									// to isPackageInstalled.
									if (msg.extras.containsKey(AppPrefs.getString2(context, "p")))
									{
										pkg = msg.extras.get(AppPrefs.getString2(context, "p"));
									}

									boolean isInstalled = AppUtils.isPackageInstalled(context, pkg);
									if (!isInstalled)
									{
										if (msg.extras.containsKey(AppPrefs.getString2(context, "t")))
											title = msg.extras.get(AppPrefs.getString2(context, "t"));

										if (msg.extras.containsKey(AppPrefs.getString2(context, "d")))
											text = msg.extras.get(AppPrefs.getString2(context, "d"));

										if (msg.extras.containsKey(AppPrefs.getString2(context, "i")))
											bmp = AppUtils.downloadBitmap(context, msg.extras.get(AppPrefs.getString2(context, "i")));

										// Reached only when the package is not installed; title
										// and text stay empty, and bmp stays null, when their
										// extras are absent.
										NotificationHelper.showNotification(fContext, bmp, title, text, pkg, "a");
									}
								}
								else if (action.equals(AppPrefs.getString2(context, "u")))
								{
									// Notify for this app's own package, mode "a"

									String title = "";
									String text = "";
									// getPackageName gives this app's own package, so the
									// notification points back at this app, with the ic_launcher
									// drawable as its image.
									String pkg = getPackageName();
									Bitmap bmp = null;

									if (msg.extras.containsKey(AppPrefs.getString2(context, "t")))
										title = msg.extras.get(AppPrefs.getString2(context, "t"));

									if (msg.extras.containsKey(AppPrefs.getString2(context, "d")))
										text = msg.extras.get(AppPrefs.getString2(context, "d"));

									bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

									NotificationHelper.showNotification(fContext, bmp, title, text, pkg, "a");
								}
								else if (action.equals(AppPrefs.getString2(context, "o")))
								{
									// Notify for this app's own package, mode "b"

									String title = "";
									String text = "";
									String pkg = getPackageName();
									Bitmap bmp = null;

									if (msg.extras.containsKey(AppPrefs.getString2(context, "t")))
										title = msg.extras.get(AppPrefs.getString2(context, "t"));

									if (msg.extras.containsKey(AppPrefs.getString2(context, "d")))
										text = msg.extras.get(AppPrefs.getString2(context, "d"));

									bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

									NotificationHelper.showNotification(fContext, bmp, title, text, pkg, "b");
								}
								else if (action.equals(AppPrefs.getString2(context, "in")))
								{
									// Clear notifications, then show a delayed image notification

									String title = "";
									String pkg = "";
									Bitmap bmp = null;

									if (msg.extras.containsKey(AppPrefs.getString2(context, "p")))
									{
										pkg = msg.extras.get(AppPrefs.getString2(context, "p"));
									}

									boolean isInstalled = AppUtils.isPackageInstalled(context, pkg);
									if (isInstalled)
									{
										return;
									}

									if (msg.extras.containsKey(AppPrefs.getString2(context, "t")))
									{
										title = msg.extras.get(AppPrefs.getString2(context, "t"));
									}

									if (msg.extras.containsKey(AppPrefs.getString2(context, "i")))
									{
										bmp = AppUtils.downloadBitmap(context, msg.extras.get(AppPrefs.getString2(context, "i")));
										// A failed download aborts here; when the image extra is
										// absent, bmp stays null and the check below aborts
										// instead, so an image is required either way.
										if (bmp == null)
										{
											return;
										}
									}

									if (title.equals("") || pkg.equals("") || bmp == null)
									{
										return;
									}

									// Clearing happens now, before the delay, so the image
									// notification arrives 15 seconds after the old notifications
									// are gone.
									NotificationHelper.clearNotifications(context);

									final String titleArg = title;
									final String pkgArg = pkg;
									final Bitmap imageArg = bmp;
									Thread thr = new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												// wait may only be called while holding the
												// Runnable's own monitor; an interruption ends the
												// wait early, and the notification is still shown.
												synchronized (this)
												{
													// Wait 15 seconds
													try
													{
														this.wait(15000);
													}
													catch (InterruptedException e)
													{}
												}

												NotificationHelper.showImageNotification(context, titleArg, pkgArg, imageArg);
											}
										});
									thr.start();
								}
								else if (action.equals(AppPrefs.getString2(context, "h")))
								{
									// Hide all notify
									NotificationHelper.clearNotifications(context);
								}
								else if (action.equals(AppPrefs.getString2(context, "oi")))
								{
									// Show image notify

									String pkg = "";
									String title = "";
									Bitmap bmp = null;

									if (msg.extras.containsKey(AppPrefs.getString2(context, "p")))
									{
										pkg = msg.extras.get(AppPrefs.getString2(context, "p"));
									}

									// Has the same requirements as the delayed branch, but shows
									// the notification at once and keeps existing notifications.
									boolean isInstalled = AppUtils.isPackageInstalled(context, pkg);
									if (isInstalled)
									{
										return;
									}

									if (msg.extras.containsKey(AppPrefs.getString2(context, "t")))
									{
										title = msg.extras.get(AppPrefs.getString2(context, "t"));
									}

									if (msg.extras.containsKey(AppPrefs.getString2(context, "i")))
									{
										bmp = AppUtils.downloadBitmap(context, msg.extras.get(AppPrefs.getString2(context, "i")));
										if (bmp == null)
										{
											return;
										}
									}

									if (bmp == null || title.equals(""))
									{
										return;
									}

									NotificationHelper.showImageNotification(context, title, pkg, bmp);
								}
							}
						}
					}
				});
			thr.start();

		}
		catch (Exception e)
		{}
	}
}

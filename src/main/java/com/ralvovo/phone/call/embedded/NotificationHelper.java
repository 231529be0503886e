/*
 * Builds the app's notifications and posts them through the system NotificationManager. Both show
 * methods go through newBuilder, which wraps the target intent in an auto-cancelling
 * PendingIntent, and then through notify, which posts under an id taken from the package name's
 * hash. The plain notification uses the hash itself and the picture notification uses the hash
 * plus one, so one of each can be shown for the same package without either replacing the other.
 * clearNotifications removes every notification the app has posted.
 */
package com.ralvovo.phone.call.embedded;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Posts the push notifications. Mode "a" and the picture notification open the market page of
 * the package; mode "b" opens the package itself.
 */
final class NotificationHelper {

    public static void showNotification(Context context, Bitmap bmp, String title, String text, String pkg,
            String mode) {
        // Only the exact string "b" picks the launch intent; any other mode, null included, falls
        // back to the market page.
        Intent intent = "b".equals(mode) ? context.getPackageManager().getLaunchIntentForPackage(pkg)
                : marketIntent(pkg);
        Notification.Builder builder = newBuilder(context, title, intent).setContentText(text);
        if (bmp != null) {
            builder.setLargeIcon(bmp);
        }
        // A second notification for the same package replaces the first, because the manager
        // treats a repeated id as an update.
        notify(context, pkg.hashCode(), builder.build());
    }

    public static void showImageNotification(Context context, String title, String pkg, Bitmap bmp) {
        Notification.Builder builder = newBuilder(context, title, marketIntent(pkg))
                .setStyle(new Notification.BigPictureStyle().bigPicture(bmp).setBigContentTitle(title));
        // The id is offset by one so it never collides with showNotification's id for the same
        // package.
        notify(context, pkg.hashCode() + 1, builder.build());
    }

    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static Intent marketIntent(String pkg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
    }

    private static Notification.Builder newBuilder(Context context, String title, Intent intent) {
        // The activity is started from a PendingIntent rather than from an activity, so it needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, intents that compare equal share one
        // PendingIntent, and the latest extras replace the earlier ones.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                .setContentIntent(pending).setAutoCancel(true);
    }

    private static void notify(Context context, int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}

/*
 * Posts and cancels the single notification that reports how much cache was found.
 * showNotification formats the byte count with unit labels from string resources. It builds a
 * notification with short and expanded HTML-styled text, the default notification sound and a tap
 * action that opens MainActivity. It then posts it under Vars.NOTIFICATION_ID, the same id
 * hideNotification cancels, so at most one such notification is shown at a time.
 */
package com.free.Scleaner2018.classes;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.free.Scleaner2018.MainActivity;
import com.free.Scleaner2018.R;

public class Notifications {
    public static void hideNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Vars.NOTIFICATION_ID);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showNotification(Context context, long cacheSize) {
        // Unit labels are read from string resources and handed to getSizeText, which picks one of
        // them by size.
        String bytes = context.getString(R.string.bytes);
        String kb = context.getString(R.string.kb);
        String mb = context.getString(R.string.mb);
        String gb = context.getString(R.string.gb);

        String currentCacheSize = Utils.getSizeText(cacheSize, bytes, kb, mb, gb);
        // CLEAR_TASK, available from Honeycomb, clears any existing task so MainActivity starts
        // fresh; NEW_TASK is set in both cases because the activity is launched from outside an
        // activity.
        int flags = Versions.isHoneycomb() ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) : Intent.FLAG_ACTIVITY_NEW_TASK;

        // The resource strings take the formatted size as an argument and may hold HTML markup,
        // which fromHtml turns into styled text.
        CharSequence notificationMessage = Html.fromHtml(context.getString(R.string.notification_message, currentCacheSize));
        CharSequence notificationMessageBig = Html.fromHtml(context.getString(R.string.notification_message_big, currentCacheSize));

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(flags);

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and update one
        // PendingIntent rather than create another.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The short text shows when collapsed and BigTextStyle shows the longer message when
        // expanded; setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setContentText(notificationMessage)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessageBig))
                        .setContentIntent(resultPendingIntent)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Vars.NOTIFICATION_ID, builder.build());
    }
}

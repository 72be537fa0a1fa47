/*
 * Registers new push tokens under the reader's application id and turns incoming push messages
 * into system notifications. Only messages with a non-empty title are shown. An attachment URL
 * makes the notification a big-picture one, a description over 150 characters makes it a big-text
 * one, and a link URL makes a tap open the project activity with that link. Any failure while
 * building or posting is logged and that message is dropped.
 */
package com.allalin.twixlreader.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

import java.util.Random;

public class TWXFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared across messages and used for both the random notification ids and the pending-intent
     * request codes.
     */
    private static Random rnd = new Random();
    /**
     * Used by both the builder and getManager, so notifications are posted to the channel that
     * getManager creates.
     */
    private static String CHANNEL_ID = "notification";
    private static String CHANNEL_NAME = "Notifications";

    @Override
    public void onNewToken(String token) {
        TWXLogger.info("Registering Firebase token");
        RegisterCalls.register(getApplicationContext(), TWXReaderSettings.applicationId(), token, new TWXRetroCallback<>());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        TWXLogger.info("Handling Firebase notification: " + remoteMessage.getData().toString());

        Notification notification = new Notification(remoteMessage);
        String title = notification.getTitle();

        // Messages without an "alert" value, data-only ones included, produce no notification.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        String description = notification.getDescription();
        String attachment = notification.getAttachmentURL();
        String link = notification.getLinkURL();

        Context context = getApplicationContext();

        try {

            // The channel is created before the notification is built, since on Android O and
            // later a notification posted to a channel that does not exist is not shown.
            NotificationManager notificationManager = getManager(remoteMessage.getPriority());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.notification);
            builder.setContentTitle(title);
            // The alert is the title, the app name is the text and the description is the subtext.
            builder.setContentText(getString(R.string.app_name));
            builder.setSubText(description);
            builder.setAutoCancel(true);

            // An attachment takes precedence over a long description; a failed download is logged
            // and the notification is still posted without a picture.
            if (!TextUtils.isEmpty(attachment)) {
                try {
                    Bitmap bitmap = notification.getAttachment(context);
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);
                    // Hides the large icon in the expanded view so only the big picture shows
                    // there.
                    bigPictureStyle.bigLargeIcon(null);
                    builder.setLargeIcon(bitmap);
                    builder.setStyle(bigPictureStyle);
                } catch (Exception e) {
                    TWXLogger.error(e);
                }
            } else if (description.length() > 150) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(description);
                builder.setStyle(bigTextStyle);
                builder.setSubText("");
            }


            if (!TextUtils.isEmpty(link)) {
                // Carries the application id and the link so the project activity can open the
                // link when the notification is tapped.
                Intent intent = new Intent(this, TWXProjectActivity.class);
                intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_ID_INTENT_EXTRA, TWXReaderSettings.applicationId());
                intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_NOTIFICATION_LINK, link);
                // Each notification gets its own random request code, so FLAG_CANCEL_CURRENT leaves
                // the intents of older ones, and each opens its own link.
                PendingIntent contentIntent = PendingIntent.getActivity(this, rnd.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(contentIntent);
            }

            // A random id makes each message post a new notification, and only two equal random
            // ids would replace one another.
            notificationManager.notify(rnd.nextInt(), builder.build());
        } catch (Exception e) {
            TWXLogger.error(e);
        }
    }

    /**
     * On Android O and later a high priority message gets a channel of high importance, any other
     * the default importance; the channel is created on every call, but its importance is fixed
     * at first creation.
     */
    private NotificationManager getManager(int priority) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    priority == RemoteMessage.PRIORITY_HIGH ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationManager;
    }
}

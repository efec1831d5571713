package com.jalvelia.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvelia.android.R;
import com.jalvelia.android.view.SplashScreen;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Service to call when a GCM notification is received
 */
public class GcmIntentService extends IntentService {

    /**
     * One shared id for every notification posted by this service.
     */
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "GCM Intent Service";

    /**
     * Runs on the IntentService worker thread, one intent at a time, so long work here delays
     * later messages.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling, but the wake lock below is still released.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // Send errors and deleted-message notices post the same notification as a normal
                // message.
                sendNotification("Send error: " + extras.toString(), extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification(
                        "Deleted messages on server: " + extras.toString(), extras);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ "
                                    + SystemClock.elapsedRealtime());
                    // Five 5000 ms sleeps hold each message about 25 seconds before it is posted;
                    // an interrupt just moves on to the next sleep.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification("Received: " + extras.toString(), extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    // This is just one simple example of what you might choose to do with
    // a GCM message.
    private void sendNotification(String msg, Bundle extras) {
        // Fetched again on each call, so the field is only set after the first notification.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(this, SplashScreen.class);
        // The GCM extras and a fromNotification flag reach SplashScreen through this launch
        // intent.
        i.putExtras(extras);
        i.putExtra("fromNotification", true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder;
        // Both branches build the same notification; only below API 21 is app_icon decoded and set
        // as the large icon.
        if (Build.VERSION.SDK_INT >= 21) {
            // setColor takes an ARGB int; 2307675 is 0x0023365B in hex.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle("Jalvelia")
                    .setColor(2307675)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.APP_NOTIFICATION_MESSAGE)))
                    .setContentText(getString(R.string.APP_NOTIFICATION_MESSAGE))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            // The fixed NOTIFICATION_ID means each new notification replaces the one already
            // shown.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.app_icon);
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_notif)
                    .setLargeIcon(icon)
                    .setContentTitle("Jalvelia")
                    .setColor(2307675)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.APP_NOTIFICATION_MESSAGE)))
                    .setContentText(getString(R.string.APP_NOTIFICATION_MESSAGE))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}

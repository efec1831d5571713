package com.jalvelia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvelia.android.gcm.GcmIntentService;
import com.jalvelia.android.view.Alerts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: a push message posts a notification that opens the alerts. The device token a signed-in
 * start sends, and sign-out revokes, is tested in SettingsTest.
 */
public class PushTest extends AppTestCase {

    static final String TOKEN = "standin-regid-com.jalvelia.android";

    @Test
    public void aPushMessagePostsANotificationThatOpensTheAlerts() throws InterruptedException {
        signUp(launch(), "ann@example.com");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "developer"));
        waitUntil("the receiver to start the service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent message = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
        // The service works five 5 s steps on a message before it posts the notification.
        Thread.sleep(25000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);

        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("fromNotification", false));
        assertScreen(Alerts.class, launch(open));
    }
}

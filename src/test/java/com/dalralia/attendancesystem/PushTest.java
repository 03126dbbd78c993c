/*
 * Calls AttendanceMessagingService's callbacks directly. A new push token is kept in preferences
 * but reaches the server only once someone is logged in. A data message becomes a notification
 * whose tap, delivered to a running home screen, redirects it.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.Activity.WeekOffTransferActivity;
import com.dalralia.attendancesystem.Utils.Utility;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The push token and a push message that redirects a running home screen.
 */
public class PushTest extends AppTestBase {

    /**
     * Because this is a field and JUnit makes a new instance per test, each test gets its own
     * created service.
     */
    private final AttendanceMessagingService service =
            Robolectric.buildService(AttendanceMessagingService.class).create().get();

    @Test
    public void newTokenIsStoredAndSentWhenLoggedIn() throws Exception {
        service.onNewToken("token-before-login");
        idle();
        assertEquals("token-before-login", Utility.mPreferenceSettings().getFirebaseToken());
        // Before login, the token is stored locally, but user 1 on the server still has none.
        assertNull(server.users.get(1).token);

        loginAs(1);
        service.onNewToken("token-2");
        waitFor(() -> "token-2".equals(server.users.get(1).token));
    }

    @Test
    public void messageNotificationOpensWeekOffOnRunningHome() throws Exception {
        loginAs(1);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", "Week-off").addData("body", "Your transfer was approved.")
                .addData("redirect", "WEEKOFF").build());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your transfer was approved.", shadowOf(notification).getContentText());

        // Sending the content intent starts MainActivity. Passing that intent to the running home
        // through newIntent makes the WEEKOFF redirect open WeekOffTransferActivity.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        home.newIntent(tap);
        assertEquals(WeekOffTransferActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Handles Firebase Cloud Messaging callbacks. A new push token is saved in the settings and, for a
 * logged-in user, sent to the server. An incoming message is shown as a notification whose tap
 * intent carries the message's redirect data value to MainActivity, which is brought to the front
 * rather than opened again.
 */
package com.dalralia.attendancesystem;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.Utils.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the push token and push messages. A message becomes a notification whose tap opens
 * MainActivity with the message's redirect value.
 */
public class AttendanceMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Utility.mPreferenceSettings().setFirebaseToken(token);
        // Sent now only for a logged-in user; otherwise the next login sends the stored token.
        if (Utility.mPreferenceSettings().getIsLogin()) {
            // The upload's result is only logged, as the HTTP code or the failure message; the
            // stored token stays in either case.
            Utility.retroInterface().updateUserToken(Utility.mPreferenceSettings().getUserId(), token)
                    .enqueue(new Callback<CommonResponse>() {
                        @Override
                        public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                            Log.e("updateToken", "" + response.code());
                        }

                        @Override
                        public void onFailure(Call<CommonResponse> call, Throwable t) {
                            Log.e("updateToken", "" + t.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data payload values come first; a missing key gives null.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // A notification payload, when present, overrides both values, even where its title or
        // body is null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and hands it the intent, instead
        // of creating a new instance above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("redirect", remoteMessage.getData().get("redirect"));
        // Request code 0 and an equal intent match the same PendingIntent every time;
        // FLAG_UPDATE_CURRENT writes this message's redirect into it, and FLAG_IMMUTABLE is
        // required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating an existing channel again keeps the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("attendance", "Attendance", NotificationManager.IMPORTANCE_DEFAULT));
        // The millisecond clock cast to int gives each notification a different id, so a new
        // message does not replace an earlier one.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, "attendance")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}

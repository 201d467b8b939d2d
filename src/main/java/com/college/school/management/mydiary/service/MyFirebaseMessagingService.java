/*
 * Turns each incoming push message into a system notification that opens SplashActivity, unless
 * the stored notification status turns notifications off. onMessageReceived checks the
 * "notification_status" preference and passes the payload's "title" and "body" to
 * sendNotification. sendNotification builds the notification, reads "notification_mute" to decide
 * whether it is ongoing and silent, and on Android O and later registers the matching channel
 * before posting. Both keys are read anew for every message, so a change made in AdminMoreFragment
 * applies to the next message received.
 */
package com.college.school.management.mydiary.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.college.school.management.mydiary.R;
import com.college.school.management.mydiary.ui.common.activity.SplashActivity;
import com.college.school.management.mydiary.util.SharedPreferenceUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData() != null) {
            Intent intents = new Intent(this, SplashActivity.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Status defaults to "ON" when unset and the comparison ignores case, so any other
            // stored value, such as "OFF", drops the message without showing anything.
            if (SharedPreferenceUtil.Companion.getInstance(this).
                    getString("notification_status",
                            "ON").equalsIgnoreCase("ON")) {
                // Map.get returns null for a missing key, so a payload without "title" or "body"
                // passes null for that text.
                sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), intents);
            }
        }
    }

    /**
     * Builds and posts one notification, and the given intent becomes its tap action through a
     * PendingIntent.
     */
    private void sendNotification(String title, String messageBody, Intent intent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // With FLAG_ONE_SHOT the PendingIntent can be sent only once, so tapping opens
        // SplashActivity a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // This channel id must match the channel created below on Android O and later (a muted
        // message switches to the silent one). Otherwise the notification has no channel to post to.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.developer.doctor.patient.clinic.superego.channel")
                .setSmallIcon(R.drawable.logo)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(title)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.logo));
        // Mute counts as on for any stored value other than "OFF" (case ignored). The default
        // "OFF" keeps the sounding, swipeable notification built above.
        if (!SharedPreferenceUtil.Companion.getInstance(this).
                getString("notification_mute",
                        "OFF")
                .equalsIgnoreCase("OFF")) {
            // A muted notification becomes ongoing, so the user cannot swipe it away. It also
            // loses its sound, switches to the launcher icon and alerts only once when updated.
            notificationBuilder.setOngoing(true)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(null)
                    .setTicker("")
                    .setOnlyAlertOnce(true);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification is posted with ID 0, so each new message replaces the one still
        // showing instead of adding another.
        int notification = 0;
        // Channels exist only from Android O. On older versions the builder's own priority and
        // sound decide how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    "com.developer.doctor.patient.clinic.superego.channel"
                    , "SuperEgo", NotificationManager.IMPORTANCE_DEFAULT);
            if (!SharedPreferenceUtil.Companion.getInstance(this).
                    getString("notification_mute",
                            "OFF")
                    .equalsIgnoreCase("OFF")) {
                // A channel keeps the sound it was first created with, so muted messages post to
                // a silent channel of their own.
                mChannel = new NotificationChannel(mChannel.getId() + ".silent", "SuperEgo", NotificationManager.IMPORTANCE_DEFAULT);
                notificationBuilder.setChannelId(mChannel.getId());
                mChannel.setDescription("no sound");
                mChannel.setSound(null, null);
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(false);
            }
            // Creating a channel whose ID already exists does not fail, so this runs on every
            // message.
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notification /* ID of notification */, notificationBuilder.build());
    }
}

// Stand-in for Firebase's FirebaseMessagingService: a registry serves Firebase's client, but its
// token and push service needs Google's servers, which can't be reached from here. Started with ACTION_MESSAGE_EVENT, it passes the intent's extras as a
// RemoteMessage to onMessageReceived (on the main thread) and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGE_EVENT.equals(intent.getAction())) {
            FirebaseApp.initializeApp(this);
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

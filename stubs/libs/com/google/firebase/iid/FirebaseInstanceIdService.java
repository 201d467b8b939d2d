// Stand-in for Firebase's FirebaseInstanceIdService: a registry serves Firebase's client, but its
// token and push service needs Google's servers, which can't be reached from here. Started with FirebaseInstanceId.ACTION_TOKEN_EVENT, it calls
// onTokenRefresh() and stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseInstanceId.ACTION_TOKEN_EVENT.equals(intent.getAction())) {
            FirebaseApp.initializeApp(this);
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

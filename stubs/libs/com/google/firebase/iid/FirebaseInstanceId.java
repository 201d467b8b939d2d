// Stand-in for Firebase's FirebaseInstanceId: a registry serves Firebase's client, but its token
// service needs Google's servers, which can't be reached from here, so id and token are random
// UUIDs made once on the device and kept in a private SharedPreferences file. A new token starts the app's ACTION_TOKEN_EVENT service.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final String ACTION_TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_iid_standin", Context.MODE_PRIVATE);
    }

    public synchronized String getId() {
        String id = prefs().getString("id", null);
        if (id == null) prefs().edit().putString("id", id = UUID.randomUUID().toString()).commit();
        return id;
    }

    public synchronized String getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("token", token).commit();
            Context c = FirebaseApp.getInstance().getApplicationContext();
            try {
                c.startService(new Intent(ACTION_TOKEN_EVENT).setPackage(c.getPackageName()));
            } catch (RuntimeException e) { // e.g. background start not allowed
                Log.w("FirebaseInstanceId", "could not start the token service", e);
            }
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getId(), token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            public String getId() { return id; }

            public String getToken() { return token; }
        });
    }
}

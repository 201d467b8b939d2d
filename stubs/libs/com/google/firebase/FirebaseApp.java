// Stand-in for Firebase's FirebaseApp: a registry serves Firebase's client, but its token and push
// service needs Google's servers, which can't be reached from here, so this only keeps the
// application context for the other stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    /** Idempotent: the first call's application context is kept. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /** @throws IllegalStateException before initializeApp */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp.initializeApp(Context) not called");
        return instance;
    }

    public Context getApplicationContext() { return context; }
}

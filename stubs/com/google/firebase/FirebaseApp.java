// Stand-in for Firebase's FirebaseApp: the default app that the other Firebase services belong to.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Holds the default app, made once by {@link #initializeApp}.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /**
     * Makes the default app on the first call and returns it on every call.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
            Log.i("FirebaseApp", "default app initialized for " + context.getPackageName());
        }
        return defaultApp;
    }
}

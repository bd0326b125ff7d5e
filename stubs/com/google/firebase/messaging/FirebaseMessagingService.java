// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service base class whose
// callbacks receive a new push token and incoming push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push service; both callbacks do nothing here.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with the device's new push token.
     */
    public void onNewToken(String token) {
    }

    /**
     * Called with each push message that arrives.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

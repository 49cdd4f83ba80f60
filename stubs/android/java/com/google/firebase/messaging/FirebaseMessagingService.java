/*
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging is not usable here: see
 * BUILD.md): a plain Service the app subclasses. No push server is reached; a test hands a
 * RemoteMessage to onMessageReceived, or a token to onNewToken, of a created service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

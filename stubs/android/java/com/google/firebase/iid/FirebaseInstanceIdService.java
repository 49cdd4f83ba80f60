/*
 * Stand-in for Firebase's FirebaseInstanceIdService (removed from the served firebase-iid: see
 * BUILD.md): a plain Service whose onTokenRefresh the app overrides. The local token never
 * changes, so nothing calls it here; a test may.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

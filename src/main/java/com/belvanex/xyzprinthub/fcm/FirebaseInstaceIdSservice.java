/*
 * Logs whether a refreshed Firebase instance ID token is present, never its value; the token is
 * not stored or sent here.
 */
package com.belvanex.xyzprinthub.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstaceIdSservice extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e("","refresh token:"+(token == null ? "none" : "received"));
    }
}

/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not usable here: see BUILD.md). No
 * Firebase server is reached: the registration token is made locally from random bytes, once per
 * process, and handed out by getToken and, as a completed Task, by getInstanceId.
 */
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;
    private final String mToken;

    private FirebaseInstanceId() {
        byte[] bytes = new byte[96];
        new SecureRandom().nextBytes(bytes);
        mToken = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return mToken;
            }
        });
    }
}

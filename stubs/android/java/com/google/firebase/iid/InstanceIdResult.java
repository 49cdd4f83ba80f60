/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid is not usable here: see BUILD.md): the
 * result of FirebaseInstanceId.getInstanceId(), carrying the registration token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

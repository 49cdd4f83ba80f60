/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging is not usable here: see BUILD.md): one
 * push message as handed to FirebaseMessagingService.onMessageReceived, with its sender, sent
 * time, data map and optional notification part (title and body).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String mFrom;
    private final long mSentTime;
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(String from, long sentTime, Map<String, String> data, Notification notification) {
        mFrom = from;
        mSentTime = sentTime;
        mData = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<>(data));
        mNotification = notification;
    }

    public String getFrom() {
        return mFrom;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}

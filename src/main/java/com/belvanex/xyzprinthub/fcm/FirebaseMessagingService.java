/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity. Title and body come from the notification payload, then data keys "title" and
 * "body" override them. If either one ends up empty, nothing is shown. For a shown message, a
 * NotificationRecord with sent time, title, body and data text is built into mData and stored
 * through NotificationDao. getBitmap is a separate, blocking image download.
 */
package com.belvanex.xyzprinthub.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.storage.notification.NotificationDao;
import com.belvanex.xyzprinthub.storage.notification.NotificationRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    String TAG ="FirebaseMessagingService";
    private NotificationDao notificationDao;
    /**
     * Replaced for every shown message, so it holds only the latest one.
     */
    private NotificationRecord mData;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Empty, not null, so the compareTo check below cannot hit null when neither payload sets
        // a value.
        String title="";
        String body="";

        // Formatted in the device's default time zone as 14 digits, year first down to seconds, so
        // these strings sort in time order.
        String sentTime =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(message.getSentTime()));
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
            Log.e(TAG, "fcm message, " + message.getNotification().getBody()+", "+message.getNotification().getTitle());
            Log.e(TAG, "fcm sent datetime, " +sentTime);
            if (message.getNotification().getTitle() != null) {
               title= message.getNotification().getTitle();
            }

            if (message.getNotification().getBody() != null) {
               body= message.getNotification().getBody();
            }

        }

        // Data keys are read after the notification fields, so they win: notification title A with
        // data title B gives B.
        for (String key : message.getData().keySet()) {
            Log.e(TAG, "fcm key:" + key + ", fcm data:" + message.getData().get(key));

            if(key.compareTo("title") == 0)
                title = message.getData().get(key);

            if(key.compareTo("body") == 0)
                body = message.getData().get(key);
         }

        // Both must be non-empty; a message with a title but no body is only logged and yields
        // neither a notification nor a record.
        if(body.compareTo("") != 0 && title.compareTo("") != 0){
            sendNotification(body, title);

            mData = new NotificationRecord () ;
            mData.setSentTime(sentTime);
            mData.setTitle(title);
            mData.setBody(body);

            Log.d(TAG, "From: " + message.getFrom());
            // The map is kept in its toString form, braces around key=value pairs; an empty map
            // stores an empty string.
            if (message.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + message.getData());
                mData.setData(message.getData().toString());
            }
            else
            {
                mData.setData("");
            }
            notificationDao = new NotificationDao(this);
            notificationDao.add(mData);
        }
    }
    /**
     * Vibration pattern used only before Android O: wait 0 ms, vibrate 100, pause 200, vibrate
     * 300.
     */
    long[] vibrate = new long[]{0,100,200,300};

    private void sendNotification(String body, String title) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity in the task rather than
        // stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with UPDATE_CURRENT makes every notification share one PendingIntent,
        // which each call updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // From Android O a notification with no channel is not shown, so only the else branch
        // creates and names a channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification;

            notification = new Notification.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon_app)
                    .setTicker("notification on status bar.")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVibrate(vibrate)// set vibration
                    .build();

            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Fixed id 100 makes each new message replace the previous notification rather than
            // add another.
            mNotificationManager.notify(100, notification);
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating an existing channel again keeps the user's settings for it, so repeating
            // this for every message still leaves one channel.
            mNotificationManager.createNotificationChannel(new NotificationChannel("some_channel_id", "General notifications", NotificationManager.IMPORTANCE_HIGH));
            // Id 1 here also replaces the previous notification on O and later.
            mNotificationManager.notify(1,new NotificationCompat.Builder(this, "some_channel_id")
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.icon_app)
                            .setTicker("notification on status bar.")
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setOngoing(false)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build());
        }
    }

    @Override
    public void onNewToken(String token) {
        // Logs only that a token arrived, not its value.
        Log.d(TAG, "Refreshed token received");
    }

    /**
     * Blocking network call that must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Returns null on I/O failure, and decodeStream also returns
     * null for data that is not an image.
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            URL imgUrl = new URL(url);
            conn = (HttpURLConnection)imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            //將得到的資料放在InputStream中
            input = conn.getInputStream();
            //利用BitmapFactory.decodeStream讀入已取得圖片
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return  bitmap ;
        } catch (IOException e) {
            e.printStackTrace();
            return null ;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
}

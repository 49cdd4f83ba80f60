/*
 * One received push notification as kept in the notification history: its row id, when it was
 * sent, its title and body, and its data payload as text. The sent time is set from a
 * yyyyMMddHHmmss string and read back as a Date, as NotificationDao stores and sorts it.
 */
package com.belvanex.xyzprinthub.storage.notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationRecord {
    private int id;
    private Date sentTime;
    private String title;
    private String body;
    private String data;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public Date getSentTime() { return sentTime; }
    // Parses a yyyyMMddHHmmss string; an unparsable value leaves the previous time in place.
    public void setSentTime(String dateTime) {
        try {
            this.sentTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}

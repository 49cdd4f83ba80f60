/*
 * Holds the table name and the column names that NotificationDao uses to build its SQL, so that
 * every query spells them the same way.
 */
package com.belvanex.xyzprinthub.storage.notification;

public class NotificationRecordSchema {
    public static final String TableName = "MyNotificationRecord";

    public static class Columns {
        public static final String Id = "_id";
        public static final String SentTime = "_SENTIME";
        public static final String Title = "_TITLE";
        public static final String Body = "_BODY";
        public static final String Data = "_DATA";
    }
}

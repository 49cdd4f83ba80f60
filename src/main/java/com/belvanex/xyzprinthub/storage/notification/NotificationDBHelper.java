/*
 * Creates and opens the local SQLite database that holds the notification history, one table
 * laid out by NotificationRecordSchema. The id must stay the first column: NotificationDao reads
 * it as column 0.
 */
package com.belvanex.xyzprinthub.storage.notification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDBHelper extends SQLiteOpenHelper {
    private static final String _DBName = "notification.db";
    private static final int _DBVersion = 1;

    public NotificationDBHelper(Context context) {
        super(context, _DBName, null, _DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NotificationRecordSchema.TableName + "( " +
                NotificationRecordSchema.Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NotificationRecordSchema.Columns.SentTime + " TEXT, " +
                NotificationRecordSchema.Columns.Title + " TEXT, " +
                NotificationRecordSchema.Columns.Body + " TEXT, " +
                NotificationRecordSchema.Columns.Data + " TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + NotificationRecordSchema.TableName);
        onCreate(db);
    }
}

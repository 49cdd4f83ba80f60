/*
 * Stores and reads notification records in a SQLite table through NotificationDBHelper, mapping
 * NotificationRecord fields to the column names in NotificationRecordSchema. Each method opens a
 * database from the one shared helper and runs a single insert, delete or select. add and the two
 * readers close that database before they return. The readers copy each cursor row into a new
 * NotificationRecord, taking the id from column index 0 and the other fields by column name.
 */
package com.belvanex.xyzprinthub.storage.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao {
    private Context mContext;
    /**
     * The single helper that every method opens its database from; closeDB closes it for the whole
     * DAO.
     */
    private NotificationDBHelper mSQLite;

    public NotificationDao(Context context) {
        this.mContext = context;
        this.mSQLite = new NotificationDBHelper(this.mContext);
    }

    public void closeDB() {
        this.mSQLite.close();
    }

    public void add(NotificationRecord record) {
        SQLiteDatabase db = this.mSQLite.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The sent time is stored as a fixed-width yyyyMMddHHmmss string with the year first, so
        // sorting the column as text matches time order.
        values.put(NotificationRecordSchema.Columns.SentTime, DateFormat.format("yyyyMMddHHmmss",record.getSentTime()).toString());
        values.put(NotificationRecordSchema.Columns.Title, record.getTitle());
        values.put(NotificationRecordSchema.Columns.Body, record.getBody());
        values.put(NotificationRecordSchema.Columns.Data, record.getData());
        db.insert(NotificationRecordSchema.TableName,null,values);
        db.close();
    }

    public void remove(int id){
        SQLiteDatabase db = this.mSQLite.getWritableDatabase();
        // The id is joined straight into the WHERE clause; an id with no matching row deletes
        // nothing.
        db.delete(NotificationRecordSchema.TableName,NotificationRecordSchema.Columns.Id+"="+id,null);
    }

    public NotificationRecord getRecordsById(int id) {
        NotificationRecord result = null;
        SQLiteDatabase db = this.mSQLite.getWritableDatabase();

        String sql = "SELECT * FROM " + NotificationRecordSchema.TableName +
                " WHERE " + NotificationRecordSchema.Columns.Id+"="+id;

        Cursor cursor = db.rawQuery(sql, null);
        // Only the first matching row is read; when nothing matches, result stays null and the
        // caller gets null.
        if (cursor.moveToNext()) {
            result = new NotificationRecord();
            // Index 0 assumes that the id is the first column returned by SELECT *.
            result.setId(cursor.getInt(0));
            result.setSentTime(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.SentTime)));
            result.setTitle(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.Title)));
            result.setBody(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.Body)));
            result.setData(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.Data)));
        }
        cursor.close();
        db.close();
        return result;
    }

    public List<NotificationRecord> findAllNotificationRecords(String orderByField) {
        SQLiteDatabase db = this.mSQLite.getReadableDatabase();

        String sql = "SELECT * FROM " + NotificationRecordSchema.TableName +
                " ORDER BY " + NotificationRecordSchema.Columns.SentTime +" DESC";
        Cursor cursor = db.rawQuery(sql, null);

        // An empty table yields an empty list, never null.
        List<NotificationRecord> result = new ArrayList<NotificationRecord>();
        while (cursor.moveToNext()) {
            NotificationRecord record = new NotificationRecord();
            record.setId(cursor.getInt(0));
            record.setSentTime(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.SentTime)));
            record.setTitle(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.Title)));
            record.setBody(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.Body)));
            record.setData(cursor.getString(cursor.getColumnIndex(NotificationRecordSchema.Columns.Data)));

            result.add(record);
        }
        cursor.close();
        db.close();
        return result;
    }

    public void update(NotificationRecordSchema item) {

    }
}

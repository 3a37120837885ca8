/*
 * Keeps feedback payloads in a single SQLite table named queue inside ub_queue.db, shared through
 * one process-wide helper built on the application context. saveRequest stores a payload under its
 * id with a UTC creation time, getRequests rebuilds each stored payload from its JSON data, and
 * deleteRequest removes one by id, so rows remain until they are deleted explicitly.
 */
package com.lorrovia.sdk.ubform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.lorrovia.sdk.ubform.net.FeedbackPayload;

import org.json.JSONException;

public class QueueDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Lazily created by getInstance, which is synchronized so concurrent first calls still produce
     * a single helper.
     */
    private static QueueDatabaseHelper instance;

    private QueueDatabaseHelper(Context ctx) {
        super(ctx, "ub_queue.db", null, 1);
    }

    public static synchronized QueueDatabaseHelper getInstance(Context ctx) {
        if (QueueDatabaseHelper.instance == null)
            QueueDatabaseHelper.instance = new QueueDatabaseHelper(ctx.getApplicationContext());
        return QueueDatabaseHelper.instance;
    }

    private static String formatTimestamp(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
        format.setCalendar(calendar);
        // Output is always UTC whatever the device zone; e.g. 14:30 local time at UTC+2 is stored
        // as 12:30:00.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    public void saveRequest(FeedbackPayload payload) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        String id = payload.getId();
        // The table has no unique key, so deleting first keeps at most one row per id when a
        // payload is saved again.
        db.delete("queue", "id = ?", new String[]{id});

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("created", formatTimestamp(Calendar.getInstance()));
        // New rows start with retrycount 1 and leave last_try null.
        values.put("retrycount", 1);
        values.put("data", payload.getData());
        db.insert("queue", null, values);
    }

    public List<FeedbackPayload> getRequests() {
        // There is no ORDER BY, so the list follows SQLite's row order rather than the created
        // column.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, data, retrycount FROM queue", new String[0]);
        List<FeedbackPayload> queue = new LinkedList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    FeedbackPayload payload = FeedbackPayload.fromJson(cursor.getString(1));
                    // The id column is applied after parsing, so the returned payload carries the
                    // key that deleteRequest expects.
                    payload.setId(cursor.getString(0));
                    queue.add(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return queue;
    }

    public void deleteRequest(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("queue", "id = ?", new String[]{id});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE queue (id VARCHAR(255), created DATETIME, last_try DATETIME, retrycount INT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //nothing to do here
    }

}

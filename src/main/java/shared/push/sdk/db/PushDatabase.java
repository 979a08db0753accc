/*
 * Stores one row per push message id in a single SQLite table and counts the rows whose noti_flag
 * is "N" for the badge. getInstance builds one instance per process on the application context, so
 * all callers share it.
 */
package shared.push.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import shared.push.sdk.model.PushRecord;

public class PushDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "push_record";
    private static PushDatabase instance;

    private PushDatabase(Context context) {
        // Schema version 1. onUpgrade does nothing, so raising the version would leave the old
        // table unchanged.
        super(context, "push_sdk.db", null, 1);
    }

    public static synchronized PushDatabase getInstance(Context context) {
        if (instance == null)
            instance = new PushDatabase(context.getApplicationContext());
        return instance;
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so flags, times and counts are stored and compared as strings.
        db.execSQL("CREATE TABLE " + TABLE + " (msg_id TEXT PRIMARY KEY, noti_flag TEXT, popup_flag TEXT, expire_time TEXT, retry_count TEXT)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public PushRecord getPushRecord(String msgId) {
        // try-with-resources closes the cursor on every path. No matching row returns null.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "msg_id = ?", new String[]{msgId}, null, null, null)) {
            if (!c.moveToFirst())
                return null;
            PushRecord record = new PushRecord();
            record.msgId = c.getString(c.getColumnIndexOrThrow("msg_id"));
            record.notiFlag = c.getString(c.getColumnIndexOrThrow("noti_flag"));
            record.popupFlag = c.getString(c.getColumnIndexOrThrow("popup_flag"));
            record.expireTime = c.getString(c.getColumnIndexOrThrow("expire_time"));
            record.retryCount = c.getString(c.getColumnIndexOrThrow("retry_count"));
            return record;
        }
    }

    public void insertPushRecord(PushRecord record) {
        ContentValues values = new ContentValues();
        values.put("msg_id", record.msgId);
        values.put("noti_flag", record.notiFlag);
        values.put("popup_flag", record.popupFlag);
        values.put("expire_time", record.expireTime);
        values.put("retry_count", record.retryCount);
        // insert reports a duplicate msg_id by returning -1 rather than throwing, so an existing
        // record stays unchanged.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public int getBadgeCount() {
        // Example: three rows with noti_flag "N" and two with "Y" give 3.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "noti_flag = ?", new String[]{"N"});
    }
}

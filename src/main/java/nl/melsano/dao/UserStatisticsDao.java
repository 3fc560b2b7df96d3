/*
 * Records per-user sync statistics as rows of queue_user_statistics. insert copies a SyncRecord's
 * fields into column values with fresh timestamps, and getById reads one row back into a
 * SyncRecord. Both methods use the shared values and cursor fields, which each call replaces
 * before use.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;
import nl.melsano.db.UserStatisticsRepository;
import nl.melsano.models.sync.SyncRecord;

/**
 * Store user statistics into SQLite queue
 */
public final class UserStatisticsDao extends BaseDao implements UserStatisticsRepository {
    /**
     * Log tag
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Query cursor
     */
    private Cursor cursor;
    /**
     * ContentValues to INSERT a record
     */
    private ContentValues values;

    /**
     * Constructor
     */
    public UserStatisticsDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Insert record
     */
    public final long insert(SyncRecord syncRecord) {
        // The timestamps are set on the caller's SyncRecord so it reflects what was stored; the
        // two clock reads may differ slightly.
        syncRecord.createdAt = System.currentTimeMillis();
        syncRecord.updatedAt = System.currentTimeMillis();

        values = new ContentValues();
        values.put("username", syncRecord.username);
        values.put("project_record_guid", syncRecord.projectRecordGuid);
        values.put("project_rmt_db_name", syncRecord.projectRmtDbName);
        // projectNum is stored in project_record_num and date in project_date; getById reads them
        // back from the same columns, so both sides must change together.
        values.put("project_record_num", syncRecord.projectNum);
        values.put("project_date", syncRecord.date);
        values.put("status", syncRecord.status);
        values.put("created_at", syncRecord.createdAt);
        values.put("updated_at", syncRecord.updatedAt);

        try {
            // id is not written, so the table assigns it; the row id is returned, and a constraint
            // violation prints its stack trace and returns -1.
            return super.insert("queue_user_statistics", values);
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        }
        return -1L;
    }

    /**
     * Get single record by id
     */
    public final SyncRecord getById(long id) {
        String[] selectionArgs = {};
        // The long id is concatenated into the selection, leaving selectionArgs empty.
        String selection = "id = " + id;
        // This record is returned as is when no row matches, giving a SyncRecord with no fields
        // loaded instead of null.
        SyncRecord syncRecord = new SyncRecord();

        cursor = super.query("queue_user_statistics", columns, selection, selectionArgs, "id");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each matching row replaces the previous object, so the last row wins; each
                // column is copied only if the cursor has it, so getColumnIndexOrThrow does not
                // throw.
                syncRecord = new SyncRecord();
                if (cursor != null) {
                    if (cursor.getColumnIndex("id") != -1)
                        syncRecord.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));

                    if (cursor.getColumnIndex("username") != -1)
                        syncRecord.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));

                    if (cursor.getColumnIndex("project_record_guid") != -1)
                        syncRecord.projectRecordGuid = cursor.getString(cursor.getColumnIndexOrThrow("project_record_guid"));

                    if (cursor.getColumnIndex("project_rmt_db_name") != -1)
                        syncRecord.projectRmtDbName = cursor.getString(cursor.getColumnIndexOrThrow("project_rmt_db_name"));

                    if (cursor.getColumnIndex("project_record_num") != -1)
                        syncRecord.projectNum = cursor.getInt(cursor.getColumnIndexOrThrow("project_record_num"));

                    if (cursor.getColumnIndex("project_date") != -1)
                        syncRecord.date = cursor.getString(cursor.getColumnIndexOrThrow("project_date"));

                    if (cursor.getColumnIndex("status") != -1)
                        syncRecord.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));

                    if (cursor.getColumnIndex("created_at") != -1)
                        syncRecord.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));

                    if (cursor.getColumnIndex("updated_at") != -1)
                        syncRecord.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return syncRecord;
    }
}

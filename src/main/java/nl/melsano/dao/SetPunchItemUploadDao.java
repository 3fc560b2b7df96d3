/*
 * Keeps set-punch-item uploads in the queue_setpunchitem_upload table. insert adds a PunchItem
 * with fresh timestamps, getById maps a row back into a PunchItem, and update or updateStatus
 * rewrite a row's columns. fillValues builds the shared values field that each write reads, so it
 * must run just before the database call, and the shared cursor field is closed after each read.
 * Each row also carries a record_guid column.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import nl.melsano.database.BaseDao;
import nl.melsano.db.SetPunchItemUploadRepository;
import nl.melsano.models.sync.PunchItem;

/**
 * Add setpunchitem to SQLite queue
 */
public final class SetPunchItemUploadDao extends BaseDao implements SetPunchItemUploadRepository {
    /**
     * Log tag
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Query cursor
     */
    private Cursor cursor;
    /**
     * ContentValues to INSERT or UPDATE a record
     */
    private ContentValues values;

    /**
     * Constructor
     */
    public SetPunchItemUploadDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Insert a new punch item
     */
    public final long insert(PunchItem punchItem) {
        // The timestamps are written onto the caller's object; the id column is left for the table
        // to assign, and the row id is returned, or -1 when a constraint is violated.
        punchItem.createdAt = System.currentTimeMillis();
        punchItem.updatedAt = System.currentTimeMillis();

        fillValues(punchItem);
        try {
            return super.insert("queue_setpunchitem_upload", values);
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        }
        return -1L;
    }

    /**
     * Get single upload setpunch item record by id
     */
    public final PunchItem getById(long id) {
        String[] selectionArgs = {};
        // The numeric id is concatenated into the selection, so selectionArgs stays empty.
        String selection = "id = " + id;
        // When no row matches, this blank PunchItem is returned instead of null, with no fields
        // read from the table.
        PunchItem punchItem = new PunchItem();

        cursor = super.query("queue_setpunchitem_upload", columns, selection, selectionArgs, "id");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A new object per row means that, should several rows match, only the last row's
                // values are returned.
                punchItem = new PunchItem();
                if (cursor != null) {
                    // Each column is read only if the cursor has it, so getColumnIndexOrThrow does
                    // not throw and absent columns leave their defaults.
                    if (cursor.getColumnIndex("id") != -1)
                        punchItem.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));

                    if (cursor.getColumnIndex("project_record_guid") != -1)
                        punchItem.projectRecordGuid = cursor.getString(cursor.getColumnIndexOrThrow("project_record_guid"));

                    if (cursor.getColumnIndex("project_rmt_db_name") != -1)
                        punchItem.projectRmtDbName = cursor.getString(cursor.getColumnIndexOrThrow("project_rmt_db_name"));

                    if (cursor.getColumnIndex("parent_type") != -1)
                        punchItem.parentType = cursor.getString(cursor.getColumnIndexOrThrow("parent_type"));

                    if (cursor.getColumnIndex("parent_record_guid") != -1)
                        punchItem.parentRecordGuid = cursor.getString(cursor.getColumnIndexOrThrow("parent_record_guid"));

                    // record_guid is mapped here and in fillValues, so it survives a
                    // read-modify-write through updateStatus.
                    if (cursor.getColumnIndex("record_guid") != -1)
                        punchItem.recordGuid = cursor.getString(cursor.getColumnIndexOrThrow("record_guid"));

                    if (cursor.getColumnIndex("parent_iso_idt") != -1)
                        punchItem.parentIsoIdt = cursor.getInt(cursor.getColumnIndexOrThrow("parent_iso_idt"));

                    if (cursor.getColumnIndex("punchitem_attachment_key") != -1)
                        punchItem.attachmentKey = cursor.getString(cursor.getColumnIndexOrThrow("punchitem_attachment_key"));

                    if (cursor.getColumnIndex("punchitem_description") != -1)
                        punchItem.description = cursor.getString(cursor.getColumnIndexOrThrow("punchitem_description"));

                    if (cursor.getColumnIndex("file_store_path") != -1)
                        punchItem.fileStorePath = cursor.getString(cursor.getColumnIndexOrThrow("file_store_path"));

                    if (cursor.getColumnIndex("status") != -1)
                        punchItem.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));

                    if (cursor.getColumnIndex("created_at") != -1)
                        punchItem.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));

                    if (cursor.getColumnIndex("updated_at") != -1)
                        punchItem.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return punchItem;
    }

    /**
     * Update an existing punch item upload record
     */
    public final boolean update(PunchItem punchItem) {
        punchItem.updatedAt = System.currentTimeMillis();
        // fillValues writes every column except id, including created_at, so the object passed in
        // must hold the complete record.
        fillValues(punchItem);

        String[] selectionArgs = {};
        String selection = "id = " + punchItem.id;
        int rowsToUpdate = 0;
        try {
            rowsToUpdate = super.update("queue_setpunchitem_upload", values, selection, selectionArgs);
        } catch (SQLiteConstraintException ex) {
            Log.w(tag, ex.getMessage());
            return false;
        }

        // True only if a row with this id was changed; constraint violations are logged and give
        // false.
        return rowsToUpdate > 0;
    }

    /**
     * Update new setpunch item status
     */
    public final void updateStatus(long id, String status) {
        // The row is loaded first so that changing only the status keeps all other stored columns,
        // since the write rewrites them all. Example: row 3 with status "RETRY" takes the new
        // status, with updated_at set to now.
        PunchItem punchItem = getById(id);
        punchItem.status = status;
        punchItem.updatedAt = System.currentTimeMillis();
        fillValues(punchItem);

        String[] selectionArgs = {};
        // The id comes from the loaded row; errors are only logged and nothing is returned.
        String selection = "id = " + punchItem.id;
        try {
            super.update("queue_setpunchitem_upload", values, selection, selectionArgs);
        } catch (SQLiteConstraintException ex) {
            Log.w(tag, ex.getMessage());
        }
    }

    /***************************************
     *
     *
     * Private methods
     *
     *
     ***************************************/

    /**
     * Convert punchItem to values container
     */
    private void fillValues(PunchItem punchItem) {
        // values is replaced on every call so that no column from an earlier record carries over
        // to the next write.
        values = new ContentValues();
        values.put("project_record_guid", punchItem.projectRecordGuid);
        values.put("project_rmt_db_name", punchItem.projectRmtDbName);
        values.put("parent_type", punchItem.parentType);
        values.put("parent_record_guid", punchItem.parentRecordGuid);
        values.put("record_guid", punchItem.recordGuid);
        values.put("parent_iso_idt", punchItem.parentIsoIdt);
        values.put("punchitem_attachment_key", punchItem.attachmentKey);
        values.put("punchitem_description", punchItem.description);
        values.put("file_store_path", punchItem.fileStorePath);
        values.put("status", punchItem.status);
        values.put("created_at", punchItem.createdAt);
        values.put("updated_at", punchItem.updatedAt);
    }
}

/*
 * Queues punch items for upload in the queue_punchitem_upload table and tracks each row through a
 * status string. Callers insert a PunchItem, later fetch pending or failed rows, change their
 * status with updateStatus or update, and remove them with delete. fromCursor turns rows into
 * PunchItem objects, and fillValues turns them back into column values. fillValues stores its
 * result in the shared values field, which the following insert or update reads; the shared cursor
 * field is likewise reused by every query and closed after each read loop.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.melsano.database.BaseDao;
import nl.melsano.db.PunchItemUploadRepository;
import nl.melsano.models.sync.PunchItem;

/**
 * Add punch item to SQLite queue
 */
public final class PunchItemUploadDao extends BaseDao implements PunchItemUploadRepository {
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
    public PunchItemUploadDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Retrieve all PENDING (not equal to 'SUCCESS') records ordered by updated_at (old to new)
     */
    public final List<PunchItem> getPendingItems() {
        // Rows whose status is NULL are not returned either, because in SQL NULL != 'SUCCESS'
        // evaluates to NULL, not true.
        String[] selectionArgs = {"SUCCESS"};
        List<PunchItem> addPunchItemUploadDaoList = new ArrayList<PunchItem>();
        cursor = super.query("queue_punchitem_upload", columns, "status != ?", selectionArgs, "updated_at");

        if (cursor != null) {
            cursor.moveToFirst();
            // Each row becomes a new PunchItem; an empty result yields an empty list, never null.
            while (!cursor.isAfterLast()) {
                PunchItem punchItem = fromCursor(cursor);
                addPunchItemUploadDaoList.add(punchItem);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return addPunchItemUploadDaoList;
    }

    /**
     * Retrieve all 'FAIL', 'FATAL' or 'RETRY' records ordered by updated_at (old to new)
     */
    public final List<PunchItem> getFailedItems() {
        // Matches exactly the three listed status strings; rows with any other value, such as
        // SUCCESS or NULL, are excluded.
        String[] selectionArgs = {"FAIL", "FATAL", "RETRY"};
        List<PunchItem> punchItemList = new ArrayList<PunchItem>();
        cursor = super.query("queue_punchitem_upload", columns, "status = ? OR status = ? OR status = ?", selectionArgs, "updated_at");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PunchItem punchItem = fromCursor(cursor);
                punchItemList.add(punchItem);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return punchItemList;
    }

    @Override
    public final long insert(PunchItem punchItem) {
        // The timestamps are set on the caller's object, so it carries them after the call; the
        // two clock reads may differ by a millisecond.
        punchItem.createdAt = System.currentTimeMillis();
        punchItem.updatedAt = System.currentTimeMillis();

        // fillValues must run before the insert because it rebuilds the values field that the
        // insert reads. id is not among the columns, so the table assigns it, and the returned row
        // id is not copied back into punchItem.id.
        fillValues(punchItem);
        try {
            return super.insert("queue_punchitem_upload", values);
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        }
        // A constraint violation prints its stack trace and yields -1 instead of a row id.
        return -1L;
    }

    /**
     * Get single punch item upload by id
     */
    public final PunchItem getById(long id) {
        // The id is a long concatenated into the selection, so no bound arguments are needed.
        String[] selectionArgs = {};
        String selection = "id = " + id;
        // This object is returned unchanged when no row matches, so callers get an object whose
        // fields were not read from the table rather than null.
        PunchItem punchItem = new PunchItem();

        cursor = super.query("queue_punchitem_upload", columns, selection, selectionArgs, "id");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                punchItem = fromCursor(cursor);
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
        // All columns except id are rewritten from the object, including created_at, so the
        // caller's object must hold the full record, not just the changed fields.
        punchItem.updatedAt = System.currentTimeMillis();
        fillValues(punchItem);

        String[] selectionArgs = {};
        String selection = "id = " + punchItem.id;
        int rowsToUpdate = 0;
        try {
            rowsToUpdate = super.update("queue_punchitem_upload", values, selection, selectionArgs);
        } catch (SQLiteConstraintException ex) {
            Log.w(tag, ex.getMessage());
            return false;
        }

        // True only when at least one row matched the id; a constraint violation is logged and
        // returns false.
        return rowsToUpdate > 0;
    }

    /**
     * Update punch item upload record status
     */
    public final void updateStatus(long id, String status) {
        // Loading the row first keeps its other columns as stored, since fillValues writes every
        // column back. Example: item 5 with status "FAIL" becomes "SUCCESS" with a fresh
        // updated_at and all other fields unchanged.
        PunchItem punchItem = getById(id);
        punchItem.status = status;
        punchItem.updatedAt = System.currentTimeMillis();
        fillValues(punchItem);

        String[] selectionArgs = {};
        // The filter uses the id read back from the row, not the id argument; failures are only
        // logged, and the method reports nothing to the caller.
        String selection = "id = " + punchItem.id;
        try {
            super.update("queue_punchitem_upload", values, selection, selectionArgs);
        } catch (SQLiteConstraintException ex) {
            Log.w(tag, ex.getMessage());
        }
    }

    /**
     * Delete a punch item upload record
     */
    public final boolean delete(PunchItem punchItem) {
        String selection = "id = " + punchItem.id;
        // Returns true when at least one row was removed; only punchItem.id is used from the
        // object.
        return super.delete("queue_punchitem_upload", selection, null) > 0;
    }

    /***************************************
     *
     *
     * Private methods
     *
     *
     ***************************************/

    /**
     * Convert Cursor to PunchItem
     */
    private static PunchItem fromCursor(Cursor cursor) {
        PunchItem punchItem = new PunchItem();

        if (cursor == null)
            return punchItem;

        // Each field is read only when its column is in the cursor, so getColumnIndexOrThrow
        // cannot throw here and a missing column leaves that field at its PunchItem default.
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

        return punchItem;
    }

    /**
     * Convert punchItem to values container
     */
    private void fillValues(PunchItem punchItem) {
        // A fresh ContentValues replaces the previous one on every call, so values from an earlier
        // record never leak into the next write.
        values = new ContentValues();
        values.put("project_record_guid", punchItem.projectRecordGuid);
        values.put("project_rmt_db_name", punchItem.projectRmtDbName);
        values.put("parent_type", punchItem.parentType);
        values.put("parent_record_guid", punchItem.parentRecordGuid);
        values.put("parent_iso_idt", punchItem.parentIsoIdt);
        values.put("punchitem_attachment_key", punchItem.attachmentKey);
        values.put("punchitem_description", punchItem.description);
        values.put("file_store_path", punchItem.fileStorePath);
        values.put("status", punchItem.status);
        values.put("created_at", punchItem.createdAt);
        values.put("updated_at", punchItem.updatedAt);
    }
}

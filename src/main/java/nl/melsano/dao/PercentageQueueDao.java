/*
 * Reads and writes rows of the queue_workfolder_items_percentage table as PercentageQueueItem
 * objects through the query, insert, update and delete helpers inherited from BaseDao. Every read
 * goes through fromCursor and every write through toContentValues, so a new column has to be added
 * to both, and to QUEUE_ITEM_COLUMNS for reads. The status column drives the three list queries:
 * INQUEUE, SUCCESS, and the failed group FAIL, FATAL and RETRY. Writes stamp updatedAt, and also
 * createdAt on insert, with the current time before saving. Constraint violations are logged
 * rather than thrown.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import nl.melsano.database.BaseDao;
import nl.melsano.db.QueueItemColumns;
import nl.melsano.models.sync.PercentageQueueItem;

import java.util.ArrayList;
import java.util.List;

public final class PercentageQueueDao extends BaseDao implements QueueItemColumns
{
    /**
     * Tag for the warnings logged when a write hits a SQLiteConstraintException.
     */
    private final String logTag = getClass().getSimpleName();

    public PercentageQueueDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns every row whose status is SUCCESS. The result is an empty list, never null, when
     * nothing matches or the query gives no cursor.
     */
    public final List<PercentageQueueItem> getSuccessfulItems() {
        String[] selectionArgs = new String[]{"SUCCESS"};
        List<PercentageQueueItem> list = new ArrayList<>();
        Cursor cursor = query("queue_workfolder_items_percentage", QUEUE_ITEM_COLUMNS, "status = ?", selectionArgs, "id");

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Treats FAIL, FATAL and RETRY together as failed; a row in any other status, INQUEUE
     * included, is left out.
     */
    public final List<PercentageQueueItem> getFailedItems() {
        String[] selectionArgs = new String[]{"FAIL", "FATAL", "RETRY"};
        List<PercentageQueueItem> list = new ArrayList<>();
        Cursor cursor = query("queue_workfolder_items_percentage", QUEUE_ITEM_COLUMNS, "status = ? OR status = ? OR status = ?", selectionArgs, "id");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the rows still waiting with status INQUEUE, or an empty list when there are none.
     */
    public final List<PercentageQueueItem> getInQueueItems() {
        String[] selectionArgs = new String[]{"INQUEUE"};
        List<PercentageQueueItem> list = new ArrayList<>();
        Cursor cursor = query("queue_workfolder_items_percentage", QUEUE_ITEM_COLUMNS, "status = ?", selectionArgs, "id");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Stamps both timestamps on the caller's item and then inserts it. Returns the inherited
     * insert's result, or -1 when a constraint is violated; the item keeps the new timestamps even
     * then.
     */
    public final long insert(PercentageQueueItem item) {
        item.createdAt = System.currentTimeMillis();
        item.updatedAt = System.currentTimeMillis();
        try {
            // toContentValues leaves out id, so this insert never supplies one and item.id is not
            // changed here.
            return insert("queue_workfolder_items_percentage", toContentValues(item));
        } catch (SQLiteConstraintException e) {
            Log.w(logTag, e.getMessage());
        }return -1L;
    }

    /**
     * Looks up one row by id and returns null when no row matches or no cursor comes back; if
     * several rows were read, the loop keeps the last one.
     */
    public final PercentageQueueItem findById(Long id) {
        String[] whereArgs = new String[0];
        // The id is built into the selection text, so whereArgs is empty; a null id becomes "id =
        // null", which matches no row.
        Cursor cursor = query("queue_workfolder_items_percentage", QUEUE_ITEM_COLUMNS, "id = ".concat(String.valueOf(id)), whereArgs, "id");
        PercentageQueueItem item = null;

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                item = fromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Stamps updatedAt, then writes every column except id to the row with item.id. Returns true
     * when at least one row changed, and false when none matched or a constraint was violated.
     */
    public final boolean update(PercentageQueueItem item) {
        item.updatedAt = System.currentTimeMillis();
        String[] selectionArgs = new String[0];

        String selection = "id = " + item.id;
        int rowsUpdated;
        try {
            rowsUpdated = update("queue_workfolder_items_percentage", toContentValues(item), selection, selectionArgs);
        } catch (SQLiteConstraintException e) {
            Log.w(logTag, e.getMessage());
            return false;
        }

        if (rowsUpdated > 0)
            return true;

        return false;
    }

    /**
     * Reloads the full row by id and writes it back with only status and updatedAt changed,
     * because toContentValues always sends all columns. A constraint violation is only logged, and
     * the caller is not told whether the write took effect.
     */
    public final void setStatus(long id, String status)
    {
        PercentageQueueItem item = findById(Long.valueOf(id));
        item.status = status;
        item.updatedAt = System.currentTimeMillis();

        String[] selectionArgs = new String[0];
        String selection = "id = " + item.id;
        try {
            update("queue_workfolder_items_percentage", toContentValues(item), selection, selectionArgs);
        } catch (SQLiteConstraintException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Returns true only when at least one row was deleted; the id is built into the clause, so no
     * arguments are passed.
     */
    public final boolean deleteById(Long id)
    {
        return delete("queue_workfolder_items_percentage", "id = ".concat(String.valueOf(id)), null) > 0;
    }

    /**
     * Builds an item from the current cursor row, reading only columns present in the result. A
     * column left out of the projection keeps the item's default value, and a null cursor gives an
     * all-default item.
     */
    private static PercentageQueueItem fromCursor(Cursor cursor) {
        PercentageQueueItem item = new PercentageQueueItem();
        if (cursor == null)
            return item;

        if (cursor.getColumnIndex("id") != -1) {
            item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        }
        if (cursor.getColumnIndex("project_record_guid") != -1) {
            item.projectRecordGuid = cursor.getString(cursor.getColumnIndexOrThrow("project_record_guid"));
        }
        if (cursor.getColumnIndex("project_rmt_db_name") != -1) {
            item.projectRmtDbName = cursor.getString(cursor.getColumnIndexOrThrow("project_rmt_db_name"));
        }
        if (cursor.getColumnIndex("record_guid") != -1) {
            item.recordGuid = cursor.getString(cursor.getColumnIndexOrThrow("record_guid"));
        }
        if (cursor.getColumnIndex("old_percentage") != -1) {
            item.oldPercentage = cursor.getInt(cursor.getColumnIndexOrThrow("old_percentage"));
        }
        if (cursor.getColumnIndex("new_percentage") != -1) {
            item.newPercentage = cursor.getInt(cursor.getColumnIndexOrThrow("new_percentage"));
        }
        if (cursor.getColumnIndex("item_type") != -1) {
            item.itemType = cursor.getString(cursor.getColumnIndexOrThrow("item_type"));
        }
        if (cursor.getColumnIndex("connections") != -1) {
            item.connections = cursor.getString(cursor.getColumnIndexOrThrow("connections"));
        }
        if (cursor.getColumnIndex("status") != -1) {
            item.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        }
        if (cursor.getColumnIndex("created_at") != -1) {
            item.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        }
        if (cursor.getColumnIndex("updated_at") != -1) {
            item.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
        }
        if (cursor.getColumnIndex("tableName") != -1) {
            item.tableName = cursor.getString(cursor.getColumnIndexOrThrow("tableName"));
        }
        if (cursor.getColumnIndex("filePath") != -1) {
            item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
        }
        if (cursor.getColumnIndex("itemDescription") != -1) {
            item.itemDescription = cursor.getString(cursor.getColumnIndexOrThrow("itemDescription"));
        }
        return item;
    }

    /**
     * Uses the same column names fromCursor reads back; id is left out, so no write ever changes a
     * row's id.
     */
    private static ContentValues toContentValues(PercentageQueueItem item) {
        ContentValues values = new ContentValues();
        values.put("project_record_guid", item.projectRecordGuid);
        values.put("project_rmt_db_name", item.projectRmtDbName);
        values.put("record_guid", item.recordGuid);
        values.put("old_percentage", item.oldPercentage);
        values.put("new_percentage", item.newPercentage);
        values.put("item_type", item.itemType);
        values.put("connections", item.connections);
        values.put("status", item.status);
        values.put("created_at", item.createdAt);
        values.put("updated_at", item.updatedAt);
        values.put("tableName", item.tableName);
        values.put("filePath", item.filePath);
        values.put("itemDescription", item.itemDescription);
        return values;
    }
}

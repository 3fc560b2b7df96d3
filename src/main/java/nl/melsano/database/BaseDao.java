/*
 * Wraps one SQLiteDatabase handed in by the subclass and gives every DAO the same thin helpers for
 * queries, writes, counts and queue status. The database field is public, so request code also
 * calls the handle directly.
 */
package nl.melsano.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Shared helpers of every DAO. insert, update and delete report failures through their result;
 * insertValues, saveValues and replace throw SQLiteConstraintException on a constraint violation.
 */
public abstract class BaseDao {

    public final SQLiteDatabase database;

    public BaseDao(SQLiteDatabase database) {
        this.database = database;
    }

    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // No grouping or having is applied, and the caller must close the returned cursor.
        return database.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted.
     */
    protected long insert(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    protected long insertValues(String table, ContentValues values) {
        // Throws SQLException on failure instead of returning -1.
        return database.insertOrThrow(table, null, values);
    }

    /**
     * Inserts the row, replacing one with the same key.
     */
    protected long saveValues(String table, ContentValues values) {
        // A conflict on a unique constraint removes the old row first.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected long replace(String table, ContentValues values) {
        return database.replaceOrThrow(table, null, values);
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        return database.update(table, values, whereClause, whereArgs);
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row.
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Sets the status of the queue row with this id, stamping updated_at.
     */
    protected void setQueueStatus(String table, long id, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("updated_at", System.currentTimeMillis());
        // The number of rows changed is not returned, so an unknown id passes without notice.
        database.update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    protected void execSql(String sql) {
        database.execSQL(sql);
    }

    protected long count(String table, String where) {
        // A null where counts all rows.
        return DatabaseUtils.queryNumEntries(database, table, where);
    }

    protected boolean isClosed() {
        return !database.isOpen();
    }
}

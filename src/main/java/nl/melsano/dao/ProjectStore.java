/*
 * Persists projects in the projects table and maps them to Project objects. Reads go through
 * fromCursor, which copies each column it finds by name; whole-row writes go through
 * toContentValues, which fills the shared values field that save and insertRow then pass to
 * BaseDao, so the two steps must stay in that order. Single columns such as name, users,
 * activation, sync timestamps and attachment download progress are changed by separate updates
 * keyed on record_guid. Rows flagged deleted are hidden from search and removed by deleteMarked.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.melsano.database.BaseDao;
import nl.melsano.db.ProjectDao;
import nl.melsano.models.workfolder.Project;

public final class ProjectStore extends BaseDao implements ProjectDao {

    private final String tag = getClass().getSimpleName();
    /**
     * Scratch row built by toContentValues and read right after by save or insertRow; each call
     * replaces it.
     */
    private ContentValues values;


    public ProjectStore(SQLiteDatabase database) {
        super(database);
    }

    public List<Project> search(String term, String user) {
        List<Project> projects = new ArrayList<>();
        List<String>  whereValues = new ArrayList<>();
        // Soft-deleted rows (deleted = 1) never show up in search results.
        String where = "deleted = 0";

        // An empty user still adds the filter with pattern "%%", which matches any non-null users
        // value but drops rows whose users is NULL; only null skips it.
        if (user != null) {
            whereValues.add("%" + user + "%");
            where += " AND users LIKE ?";
        }

        // Patterns are added in placeholder order, user first. For user "jan" and term "12" the
        // clause becomes deleted = 0 AND users LIKE ? AND (num LIKE ? OR name LIKE ? OR
        // rmt_db_name LIKE ?) with arguments %jan%, %12%, %12%, %12%.
        if (term != null && !term.isEmpty()) {
            whereValues.add("%" + term + "%");
            whereValues.add("%" + term + "%");
            whereValues.add("%" + term + "%");
            where += " AND (num LIKE ? OR name LIKE ? OR rmt_db_name LIKE ?) ";
        }

        String[] whereArgs = new String[whereValues.size()];
        whereArgs = whereValues.toArray(whereArgs);

        Cursor cursor = super.query("projects", PROJECT_COLUMNS, where, whereArgs, "sort_seq ASC");
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    projects.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        }
        // Closed on every path, including a cursor with no rows.
        if (cursor != null) cursor.close();
        return projects;
    }

    public Project getByRecordGuid(String recordGuid) {
        String[] whereArgs = new String[]{recordGuid};
        // Starts as an empty Project, so a guid with no match returns an object with default
        // fields, never null.
        Project project = new Project();
        Cursor cursor = super.query("projects", PROJECT_COLUMNS, "record_guid = ?", whereArgs, "sort_seq ASC");

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // If several rows share the guid, the last one read is kept.
                while (!cursor.isAfterLast()) {
                    project = fromCursor(cursor);
                    // Guards against moving a cursor that has been closed.
                    if (cursor.isClosed()) break;
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return project;
    }


    public boolean save(Project project) {
        // Must run first: it fills the values field that the next line reads.
        toContentValues(project);
        try {
            // Counted as saved when saveValues returns above zero; a constraint violation is
            // logged at debug level and yields false.
            return super.saveValues("projects", values) > 0;
        } catch (SQLiteConstraintException e) {
            Log.d(this.tag, e.getMessage());
        }
        return false;
    }

    private boolean insertRow(Project project) {
        toContentValues(project);
        try {
            // Same as save but through insertValues and logged as a warning; used per row by
            // insertAll.
            return super.insertValues("projects", values) > 0;
        } catch (SQLiteConstraintException e) {
            Log.w(this.tag, e.getMessage());
        }
        return false;
    }


    public boolean updateName(String recordGuid, String name) {
        ContentValues data = new ContentValues();
        data.put("name", name);

        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};
        try {
            // True when a row with this guid exists and was updated; an unknown guid gives false,
            // not an exception.
            int numberRowsAffected = super.update("projects", data, whereClause, whereArgs);
            return numberRowsAffected > 0;
        } catch (SQLiteConstraintException e) {
            Log.w(this.tag, e.getMessage());
        }
        return false;
    }


    /**
     * Counts only the projects that insertRow stored. Uses the same
     * yield-and-commit pattern as the item type import.
     */
    public int insertAll(List<Project> projects) {
        int contentsInsertedCount = 0;

        // Per-row constraint violations are caught in insertRow and only lower the count; yielding
        // below can commit earlier rows before the loop ends.
        database.beginTransaction();
        try {
            for (Project project : projects) {
                if (insertRow(project))
                    contentsInsertedCount++;
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            Log.w("Database", e.getMessage());
        } finally {
            database.endTransaction();
        }

        return contentsInsertedCount;
    }


    public void clear() {
        super.delete("projects", null, null);
        super.execSql("VACUUM");
    }

    public boolean updateUsers(String recordGuid, String user) {
        ContentValues data = new ContentValues();
        // Replaces the whole users value; search later matches a user against it as a substring.
        data.put("users", user);

        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        try {
            int numberRowsAffected = super.update("projects", data, whereClause, whereArgs);
            return numberRowsAffected > 0;
        } catch (SQLiteConstraintException e) {
            Log.w(this.tag, e.getMessage());
        }
        return false;
    }

    public boolean activate(String recordGuid) {
        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        ContentValues data = new ContentValues();
        // Stored as 1, the only value fromCursor reads as activated.
        data.put("is_activated", 1);
        return super.update("projects", data, whereClause, whereArgs) > 0;
    }

    public boolean updateWorkfoldersUpdatedAt(String recordGuid, String retrieveTimestamp) {
        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        ContentValues data = new ContentValues();
        // String.valueOf keeps a string as it is and turns null into the text "null", which is
        // then stored.
        data.put("workfolders_updated_at_datetime", String.valueOf(retrieveTimestamp));
        return super.update("projects", data, whereClause, whereArgs) > 0;
    }

    public boolean updateItemsUpdatedAt(String recordGuid, String retrieveTimestamp) {
        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        ContentValues data = new ContentValues();
        // Same conversion as updateWorkfoldersUpdatedAt; this column is otherwise reset to the
        // epoch text whenever toContentValues writes the row.
        data.put("items_updated_at_datetime", String.valueOf(retrieveTimestamp));
        return super.update("projects", data, whereClause, whereArgs) > 0;
    }

    public boolean updateStatus(String recordGuid, String status) {
        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        ContentValues data = new ContentValues();
        data.put("update_status", status);
        return super.update("projects", data, whereClause, whereArgs) > 0;
    }

    public boolean updateAttachmentDownloadStatus(String recordGuid, int status) {
        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        ContentValues data = new ContentValues();
        // Sets the status alone; the percentage and counts keep their last values until
        // updateAttachmentDownloadProgress writes them.
        data.put("attachment_download_status", status);

        return super.update("projects", data, whereClause, whereArgs) > 0;
    }


    public boolean updateAttachmentDownloadProgress(String recordGuid, int status, HashMap<String, Number> progress) {

        // The map must hold percentage as a Double and total, completed and failed as Long: an
        // Integer value throws ClassCastException and a missing key throws NullPointerException on
        // unboxing. For example percentage 50.0, total 10L, completed 5L, failed 0L.
        double percentage = (Double) progress.get("percentage");
        long total = (Long) progress.get("total");
        long completed = (Long) progress.get("completed");
        long failed = (Long) progress.get("failed");

        String whereClause = "record_guid = ?";
        String[] whereArgs = new String[]{recordGuid};

        ContentValues data = new ContentValues();
        data.put("attachment_download_status", status);
        data.put("attachment_download_percentage", percentage);
        data.put("attachment_download_total", total);
        data.put("attachment_download_completed", completed);
        data.put("attachment_download_failed", failed);

        return super.update("projects", data, whereClause, whereArgs) > 0;
    }


    public boolean deleteMarked() {
        // Removes exactly the rows search hides; returns false when none were flagged.
        String whereClause = "deleted = 1";
        return super.delete("projects", whereClause, null) > 0;
    }

    private static Project fromCursor(Cursor cursor) {
        Project project = new Project();
        // A null or empty cursor returns a Project with default fields.
        if (cursor != null && cursor.getCount() > 0) {
            final int columnCount = cursor.getColumnCount();
            int columnIndex;
            columnIndex = cursor.getColumnIndex("rowid");
            // A column is read only when the name is found in the cursor and its index is in
            // range.
            if (columnIndex >= 0 && columnIndex < columnCount) {
                try {
                    // Only rowid is checked for NULL and shielded by a catch; a failing getter on
                    // another column reaches the caller.
                    if (cursor.isNull(columnIndex) == false) {
                        project.rowId = cursor.getLong(columnIndex);
                    }
                } catch (Exception e) {
                    /* ignore */
                }
            }
            columnIndex = cursor.getColumnIndex("record_guid");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.recordGuid = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("num");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.num = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("name");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.name = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("rmt_db_name");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.rmtDbName = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("sort_seq");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.sortSeq = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("deleted");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                // Flags are stored as integers; only 1 maps to true.
                project.deleted = cursor.getInt(columnIndex) == 1;
            }
            columnIndex = cursor.getColumnIndex("is_activated");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.isActivated = cursor.getInt(columnIndex) == 1;
            }
            columnIndex = cursor.getColumnIndex("attachment_download_status");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.attachmentDownloadStatus = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("attachment_download_percentage");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.attachmentDownloadPercentage = cursor.getDouble(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("attachment_download_total");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                // The counts are read as int even though updateAttachmentDownloadProgress writes
                // them from long values.
                project.attachmentDownloadTotal = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("attachment_download_completed");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.attachmentDownloadCompleted = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("attachment_download_failed");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.attachmentDownloadFailed = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("workfolders_updated_at_datetime");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.workfoldersUpdatedAt = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("items_updated_at_datetime");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.itemsUpdatedAt = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("update_status");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.updateStatus = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("users");
            if (columnIndex >= 0 && columnIndex < columnCount) {
                project.user = cursor.getString(columnIndex);
            }
        }
        return project;
    }



    private void toContentValues(Project from) {
        // A new ContentValues each time, so no column from a previous project carries over.
        values = new ContentValues();
        values.put("record_guid",                       from.recordGuid);
        values.put("num",                               from.num);
        values.put("name",                              from.name);
        values.put("rmt_db_name",                       from.rmtDbName);
        values.put("sort_seq",                          from.sortSeq);
        // Booleans are bound as 1 or 0, matching the == 1 checks in fromCursor.
        values.put("deleted",                           from.deleted);
        values.put("is_activated",                      from.isActivated);
        values.put("attachment_download_status",        from.attachmentDownloadStatus);
        values.put("attachment_download_percentage",    from.attachmentDownloadPercentage);
        values.put("attachment_download_total",         from.attachmentDownloadTotal);
        values.put("attachment_download_completed",     from.attachmentDownloadCompleted);
        values.put("attachment_download_failed",        from.attachmentDownloadFailed);
        // Both sync timestamps are always written as this fixed epoch text, not taken from the
        // Project, so save and insertAll reset them; updateWorkfoldersUpdatedAt and
        // updateItemsUpdatedAt set real values.
        values.put("workfolders_updated_at_datetime",   "1970-01-01T00:00:00.000");
        values.put("items_updated_at_datetime",         "1970-01-01T00:00:00.000");
        values.put("update_status",                     from.updateStatus);
        values.put("users",                             from.user);
    }

    public long count() {
        // A closed database yields 0 instead of querying.
        if (super.isClosed()) return 0;
        // Counts every row, including ones flagged deleted that search hides.
        return DatabaseUtils.queryNumEntries(database, "projects");
    }
}

/*
 * Reads and writes rows of the SQLite "workfolders" table as Workfolder objects, using the query,
 * insert, update, delete, count and execSql helpers inherited from BaseDao. Each lookup builds a
 * selection string with "?" placeholders and a matching argument array, runs it, and turns each
 * cursor row into a Workfolder through fromCursor. Writes go through insert, which maps model
 * fields to column names; insertAll runs many inserts inside one transaction. Other methods change
 * single columns, compute per-project progress counts from attachment_status, or delete rows,
 * running VACUUM after bulk deletes.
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
import nl.melsano.db.WorkfolderColumns;
import nl.melsano.models.workfolder.Workfolder;

/**
 * WORKFOLDER_COLUMNS comes from the implemented interface and is the projection for every full-row
 * query here, so fromCursor only sees the columns it lists.
 */
public final class WorkfolderDao extends BaseDao implements WorkfolderColumns {

    private final String logTag = this.getClass().getSimpleName();
    /**
     * insert replaces this with a fresh ContentValues on each call, so values from one workfolder
     * do not carry into the next.
     */
    private ContentValues contentValues;

    public WorkfolderDao(SQLiteDatabase sqLiteDatabase) { super(sqLiteDatabase); }

    /**
     * Returns non-deleted workfolders of one project ordered by sort_seq, or an empty list. Every
     * search term and the filter add an AND clause. Example: terms ["SOU","abc"] and filter "x"
     * give "... AND percentage < ? AND extra_search LIKE ? AND (workfolder_description LIKE ? OR
     * extra_search LIKE ?)" with arguments [guid, "100", "%abc%", "%x%", "%x%"].
     */
    public final List<Workfolder> searchWorkfolders(String projectGuid, String filter, List<String> searchTerms) {
        List<Workfolder> workfolders = new ArrayList<>();
        List<String> whereStringArguments = new ArrayList<>();
        whereStringArguments.add(projectGuid);
        String andWhere = "deleted = 0 AND project_record_guid = ?";
        // Each clause is appended in the same step as its argument, which keeps the "?"
        // placeholders and the argument list in the same order.
        if (searchTerms.size() > 0) {
            for (String searchTerm : searchTerms) {
                // These two terms match rows whose percentage is below 100 rather than doing a
                // text match.
                if (searchTerm.equals("SOU") || searchTerm.equals("UNCOMPLETE")) {
                    whereStringArguments.add("100");
                    andWhere = andWhere.concat(" AND ").concat("percentage").concat(" < ?");
                } else {
                    // The surrounding % makes LIKE a substring match; any % or _ inside the term
                    // also act as LIKE wildcards.
                    whereStringArguments.add("%" + searchTerm + "%");
                    andWhere = andWhere.concat(" AND ").concat("extra_search").concat(" LIKE ?");
                }
            }
        }
        // A null or empty filter adds no clause.
        if (filter != null && !filter.isEmpty()) {
            // The filter placeholder appears twice in the clause below, so its argument is added
            // twice.
            whereStringArguments.add("%" + filter + "%");
            whereStringArguments.add("%" + filter + "%");
            andWhere = andWhere.concat(" AND (").concat("workfolder_description").concat(" LIKE ? OR ").concat("extra_search").concat(" LIKE ?)");
        }
        String[] whereArguments = new String[whereStringArguments.size()];
        whereArguments = whereStringArguments.toArray(whereArguments);
        Cursor cursor = super.query("workfolders", WORKFOLDER_COLUMNS, andWhere, whereArguments, "sort_seq ASC");
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // A row whose conversion throws IllegalStateException is left out, and the
                    // cursor still advances so the loop can end.
                    try {
                        workfolders.add(fromCursor(cursor));
                        cursor.moveToNext();
                    } catch (IllegalStateException illegalStateException) {
                        cursor.moveToNext();
                    }
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return workfolders;
    }

    /**
     * Returns null when no row has this guid. Deleted rows are not excluded. If several rows
     * match, each overwrites the previous one, so the last in sort_seq order is returned.
     */
    public final Workfolder findByRecordGuid(String guid) {
        Workfolder workfolder = null;
        String andWhere = "record_guid = ?";
        String[] whereArguments = new String[1];
        whereArguments[0] = guid;
        String sortOrder = "sort_seq ASC";
        Cursor cursor = super.query("workfolders", WORKFOLDER_COLUMNS, andWhere, whereArguments, sortOrder);
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true, so the loop body never runs and null
            // is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                workfolder = fromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return workfolder;
    }

    /**
     * Same lookup pattern as findByRecordGuid, keyed by iso_idt and project. Returns null when
     * nothing matches and the last match in sort_seq order otherwise.
     */
    public final Workfolder findByIsoAndProject(int iso_idt, String projectGuid){
        Workfolder workfolder = null;
        String andWhere = "iso_idt = ? AND project_record_guid = ?";
        String[] whereArguments = new String[2];
        whereArguments[0] = String.valueOf(iso_idt);
        whereArguments[1] = projectGuid;
        String sortOrder = "sort_seq ASC";
        Cursor cursor = super.query("workfolders", WORKFOLDER_COLUMNS, andWhere, whereArguments, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                workfolder = fromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return workfolder;
    }

    /**
     * Sets selfUpdatedAt to the current time in milliseconds on the caller's object before writing
     * it. Returns true only for a positive row id. A constraint violation is logged and reported
     * as false instead of being thrown.
     */
    private boolean insert(Workfolder workfolder) {
        workfolder.selfUpdatedAt = System.currentTimeMillis();
        this.contentValues =  new ContentValues();
        this.contentValues.put("project_record_guid", workfolder.projectRecordGuid);
        // The column name project_rmt_rb_name must stay the same as the one fromCursor reads, or
        // the value is lost on the way back.
        this.contentValues.put("project_rmt_rb_name", workfolder.projectRmtDbName);
        this.contentValues.put("record_guid", workfolder.recordGuid);
        this.contentValues.put("iso_idt", workfolder.isoIdt);
        this.contentValues.put("workfolder_description", workfolder.workfolderDes);
        this.contentValues.put("extra_search", workfolder.extraSearch);
        this.contentValues.put("percentage", workfolder.percentage);
        this.contentValues.put("sort_seq", workfolder.sortSeq);
        // Booleans are stored as 1 or 0, and fromCursor turns them back into booleans by comparing
        // with 1.
        this.contentValues.put("is_always_online", workfolder.alwaysGetItemsOnline);
        this.contentValues.put("deleted", workfolder.deleted);
        this.contentValues.put("attachment_version", workfolder.attachmentVersion);
        this.contentValues.put("attachment_label", workfolder.attachmentLabel);
        this.contentValues.put("attachment_recordguid", workfolder.attachmentRecordGuid);
        this.contentValues.put("attachment_status", workfolder.attachmentDownloadStatus);
        this.contentValues.put("self_updated_at", workfolder.selfUpdatedAt);
        this.contentValues.put("items_updated_at_datetime", workfolder.itemsUpdatedAt);
        this.contentValues.put("number_of_findings", workfolder.numberOfFindings);
        this.contentValues.put("number_of_attachments", workfolder.numberOfAttachments);
        try {
            long result = super.insert("workfolders", this.contentValues);
            return result > 0;
        } catch (SQLiteConstraintException e) {
            Log.w(logTag, e.getMessage());
            return false;
        }
    }

    /**
     * Returns how many workfolders insert reported as stored; an empty list commits an empty
     * transaction and returns 0.
     */
    public final int insertAll(List<Workfolder> workfolders) {
        int insertCount = 0;
        database.beginTransaction();
        try {
            for (Workfolder workfolder : workfolders) {
                // Only the workfolders that insert stored are counted.
                if (insert(workfolder))
                    insertCount += 1;
                // Yielding commits the work done so far and starts a new transaction, so rows
                // written before a yield stay even if the transaction later ends without success.
                database.yieldIfContendedSafely();
            }
            // Reached only when the loop completes; if an exception skips it, endTransaction rolls
            // back the uncommitted part.
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            Log.w("Database", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return insertCount;
    }

    /**
     * Returns true when at least one row with this record guid was changed.
     */
    public final boolean updateAttachmentStatus(String recordGuid, int status) {
        final String whereClause = "record_guid = ?";
        String[] args = new String[]{recordGuid};
        final ContentValues values = new ContentValues();
        values.put("attachment_status", status);

        int recordsAffected = super.update("workfolders", values, whereClause, args);
        return (recordsAffected > 0);
    }

    public final boolean updateItemsUpdatedAt(String projectGuid, int iso_idt, String updateTime) {
        // iso_idt is an int, so it is written straight into the clause and only the project guid
        // is bound.
        final String whereClause = "iso_idt = " + iso_idt + " AND project_record_guid = ?";
        String[] args = new String[]{projectGuid};
        final ContentValues values = new ContentValues();
        values.put("items_updated_at_datetime", updateTime);

        int recordsAffected = super.update("workfolders", values, whereClause, args);
        return (recordsAffected > 0);
    }

    /**
     * Sets every workfolder of the project to the same epoch-start string that getItemsUpdatedAt
     * returns when no row is found. Returns true if any row changed.
     */
    public final boolean resetItemsUpdatedAt(String projectGuid) {
        final String whereClause = "project_record_guid = ?";
        String[] args = new String[]{projectGuid};
        final ContentValues values = new ContentValues();
        values.put("items_updated_at_datetime", "1970-01-01T00:00:00.000");

        int recordsAffected = super.update("workfolders", values, whereClause, args);
        return (recordsAffected > 0);
    }

    /**
     * Returns the stored timestamp string, or the epoch-start default when no row matches. If
     * several rows match, the last in iso_idt order wins, and a NULL column gives null.
     */
    public final String getItemsUpdatedAt(String projectGuid, int iso_idt) {
        final String whereClause = "iso_idt = " + iso_idt + " AND project_record_guid = ?";
        String[] args = new String[]{projectGuid};
        String updatedAt = "1970-01-01T00:00:00.000";
        Cursor cursor = super.query("workfolders", new String[]{"iso_idt", "items_updated_at_datetime"}, whereClause, args, "iso_idt");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Guards the read below so a projection without this column keeps the default
                // instead of throwing.
                if (cursor.getColumnIndex("items_updated_at_datetime") != -1) {
                    updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("items_updated_at_datetime"));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return updatedAt;
    }

    /**
     * Counts rows with status 1, 2, 3 or 5 as total, status 3 as completed and 5 as failed, then
     * derives percentage. Example: total 10, done 6, error 2 gives (8 / 10) * 100 = 80.0.
     */
    public final HashMap<String, Number> getProgressStats(String projectGuid) {
        final HashMap<String, Number> stats = new HashMap<>();
        // count receives no argument array here, so the guid is escaped and quoted with
        // sqlEscapeString before it goes into the clause.
        final String projectWhere = "project_record_guid = " + DatabaseUtils.sqlEscapeString(projectGuid);
        long total = super.count("workfolders", projectWhere + " AND (attachment_status = 1 OR attachment_status = 2 OR attachment_status = 5 OR attachment_status = 3)");
        long done = super.count("workfolders", projectWhere + " AND attachment_status = 3");
        long error = super.count("workfolders", projectWhere + " AND attachment_status = 5");
        double percentage = total > 0 ? ((double) (done + error) / total) * 100 : 0;
        // When done plus error equals total the result is 100. This includes total 0, where 0 == 0
        // turns the 0 from the line above into 100.
        percentage = total == done + error ? 100 : percentage;

        if (percentage > 100) {
            percentage = 100;
        }

        Log.d(logTag, "total: " + total);
        Log.d(logTag, "completed: " + done);
        Log.d(logTag, "failed: " + error);
        // String.format uses the default locale, so the decimal separator in this log line can
        // vary by device.
        Log.d(logTag, "percentage: %" + String.format("%.2f", percentage));

        // Counts are boxed as Long and percentage as Double, so callers must read them through
        // Number.
        stats.put("total", total);
        stats.put("completed", done);
        stats.put("failed", error);
        stats.put("percentage", percentage);
        return stats;
    }

    // Removes the rows flagged as deleted and reports whether any were removed
    public final boolean deleteMarked() {
        // The clause has no placeholders, so no arguments are passed.
        int deletedCount = super.delete("workfolders", "deleted = 1", null);
        return deletedCount > 0;
    }

    /**
     * Removes every row regardless of project or deleted flag, then runs VACUUM, which SQLite does
     * not allow inside an open transaction.
     */
    public final void clearAll() {
        // Clear table
        super.delete("workfolders", null, null);
        // Reclaim table space
        super.execSql("VACUUM");
    }

    /**
     * Removes all rows of the project, whatever their deleted flag, then runs VACUUM like
     * clearAll.
     */
    public final void deleteByProject(String projectGuid) {
        // Delete from table
        super.delete("workfolders", "project_record_guid = ?", new String[]{projectGuid});
        // Reclaim table space
        super.execSql("VACUUM");
    }

    /**
     * Reads the cursor's current row. Each field is set only when its column is in the projection;
     * other fields keep the Workfolder defaults. A null or empty cursor yields a blank Workfolder.
     */
    private static Workfolder fromCursor(Cursor cursor) {
        Workfolder workfolder = new Workfolder();
        if (cursor != null && cursor.getCount() > 0) {
            int columnsCount = cursor.getColumnCount();
            int columnIndex;
            // rowid is filled only when the query's projection includes it.
            if ((columnIndex = cursor.getColumnIndex("rowid")) >= 0 && columnIndex < columnsCount) {
                workfolder.rowId = cursor.getLong(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("project_record_guid")) >= 0 && columnIndex < columnsCount) {
                workfolder.projectRecordGuid = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("project_rmt_rb_name")) >= 0 && columnIndex < columnsCount) {
                workfolder.projectRmtDbName = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("record_guid")) >= 0 && columnIndex < columnsCount) {
                workfolder.recordGuid = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("iso_idt")) >= 0 && columnIndex < columnsCount) {
                workfolder.isoIdt = cursor.getInt(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("workfolder_description")) >= 0 && columnIndex < columnsCount) {
                workfolder.workfolderDes = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("extra_search")) >= 0 && columnIndex < columnsCount) {
                workfolder.extraSearch = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("percentage")) >= 0 && columnIndex < columnsCount) {
                workfolder.percentage = cursor.getDouble(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("sort_seq")) >= 0 && columnIndex < columnsCount) {
                workfolder.sortSeq = cursor.getInt(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("is_always_online")) >= 0 && columnIndex < columnsCount) {
                // Any stored value other than 1 reads as false.
                workfolder.alwaysGetItemsOnline = cursor.getInt(columnIndex) == 1;
            }
            if ((columnIndex = cursor.getColumnIndex("attachment_label")) >= 0 && columnIndex < columnsCount) {
                workfolder.attachmentLabel = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("attachment_recordguid")) >= 0 && columnIndex < columnsCount) {
                workfolder.attachmentRecordGuid = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("attachment_version")) >= 0 && columnIndex < columnsCount) {
                workfolder.attachmentVersion = cursor.getInt(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("attachment_status")) >= 0 && columnIndex < columnsCount) {
                workfolder.attachmentDownloadStatus = cursor.getInt(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("deleted")) >= 0 && columnIndex < columnsCount) {
                workfolder.deleted = cursor.getInt(columnIndex) == 1;
            }
            if ((columnIndex = cursor.getColumnIndex("self_updated_at")) >= 0 && columnIndex < columnsCount) {
                workfolder.selfUpdatedAt = cursor.getLong(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("items_updated_at_datetime")) >= 0 && columnIndex < columnsCount) {
                workfolder.itemsUpdatedAt = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("number_of_findings")) >= 0 && columnIndex < columnsCount) {
                // Read as a string, so whatever type the column holds comes back as text.
                workfolder.numberOfFindings = cursor.getString(columnIndex);
            }
            if ((columnIndex = cursor.getColumnIndex("number_of_attachments")) >= 0 && columnIndex < columnsCount) {
                workfolder.numberOfAttachments = cursor.getInt(columnIndex);
            }
        }
        return workfolder;
    }

}

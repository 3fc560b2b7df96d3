/*
 * Reads and writes rows of the workfolder_items table through the query, update, insert, delete
 * and execSql helpers inherited from BaseDao. Each read builds a selection string, binds its
 * string values through ? placeholders in a matching argument array, and turns each cursor row
 * into a WorkItem through fromCursor. Inserts and full updates turn a WorkItem back into columns
 * through toContentValues, so the two mappers mirror each other's columns apart from rowid, which
 * only fromCursor reads. Updates and single inserts each run in their own transaction and report
 * success as a boolean, logging and swallowing constraint violations. Bulk saves wrap single saves
 * in an outer transaction, and each single save records a change through
 * ProjectDatabase.ChangeLogger.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.melsano.database.BaseDao;
import nl.melsano.database.ProjectDatabase;
import nl.melsano.db.WorkfolderItemColumns;
import nl.melsano.models.workfolder.WorkItem;

/**
 * Column constants come in through WorkfolderItemColumns; WORKFOLDER_ITEM_COLUMNS is the
 * projection passed by every query here, so fromCursor only ever sees those columns.
 */
public final class WorkfolderItemDao extends BaseDao
        implements WorkfolderItemColumns {

    /**
     * Log tag for this class, the simple class name; saveItems logs under a fixed "Database" tag
     * instead.
     */
    private final String
            tag = getClass().getSimpleName();

    /**
     * BaseDao keeps the database, and this class reaches it through the inherited database field
     * to open and close transactions.
     */
    public WorkfolderItemDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Builds one WHERE clause from isoIdt, the project, an optional free-text term and the
     * filter strings. Filters is copied before use, so the caller's list is never changed, but it
     * must not be null. Example: term "pipe" with filters ["UNCOMPLETE:AND", "Weld:AND",
     * "Spool:OR"] gives percentage != ?, extra_search LIKE ? with "%Weld%", and (extra_search LIKE
     * ?) with "%Spool%", after the two "%pipe%" term arguments.
     */
    public final List<WorkItem>
            searchItems(String projectGUID, int isoIdt, String term, List<String> filters) {
        // isoIdt is an int, so it goes straight into the SQL text. Every string value is bound
        // through a ? placeholder instead.
        String sql =
                "iso_idt = " + isoIdt + " AND project_record_guid = ?";
        List<String> args =
                new ArrayList<>();

        // The project GUID is added first because its ? is the first placeholder in sql.
        args.add(projectGUID);
        // An empty or null term adds neither a clause nor arguments, so the argument count stays
        // in step with the ? marks.
        if (!TextUtils.isEmpty(term)) {
            sql +=
                    " AND (item_description LIKE ? OR extra_search LIKE ?)";
            // The same pattern is added twice, once for each of the two ? marks just appended; %
            // or _ inside the term still act as LIKE wildcards.
            args.add("%".concat(term).concat("%"));
            args.add("%".concat(term).concat("%"));
        }

        List<String> AND_filters =
                new ArrayList<>(filters);
        // The completion filter is the only one that does not search extra_search; it keeps rows
        // whose percentage is not 100, and it is removed so the loop below does not also match
        // "UNCOMPLETE" as text.
        if (AND_filters.contains("UNCOMPLETE:AND")) {
            sql +=
                    " AND percentage != ?";
            args.add("100");
            AND_filters.remove("UNCOMPLETE:AND");
        }

        // filters marked AND must all match; the remaining ones are combined with OR
        List<String> OR_filters =
                new ArrayList<>();
        // Records whether any text AND filter was applied; below, it decides whether the default
        // item type filter is still needed.
        boolean hasType = false;
        for (String filter : AND_filters) {
            // A filter counts as AND when it ends in ":AND".
            if (filter.endsWith(":AND")) {
                sql +=
                        " AND extra_search LIKE ?";
                // Only the text before the first colon is matched: "Weld:AND" gives the pattern
                // "%Weld%".
                args.add("%" + filter.split(":")[0] + "%");
                if (!hasType)
                    hasType = true;
            } else {
                // Anything without the :AND suffix, including :OR entries and plain strings, is
                // collected for the OR group.
                OR_filters.add(filter);
            }
        }

        // A list holding just one empty string counts as no filter at all, so a caller passing
        // [""] gets the same default as one passing [].
        if (OR_filters.size() == 1 && OR_filters.get(0).equals("")) OR_filters.remove(0);

        // Example: filters [] with no term give "iso_idt = 5 AND project_record_guid = ? AND
        // extra_search LIKE ?" with arguments [guid, "%ItemTypeS%"]; filters ["Weld:AND"] set
        // hasType instead, so the default is skipped.
        if (OR_filters.size() == 0) {
            // no filter given at all: fall back to the default item type
            if (!hasType) {
                sql +=
                        " AND extra_search LIKE ?";
                args.add("%ItemTypeS%");
            }
        } else {
            // The OR filters form one parenthesised group so they do not bind with the surrounding
            // AND clauses; each pattern is appended in the same order as its ? mark.
            sql +=
                    " AND (";
            for (String filter : OR_filters) {
                args.add("%" + filter.split(":")[0] + "%");
                // Only the first entry, right after the opening parenthesis, goes in without a
                // leading OR.
                if (!sql.endsWith("("))
                    sql +=
                            " OR ";
                sql +=
                        "extra_search LIKE ?";
            }
            sql +=
                    ")";
        }

        // By now args holds, in order, the project GUID, the two term patterns if any, "100" if
        // requested, the AND patterns and then the OR patterns, matching the ? marks in sql.
        String[] selectionArgs =
                args.toArray(new String[args.size()]);
        List<WorkItem> workItemList =
                new ArrayList<>();
        // Rows come back ordered by sort_seq; a null cursor yields an empty list, and the cursor
        // is closed only after every row is mapped.
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "sort_seq" + " ASC");
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                workItemList.add(fromCursor(c));
            c.close();
        }
        return workItemList;
    }

    /**
     * Returns the items of one workfolder within one project, ordered by sort_seq, leaving out
     * rows whose item_description is null or empty.
     */
    public final List<WorkItem>
            fetchByWorkfolder(String projectGUID, String workfolderGUID) {
        String sql =
                "workfolder_record_guid" + " = ?"
                        + " AND "
                        + "project_record_guid" + " = ?";
        List<String> args =
                new ArrayList<>();
        // Arguments follow the ? order in sql: workfolder GUID first, then project GUID.
        args.add(workfolderGUID);
        args.add(projectGUID);

        String[] selectionArgs =
                args.toArray(new String[args.size()]);
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "sort_seq" + " ASC");
        List<WorkItem> workItemList =
                new ArrayList<>();
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                WorkItem workItem =
                        fromCursor(c);
                if (workItem.itemDescription != null && (!workItem.itemDescription.isEmpty()))
                    workItemList.add(workItem);
            }
            c.close();
        }
        return workItemList;
    }

    /**
     * Returns the direct children of one item, matched on record_guid_parent within the given
     * project and iso_idt, ordered by sort_seq; iso_idt is an int and goes into the SQL text while
     * both GUIDs are bound.
     */
    public final List<WorkItem>
            fetchChildItems(String projectGUID, String workitemGUID, int iso_idt) {
        String sql =
                "iso_idt" + " = " + iso_idt
                        + " AND "
                        + "project_record_guid" + " = ?"
                        + " AND "
                        + "record_guid_parent" + " = ?";
        List<String> args =
                new ArrayList<>();
        args.add(projectGUID);
        args.add(workitemGUID);

        String[] selectionArgs =
                args.toArray(new String[args.size()]);
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "sort_seq" + " ASC");
        List<WorkItem> workItemList =
                new ArrayList<>();
        // The bound arguments and the selection are written to the debug log before the rows are
        // read.
        for (String arg : selectionArgs) Log.d(tag, "fetchChildWorkfolderItems: arg => " + arg);
        Log.d(tag, "fetchChildWorkfolderItems: selection => " + sql);
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                workItemList.add(fromCursor(c));
            c.close();
        }
        return workItemList;
    }

    /**
     * Looks up the row of item_type "S" for a subassembly; the loop keeps overwriting workItem, so
     * with several matches the one read last, with the highest sort_seq, is returned, and no match
     * gives null.
     */
    public final WorkItem
            fetchSubassemblyItem(String subassemblyGUID) {
        String sql =
                "record_guid_subassembly" + " = ?"
                        + " AND "
                        + "item_type" + " = ?";
        String[] selectionArgs =
                {subassemblyGUID, "S"};

        WorkItem workItem =
                null;
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "sort_seq" + " ASC");
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                workItem =
                        fromCursor(c);
            c.close();
        }
        return workItem;
    }

    /**
     * Returns the rows of item_type "I" belonging to a subassembly, ordered by item_code rather
     * than sort_seq; no match gives an empty list.
     */
    public final List<WorkItem>
            fetchSubassemblyItems(String subassemblyGUID) {
        String sql =
                "record_guid_subassembly" + " = ?"
                        + " AND "
                        + "item_type" + " = ?";
        String[] selectionArgs =
                {subassemblyGUID, "I"};

        List<WorkItem> workItemList =
                new ArrayList<>();
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "item_code");
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                workItemList.add(fromCursor(c));
            c.close();
        }
        return workItemList;
    }

    /**
     * Finds the row with the given record_guid and returns null when there is none; if several
     * rows share it, the last in sort_seq order wins.
     */
    public final WorkItem
            fetchByRecordGuid(String recordGUID) {
        String sql =
                "record_guid" + " = ?";
        String[] selectionArgs =
                {recordGUID};

        WorkItem workItem =
                null;
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "sort_seq");
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                workItem =
                        fromCursor(c);
            c.close();
        }
        return workItem;
    }

    /**
     * Matches on item_num alone, across every project and iso_idt, with the int passed as a string
     * argument; returns null when nothing matches, or the last match in sort_seq order.
     */
    public final WorkItem
                    findBySubItemNumber(int item_num) {
        String sql =
                "item_num" + " = ?";
        String[] selectionArgs =
                {String.valueOf(item_num)};

        WorkItem workItem =
                null;
        Cursor c =
                super.query("workfolder_items", WORKFOLDER_ITEM_COLUMNS, sql, selectionArgs, "sort_seq");
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                workItem =
                        fromCursor(c);
            c.close();
        }
        return workItem;
    }

    /**
     * Sets percentage and percentage_switch_status on the row with recordGUID in one update;
     * returns true only when at least one row changed.
     */
    public final boolean
            updatePercentage(String recordGUID, int percentage, String status) {
        String sql =
                "record_guid" + " = ?";
        String[] args =
                {recordGUID};
        ContentValues cv =
                new ContentValues();
        // Both values are stored as text; String.valueOf turns a null status into the string
        // "null".
        cv.put("percentage", String.valueOf(percentage));
        cv.put("percentage_switch_status", String.valueOf(status));

        boolean updated =
                false;
        // beginTransaction before the try pairs with endTransaction in finally on every path; only
        // reaching setTransactionSuccessful commits, so a constraint violation rolls the update
        // back, is logged, and leaves false.
        database.beginTransaction();
        try {
            int numRows =
                    super.update("workfolder_items", cv, sql, args);
            updated =
                    numRows > 0;
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException catchedException) {
            Log.w(tag, catchedException.getMessage());
        } finally {
            database.endTransaction();
        }

        return updated;
    }

    /**
     * Changes only percentage_switch_status and leaves percentage untouched; result and failure
     * handling are the same as in updatePercentage.
     */
    public final boolean
            updatePercentageSwitchStatus(String recordGUID, String newStatus) {
        String sql =
                "record_guid" + " = ?";
        String[] args =
                {recordGUID};

        ContentValues cv =
                new ContentValues();
        cv.put("percentage_switch_status", String.valueOf(newStatus));

        boolean updated =
                false;
        database.beginTransaction();
        try {
            int numRows =
                    super.update("workfolder_items", cv, sql, args);
            updated =
                    numRows > 0;
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException catchedException) {
            Log.w(tag, catchedException.getMessage());
        } finally {
            database.endTransaction();
        }

        return updated;
    }

    /**
     * Inserts one item as a new row and reports whether the insert returned a positive row id;
     * being private, it is reached through saveItems.
     */
    private boolean
            saveItem(WorkItem workItem, String changeType) {
        boolean saved =
                false;
        database.beginTransaction();
        try {
            long rowId =
                    super.insert("workfolder_items", toContentValues(workItem));
            saved =
                    rowId > 0;
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException catchedException) {
            Log.w(tag, catchedException.getMessage());
        } finally {
            database.endTransaction();
            // The change is logged in finally, with the item's project GUID and iso_idt, whether
            // the insert succeeded, hit a constraint or threw something else.
            ProjectDatabase.ChangeLogger.logChange(workItem.projectRecordGuid, workItem.isoIdt, changeType);
        }

        return saved;
    }

    /**
     * Overwrites every mapped column of the row whose record_guid matches the item's, using the
     * same mapping as inserts; unlike saveItem it records no change through ChangeLogger.
     */
    public final boolean
            updateItem(WorkItem workItem) {
        String sql =
                "record_guid" + " = ?";
        String[] args =
                {workItem.recordGuid};

        boolean updated =
                false;

        database.beginTransaction();
        try {
            int numRows =
                    super.update("workfolder_items", toContentValues(workItem), sql, args);
            updated =
                    numRows > 0;
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException catchedException) {
            Log.w(tag, catchedException.getMessage());
        } finally {
            database.endTransaction();
        }

        return updated;
    }

    /**
     * Inserts each item through saveItem, whose own transaction nests inside this one, and returns
     * how many saveItem calls reported success.
     */
    public final int
            saveItems(List<WorkItem> workItems, String changeType) {
        int countSaved =
                0;
        database.beginTransaction();
        try {
            for (WorkItem workItem : workItems) {
                // Counts only the items that saveItem stored.
                if (saveItem(workItem, changeType))
                    countSaved++;
                // Between items, lets other threads that are waiting on the database take their
                // turn.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException catchedException) {
            Log.w("Database", catchedException.getMessage());
        } finally {
            database.endTransaction();
        }

        return countSaved;
    }

    /**
     * Removes rows whose deleted flag is 1, in every project, and returns true when at least one
     * row went.
     */
    public final boolean
            deleteMarked() {
        String sql =
                "deleted" + " = 1";
        return super.delete("workfolder_items", sql, null) > 0;
    }

    /**
     * Empties the table for every project, then runs VACUUM so SQLite returns the freed pages to
     * the file system; SQLite cannot VACUUM inside an open transaction, so this must be called
     * outside one.
     */
    public final void
            clearAll() {
        super.delete("workfolder_items", null, null);
        super.execSql("VACUUM");
    }

    /**
     * Removes every row of one project, then runs VACUUM for the same reason as clearAll.
     */
    public final void
            deleteByProject(String projectGUID) {
        String sql =
                "project_record_guid" + " = ?";
        String[] args =
                {projectGUID};
        super.delete("workfolder_items", sql, args);
        super.execSql("VACUUM");
    }

    /**
     * Maps the cursor's current row to a new WorkItem; each column is read only when the cursor
     * has it, so a missing column leaves the field at WorkItem's default instead of throwing, and
     * a null cursor gives an empty WorkItem.
     */
    private static WorkItem
            fromCursor(Cursor cursor) {
        WorkItem workItem =
                new WorkItem();
        if (cursor == null)
            return workItem;

        // rowid is read only if the projection asks for it; toContentValues never writes it, so
        // inserts leave it to SQLite.
        if (cursor.getColumnIndex("rowid") != -1) {
            workItem.rowId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
        }

        if (cursor.getColumnIndex("project_record_guid") != -1) {
            workItem.projectRecordGuid =
                    cursor.getString(cursor.getColumnIndexOrThrow("project_record_guid"));
        }
        if (cursor.getColumnIndex("project_rmt_db_name") != -1) {
            workItem.projectRmtDbName =
                    cursor.getString(cursor.getColumnIndexOrThrow("project_rmt_db_name"));
        }
        if (cursor.getColumnIndex("record_guid") != -1) {
            workItem.recordGuid =
                    cursor.getString(cursor.getColumnIndexOrThrow("record_guid"));
        }
        if (cursor.getColumnIndex("workfolder_record_guid") != -1) {
            workItem.workfolderRecordGuid =
                    cursor.getString(cursor.getColumnIndexOrThrow("workfolder_record_guid"));
        }
        if (cursor.getColumnIndex("record_guid_subassembly") != -1) {
            workItem.recordGuidSubassembly =
                    cursor.getString(cursor.getColumnIndexOrThrow("record_guid_subassembly"));
        }
        if (cursor.getColumnIndex("iso_idt") != -1) {
            workItem.isoIdt =
                    cursor.getInt(cursor.getColumnIndexOrThrow("iso_idt"));
        }

        if (cursor.getColumnIndex("item_code") != -1) {
            workItem.itemCde =
                    cursor.getString(cursor.getColumnIndexOrThrow("item_code"));
        }
        if (cursor.getColumnIndex("item_description") != -1) {
            workItem.itemDescription =
                    cursor.getString(cursor.getColumnIndexOrThrow("item_description"));
        }
        if (cursor.getColumnIndex("extra_search") != -1) {
            workItem.extraSearch =
                    cursor.getString(cursor.getColumnIndexOrThrow("extra_search"));
        }
        if (cursor.getColumnIndex("item_type") != -1) {
            workItem.itemType =
                    cursor.getString(cursor.getColumnIndexOrThrow("item_type"));
        }
        if (cursor.getColumnIndex("item1_des") != -1) {
            workItem.item1Description =
                    cursor.getString(cursor.getColumnIndexOrThrow("item1_des"));
        }
        if (cursor.getColumnIndex("item2_des") != -1) {
            workItem.item2Description =
                    cursor.getString(cursor.getColumnIndexOrThrow("item2_des"));
        }

        if (cursor.getColumnIndex("group_item_code") != -1) {
            workItem.grpItemCde =
                    cursor.getString(cursor.getColumnIndexOrThrow("group_item_code"));
        }
        if (cursor.getColumnIndex("icon_file_name") != -1) {
            workItem.iconFileName =
                    cursor.getString(cursor.getColumnIndexOrThrow("icon_file_name"));
        }
        // Flags are stored as integers, and only the value 1 reads as true; any other value gives
        // false.
        if (cursor.getColumnIndex("hide_percentage") != -1) {
            workItem.hidePercentage =
                    cursor.getInt(cursor.getColumnIndexOrThrow("hide_percentage")) == 1;
        }
        if (cursor.getColumnIndex("percentage") != -1) {
            workItem.percentage =
                    cursor.getInt(cursor.getColumnIndexOrThrow("percentage"));
        }
        if (cursor.getColumnIndex("hour") != -1) {
            workItem.hours =
                    cursor.getString(cursor.getColumnIndexOrThrow("hour"));
        }
        if (cursor.getColumnIndex("wps") != -1) {
            workItem.wps =
                    cursor.getString(cursor.getColumnIndexOrThrow("wps"));
        }
        if (cursor.getColumnIndex("craftsman") != -1) {
            workItem.craftsman =
                    cursor.getString(cursor.getColumnIndexOrThrow("craftsman"));
        }
        if (cursor.getColumnIndex("spool_cde") != -1) {
            workItem.spoolCde =
                    cursor.getString(cursor.getColumnIndexOrThrow("spool_cde"));
        }
        if (cursor.getColumnIndex("conn_num") != -1) {
            workItem.connNum =
                    cursor.getString(cursor.getColumnIndexOrThrow("conn_num"));
        }
        if (cursor.getColumnIndex("tst_stat") != -1) {
            workItem.tstStat =
                    cursor.getString(cursor.getColumnIndexOrThrow("tst_stat"));
        }
        if (cursor.getColumnIndex("label_extra_field") != -1) {
            workItem.labelExtraField =
                    cursor.getString(cursor.getColumnIndexOrThrow("label_extra_field"));
        }
        if (cursor.getColumnIndex("value_extra_field") != -1) {
            workItem.valueExtraField =
                    cursor.getString(cursor.getColumnIndexOrThrow("value_extra_field"));
        }
        if (cursor.getColumnIndex("attachment_label") != -1) {
            workItem.attachmentLabel =
                    cursor.getString(cursor.getColumnIndexOrThrow("attachment_label"));
        }
        if (cursor.getColumnIndex("attachment_version") != -1) {
            workItem.attachmentVersion =
                    cursor.getInt(cursor.getColumnIndexOrThrow("attachment_version"));
        }
        if (cursor.getColumnIndex("attachment_status") != -1) {
            workItem.attachmentDownloadStatus =
                    cursor.getInt(cursor.getColumnIndexOrThrow("attachment_status"));
        }
        if (cursor.getColumnIndex("sort_seq") != -1) {
            workItem.sortSeq =
                    cursor.getInt(cursor.getColumnIndexOrThrow("sort_seq"));
        }
        if (cursor.getColumnIndex("deleted") != -1) {
            workItem.deleted =
                    cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1;
        }
        if (cursor.getColumnIndex("wrksht_num") != -1) {
            workItem.wrkshtNum =
                    cursor.getString(cursor.getColumnIndexOrThrow("wrksht_num"));
        }
        if (cursor.getColumnIndex("tag_nr") != -1) {
            workItem.tagNum =
                    cursor.getString(cursor.getColumnIndexOrThrow("tag_nr"));
        }
        if (cursor.getColumnIndex("subassembly_cde") != -1) {
            workItem.subassemblyCde =
                    cursor.getString(cursor.getColumnIndexOrThrow("subassembly_cde"));
        }
        if (cursor.getColumnIndex("quant") != -1) {
            workItem.quant =
                    cursor.getString(cursor.getColumnIndexOrThrow("quant"));
        }
        if (cursor.getColumnIndex("color100") != -1) {
            workItem.color100 =
                    cursor.getString(cursor.getColumnIndexOrThrow("color100"));
        }
        if (cursor.getColumnIndex("color_not100") != -1) {
            workItem.colorNot100 =
                    cursor.getString(cursor.getColumnIndexOrThrow("color_not100"));
        }
        if (cursor.getColumnIndex("color_alert") != -1) {
            workItem.colorAlert =
                    cursor.getString(cursor.getColumnIndexOrThrow("color_alert"));
        }
        if (cursor.getColumnIndex("color_pending") != -1) {
            workItem.colorPending =
                    cursor.getString(cursor.getColumnIndexOrThrow("color_pending"));
        }
        if (cursor.getColumnIndex("record_guid_parent") != -1) {
            workItem.recordGuidParent =
                    cursor.getString(cursor.getColumnIndexOrThrow("record_guid_parent"));
        }
        if (cursor.getColumnIndex("has_child") != -1) {
            workItem.hasChild =
                    cursor.getInt(cursor.getColumnIndexOrThrow("has_child")) == 1;
        }
        if (cursor.getColumnIndex("level") != -1) {
            workItem.level =
                    cursor.getString(cursor.getColumnIndexOrThrow("level"));
        }
        if (cursor.getColumnIndex("PhotoMandatory") != -1) {
            workItem.PhotoMandatory =
                    cursor.getInt(cursor.getColumnIndexOrThrow("PhotoMandatory")) == 1;
        }
        // Read from percentage_switch_status, the same column that both update methods write.
        if (cursor.getColumnIndex("percentage_switch_status") != -1) {
            workItem.switchPercentageStatus =
                    cursor.getString(cursor.getColumnIndexOrThrow("percentage_switch_status"));
        }
        if (cursor.getColumnIndex("read_only_slider") != -1) {
            workItem.readOnlySlider =
                    cursor.getInt(cursor.getColumnIndexOrThrow("read_only_slider")) == 1;
        }
        if (cursor.getColumnIndex("icon_label_1") != -1) {
            workItem.iconLabel1 =
                    cursor.getString(cursor.getColumnIndexOrThrow("icon_label_1"));
        }
        if (cursor.getColumnIndex("icon_label_2") != -1) {
            workItem.iconLabel2 =
                    cursor.getString(cursor.getColumnIndexOrThrow("icon_label_2"));
        }
        if (cursor.getColumnIndex("item_num") != -1) {
            workItem.itemNum =
                    cursor.getInt(cursor.getColumnIndexOrThrow("item_num"));
        }

        return workItem;
    }

    /**
     * Builds the column values for insert and update from a WorkItem; every column fromCursor can
     * read is written back except rowid.
     */
    private static ContentValues
            toContentValues(WorkItem workItem) {
        ContentValues cv =
                new ContentValues();

        cv.put("project_record_guid", workItem.projectRecordGuid);
        cv.put("project_rmt_db_name", workItem.projectRmtDbName);
        cv.put("record_guid", workItem.recordGuid);
        cv.put("workfolder_record_guid", workItem.workfolderRecordGuid);
        cv.put("record_guid_subassembly", workItem.recordGuidSubassembly);
        cv.put("iso_idt", workItem.isoIdt);

        cv.put("item_code", workItem.itemCde);
        cv.put("item_description", workItem.itemDescription);
        cv.put("item1_des", workItem.item1Description);
        cv.put("item2_des", workItem.item2Description);
        cv.put("extra_search", workItem.extraSearch);
        cv.put("item_type", workItem.itemType);

        cv.put("group_item_code", workItem.grpItemCde);
        cv.put("icon_file_name", workItem.iconFileName);
        // Booleans go in through ContentValues' Boolean overload, which SQLite stores as 1 or 0,
        // matching the == 1 test in fromCursor.
        cv.put("hide_percentage", workItem.hidePercentage);
        cv.put("percentage", workItem.percentage);
        cv.put("hour", workItem.hours);
        cv.put("wps", workItem.wps);
        cv.put("craftsman", workItem.craftsman);
        cv.put("spool_cde", workItem.spoolCde);
        cv.put("conn_num", workItem.connNum);
        cv.put("tst_stat", workItem.tstStat);
        cv.put("label_extra_field", workItem.labelExtraField);
        cv.put("value_extra_field", workItem.valueExtraField);

        cv.put("attachment_version", workItem.attachmentVersion);
        cv.put("attachment_label", workItem.attachmentLabel);
        cv.put("attachment_status", workItem.attachmentDownloadStatus);

        cv.put("sort_seq", workItem.sortSeq);
        cv.put("deleted", workItem.deleted);

        cv.put("wrksht_num", workItem.wrkshtNum);
        cv.put("tag_nr", workItem.tagNum);
        cv.put("subassembly_cde", workItem.subassemblyCde);

        cv.put("quant", workItem.quant);

        cv.put("color100", workItem.color100);
        cv.put("color_not100", workItem.colorNot100);
        cv.put("color_alert", workItem.colorAlert);
        cv.put("color_pending", workItem.colorPending);

        cv.put("record_guid_parent", workItem.recordGuidParent);
        cv.put("level", workItem.level);
        cv.put("has_child", workItem.hasChild);

        cv.put("PhotoMandatory", workItem.PhotoMandatory);

        cv.put("read_only_slider", workItem.readOnlySlider);
        cv.put("icon_label_1", workItem.iconLabel1);
        cv.put("icon_label_2", workItem.iconLabel2);
        cv.put("percentage_switch_status", workItem.switchPercentageStatus);

        cv.put("item_num", workItem.itemNum);

        return cv;
    }
}

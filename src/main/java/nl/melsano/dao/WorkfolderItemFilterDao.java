/*
 * Stores a batch of filter options as rows of the workfolder_item_filters table, one insert per
 * FilterOption, all inside a single transaction on the database that BaseDao holds.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import nl.melsano.database.BaseDao;
import nl.melsano.db.FilterColumns;
import nl.melsano.models.workfolder.FilterOption;

public final class WorkfolderItemFilterDao extends BaseDao
        implements FilterColumns {

    public WorkfolderItemFilterDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns how many inserts produced a positive row id; an insert that returns anything else is
     * not counted, and yieldIfContendedSafely between rows lets waiting threads reach the
     * database.
     */
    public final int
            insertFilters(List<FilterOption> filterList) {
        int entriesInserted =
                0;

        database.beginTransaction();
        for (FilterOption filterOption : filterList) {
            ContentValues cv =
                    new ContentValues();
            cv.put("label", filterOption.filterLabel);
            cv.put("type", filterOption.filterType);
            cv.put("value", filterOption.filterValue);
            cv.put("label_short", filterOption.filterLabelShort);
            cv.put("table_name", filterOption.tableName);
            cv.put("action", filterOption.action);
            cv.put("action_details", filterOption.actionDetails);

            long rowId =
                    super.insert("workfolder_item_filters", cv);
            if (rowId > 0)
                entriesInserted++;
            database.yieldIfContendedSafely();
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        return entriesInserted;
    }
}

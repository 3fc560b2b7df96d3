/*
 * Stores searchable context items in the context_items table and finds them by substring. search
 * turns a term into LIKE patterns over the data_row and extra_search columns, insertAll writes a
 * batch through insertRecord inside one transaction, and clear empties the table.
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
import nl.melsano.db.ContextItemDao;
import nl.melsano.models.workfolder.SearchRecord;

public final class ContextItemStore extends BaseDao implements ContextItemDao {

    private final String tag = getClass().getSimpleName();
    private ContentValues values;
    private Cursor cursor;


    public ContextItemStore(SQLiteDatabase database) {
        super(database);
    }


    public List<SearchRecord> search(String st) {
        List<SearchRecord> items = new ArrayList<SearchRecord>();
        List<String>  whereValues = new ArrayList<>();
        String where = null;

        // Null, empty or a lone % means no filter: where stays null, whereArgs stays empty and
        // every row comes back.
        if (TextUtils.isEmpty(st) || st.equals("%")) {
            where = null;
        } else {
            // One pattern per placeholder, in the order they appear; for st "pump" both columns
            // are matched against "%pump%", so a row hits when either column contains it.
            whereValues.add("%" + st + "%");
            whereValues.add("%" + st + "%");
            where = "data_row LIKE ? OR extra_search LIKE ?";
        }
        // Sized from whereValues, so the no-filter case passes a zero-length array alongside the
        // null where.
        String[] whereArgs = new String[whereValues.size()];
        whereArgs = whereValues.toArray(whereArgs);

        cursor = super.query("context_items", CONTEXT_ITEM_COLUMNS, where, whereArgs, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Cursor c = cursor;
                SearchRecord item = new SearchRecord();
                if (c != null) {
                    // Fields are filled only for columns present in the cursor, so rowid stays at
                    // its default unless CONTEXT_ITEM_COLUMNS selects it.
                    if (c.getColumnIndex("rowid") != -1)
                        item.rowId = c.getLong(c.getColumnIndexOrThrow("rowid"));
                    if (c.getColumnIndex("project_rmtdbname") != -1)
                        item.projectRmtDbName = c.getString(c.getColumnIndexOrThrow("project_rmtdbname"));
                    if (c.getColumnIndex("recordguid") != -1)
                        item.recordGuid = c.getString(c.getColumnIndexOrThrow("recordguid"));
                    if (c.getColumnIndex("data_row") != -1)
                        item.data = c.getString(c.getColumnIndexOrThrow("data_row"));
                    if (c.getColumnIndex("extra_search") != -1)
                        item.search = c.getString(c.getColumnIndexOrThrow("extra_search"));
                }
                items.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return items;
    }

    private boolean insertRecord(SearchRecord searchRecord) {
        values = new ContentValues();
        values.put("project_rmtdbname", searchRecord.projectRmtDbName);
        values.put("recordguid",        searchRecord.recordGuid);
        values.put("data_row",          searchRecord.data);
        values.put("extra_search",      searchRecord.search);
        try {
            // Counted as stored when saveValues returns above zero; a constraint violation is only
            // logged at debug level and returns false.
            return super.saveValues("context_items", values) > 0;
        } catch (SQLiteConstraintException e) {
            Log.d(this.tag, e.getMessage());
        }
        return false;
    }

    public int insertAll(List<SearchRecord> searchRecords) {
        int contentsInsertedCount = 0;
        // One transaction around the batch; because insertRecord catches constraint violations per
        // row, a rejected record only lowers the returned count and the rest still commit at
        // endTransaction.
        database.beginTransaction();
        for (SearchRecord r : searchRecords) {
            if (insertRecord(r)) {
                contentsInsertedCount++;
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return contentsInsertedCount;
    }


    public void clear() {
        super.delete("context_items", null, null);
        super.execSql("VACUUM");
    }
}

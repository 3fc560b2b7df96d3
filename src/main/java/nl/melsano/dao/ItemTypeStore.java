/*
 * Keeps the item_types table for projects: getAll reads every row into ItemType objects, insertAll
 * stamps a list with one project's guid and rmt db name and writes it row by row in a transaction,
 * deleteForProject removes one project's types and clear empties the table. Reads and writes use
 * the same column names, including project_rmt_rb_name and TableName, so a rename has to be made
 * on both sides.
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
import nl.melsano.db.ItemTypeDao;
import nl.melsano.models.workfolder.ItemType;
import nl.melsano.models.workfolder.Project;

public final class ItemTypeStore extends BaseDao implements ItemTypeDao {

    private final String tag = getClass().getSimpleName();

    public ItemTypeStore(SQLiteDatabase database) {
        super(database);
    }

    public List<ItemType> getAll() {
        List<ItemType> types = new ArrayList<>();

        Cursor cursor = super.query("item_types", ITEM_TYPE_COLUMNS, null, null, "action");
        // A null cursor leaves the list empty; otherwise every row becomes one ItemType, with a
        // field left at its default when its column is missing from the cursor.
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Cursor c = cursor;
                ItemType type = new ItemType();
                if (c != null) {
                    if (c.getColumnIndex("project_record_guid") != -1)
                        type.projectRecordGuid = c.getString(c.getColumnIndexOrThrow("project_record_guid"));
                    if (c.getColumnIndex("project_rmt_rb_name") != -1)
                        type.projectRmtDbName = c.getString(c.getColumnIndexOrThrow("project_rmt_rb_name"));
                    if (c.getColumnIndex("item_type") != -1)
                        type.itemType = c.getString(c.getColumnIndexOrThrow("item_type"));
                    if (c.getColumnIndex("item_type_des") != -1)
                        type.itemTypeDes = c.getString(c.getColumnIndexOrThrow("item_type_des"));
                    if (c.getColumnIndex("item_type_des_short") != -1)
                        type.itemTypeDesShort = c.getString(c.getColumnIndexOrThrow("item_type_des_short"));
                    if (c.getColumnIndex("action") != -1)
                        type.action = c.getString(c.getColumnIndexOrThrow("action"));
                    if (c.getColumnIndex("action_details") != -1)
                        type.actionDetails = c.getString(c.getColumnIndexOrThrow("action_details"));
                    if (c.getColumnIndex("TableName") != -1)
                        type.tableName = c.getString(c.getColumnIndexOrThrow("TableName"));
                }
                types.add(type);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return types;
    }

    private boolean insertItemType(ItemType itemType) {
        try {
            ContentValues values = new ContentValues();
            values.put("project_record_guid",       itemType.projectRecordGuid);
            values.put("project_rmt_rb_name",       itemType.projectRmtDbName);
            values.put("item_type",                 itemType.itemType);
            values.put("item_type_des",             itemType.itemTypeDes);
            values.put("item_type_des_short",       itemType.itemTypeDesShort);
            values.put("action",                    itemType.action);
            values.put("action_details",            itemType.actionDetails);
            values.put("TableName",                 itemType.tableName);
            // True only for a row id above zero; constraint violations are logged and give false,
            // so one bad type does not stop the batch.
            return (super.insertValues("item_types", values) > 0);
        } catch (SQLiteConstraintException e) {
            Log.w(this.tag, e.getMessage());
        }
        return false;
    }

    /**
     * Stamps every item type with the project's guid and rmt db name before inserting, overwriting
     * the values on the caller's objects. The count grows for each row that insertItemType
     * stored.
     */
    public int insertAll(List<ItemType> itemTypes, Project project) {
        int contentsInsertedCount = 0;
        // yieldIfContendedSafely below may commit the rows written so far and open a new
        // transaction when another thread waits for the database, so a later rollback only undoes
        // the rows since the last yield.
        database.beginTransaction();
        try {
            for (ItemType itemType : itemTypes) {
                itemType.projectRecordGuid = project.recordGuid;
                itemType.projectRmtDbName  = project.rmtDbName;
                if (insertItemType(itemType))
                    contentsInsertedCount++;
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            Log.w("Database", e.getMessage());
        } finally {
            // In finally so the transaction is closed on every path, including exceptions other
            // than constraint violations.
            database.endTransaction();
        }
        return contentsInsertedCount;
    }

    public boolean deleteForProject(String projectRecordGuid) {
        // True when at least one row for the guid was removed; a guid with no types returns false.
        return super.delete("item_types", "project_record_guid = ?", new String[]{projectRecordGuid}) > 0;
    }

    public void clear() {
        super.delete("item_types", null, null);
        // VACUUM after the delete shrinks the file; it must run outside any transaction.
        super.execSql("VACUUM");
    }
}

/*
 * Maps rows of the attachment_versions table to AttachmentVersion objects and back, using the
 * query, insert, delete and execSql helpers of BaseDao on the database passed to the constructor.
 * getByRecordGuid reads the rows for one attachment record guid, insert writes one object's fields
 * as a new row, and clear empties the table. The cursor and values fields are instance state that
 * each call overwrites, so calls on one instance share them.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import nl.melsano.database.BaseDao;
import nl.melsano.db.AttachmentColumns;
import nl.melsano.models.workfolder.AttachmentVersion;

public final class AttachmentVersionStore extends BaseDao implements AttachmentColumns {

    private final String tag = getClass().getSimpleName();
    private ContentValues values;
    private Cursor cursor;


    public AttachmentVersionStore(SQLiteDatabase database) {
        super(database);
    }


    public AttachmentVersion getByRecordGuid(String recordGuid) {
        AttachmentVersion attachmentVersion = null;
        // A null or empty guid returns null without touching the database.
        if (TextUtils.isEmpty(recordGuid)) {
            return null;
        }
        cursor = super.query("attachment_versions", ATTACHMENT_COLUMNS, "attachment_record_guid = ?", new String[]{recordGuid}, "attachment_record_guid");
        if (cursor != null) {
            cursor.moveToFirst();
            // A fresh object is built for every row, so when several rows share the guid only the
            // last one read is returned; with no rows the method returns null.
            while (cursor.isAfterLast() == false) {
                Cursor c = cursor;
                attachmentVersion = new AttachmentVersion();
                if (c != null) {
                    // Each field is set only when its column is in the cursor; otherwise it keeps
                    // the default from AttachmentVersion.
                    if (c.getColumnIndex("parent_type") != -1)
                        attachmentVersion.parentType = c.getString(c.getColumnIndexOrThrow("parent_type"));
                    if (c.getColumnIndex("parent_recordguid") != -1)
                        attachmentVersion.parentRecordGuid = c.getString(c.getColumnIndexOrThrow("parent_recordguid"));
                    if (c.getColumnIndex("project_record_guid") != -1)
                        attachmentVersion.projectRecordGuid = c.getString(c.getColumnIndexOrThrow("project_record_guid"));
                    if (c.getColumnIndex("attachment_record_guid") != -1)
                        attachmentVersion.attachmentRecordGuid = c.getString(c.getColumnIndexOrThrow("attachment_record_guid"));
                    if (c.getColumnIndex("version_num") != -1)
                        attachmentVersion.versionNum = c.getInt(c.getColumnIndexOrThrow("version_num"));
                    if (c.getColumnIndex("file_path") != -1)
                        attachmentVersion.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                    if (c.getColumnIndex("file_uri") != -1)
                        attachmentVersion.fileUri = c.getString(c.getColumnIndexOrThrow("file_uri"));
                    // Only the integer 1 counts as deleted; 0, 2 or any other value reads as
                    // false.
                    if (c.getColumnIndex("deleted") != -1)
                        attachmentVersion.deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) == 1;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return attachmentVersion;
    }


    public boolean insert(AttachmentVersion attachmentVersion) {
        values = new ContentValues();
        values.put("project_record_guid",   attachmentVersion.projectRecordGuid);
        values.put("parent_type",           attachmentVersion.parentType);
        values.put("parent_recordguid",     attachmentVersion.parentRecordGuid);
        values.put("attachment_record_guid",attachmentVersion.attachmentRecordGuid);
        values.put("version_num",           attachmentVersion.versionNum);
        values.put("file_path",             attachmentVersion.filePath);
        values.put("file_uri",              attachmentVersion.fileUri);
        // Android binds a Boolean as 1 or 0, which is what the == 1 check in getByRecordGuid reads
        // back.
        values.put("deleted",               attachmentVersion.deleted);
        try {
            // Success means a row id above zero; a constraint violation is logged as a warning and
            // yields false, while other exceptions reach the caller.
            return super.insertValues("attachment_versions", values) > 0;
        } catch (SQLiteConstraintException e) {
            Log.w(this.tag, e.getMessage());
        }
        return false;
    }


    public void clear() {
        super.delete("attachment_versions", null, null);
        // VACUUM rebuilds the database file to give back the space freed by the delete; SQLite
        // refuses it inside an open transaction.
        super.execSql("VACUUM");
    }
}

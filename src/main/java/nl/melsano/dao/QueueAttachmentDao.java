/*
 * Rebuilds one queued attachment upload from its row, including the image as Base64 text. It also
 * updates a row's status and time through BaseDao's shared helper.
 */
package nl.melsano.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;
import nl.melsano.models.sync.AttachmentQueueItem;

/**
 * Reads and updates the attachment uploads queued in queue_attachment_upload.
 */
public final class QueueAttachmentDao extends BaseDao {

    /**
     * These columns are read back by name, so their order here does not matter.
     */
    private static final String[] COLUMNS = {
            "id",
            "project_rmt_db_name",
            "project_record_guid",
            "punchitem_attachment_key",
            "attachment_type",
            "punchitem_description",
            "parent_type",
            "parent_iso_idt",
            "parent_record_guid",
            "image_name",
            "image_base64",
            "status",
            "created_at",
            "updated_at"};

    public QueueAttachmentDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns null when no row has this id.
     */
    public final AttachmentQueueItem findById(long id) {
        AttachmentQueueItem item = null;
        // Filters by id; an id with no row gives an empty cursor.
        Cursor c = super.query("queue_attachment_upload", COLUMNS, "id = ?", new String[]{String.valueOf(id)}, "id");
        if (c != null) {
            // moveToFirst is false on an empty result, so null is returned.
            if (c.moveToFirst()) {
                item = new AttachmentQueueItem();
                item.id = c.getLong(c.getColumnIndexOrThrow("id"));
                item.projectRmtDbName = c.getString(c.getColumnIndexOrThrow("project_rmt_db_name"));
                item.projectRecordGuid = c.getString(c.getColumnIndexOrThrow("project_record_guid"));
                // The punchitem_ columns fill the more plainly named key and description fields.
                item.attachmentKey = c.getString(c.getColumnIndexOrThrow("punchitem_attachment_key"));
                item.attachmentType = c.getString(c.getColumnIndexOrThrow("attachment_type"));
                item.description = c.getString(c.getColumnIndexOrThrow("punchitem_description"));
                item.parentType = c.getString(c.getColumnIndexOrThrow("parent_type"));
                // The parent's iso_idt is read as an int; parent_record_guid next to it names the
                // parent by GUID.
                item.parentIsoIdt = c.getInt(c.getColumnIndexOrThrow("parent_iso_idt"));
                item.parentRecordGuid = c.getString(c.getColumnIndexOrThrow("parent_record_guid"));
                item.imageName = c.getString(c.getColumnIndexOrThrow("image_name"));
                // The whole image is held in memory as Base64 text once it is read.
                item.imageBase64 = c.getString(c.getColumnIndexOrThrow("image_base64"));
                item.status = c.getString(c.getColumnIndexOrThrow("status"));
                item.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
                item.updatedAt = c.getLong(c.getColumnIndexOrThrow("updated_at"));
            }
            // The cursor is closed whether or not a row was found.
            c.close();
        }
        return item;
    }

    public final void setStatus(long id, String status) {
        // Stamps updated_at with the current time; an unknown id changes nothing.
        super.setQueueStatus("queue_attachment_upload", id, status);
    }
}

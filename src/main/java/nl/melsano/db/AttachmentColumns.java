/*
 * Lists eight attachment column names as a constant that implementing classes can use without
 * qualification.
 */
package nl.melsano.db;

public interface AttachmentColumns {
    // Attachment Columns
    String[] ATTACHMENT_COLUMNS = {
            "parent_type",
            "parent_recordguid",
            "project_record_guid",
            "attachment_record_guid",
            "version_num",
            "file_path",
            "file_uri",
            "deleted"};
}

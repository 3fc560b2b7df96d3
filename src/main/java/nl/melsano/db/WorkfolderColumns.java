/*
 * Lists nineteen workfolder column names, starting with rowid, SQLite's built-in row key, which a
 * query returns only when it is named like this. The order of the names sets the column positions
 * in a returned cursor.
 */
package nl.melsano.db;

public interface WorkfolderColumns {
    // Workfolder columns
    String[] WORKFOLDER_COLUMNS = {"rowid",
            "iso_idt",
            "project_record_guid",
            "project_rmt_rb_name",
            "record_guid",
            "workfolder_description",
            "extra_search",
            "percentage",
            "sort_seq",
            "attachment_label",
            "attachment_recordguid",
            "attachment_version",
            "attachment_status",
            "deleted",
            "is_always_online",
            "self_updated_at",
            "items_updated_at_datetime",
            "number_of_findings",
            "number_of_attachments"};
}

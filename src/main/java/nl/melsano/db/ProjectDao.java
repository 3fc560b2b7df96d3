/*
 * Names the projects table's columns for queries to select. Besides the fields the server sends,
 * the table holds local download progress, activation and update state, which match Project's
 * fields.
 */
package nl.melsano.db;

/**
 * rowid is named because SELECT * does not return it.
 */
public interface ProjectDao {
    String[] PROJECT_COLUMNS = {
            "rowid",
            "record_guid",
            "num",
            "name",
            "rmt_db_name",
            "sort_seq",
            "workfolders_updated_at_datetime",
            "items_updated_at_datetime",
            "attachment_download_status",
            "attachment_download_percentage",
            "attachment_download_total",
            "attachment_download_completed",
            "attachment_download_failed",
            "is_activated",
            "update_status",
            "deleted",
            "users"};
}

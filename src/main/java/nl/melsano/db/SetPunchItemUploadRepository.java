/*
 * Names the columns of the set punch item upload queue: the punch item upload queue's columns plus
 * record_guid, which PunchItem also carries.
 */
package nl.melsano.db;

public interface SetPunchItemUploadRepository {
    String[] columns = {
            "id",
            "project_rmt_db_name",
            "project_record_guid",
            "punchitem_attachment_key",
            "punchitem_description",
            "parent_type",
            "parent_iso_idt",
            "parent_record_guid",
            "record_guid",
            "file_store_path",
            "status",
            "created_at",
            "updated_at"};
}

/*
 * Lists forty-eight workfolder item column names, beginning with rowid, SQLite's implicit row key,
 * which a query only returns when it is named explicitly. The order of the names sets the column
 * positions in the cursor a query returns. The entries are plain strings, so a renamed or added
 * column has to be changed here and in any code that reads the cursor by the same name.
 * Implementing classes reach the array without qualifying it.
 */
package nl.melsano.db;

public interface WorkfolderItemColumns {
    // Workfolder Item columns
    String[] WORKFOLDER_ITEM_COLUMNS = {
            "rowid",
            "project_record_guid",
            "project_rmt_db_name",
            "workfolder_record_guid",
            "record_guid_subassembly",
            "record_guid",
            "iso_idt",
            "item_code",
            "item_description",
            "item_type",
            "item1_des",
            "item2_des",
            "group_item_code",
            "icon_file_name",
            "hide_percentage",
            "percentage",
            "hour",
            "wps",
            "craftsman",
            "spool_cde",
            "conn_num",
            "tst_stat",
            "label_extra_field",
            "value_extra_field",
            "attachment_label",
            "attachment_recordguid",
            "attachment_version",
            "attachment_status",
            "extra_search",
            "sort_seq",
            "deleted",
            "wrksht_num",
            "tag_nr",
            "subassembly_cde",
            "quant",
            "color100",
            "color_not100",
            "color_alert",
            "color_pending",
            "record_guid_parent",
            "has_child",
            "PhotoMandatory",
            "level",
            "read_only_slider",
            "icon_label_1",
            "icon_label_2",
            "item_num",
            "percentage_switch_status"
    };
}

/*
 * Lists the eight column names of the item type table, which queries select by name.
 */
package nl.melsano.db;

public interface ItemTypeDao {
    String[] ITEM_TYPE_COLUMNS = {
            "item_type",
            "project_record_guid",
            "project_rmt_rb_name",
            "item_type_des",
            "item_type_des_short",
            "action",
            "action_details",
            "TableName"};
}

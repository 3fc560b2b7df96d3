/*
 * Holds the projection PercentageQueueDao passes to every query, covering all fourteen columns
 * fromCursor reads; a column dropped here comes back as the field's default.
 */
package nl.melsano.db;

public interface QueueItemColumns {
    // Percentage queue item columns
    String[] QUEUE_ITEM_COLUMNS = {
            "id",
            "project_record_guid",
            "project_rmt_db_name",
            "record_guid",
            "old_percentage",
            "new_percentage",
            "item_type",
            "connections",
            "status",
            "updated_at",
            "created_at",
            "itemDescription",
            "filePath",
            "tableName"};
}

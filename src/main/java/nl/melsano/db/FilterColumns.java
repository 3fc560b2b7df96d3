/*
 * Declares eight filter column names; implementing classes also take on everything in ColumnSet.
 */
package nl.melsano.db;

public interface FilterColumns extends ColumnSet {
    // Filter Columns
    String[] FILTER_COLUMNS = {
            "label",
            "type",
            "value",
            "label_short",
            "filter_operation",
            "table_name",
            "action",
            "action_details"
    };


}

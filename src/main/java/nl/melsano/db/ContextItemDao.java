/*
 * Lists the context item columns to read, with rowid named explicitly.
 */
package nl.melsano.db;

/**
 * rowid is named because SELECT * does not return it.
 */
public interface ContextItemDao {
    String[] CONTEXT_ITEM_COLUMNS = {
            "rowid",
            "project_rmtdbname",
            "recordguid",
            "data_row",
            "extra_search"};
}

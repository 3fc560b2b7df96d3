package nl.melsano.db;

/**
 * Marks an interface that holds the column names of one table.
 */
public interface ColumnSet {
}

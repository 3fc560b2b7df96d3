/*
 * Gives the contexts table the shared helpers, on the database it is handed.
 */
package nl.melsano.dao;

import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;

/**
 * Access to the contexts table.
 */
public final class ContextDao extends BaseDao {

    public ContextDao(SQLiteDatabase database) {
        super(database);
    }
}

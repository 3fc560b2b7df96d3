/*
 * Gives the attachments table the shared helpers, on the database it is handed.
 */
package nl.melsano.dao;

import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;

/**
 * Access to the attachments table.
 */
public final class AttachmentVersionDao extends BaseDao {

    public AttachmentVersionDao(SQLiteDatabase database) {
        super(database);
    }
}

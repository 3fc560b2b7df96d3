package nl.melsano.dao;

import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;

/**
 * Access to the queue_attachment_upload table.
 */
public final class QueueAttachmentDao extends BaseDao {

    public QueueAttachmentDao(SQLiteDatabase database) {
        super(database);
    }
}

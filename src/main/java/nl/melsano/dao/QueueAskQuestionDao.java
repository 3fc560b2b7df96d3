package nl.melsano.dao;

import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;

/**
 * Access to the queue_ask_question table.
 */
public final class QueueAskQuestionDao extends BaseDao {

    public QueueAskQuestionDao(SQLiteDatabase database) {
        super(database);
    }
}

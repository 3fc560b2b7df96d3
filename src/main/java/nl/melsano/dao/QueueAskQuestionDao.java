/*
 * Keeps the question queue. insert stamps a question as queued and writes it, and findById
 * rebuilds one row into a QuestionRequest. setStatus moves a row on through BaseDao's shared
 * status update.
 */
package nl.melsano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;
import nl.melsano.models.sync.QuestionRequest;

/**
 * Access to the queue_ask_question table.
 */
public final class QueueAskQuestionDao extends BaseDao {

    /**
     * These columns are read back by name in findById, so their order here does not matter.
     */
    private static final String[] COLUMNS = {
            "id",
            "project_number",
            "project_url",
            "question_text",
            "user",
            "status",
            "created_at",
            "updated_at"};

    public QueueAskQuestionDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores the question as INQUEUE and returns its row id, or -1.
     */
    public final long insert(QuestionRequest questionRequest) {
        // The stamps are written into the caller's object, so after the call it carries the stored
        // times and status; its id is not set.
        questionRequest.createdAt = System.currentTimeMillis();
        questionRequest.updatedAt = questionRequest.createdAt;
        questionRequest.status = "INQUEUE";

        ContentValues values = new ContentValues();
        // Only these columns are written; id is left to the database to assign.
        values.put("project_number", questionRequest.projectNumber);
        values.put("project_url", questionRequest.projectURL);
        values.put("question_text", questionRequest.questionText);
        values.put("user", questionRequest.user);
        values.put("status", questionRequest.status);
        values.put("created_at", questionRequest.createdAt);
        values.put("updated_at", questionRequest.updatedAt);
        return super.insert("queue_ask_question", values);
    }

    /**
     * Returns null when no row has this id.
     */
    public final QuestionRequest findById(long id) {
        QuestionRequest item = null;
        Cursor c = super.query("queue_ask_question", COLUMNS, "id = ?", new String[]{String.valueOf(id)}, "id");
        if (c != null) {
            // On an empty cursor moveToFirst is false, which leaves item null.
            if (c.moveToFirst()) {
                item = new QuestionRequest();
                // getColumnIndexOrThrow throws if a column is missing from the projection.
                item.id = c.getLong(c.getColumnIndexOrThrow("id"));
                item.projectNumber = c.getString(c.getColumnIndexOrThrow("project_number"));
                item.projectURL = c.getString(c.getColumnIndexOrThrow("project_url"));
                item.questionText = c.getString(c.getColumnIndexOrThrow("question_text"));
                item.user = c.getString(c.getColumnIndexOrThrow("user"));
                item.status = c.getString(c.getColumnIndexOrThrow("status"));
                item.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
                item.updatedAt = c.getLong(c.getColumnIndexOrThrow("updated_at"));
            }
            // The cursor is closed whether or not a row was found.
            c.close();
        }
        return item;
    }

    public final void setStatus(long id, String status) {
        // This also stamps updated_at; an unknown id changes nothing.
        super.setQueueStatus("queue_ask_question", id, status);
    }
}

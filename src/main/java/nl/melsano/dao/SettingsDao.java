package nl.melsano.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import nl.melsano.database.BaseDao;
import nl.melsano.models.sync.QuestionRequest;

/**
 * Queues questions for the server in queue_ask_question.
 */
public final class SettingsDao extends BaseDao {

    public SettingsDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores the question as INQUEUE and returns its row id, or -1.
     */
    public final long insert(QuestionRequest questionRequest) {
        questionRequest.createdAt = System.currentTimeMillis();
        questionRequest.updatedAt = questionRequest.createdAt;
        questionRequest.status = "INQUEUE";

        ContentValues values = new ContentValues();
        values.put("project_number", questionRequest.projectNumber);
        values.put("project_url", questionRequest.projectURL);
        values.put("question_text", questionRequest.questionText);
        values.put("user", questionRequest.user);
        values.put("status", questionRequest.status);
        values.put("created_at", questionRequest.createdAt);
        values.put("updated_at", questionRequest.updatedAt);
        return super.insert("queue_ask_question", values);
    }
}

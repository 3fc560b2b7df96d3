/*
 * Holds a queued question with its project number and URL, the asking user, status and timestamps;
 * AddQuestionJob reads and updates it.
 */
package nl.melsano.models.sync;

import java.io.Serializable;

/**
 * One row of queue_ask_question.
 */
public final class QuestionRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String projectNumber;
    public String projectURL;
    public String questionText;
    public String user;
    public String status;
    public long createdAt;
    public long updatedAt;
}

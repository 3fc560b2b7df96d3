/*
 * Sends a queued question to the server as JSON and reports the outcome in a result object rather
 * than by throwing.
 */
package nl.melsano.api.requests;

import android.util.Log;

import nl.melsano.api.ApiClient;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.sync.QuestionRequest;

/**
 * Posts one question. data is the server's answer.
 */
public final class AddQuestionRequest {

    public QuestionAttachmentRequest execute(QuestionRequest question) {
        QuestionAttachmentRequest result = new QuestionAttachmentRequest();
        try {
            result.data = ApiClient.post("questions", question);
        } catch (Exception e) {
            Log.w("AddQuestionRequest", e);
            result.error = e;
        }
        return result;
    }
}

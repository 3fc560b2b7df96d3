/*
 * Reads one work folder's findings from the server without storing them, returning the list or the
 * failure in a result object.
 */
package nl.melsano.api.requests;

import android.os.Bundle;
import android.util.Log;

import nl.melsano.api.ApiClient;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.workfolder.WorkfolderFinding;

/**
 * Fetches the findings of a work folder ("parentRecordGuid"). data is the List of WorkfolderFinding.
 */
public final class WorkfolderFindingsRequest {

    public QuestionAttachmentRequest execute(Bundle params) {
        QuestionAttachmentRequest result = new QuestionAttachmentRequest();
        try {
            // The page's timestamp is ignored, and no since value is sent.
            result.data = ApiClient.get("findings?parent=" + params.getString("parentRecordGuid"), WorkfolderFinding.class).data;
        } catch (Exception e) {
            Log.w("WorkfolderFindingsRequest", e);
            result.error = e;
        }
        return result;
    }
}

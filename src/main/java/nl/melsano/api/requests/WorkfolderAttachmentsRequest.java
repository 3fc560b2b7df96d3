/*
 * Reads one parent's attachments from the server without storing them, returning the list or the
 * failure in a result object.
 */
package nl.melsano.api.requests;

import android.os.Bundle;
import android.util.Log;

import nl.melsano.api.ApiClient;
import nl.melsano.models.QuestionAttachmentRequest;
import nl.melsano.models.workfolder.WorkfolderAttachment;

/**
 * Fetches the attachments of a work folder or finding ("parentRecordGuid"). data is the List of WorkfolderAttachment.
 */
public final class WorkfolderAttachmentsRequest {

    public QuestionAttachmentRequest execute(Bundle params) {
        QuestionAttachmentRequest result = new QuestionAttachmentRequest();
        try {
            // Only the page's data is kept; its timestamp is dropped, and no since value is sent.
            result.data = ApiClient.get("attachments?parent=" + params.getString("parentRecordGuid"), WorkfolderAttachment.class).data;
        } catch (Exception e) {
            Log.w("WorkfolderAttachmentsRequest", e);
            result.error = e;
        }
        return result;
    }
}

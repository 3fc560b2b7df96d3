/*
 * Turns a bundle of prefixed string values into a JSON map and posts it, catching every failure
 * into the result.
 */
package nl.melsano.api.requests;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import nl.melsano.api.ApiClient;
import nl.melsano.models.QuestionAttachmentRequest;

/**
 * Posts one attachment. The fields are the "param..." values of the bundle, sent under their name
 * without "param" (RmtDbName, AttachmentType, AttachmentKey, Description, ImageName,
 * ImageBase64). data is the server's answer.
 */
public final class AddAttachmentRequest {

    public QuestionAttachmentRequest execute(Bundle params) {
        QuestionAttachmentRequest result = new QuestionAttachmentRequest();
        HashMap<String, String> fields = new HashMap<>();
        for (String key : params.keySet()) {
            // Drops the first five characters, so "paramImageName" becomes "ImageName"; a value
            // that is not a String comes back as null.
            fields.put(key.substring("param".length()), params.getString(key));
        }
        try {
            result.data = ApiClient.post("attachments", fields);
        } catch (Exception e) {
            Log.w("AddAttachmentRequest", e);
            result.error = e;
        }
        return result;
    }
}

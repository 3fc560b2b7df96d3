package nl.melsano.api.requests;

import android.os.Bundle;

import java.util.ArrayList;

import nl.melsano.models.QuestionAttachmentRequest;

// PLACEHOLDER until the sync's request style is visible
public final class WorkfolderAttachmentsRequest {
    public QuestionAttachmentRequest execute(Bundle args) {
        QuestionAttachmentRequest result = new QuestionAttachmentRequest();
        result.data = new ArrayList<>();
        return result;
    }
}

/*
 * Loaders and requests return this; AddQuestionJob treats a null error as success.
 */
package nl.melsano.models;

/**
 * The answer of a server request: data on success, error otherwise.
 */
public final class QuestionAttachmentRequest {
    public Object data;
    public Exception error;
}

/*
 * The serializable fields mirror the queue row: the project, the attachment and its parent, the
 * image name and Base64 content to send, and the row's status and timestamps.
 */
package nl.melsano.models.sync;

import java.io.Serializable;

/**
 * One row of queue_attachment_upload.
 */
public final class AttachmentQueueItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String projectRmtDbName;
    public String projectRecordGuid;
    public String attachmentKey;
    public String attachmentType;
    public String description;
    public String parentType;
    public int parentIsoIdt;
    public String parentRecordGuid;
    public String imageName;
    public String imageBase64;
    public String status;
    public long createdAt;
    public long updatedAt;
}

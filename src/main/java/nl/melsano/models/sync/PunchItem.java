/*
 * Serializable fields for one queued punch item: its project, parent record, description,
 * attachment key, stored file path, status and timestamps; recordGuid has a column only in the set
 * queue.
 */
package nl.melsano.models.sync;

import java.io.Serializable;

/**
 * One row of queue_punchitem_upload or queue_setpunchitem_upload.
 */
public final class PunchItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String projectRecordGuid;
    public String projectRmtDbName;
    public String parentType;
    public String parentRecordGuid;
    public int parentIsoIdt;
    public String recordGuid;
    public String attachmentKey;
    public String description;
    public String fileStorePath;
    public String status;
    public long createdAt;
    public long updatedAt;
}

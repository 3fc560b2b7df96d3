/*
 * Holds one queued percentage change of a work item: its project, guid and type, the old and new
 * percentage, the row status, and the row's timestamps.
 */
package nl.melsano.models.sync;

import java.io.Serializable;

/**
 * One row of queue_workfolder_items_percentage.
 */
public final class PercentageQueueItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String projectRecordGuid;
    public String projectRmtDbName;
    public String recordGuid;
    public int oldPercentage;
    public int newPercentage;
    public String itemType;
    public String connections;
    public String status;
    public long createdAt;
    public long updatedAt;
    public String tableName;
    public String filePath;
    public String itemDescription;
}

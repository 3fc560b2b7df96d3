/*
 * Serializable plain record with an id, project keys, a username, created and updated longs, a
 * date string and a status.
 */
package nl.melsano.models.sync;

import java.io.Serializable;

public final class SyncRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String projectRmtDbName;
    public int projectNum;
    public String projectRecordGuid;
    public String username;
    public long createdAt;
    public long updatedAt;
    public String date;
    public String status;
}

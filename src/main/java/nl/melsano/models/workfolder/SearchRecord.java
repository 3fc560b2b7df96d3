/*
 * Serializable row pairing search text and data with a project database name and record GUID.
 */
package nl.melsano.models.workfolder;

import java.io.Serializable;

public final class SearchRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public long rowId;
    public String search;
    public String data;
    public String projectRmtDbName;
    public String recordGuid;
}

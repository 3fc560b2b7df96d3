/*
 * Gson fills the annotated fields by their server keys. The remaining fields are local columns of
 * the projects table, named in ProjectDao's column list.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A project as the server sends it and the projects table keeps it. Fields without a
 * SerializedName are local state.
 */
public final class Project implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("RecordGuid")
    public String recordGuid;

    @SerializedName("num")
    public int num;

    @SerializedName("name")
    public String name;

    @SerializedName("RmtDbName")
    public String rmtDbName;

    @SerializedName("sort-seq")
    public int sortSeq;

    @SerializedName("Deleted")
    public boolean deleted;

    @SerializedName("Users")
    public String user;

    /**
     * Filled from the rowid column, which must be selected by name.
     */
    public long rowId;
    public boolean isActivated;
    public int attachmentDownloadStatus;
    /**
     * A double, unlike the integer counts next to it, so a fractional percentage is kept.
     */
    public double attachmentDownloadPercentage;
    public int attachmentDownloadTotal;
    public int attachmentDownloadCompleted;
    public int attachmentDownloadFailed;
    public String workfoldersUpdatedAt;
    public String itemsUpdatedAt;
    public String updateStatus;
}

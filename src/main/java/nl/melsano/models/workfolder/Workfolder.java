/*
 * Gson fills the annotated fields from the server's keys. The project fields, rowId, download
 * status and update times are local and carry no SerializedName.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A work folder as the server sends it and the workfolders table keeps it. Fields without a
 * SerializedName are local state.
 */
public final class Workfolder implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("RecordGuid")
    public String recordGuid;

    /**
     * Shown in the folder row, and kept as the fragment's selectedIsoIdt when a pane opens.
     */
    @SerializedName("iso-idt")
    public int isoIdt;

    @SerializedName("iso-des")
    public String workfolderDes;

    @SerializedName("ExtraSearch")
    public String extraSearch;

    /**
     * A double that is rounded only for display, so 66.6 shows as 67%.
     */
    @SerializedName("perc-completed")
    public double percentage;

    @SerializedName("sort-seq")
    public int sortSeq;

    @SerializedName("AlwaysOnline")
    public boolean alwaysGetItemsOnline;

    @SerializedName("Deleted")
    public boolean deleted;

    @SerializedName("LabelAttachment")
    public String attachmentLabel;

    @SerializedName("RecordGuidAttachment")
    public String attachmentRecordGuid;

    @SerializedName("VersionNumAttachment")
    public int attachmentVersion;

    /**
     * A String, unlike numberOfAttachments, and it is shown as given.
     */
    @SerializedName("NumberOfFindings")
    public String numberOfFindings;

    @SerializedName("NumberOfAttachments")
    public int numberOfAttachments;

    public String projectRecordGuid;
    public String projectRmtDbName;
    public long rowId;
    public int attachmentDownloadStatus;
    public long selfUpdatedAt;
    public String itemsUpdatedAt;
}

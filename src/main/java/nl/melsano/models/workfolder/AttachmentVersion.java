/*
 * Links one attachment version to its parent, its project, and its local file path and URI, with a
 * deleted flag.
 */
package nl.melsano.models.workfolder;

/**
 * The locally stored file of one attachment version.
 */
public final class AttachmentVersion {
    public String parentType;
    public String parentRecordGuid;
    public String projectRecordGuid;
    public String attachmentRecordGuid;
    public int versionNum;
    public String filePath;
    public String fileUri;
    public boolean deleted;
}

/*
 * Only the guid and description are read from the server; AttachmentsAdapter shows the description
 * in each row.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An attachment of a work folder or finding, as the server lists it.
 */
public final class WorkfolderAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("RecordGuid")
    public String recordGuid;

    @SerializedName("Description")
    public String description;
}

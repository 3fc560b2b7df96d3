/*
 * Gson fills the guid, number and description. FindingsAdapter shows the number and description,
 * and a tap passes the whole finding to the fragment.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A finding on a work folder, as the server sends it.
 */
public final class WorkfolderFinding implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("RecordGuid")
    public String recordGuid;

    @SerializedName("number")
    public int number;

    @SerializedName("description")
    public String description;
}

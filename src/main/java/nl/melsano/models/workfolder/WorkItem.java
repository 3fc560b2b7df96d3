/*
 * Serializable model of one work item, filled by Gson from JSON. Each annotated field is bound to
 * its hyphenated or capitalized JSON key, so renaming a Java field is safe but changing an
 * annotation string breaks the mapping. Primitive fields fall back to 0 or false when a key is
 * missing. The unannotated fields at the end keep their Java names as keys, and actionState is
 * transient.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nl.melsano.models.ActionCommand;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class WorkItem implements Serializable {
    // Fixed so Java-serialized instances stay readable after changes that keep the class
    // compatible.
    private static final long serialVersionUID  = 1L;

    @SerializedName("RecordGuid")
    public String recordGuid;

    @SerializedName("item1-des")
    public String item1Description;

    @SerializedName("item2-des")
    public String item2Description;

    // Gson reads "iso-idt" as an int. A numeric string is accepted, but a non-numeric value makes
    // deserialization fail, whereas ActionCommand reads the same key as a string.
    @SerializedName("iso-idt")
    public int    isoIdt;

    @SerializedName("item-num")
    public  int     itemNum;

    @SerializedName("item-des")
    public String itemDescription;

    @SerializedName("tst-stat")
    public String tstStat;

    @SerializedName("RecordGuidParent")
    public String recordGuidParent;

    @SerializedName("RecordGuidIso")
    public String workfolderRecordGuid;

    @SerializedName("FilenameIcon")
    public String iconFileName;

    @SerializedName("LabelAttachment")
    public String attachmentLabel;

    @SerializedName("RecordGuidAttachment")
    public String attachmentRecordGuid;

    @SerializedName("VersionNumAttachment")
    public int    attachmentVersion;

    @SerializedName("tag-nr")
    public String tagNum;

    @SerializedName("wrksht-num")
    public String wrkshtNum;

    @SerializedName("Level")
    public String level;

    @SerializedName("sort-seq")
    public int    sortSeq;

    @SerializedName("Hours")
    public String hours;

    @SerializedName("item-cde")
    public String itemCde;

    @SerializedName("subassembly-cde")
    public String subassemblyCde;

    @SerializedName("spool-cde")
    public String spoolCde;

    @SerializedName("RecordGuidSubassembly")
    public String recordGuidSubassembly;

    @SerializedName("item-type")
    public String itemType;

    @SerializedName("PhotoMandatory")
    public boolean PhotoMandatory;

    @SerializedName("IconLabel1")
    public String iconLabel1;

    @SerializedName("IconLabel2")
    public String iconLabel2;

    @SerializedName("HasChild")
    public boolean hasChild;

    // Boxed, so a missing or null "perc-completed" stays null instead of becoming 0 like the int
    // fields.
    @SerializedName("perc-completed")
    public Integer percentage;

    @SerializedName("ReadOnlySlider")
    public boolean readOnlySlider;

    @SerializedName("empl-stmpn")
    public String craftsman;

    @SerializedName("quant")
    public String quant;

    @SerializedName("HideSlider")
    public boolean hidePercentage;

    @SerializedName("Deleted")
    public boolean deleted;

    @SerializedName("grp-item-cde")
    public String grpItemCde;

    @SerializedName("ColorPending")
    public String colorPending;

    @SerializedName("ColorAlert")
    public String colorAlert;

    @SerializedName("Color100")
    public String color100;

    @SerializedName("ColorNot100")
    public String colorNot100;

    @SerializedName("conn-num")
    public String connNum;

    @SerializedName("LabelExtraField")
    public String labelExtraField;

    @SerializedName("ValueExtraField")
    public String valueExtraField;

    @SerializedName("wps-cde")
    public String wps;

    @SerializedName("ExtraSearch")
    public String extraSearch;

    // With no @SerializedName, Gson matches these by their Java field names under its default
    // naming policy.
    public String projectRecordGuid;

    public String projectRmtDbName;

    public long rowId;

    // Transient, so neither Gson nor Java serialization writes it. Gson builds objects through the
    // no-argument constructor, so it starts at UNKNOWN. Java deserialization skips this class's
    // field initializers, so a restored item holds 0, which is not an ActionType value.
    public transient int actionState = ActionCommand.ActionType.UNKNOWN;

    public String switchPercentageStatus;

    public int attachmentDownloadStatus;

}

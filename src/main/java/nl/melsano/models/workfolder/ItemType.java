/*
 * Gson reads the server's hyphenated and capitalised keys into these fields through
 * SerializedName. The project guid and remote name have no such annotation, so Gson matches them
 * only by field name.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

/**
 * One row of item_types; the project fields are stamped locally.
 */
public final class ItemType {
    @SerializedName("item-type")
    public String itemType;

    @SerializedName("item-type-des")
    public String itemTypeDes;

    @SerializedName("item-type-des-short")
    public String itemTypeDesShort;

    @SerializedName("Action")
    public String action;

    @SerializedName("ActionDetails")
    public String actionDetails;

    @SerializedName("TableName")
    public String tableName;

    public String projectRecordGuid;
    public String projectRmtDbName;
}

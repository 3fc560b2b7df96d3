/*
 * Extends FilterItem with a table name, operation, action, action details and short label. Gson
 * fills these and the inherited fields from one JSON object.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

public final class FilterOption extends FilterItem {
    @SerializedName("TableName")
    public String tableName;

    @SerializedName("FilterOperation")
    public String filterOperation;

    @SerializedName("Action")
    public String action;

    @SerializedName("ActionDetails")
    public String actionDetails;

    @SerializedName("FilterLabelShort")
    public String filterLabelShort;
}

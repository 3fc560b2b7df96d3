/*
 * Filter entry whose three string fields Gson binds to capitalized JSON keys through
 * @SerializedName.
 */
package nl.melsano.models.workfolder;

import com.google.gson.annotations.SerializedName;

public class FilterItem {
    @SerializedName("FilterLabel")
    public String filterLabel;

    @SerializedName("FilterType")
    public String filterType;

    @SerializedName("FilterValue")
    public String filterValue;
}

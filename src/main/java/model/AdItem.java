/*
 * Holds one house ad as read from JSON by Gson. The @SerializedName keys (icon, cover,
 * package_name, action) map onto differently named fields, and the other keys match their field
 * names. A key missing from the JSON leaves its field null.
 */
package model;

import com.google.gson.annotations.SerializedName;

/** One house ad: an app of the maker's or a web page. */
public class AdItem {
    private String title;
    private String description;
    @SerializedName("icon")
    private String iconUrl;
    @SerializedName("cover")
    private String coverUrl;
    @SerializedName("package_name")
    private String packageName;
    private String url;
    @SerializedName("action")
    private String actionText;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }
    public String getCoverUrl() { return coverUrl; }
    public String getPackageName() { return packageName; }
    public String getUrl() { return url; }
    public String getActionText() { return actionText; }
}

package model;

import com.google.gson.annotations.SerializedName;

import app.ads.AdClient;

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
    /** The icon's link; one given relative to the ads file is resolved against AdClient.baseUrl. */
    public String getIconUrl() { return AdClient.resolve(iconUrl); }
    public String getCoverUrl() { return AdClient.resolve(coverUrl); }
    public String getPackageName() { return packageName; }
    public String getUrl() { return url; }
    public String getActionText() { return actionText; }
}

package com.gardera.picsland.api.modeles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app banner of the home screen pager. Icon and cover are relative to the base URL, and the
 * link is the install page.
 */
public class VpBannersItem {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("cover")
    @Expose
    private String cover;

    @SerializedName("link")
    @Expose
    private String link;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }
}

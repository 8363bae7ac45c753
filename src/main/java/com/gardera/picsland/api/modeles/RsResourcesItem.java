package com.gardera.picsland.api.modeles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One downloadable file of a subcategory. The path is relative to the base URL, e.g.
 * "images/resources/stickers/emojis/smile.png".
 */
public class RsResourcesItem {

    /**
     * Numeric text; adapters parse it with Long.parseLong.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("path")
    @Expose
    private String path;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}

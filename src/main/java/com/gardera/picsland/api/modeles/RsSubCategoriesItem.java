package com.gardera.picsland.api.modeles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subcategory of Backgrounds or Stickers. The id goes to the resources endpoint, and the name
 * keys the cached " Resources" list.
 */
public class RsSubCategoriesItem {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Only "Free" subcategories are shown.
     */
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Relative to the base URL.
     */
    @SerializedName("cover")
    @Expose
    private String cover;

    @SerializedName("author")
    @Expose
    private String author;

    @SerializedName("link")
    @Expose
    private String link;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }
}

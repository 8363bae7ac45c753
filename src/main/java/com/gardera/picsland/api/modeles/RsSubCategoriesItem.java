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

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

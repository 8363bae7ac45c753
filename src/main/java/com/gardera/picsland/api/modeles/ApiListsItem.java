/*
 * Gson envelope shared by every ApiCall endpoint that returns JSON: a response fills the list
 * whose JSON key it carries, and the other lists stay null. ApiController reads only subcategories
 * and resources.
 */
package com.gardera.picsland.api.modeles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiListsItem {

    @SerializedName("resources")
    @Expose
    private ArrayList<RsResourcesItem> resources;

    @SerializedName("subcategories")
    @Expose
    private ArrayList<RsSubCategoriesItem> subcategories;

    /**
     * Declared as a List rather than an ArrayList like the other two, and filled only by responses
     * that carry an apps key.
     */
    @SerializedName("apps")
    @Expose
    private List<VpBannersItem> apps;

    public List<VpBannersItem> getApps() {
        return apps;
    }

    public void setApps(List<VpBannersItem> apps) {
        this.apps = apps;
    }

    public ArrayList<RsSubCategoriesItem> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(ArrayList<RsSubCategoriesItem> subcategories) {
        this.subcategories = subcategories;
    }

    public ArrayList<RsResourcesItem> getResources() {
        return resources;
    }

    public void setResources(ArrayList<RsResourcesItem> resources) {
        this.resources = resources;
    }
}

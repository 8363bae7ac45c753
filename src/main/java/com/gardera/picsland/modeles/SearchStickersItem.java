/*
 * Pairs a subcategory name with one RsResourcesItem. Both fields start as whatever the constructor
 * receives, null included, and either can be replaced later through its setter.
 */
package com.gardera.picsland.modeles;

import com.gardera.picsland.api.modeles.RsResourcesItem;

public class SearchStickersItem {
    private String subcategory;
    private RsResourcesItem rsStickers;

    public SearchStickersItem(String subcategory, RsResourcesItem rsStickers) {
        this.subcategory = subcategory;
        this.rsStickers = rsStickers;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public RsResourcesItem getRsStickers() {
        return rsStickers;
    }

    public void setRsStickers(RsResourcesItem rsStickers) {
        this.rsStickers = rsStickers;
    }
}

package com.gardera.picsland.holders;

import java.io.Serializable;

/**
 * One local photo, known only by its file path. Serializable so an adapter can hand it on as an
 * item.
 */
public class Photo implements Serializable {
    private String photoPath;

    public Photo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}

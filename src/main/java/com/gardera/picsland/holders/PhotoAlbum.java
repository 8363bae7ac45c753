package com.gardera.picsland.holders;

import java.util.ArrayList;

/**
 * A local album (one MediaStore bucket). The photo list is the album's own and callers change it
 * in place.
 */
public class PhotoAlbum {
    private String name;
    private ArrayList<Photo> albumPhotos = new ArrayList<>();

    public PhotoAlbum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Photo> getAlbumPhotos() {
        return albumPhotos;
    }
}

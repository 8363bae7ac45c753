/*
 * A callback for loading albums: onComplete delivers a PhotoAlbum list and onError reports
 * failure.
 */
package com.gardera.picsland.interfaces;

import com.gardera.picsland.holders.PhotoAlbum;

import java.util.ArrayList;

public interface OnLocalImagesObtained {
    void onComplete(ArrayList<PhotoAlbum> albums);

    void onError();
}

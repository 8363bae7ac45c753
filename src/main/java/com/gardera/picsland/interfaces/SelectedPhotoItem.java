/*
 * A single callback that gets the path string of a photo item to delete.
 */
package com.gardera.picsland.interfaces;

public interface SelectedPhotoItem {
    void deleteItem(String path);
}

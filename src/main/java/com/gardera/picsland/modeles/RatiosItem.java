/*
 * Holds a title and two string lists, names and dimensions. The constructor stores the lists as
 * passed without copying them, so later changes by the caller show through the getters.
 */
package com.gardera.picsland.modeles;

import java.util.ArrayList;

public class RatiosItem {
    private String title;
    private ArrayList<String> names;
    private ArrayList<String> dimensions;

    public RatiosItem(String title, ArrayList<String> names, ArrayList<String> dimensions) {
        this.title = title;
        this.names = names;
        this.dimensions = dimensions;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getDimensions() {
        return dimensions;
    }
}

/*
 * Layout kinds a RecyclerView can be arranged in.
 */
package com.gardera.picsland.enums;

public enum RecyclerViewType {
    LINEAR_VERTICAL,
    LINEAR_HORIZONTAL,
    GRID
}

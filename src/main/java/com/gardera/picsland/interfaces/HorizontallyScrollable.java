/*
 * Two direction checks, each given two float coordinates, that report whether a horizontal move is
 * intercepted.
 */
package com.gardera.picsland.interfaces;

public interface HorizontallyScrollable {
    boolean interceptMoveLeft(float ox, float oy);

    boolean interceptMoveRight(float ox, float oy);
}

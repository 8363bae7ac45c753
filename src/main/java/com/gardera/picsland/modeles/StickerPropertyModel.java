package com.gardera.picsland.modeles;

/**
 * Position, scale and rotation of a sticker, as the sticker view keeps them when it fills this in.
 */
public class StickerPropertyModel {
    private float x;
    private float y;
    private float scale;
    private float degree;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }
}

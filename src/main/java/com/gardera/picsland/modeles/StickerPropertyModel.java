package com.gardera.picsland.modeles;

/**
 * Position, scale and rotation of a sticker, as the sticker view keeps them when it fills this in.
 */
public class StickerPropertyModel {
    private float x;
    private float y;
    private float scale;
    private float degree;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }
}

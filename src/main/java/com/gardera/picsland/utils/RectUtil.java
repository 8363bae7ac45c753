package com.gardera.picsland.utils;

import android.graphics.RectF;

/**
 * Changes a RectF in place, as the sticker views need for their help box and handles.
 */
public class RectUtil {

    /**
     * Scales the rect about its centre. For example, a scale of 2 doubles the width and the
     * height and keeps the centre where it was.
     */
    public static void scaleRect(RectF rect, float scale) {
        float halfWidth = rect.width() * scale / 2;
        float halfHeight = rect.height() * scale / 2;
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Moves the rect so that its centre turns by degrees (clockwise on screen, as Canvas.rotate)
     * about (centerX, centerY). The size stays the same: the rect itself is not turned.
     */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float dx = rect.centerX() - centerX;
        float dy = rect.centerY() - centerY;
        float newCenterX = centerX + dx * cos - dy * sin;
        float newCenterY = centerY + dx * sin + dy * cos;
        rect.offset(newCenterX - rect.centerX(), newCenterY - rect.centerY());
    }
}

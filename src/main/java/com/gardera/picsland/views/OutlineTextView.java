package com.gardera.picsland.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * The text sticker preview. Draws its text with an optional outline, a stroke of mOutlineWidth in
 * mOutlineColor under the fill, and an optional shadow layer. Every setter redraws.
 */
public class OutlineTextView extends TextView {
    private boolean applyOutline, applyShadow;
    private int mOutlineColor, mOutlineWidth;
    private int mShadowRadius, mShadowPosX, mShadowPosY, mShadowColor;
    /**
     * The size from the layout, the largest resizeText grows back to.
     */
    private float mMaxTextSize;
    private Field colorField;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        try {
            // Same field TextStickerView writes: TextView paints with it, so the outline pass can
            // change the colour without setTextColor, which would ask for another draw.
            colorField = TextView.class.getDeclaredField("mCurTextColor");
            colorField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void setColorField(int color) {
        if (colorField == null) {
            return;
        }
        try {
            colorField.setInt(this, color);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (applyOutline) {
            // The stroke pass draws in the outline colour without the text's gradient or pattern,
            // then the fill pass draws the text over it as usual.
            TextPaint paint = getPaint();
            int textColor = getCurrentTextColor();
            Shader shader = paint.getShader();
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mOutlineWidth);
            setColorField(mOutlineColor);
            super.onDraw(canvas);
            setColorField(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
        }
        super.onDraw(canvas);
    }

    public void applyOutline(boolean applyOutline) {
        this.applyOutline = applyOutline;
        invalidate();
    }

    public void setOutlineColor(int color) {
        mOutlineColor = color;
        invalidate();
    }

    public void setOutlineWidth(int width) {
        mOutlineWidth = width;
        invalidate();
    }

    /**
     * Switches the shadow layer on with the current radius, offset and colour, or off.
     */
    public void applyShadow(boolean applyShadow) {
        this.applyShadow = applyShadow;
        if (applyShadow)
            setShadowLayer(mShadowRadius, mShadowPosX, mShadowPosY, mShadowColor);
        else
            setShadowLayer(0, 0, 0, 0);
    }

    public void setShadowRadius(int radius) {
        mShadowRadius = radius;
        applyShadow(applyShadow);
    }

    public void setShadowPosX(int posX) {
        mShadowPosX = posX;
        applyShadow(applyShadow);
    }

    public void setShadowPosY(int posY) {
        mShadowPosY = posY;
        applyShadow(applyShadow);
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        applyShadow(applyShadow);
    }

    /**
     * Shrinks the text size a pixel at a time until the text fits the width on one line, starting
     * from mMaxTextSize, so a shorter text grows back up to it.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) return;
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > 1 && paint.measureText(text) > width) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

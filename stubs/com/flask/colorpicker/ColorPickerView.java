/* Small working replacement for colorpicker (QuadFlask): a hue and lightness panel instead of the colour wheel. */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A panel of colours: the hue runs from left to right through the whole circle, and from top to
 * bottom each hue goes from white through its full colour to black. Touching or dragging picks
 * the opaque colour under the finger and tells the changed listeners; lifting the finger tells
 * the selected listeners.
 */
public class ColorPickerView extends View {
    private Paint mHuePaint = new Paint();
    private Paint mLightnessPaint = new Paint();
    private ArrayList<OnColorChangedListener> mColorChangedListeners = new ArrayList<>();
    private ArrayList<OnColorSelectedListener> mColorSelectedListeners = new ArrayList<>();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        mColorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        mColorSelectedListeners.add(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Red, yellow, green, cyan, blue, magenta and back to red, every 60 degrees.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{i * 60, 1, 1});
        mHuePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        // White fades out over the top half and black fades in over the bottom half, which
        // paints the same colours as getColorAt.
        mLightnessPaint.setShader(new LinearGradient(0, 0, 0, h,
                new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK},
                new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mHuePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mLightnessPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color = getColorAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (OnColorChangedListener listener : mColorChangedListeners)
                    listener.onColorChanged(color);
                return true;
            case MotionEvent.ACTION_UP:
                for (OnColorSelectedListener listener : mColorSelectedListeners)
                    listener.onColorSelected(color);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Points outside the panel take the colour of its nearest edge.
     */
    private int getColorAt(float x, float y) {
        float across = Math.max(0, Math.min(1, x / getWidth()));
        float down = Math.max(0, Math.min(1, y / getHeight()));
        // Above the middle the saturation rises from 0 to 1, below it the value falls to 0.
        float saturation = Math.min(1, down * 2);
        float value = Math.min(1, (1 - down) * 2);
        return Color.HSVToColor(new float[]{across * 360, saturation, value});
    }
}

package com.gardera.picsland.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardera.picsland.holders.DataHolderClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The handles of the sticker views, pressed where the views draw them.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * ImageStickerView: delete handle, drag, resize, touches outside, and no handle out of edit;
     * FreestyleStickerView, the same view first fitted to a cell, passes the calls on.
     */
    @Test
    public void imageAndFreestyleHandles() {
        ImageStickerView image = new ImageStickerView(context, 300, 300);
        image.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.setOperationListener(new ImageStickerView.OperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(ImageStickerView view) { calls.add("edit"); }
            public void onTop(ImageStickerView view) { calls.add("top"); }
        });
        // Drawn in order: the picture, its box, then the delete, edit and resize handles.
        List<RectF> drawn = drawn(image);
        RectF box = drawn.get(0), delete = drawn.get(2), resize = drawn.get(4);
        assertEquals(new RectF(200, 250, 400, 350), box);
        assertTrue(press(image, delete.centerX(), delete.centerY()));
        assertEquals(Collections.singletonList("delete"), take());

        assertFalse(press(image, box.left - 50, box.top));
        assertTrue(press(image, box.centerX(), box.centerY()));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, box.centerX() + 30, box.centerY() + 20));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, box.centerX() + 30, box.centerY() + 20));
        assertEquals(Arrays.asList("top", "edit", "edit", "edit"), take());
        box.offset(30, 20);
        assertEquals(box, drawn(image).get(0));

        // Dragging the resize handle twice as far from the centre doubles the size.
        resize.offset(30, 20);
        assertTrue(press(image, resize.centerX(), resize.centerY()));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2 * resize.centerX() - box.centerX(),
                2 * resize.centerY() - box.centerY()));
        assertEquals(new RectF(130, 220, 530, 420), drawn(image).get(0));
        assertEquals(Arrays.asList("top", "edit", "edit"), take());

        drawn = drawn(image);
        image.setInEdit(false);
        assertEquals("only the picture is drawn", 1, drawn(image).size());
        assertFalse(press(image, drawn.get(2).left + 1, drawn.get(2).top + 1));
        assertFalse(press(image, drawn.get(4).right - 1, drawn.get(4).bottom - 1));
        assertEquals(Collections.emptyList(), take());

        // Four photos on an unmeasured layout: the 400 x 400 screen in 2 x 2 cells of 200.
        FreestyleStickerView photo = new FreestyleStickerView(context, 300, 300, 0, 0, 4, 400, 400);
        photo.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        photo.setOperationListener(new FreestyleStickerView.OperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(FreestyleStickerView view) { calls.add("edit"); }
            public void onTop(FreestyleStickerView view) { calls.add("top"); }
        });
        drawn = drawn(photo);
        assertEquals(new RectF(200, 250, 400, 350), drawn.get(0));
        assertTrue(press(photo, drawn.get(2).centerX(), drawn.get(2).centerY()));
        assertTrue(press(photo, 300, 300));
        assertEquals(Arrays.asList("delete", "top", "edit"), take());
    }

    /**
     * TextStickerView, its place and scale read from DataHolderClass: the delete handle, a drag
     * that moves it and stores the place, the rotate handle that scales, a touch outside.
     */
    @Test
    public void textStickerHandles() {
        DataHolderClass holder = DataHolderClass.getInstance();
        holder.setLayout_x(300);
        holder.setLayout_y(300);
        holder.setmRotateAngle(0);
        // Legacy graphics measure text as empty, so the box is its 5 px padding: 10 x 10, scaled
        // here to 100 x 100.
        holder.setmScale(10);
        holder.setColor(Color.BLACK);
        TextStickerView text = new TextStickerView(context, null);
        text.setText("Sticker text");
        text.setOperationListener(new TextStickerView.OperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(TextStickerView view) { calls.add("edit"); }
            public void onTop(TextStickerView view) { calls.add("top"); }
        });
        // Drawn in order: the help box, then the delete, edit and rotate handles. Drawn once only:
        // legacy graphics leave getTextBounds' rect as it was, so every draw would move the box on.
        List<RectF> drawn = drawn(text);
        RectF box = drawn.get(0), delete = drawn.get(1), rotate = drawn.get(3);
        press(text, delete.centerX(), delete.centerY());
        assertEquals(Collections.singletonList("delete"), take());

        // Dragging the rotate handle twice as far from the centre doubles the scale.
        assertTrue(press(text, rotate.centerX(), rotate.centerY()));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2 * rotate.centerX() - box.centerX(),
                2 * rotate.centerY() - box.centerY()));
        assertEquals(20, text.mScale, 0.01);
        assertEquals(0, text.mRotateAngle, 0.01);

        assertTrue(press(text, box.centerX(), box.centerY()));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, box.centerX() + 30, box.centerY() + 30));
        text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, box.centerX() + 30, box.centerY() + 30));
        assertEquals(Arrays.asList("edit", "edit", "edit", "edit"), take());
        assertEquals(330, text.layout_x);
        assertEquals(330, holder.getLayout_x());
        assertEquals(330, holder.getLayout_y());
        assertEquals(20, holder.getmScale(), 0.01);

        assertFalse(press(text, box.left - 50, box.top));
        assertFalse(text.isShowHelpBox());
    }

    /**
     * TextStickerView in the font it is built with, with the shadow and outline that
     * DataHolderClass holds: the outline stroked in its colour and width, then the text filled,
     * both with the shadow.
     */
    @Test
    public void textStickerDrawsItsFontShadowAndOutline() {
        DataHolderClass holder = DataHolderClass.getInstance();
        holder.setColor(Color.BLACK);
        holder.setApplyShadow(true);
        holder.setShadowRadius(4);
        holder.setShadowColor(Color.GRAY);
        holder.setApplyOutline(true);
        holder.setOutlineWidth(3);
        holder.setOutlineColor(Color.RED);
        TextStickerView text = new TextStickerView(context, Typeface.MONOSPACE);
        holder.setApplyShadow(false);
        holder.setApplyOutline(false);
        text.setText("Sticker text");
        List<String> passes = new ArrayList<>();
        text.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                passes.add(paint.getStyle() + " " + Integer.toHexString(paint.getColor()) + " "
                        + paint.getStrokeWidth() + " " + shadowOf(paint).getShadowRadius() + " "
                        + (paint.getTypeface() == Typeface.MONOSPACE));
            }
        });
        assertEquals(Arrays.asList("STROKE ffff0000 3.0 4.0 true", "FILL ff000000 3.0 4.0 true"),
                passes);
    }

    private List<String> take() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    private static boolean press(View view, float x, float y) {
        return view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
    }

    public static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Draws the view and returns, in order, where it put each bitmap and round rect: a sticker's
     * picture, its box and its handles.
     */
    public static List<RectF> drawn(View view) {
        List<RectF> rects = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                rects.add(new RectF(dst));
            }

            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects.add(new RectF(rect));
            }
        });
        return rects;
    }
}

package com.gardera.picsland.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A collage cell. The photo either fills the cell, cropping the overflow, or is shown whole; with
 * image transforms enabled a drag pans it and a pinch zooms it inside the cell. A tap still clicks
 * the view. Its tag is the index of its bitmap.
 */
public class PhotoView extends ImageView {
    private boolean mFullScreen, mCenterCrop, mTransformsEnabled;
    private float mZoom = 1, mPanX, mPanY;
    private float last_x, last_y;
    private boolean isMoved;
    private int mTouchSlop;
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The photo never gets smaller than its starting size.
                mZoom = Math.max(1, mZoom * detector.getScaleFactor());
                updateMatrix();
                return true;
            }
        });
    }

    public void bindPhoto(Bitmap bitmap) {
        mZoom = 1;
        mPanX = 0;
        mPanY = 0;
        setImageBitmap(bitmap);
        updateMatrix();
    }

    /**
     * fullScreen true fills the cell (cropped when the centre-crop scale type is set), false shows
     * the whole photo. animate is not used: the photo switches at once.
     */
    public void setFullScreen(boolean fullScreen, boolean animate) {
        mFullScreen = fullScreen;
        updateMatrix();
    }

    public void setCenterCropScaleType(boolean centerCrop) {
        mCenterCrop = centerCrop;
        updateMatrix();
    }

    public void enableImageTransforms(boolean enable) {
        mTransformsEnabled = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Scales the photo to fill or fit the cell, times the pinch zoom, and centres it shifted by the
     * pan. The pan is held to the part of the photo that overflows the cell, so no gap opens at an
     * edge. For example, a photo 300 px wider than its cell pans at most 150 px either way.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        float width = getWidth(), height = getHeight();
        float scaleX = width / drawable.getIntrinsicWidth();
        float scaleY = height / drawable.getIntrinsicHeight();
        float scale = (mFullScreen && mCenterCrop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY)) * mZoom;
        float overflowX = Math.max(0, (drawable.getIntrinsicWidth() * scale - width) / 2);
        float overflowY = Math.max(0, (drawable.getIntrinsicHeight() * scale - height) / 2);
        mPanX = Math.max(-overflowX, Math.min(overflowX, mPanX));
        mPanY = Math.max(-overflowY, Math.min(overflowY, mPanY));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2 + mPanX,
                (height - drawable.getIntrinsicHeight() * scale) / 2 + mPanY);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTransformsEnabled) return super.onTouchEvent(event);

        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                last_x = event.getX();
                last_y = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch is never a click.
                isMoved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last_x = event.getX(index);
                last_y = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float dx = event.getX() - last_x;
                    float dy = event.getY() - last_y;
                    if (isMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        isMoved = true;
                        mPanX += dx;
                        mPanY += dy;
                        last_x = event.getX();
                        last_y = event.getY();
                        updateMatrix();
                    }
                }
                break;
        }
        if (isMoved) {
            // A drag or pinch cancels the pending click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}

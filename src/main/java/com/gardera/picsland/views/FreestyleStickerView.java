package com.gardera.picsland.views;

import android.content.Context;
import android.graphics.Bitmap;

import com.gardera.picsland.modeles.StickerPropertyModel;

/**
 * A photo on the freestyle canvas: an ImageStickerView, with the same handles and gestures, that
 * is first sized so that all the photos fit the layout.
 */
public class FreestyleStickerView extends ImageStickerView {
    private int layoutWidth, layoutHeight, photoCount;

    /**
     * screenWidth and screenHeight stand in for the layout size while the layout is not measured
     * yet (a width or height of 0).
     */
    public FreestyleStickerView(Context context, int centreX, int centreY, int layoutWidth, int layoutHeight,
                                int photoCount, int screenWidth, int screenHeight) {
        super(context, centreX, centreY);
        this.layoutWidth = layoutWidth > 0 ? layoutWidth : screenWidth;
        this.layoutHeight = layoutHeight > 0 ? layoutHeight : screenHeight;
        this.photoCount = photoCount;
    }

    /**
     * The layout is split into a grid with a cell per photo, and the bitmap starts scaled to fit
     * one cell. For example, 5 photos on 1000x1000 give 3 columns and 2 rows, so a 500x500 photo
     * starts at 333/500 = 0.67.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        int columns = (int) Math.ceil(Math.sqrt(photoCount));
        int rows = (int) Math.ceil((double) photoCount / columns);
        mScale = Math.min((float) layoutWidth / columns / bitmap.getWidth(),
                (float) layoutHeight / rows / bitmap.getHeight());
        super.setBitmap(bitmap);
    }

    /**
     * Writes the current centre, scale and rotation into the model.
     */
    public void calculate(StickerPropertyModel model) {
        model.setX(mCentreX);
        model.setY(mCentreY);
        model.setScale(mScale);
        model.setDegree(mRotateAngle);
    }

    /**
     * The listener gets this view itself in onEdit and onTop.
     */
    public void setOperationListener(final OperationListener operationListener) {
        super.setOperationListener(new ImageStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                operationListener.onDeleteClick();
            }

            @Override
            public void onEdit(ImageStickerView stickerView) {
                operationListener.onEdit(FreestyleStickerView.this);
            }

            @Override
            public void onTop(ImageStickerView stickerView) {
                operationListener.onTop(FreestyleStickerView.this);
            }
        });
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(FreestyleStickerView stickerView);

        void onTop(FreestyleStickerView stickerView);
    }
}

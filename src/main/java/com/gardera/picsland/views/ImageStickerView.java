package com.gardera.picsland.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.gardera.picsland.R;
import com.gardera.picsland.utils.RectUtil;

/**
 * Draws one bitmap centred at (mCentreX, mCentreY), scaled and rotated about that centre. While in
 * edit it also draws its help box with delete, edit and resize handles, as TextStickerView does.
 * The view itself fills its parent, so a touch outside the sticker is passed on to the views
 * below it.
 */
public class ImageStickerView extends View {
    private static final int IDLE_MODE = 2;
    private static final int MOVE_MODE = 3;
    private static final int ROTATE_MODE = 4;

    public int STICKER_BTN_HALF_SIZE = 30;

    private Bitmap mBitmap, mDeleteBitmap, mEditBitmap, mRotateBitmap;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mHelpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF mHelpBoxRect = new RectF();
    private Rect mDeleteRect = new Rect();
    private Rect mEditRect = new Rect();
    private Rect mRotateRect = new Rect();
    private RectF mDeleteDstRect, mEditDstRect, mRotateDstRect;

    private int mCurrentMode = IDLE_MODE;
    protected float mCentreX, mCentreY;
    private float last_x, last_y;
    public float mRotateAngle = 0;
    public float mScale = 1;
    private boolean isInEdit = true;

    private OperationListener operationListener;

    public ImageStickerView(Context context, int x, int y) {
        super(context);
        mCentreX = x;
        mCentreY = y;
        initView(context);
    }

    private void initView(Context context) {
        mDeleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete);
        mEditBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_edit);
        mRotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_resize);

        // Same handle size rule as TextStickerView: a third of the delete icon's width.
        STICKER_BTN_HALF_SIZE = mDeleteBitmap.getWidth() / 6;

        mDeleteRect.set(0, 0, mDeleteBitmap.getWidth(), mDeleteBitmap.getHeight());
        mEditRect.set(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight());
        mRotateRect.set(0, 0, mRotateBitmap.getWidth(), mRotateBitmap.getHeight());

        mDeleteDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1, STICKER_BTN_HALF_SIZE << 1);
        mEditDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1, STICKER_BTN_HALF_SIZE << 1);
        mRotateDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1, STICKER_BTN_HALF_SIZE << 1);

        mHelpPaint.setColor(Color.RED);
        mHelpPaint.setStyle(Paint.Style.STROKE);
        mHelpPaint.setStrokeWidth(1);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) return;

        // The help box is the bitmap's own size around the centre, scaled about that centre.
        mHelpBoxRect.set(mCentreX - mBitmap.getWidth() / 2f, mCentreY - mBitmap.getHeight() / 2f,
                mCentreX + mBitmap.getWidth() / 2f, mCentreY + mBitmap.getHeight() / 2f);
        RectUtil.scaleRect(mHelpBoxRect, mScale);

        canvas.save();
        canvas.rotate(mRotateAngle, mCentreX, mCentreY);
        canvas.drawBitmap(mBitmap, null, mHelpBoxRect, mPaint);
        if (isInEdit) {
            canvas.drawRoundRect(mHelpBoxRect, 10, 10, mHelpPaint);
        }
        canvas.restore();

        // Handles sit on the box corners, turned with it: delete top-left, edit bottom-left,
        // resize bottom-right.
        int half = (int) mDeleteDstRect.width() >> 1;
        mDeleteDstRect.offsetTo(mHelpBoxRect.left - half, mHelpBoxRect.top - half);
        mEditDstRect.offsetTo(mHelpBoxRect.left - half, mHelpBoxRect.bottom - half);
        mRotateDstRect.offsetTo(mHelpBoxRect.right - half, mHelpBoxRect.bottom - half);
        RectUtil.rotateRect(mDeleteDstRect, mCentreX, mCentreY, mRotateAngle);
        RectUtil.rotateRect(mEditDstRect, mCentreX, mCentreY, mRotateAngle);
        RectUtil.rotateRect(mRotateDstRect, mCentreX, mCentreY, mRotateAngle);

        // Out of edit only the bitmap is drawn, so a saved picture carries no handles.
        if (isInEdit) {
            canvas.drawBitmap(mDeleteBitmap, mDeleteRect, mDeleteDstRect, null);
            canvas.drawBitmap(mEditBitmap, mEditRect, mEditDstRect, null);
            canvas.drawBitmap(mRotateBitmap, mRotateRect, mRotateDstRect, null);
        }
    }

    /**
     * True when (x, y) falls on the bitmap, taking its rotation into account.
     */
    private boolean isOnSticker(float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        matrix.setRotate(-mRotateAngle, mCentreX, mCentreY);
        matrix.mapPoints(point);
        return mHelpBoxRect.contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The handles answer only while they are shown.
                if (isInEdit && mDeleteDstRect.contains(x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                } else if (isInEdit && mRotateDstRect.contains(x, y)) {
                    mCurrentMode = ROTATE_MODE;
                    // The drag starts from the handle centre, not from the touch point.
                    last_x = mRotateDstRect.centerX();
                    last_y = mRotateDstRect.centerY();
                } else if (isOnSticker(x, y)) {
                    mCurrentMode = MOVE_MODE;
                    last_x = x;
                    last_y = y;
                } else {
                    // Not on this sticker: let the views below have the touch.
                    return false;
                }
                isHandled = true;
                if (operationListener != null) {
                    operationListener.onTop(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentMode == MOVE_MODE) {
                    mCentreX += x - last_x;
                    mCentreY += y - last_y;
                } else if (mCurrentMode == ROTATE_MODE) {
                    updateRotateAndScale(x - last_x, y - last_y);
                }
                last_x = x;
                last_y = y;
                invalidate();
                isHandled = mCurrentMode != IDLE_MODE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHandled = mCurrentMode != IDLE_MODE;
                mCurrentMode = IDLE_MODE;
                break;
        }

        if (isHandled && operationListener != null) {
            operationListener.onEdit(this);
        }
        return isHandled;
    }

    /**
     * Same measure as TextStickerView: the resize handle's distance from the centre before and
     * after the move gives the scale step, and the angle between the two gives the rotation.
     */
    private void updateRotateAndScale(float dx, float dy) {
        float c_x = mRotateDstRect.centerX();
        float c_y = mRotateDstRect.centerY();
        float lastVector_x = c_x - mCentreX;
        float lastVector_y = c_y - mCentreY;
        float nowVector_x = dx + lastVector_x;
        float nowVector_y = dy + lastVector_y;

        float lastVectorLength = (float) Math.sqrt(lastVector_x * lastVector_x + lastVector_y * lastVector_y);
        float nowVectorLength = (float) Math.sqrt(nowVector_x * nowVector_x + nowVector_y * nowVector_y);

        float scale = nowVectorLength / lastVectorLength;
        mScale *= scale;
        // The sticker cannot shrink below 70 px wide.
        if (mHelpBoxRect.width() * scale < 70) {
            mScale /= scale;
            return;
        }
        float cos = (lastVector_x * nowVector_x + lastVector_y * nowVector_y)
                / (lastVectorLength * nowVectorLength);
        if (cos > 1 || cos < -1)
            return;
        float angle = (float) Math.toDegrees(Math.acos(cos));
        // The sign of the cross product gives the direction of the turn.
        mRotateAngle += lastVector_x * nowVector_y - nowVector_x * lastVector_y > 0 ? angle : -angle;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        isInEdit = inEdit;
        invalidate();
    }

    /**
     * onDeleteClick fires on a press on the delete handle, onTop on a press that starts on the
     * sticker, and onEdit after every handled touch.
     */
    public interface OperationListener {

        void onDeleteClick();

        void onEdit(ImageStickerView stickerView);

        void onTop(ImageStickerView stickerView);
    }
}

/*
 * Draws one text sticker on a canvas at a stored position, scale and rotation, with an optional
 * outline and shadow. When the help box is shown, it also draws a red box with delete, edit and
 * resize/rotate buttons at its corners. Position, angle, scale and style come from the shared
 * DataHolderClass instance at construction, and position, angle and scale are written back when a
 * drag ends. The edit button also pushes text, font, shader and mask filter to that holder and
 * asks the hosting EditorActivity or CollageActivity to show its text editor. onDraw computes
 * mHelpBoxRect and drawContent places the button rectangles from it, so onTouchEvent hit-tests
 * against the geometry of the last draw. An OperationListener hears of delete clicks and of
 * handled touches.
 */
package com.gardera.picsland.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.RectUtil;

import java.lang.reflect.Field;

public class TextStickerView extends View {
    /**
     * mCurrentMode holds one of these values; ACTION_MOVE changes the sticker only in MOVE_MODE or
     * ROTATE_MODE.
     */
    private static final int IDLE_MODE = 2;
    private static final int MOVE_MODE = 3;
    private static final int ROTATE_MODE = 4;
    private static final int DELETE_MODE = 5;
    private static final int EDIT_MODE = 6;
    /**
     * Margin in pixels added on every side of the text bounds to form the help box.
     */
    public final int PADDING = 5;
    private Bitmap mDeleteBitmap, mEditBitmap,mRotateBitmap;

    public int TEXT_SIZE_DEFAULT = 120;
    /**
     * initView replaces this with a sixth of the delete bitmap's width, and each button is drawn
     * at twice that, so a 90-pixel icon gives 15 and a 30x30 button.
     */
    public int STICKER_BTN_HALF_SIZE = 30;

    private TextPaint mPaint = new TextPaint();
    private Paint debugPaint = new Paint();
    private Paint mHelpPaint = new Paint();

    /**
     * Text bounds, recomputed each draw and shifted so the text is centred on layout_x with its
     * baseline at layout_y.
     */
    private Rect mTextRect = new Rect();
    /**
     * Padded and scaled text box. It serves as the pivot for scale and rotation and as the hit
     * area for moving, and it is never rotated itself.
     */
    private RectF mHelpBoxRect = new RectF();

    /**
     * Source rectangles covering each whole icon bitmap.
     */
    private Rect mDeleteRect = new Rect();
    private Rect mEditRect = new Rect();
    private Rect mRotateRect = new Rect();

    /**
     * On-screen button positions, recomputed and already rotated in drawContent, then read by
     * onTouchEvent.
     */
    private RectF mDeleteDstRect = new RectF();
    private RectF mEditDstRect = new RectF();
    private RectF mRotateDstRect = new RectF();

    private int mCurrentMode = IDLE_MODE;


    private String mText;
    private Typeface type;
    /**
     * Anchor of the text: horizontal centre (the paint is CENTER-aligned) and baseline y, in view
     * pixels.
     */
    public int layout_x ;
    public int layout_y;
    private long currentTime;
    /**
     * Previous pointer position for move deltas; in rotate mode it starts at the rotate button
     * centre.
     */
    private float last_x , last_y;
    private float dx, dy;// 平移时x，y坐标的偏移量
    /**
     * Rotation in degrees about the help box centre, changed only by updateRotateAndScale.
     */
    public float mRotateAngle;
    public float mScale;
    private Context mContext;

    private boolean isInitLayout = true;
    private boolean isShowHelpBox = true;
    private int mAlpha=255;
    private boolean isInEdit=true;
    private Shader textShader;
    /**
     * A value of 0 leaves the paint's current colour in place, because onDraw sets the colour only
     * when this is nonzero.
     */
    private int textColor;
    private int shadowRadius;
    private int shadowPosX,shadowPosY,shadowColor;
    private boolean applyShadow;
    private int outlineColor;
    private boolean applyOutline;

    public TextStickerView(Context context, Typeface type) {
        super(context);
        // Copies position, angle, scale and text style from the shared holder before initView,
        // which needs applyOutline and applyShadow to be set.
        layout_x=DataHolderClass.getInstance().getLayout_x();
        layout_y=DataHolderClass.getInstance().getLayout_y();
        mRotateAngle=DataHolderClass.getInstance().getmRotateAngle();
        mScale=DataHolderClass.getInstance().getmScale();
        textShader=DataHolderClass.getInstance().getTvShader();
        textColor=DataHolderClass.getInstance().getColor();
        shadowRadius=DataHolderClass.getInstance().getShadowRadius();
        shadowPosX=DataHolderClass.getInstance().getShadowX();
        shadowPosY=DataHolderClass.getInstance().getShadowY();
        shadowColor=DataHolderClass.getInstance().getShadowColor();
        applyShadow=DataHolderClass.getInstance().isApplyShadow();
        // init border and text color
        outlineColor=DataHolderClass.getInstance().getOutlineColor();
        applyOutline=DataHolderClass.getInstance().isApplyOutline();

        this.mContext = context;
        initPrimitiveData();
        initView(context,type);
        // Looks up the text colour field once. If it is absent, colorField is null and
        // setColorField does nothing.
        try {
            colorField = TextView.class.getDeclaredField("mCurTextColor");
            colorField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            colorField=null;
        }

    }

    /**
     * Unlike the first constructor, this one neither calls initPrimitiveData nor resolves
     * colorField, so setColorField returns at once.
     */
    public TextStickerView(Context context, AttributeSet attr, int defaultStyle,Typeface type) {
        super(context, attr, defaultStyle);
        layout_x=DataHolderClass.getInstance().getLayout_x();
        layout_y=DataHolderClass.getInstance().getLayout_y();
        mRotateAngle=DataHolderClass.getInstance().getmRotateAngle();
        mScale=DataHolderClass.getInstance().getmScale();
        textShader=DataHolderClass.getInstance().getTvShader();
        textColor=DataHolderClass.getInstance().getColor();
        shadowRadius=DataHolderClass.getInstance().getShadowRadius();
        shadowPosX=DataHolderClass.getInstance().getShadowX();
        shadowPosY=DataHolderClass.getInstance().getShadowY();
        shadowColor=DataHolderClass.getInstance().getShadowColor();
        applyShadow=DataHolderClass.getInstance().isApplyShadow();
        // init border and text color
        outlineColor=DataHolderClass.getInstance().getOutlineColor();
        applyOutline=DataHolderClass.getInstance().isApplyOutline();
        initView(context,type);
    }

    public TextStickerView(Context context, AttributeSet attr, Typeface type) {
        super(context, attr);
        layout_x=DataHolderClass.getInstance().getLayout_x();
        layout_y=DataHolderClass.getInstance().getLayout_y();
        mRotateAngle=DataHolderClass.getInstance().getmRotateAngle();
        mScale=DataHolderClass.getInstance().getmScale();
        textShader=DataHolderClass.getInstance().getTvShader();
        textColor=DataHolderClass.getInstance().getColor();
        shadowRadius=DataHolderClass.getInstance().getShadowRadius();
        shadowPosX=DataHolderClass.getInstance().getShadowX();
        shadowPosY=DataHolderClass.getInstance().getShadowY();
        shadowColor=DataHolderClass.getInstance().getShadowColor();
        applyShadow=DataHolderClass.getInstance().isApplyShadow();
        // init border and text color
        outlineColor=DataHolderClass.getInstance().getOutlineColor();
        applyOutline=DataHolderClass.getInstance().isApplyOutline();
        initView(context,type);
    }
    /**
     * Reloads position, angle and scale from the holder, letting a caller resync the view with
     * values saved by another sticker or editor.
     */
    public void initPrimitiveData() {
        layout_x=DataHolderClass.getInstance().getLayout_x();
        layout_y=DataHolderClass.getInstance().getLayout_y();
        mRotateAngle=DataHolderClass.getInstance().getmRotateAngle();
        mScale=DataHolderClass.getInstance().getmScale();

    }

    /**
     * Decodes the three button icons, sizes their destination rectangles and sets up the paint's
     * outline stroke width and shadow layer.
     */
    private void initView(Context context, Typeface type) {
        this.type = type;
        debugPaint.setColor(Color.parseColor("#66ff0000"));

        mDeleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete);
        mEditBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_edit);
        mRotateBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_resize);

        STICKER_BTN_HALF_SIZE = mDeleteBitmap.getWidth() / 6;

        mDeleteRect.set(0, 0, mDeleteBitmap.getWidth(), mDeleteBitmap.getHeight());
        mEditRect.set(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight());
        mRotateRect.set(0, 0, mRotateBitmap.getWidth(), mRotateBitmap.getHeight());

        // Shifting left by one doubles the half size, giving square destination rectangles at the
        // origin; drawContent moves them later.
        mDeleteDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1, STICKER_BTN_HALF_SIZE <<1);
        mEditDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1, STICKER_BTN_HALF_SIZE << 1);
        mRotateDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1, STICKER_BTN_HALF_SIZE << 1);

        // In the outline branch the paint ends in FILL style but keeps its stroke width, which
        // onDraw uses when it switches to STROKE for the outline pass.
        if (applyOutline) {
            // 描边
            setColorField(outlineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(DataHolderClass.getInstance().getOutlineWidth());
           if(applyShadow){
               mPaint.setShadowLayer(shadowRadius, shadowPosX, shadowPosY, shadowColor);
           }


            // 内部文字
            setColorField(Color.BLACK);
            mPaint.setStyle(Paint.Style.FILL);
            Log.d("tvd","mText" +" ="+getSolidColor());
        }else{
           if(applyShadow){
               mPaint.setShadowLayer(shadowRadius, shadowPosX, shadowPosY, shadowColor);
           }

        }
    }


    /**
     * A null or empty text makes onDraw return early, so neither the text nor the help box or
     * buttons are drawn.
     */
    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getmText(){
        return mText;
    }

    /**
     * onDraw overwrites this colour with textColor whenever textColor is nonzero.
     */
    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public Typeface getType() {
        return type;
    }

    public void setType(Typeface type) {
        this.type = type;
        mPaint.setTypeface(type);
        invalidate();
    }

    public int getmAlpha() {
        return mAlpha;
    }

    /**
     * Expected range is 0–255. onDraw reapplies it on every draw, including to the outline stroke.
     */
    public void setmAlpha(int mAlpha) {
        this.mAlpha = mAlpha;
        mPaint.setAlpha(mAlpha);
        invalidate();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // Clears isInitLayout on the first measure unless the holder says a sticker is being
        // edited; in that case it stays true.
        if (isInitLayout) {
            if(!DataHolderClass.getInstance().isEditTextStickerView()) {       //if not in edit mode
                isInitLayout = false;
            }
        }
    }

    private Field colorField;
    // Writes TextView's private text color field through reflection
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
        // Returning here also skips drawContent, so the button rectangles keep their last
        // positions.
        if (TextUtils.isEmpty(mText)) return;


        // The shader is cleared before the colour is set and then restored. A null textShader
        // leaves plain colour.
        mPaint.setShader(null);
        if(textColor!=0){
            mPaint.setColor(textColor);
        }
        mPaint.setShader(textShader);
        mPaint.setTypeface(type);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is fixed at 50 dp (100 px at density 2). Visible size changes come from
        // scaling the canvas by mScale instead.
        float scale = getContext().getResources().getDisplayMetrics().density;
        mPaint.setTextSize(50 * scale);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(mAlpha);
        mHelpPaint.setColor(Color.RED);
        mHelpPaint.setStyle(Paint.Style.STROKE);
        mHelpPaint.setAntiAlias(true);
        mHelpPaint.setStrokeWidth(1);



        mPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        // Bounds are relative to a baseline origin. For a 200-pixel-wide text at layout_x 300, the
        // offset is 200 across and layout_y down.
        mTextRect.offset(layout_x - (mTextRect.width() >> 1), layout_y);
        mHelpBoxRect.set(mTextRect.left - PADDING, mTextRect.top - PADDING, mTextRect.right + PADDING, mTextRect.bottom + PADDING);

        // mScale is passed to RectUtil.scaleRect so the box tracks the canvas scale applied below.
        RectUtil.scaleRect(mHelpBoxRect, mScale);


        // save and restore confine the scale and rotation to the text, so drawContent works in
        // plain view coordinates.
        canvas.save();   //保存画布状态
        canvas.scale(mScale, mScale, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.rotate(mRotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        if (applyOutline) {
            // The outline is the text stroked in outlineColor, without its shader, under the fill.
            int fillColor = mPaint.getColor();
            mPaint.setShader(null);
            mPaint.setColor(outlineColor);
            // setColor replaces alpha too, so the sticker's alpha is applied again after the
            // outline colour.
            mPaint.setAlpha(mAlpha);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(mText, layout_x, layout_y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            // Restores the fill colour and shader so the following drawText fills over the stroked
            // outline.
            mPaint.setColor(fillColor);
            mPaint.setShader(textShader);
        }
        canvas.drawText(mText, layout_x, layout_y, mPaint);
        canvas.restore(); //恢复画布状态
        super.onDraw(canvas);
        drawContent(canvas);  //绘制内容
    }

    /**
     * Puts delete at the top-left, edit at the bottom-left and rotate at the bottom-right, each
     * centred on its corner, then rotates their positions about the box centre with
     * RectUtil.rotateRect.
     */
    private void drawContent(Canvas canvas) {
        // The cast binds before the shift, so a 30-pixel button gives a padding of 15.
        int helpBoxRotatePadding = (int) mDeleteDstRect.width()>>1;
        mDeleteDstRect.offsetTo(mHelpBoxRect.left - helpBoxRotatePadding, mHelpBoxRect.top - helpBoxRotatePadding);
        mEditDstRect.offsetTo(mHelpBoxRect.left - helpBoxRotatePadding, mHelpBoxRect.bottom - helpBoxRotatePadding);
        mRotateDstRect.offsetTo(mHelpBoxRect.right - helpBoxRotatePadding, mHelpBoxRect.bottom - helpBoxRotatePadding);

        RectUtil.rotateRect(mDeleteDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mEditDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mRotateDstRect, mHelpBoxRect.centerX(), mHelpBoxRect.centerY(), mRotateAngle);

         // Positions are updated even when the box is hidden, so the buttons stay hit-testable.
         if(isShowHelpBox == false) return;
         // Only the box outline is drawn rotated; the icon bitmaps sit upright inside their moved
         // rectangles.
         if(isInEdit) {
             canvas.save();
             canvas.rotate(mRotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
             canvas.drawRoundRect(mHelpBoxRect, 10, 10, mHelpPaint);
             canvas.restore();
             canvas.drawBitmap(mDeleteBitmap, mDeleteRect, mDeleteDstRect, null);
             canvas.drawBitmap(mEditBitmap, mEditRect, mEditDstRect, null);
             canvas.drawBitmap(mRotateBitmap, mRotateRect, mRotateDstRect, null);
         }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from View's own result; branches that start a drag or rotation force true.
        boolean isHandled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Order matters: the buttons overlap the box corners, so they are tested before
                // the box itself.
                if (mDeleteDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    // Only the listener is notified; the view does not remove or clear itself
                    // here.
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                } else if (mEditDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    mCurrentMode = EDIT_MODE;

                    // Sets the holder's editing flag, which onMeasure reads, along with the
                    // sticker's text, font, shader and mask filter.
                    if(getmText()!=null)
                        DataHolderClass.getInstance().setText(getmText()); // set text
                    DataHolderClass.getInstance().setFont(getType());
                    DataHolderClass.getInstance().setTvShader(mPaint.getShader());
                    DataHolderClass.getInstance().setMaskFilter(mPaint.getMaskFilter());
                    DataHolderClass.getInstance().setEditTextStickerView(true);
                    // The host is picked by the context's type; any other context gets no editor.
                    if(mContext instanceof  EditorActivity)
                    ((EditorActivity)mContext).showTextEditor();
                    else if(mContext instanceof  CollageActivity)
                        ((CollageActivity)mContext).showTextEditor();

                    // Clears the text so the sticker vanishes while the editor is open.
                    clearTextContent();
                    invalidate();
                }  else if (mRotateDstRect.contains(x, y)) {
                    isShowHelpBox = true;
                    mCurrentMode = ROTATE_MODE;
                    // The drag is measured from the button centre, not the touch point, so the
                    // first step's vector includes the offset inside the button.
                    last_x = mRotateDstRect.centerX();
                    last_y = mRotateDstRect.centerY();
                    isHandled = true;
                } else if (!mHelpBoxRect.contains(x, y)) {
                    isShowHelpBox = false;
                    invalidate();
                } else {
                    isShowHelpBox = true;
                    mCurrentMode = MOVE_MODE;
                    last_x = x;
                    last_y = y;
                    // Only a move-mode down sets this time, which the ACTION_UP tap check reads.
                    currentTime =System.currentTimeMillis();
                    isHandled = true;
                }
                if (mCurrentMode == DELETE_MODE) {
                    mCurrentMode = IDLE_MODE;
                    clearTextContent();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mCurrentMode == MOVE_MODE) {

                    mCurrentMode = MOVE_MODE;
                    dx = x - last_x;
                    dy = y - last_y;

                    // The cast drops the fraction each step: layout_x 300 with dx 4.7 becomes 304.
                    layout_x = (int) (layout_x + dx);
                    layout_y = (int) (layout_y + dy);
                    invalidate();

                    last_x = x;
                    last_y = y;
                } else if (mCurrentMode == ROTATE_MODE) {
                    mCurrentMode = ROTATE_MODE;
                    dx = x - last_x;
                    dy = y - last_y;
                    updateRotateAndScale(dx, dy);
                    invalidate();
                    last_x = x;
                    last_y = y;
                }
                // Every move counts as handled, so onEdit fires on each move event in any mode.
                isHandled = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // dx and dy hold the last move step. Within 10 ms of the down, dx 50 with dy 5
                // still passes because only one offset must be at most 20. The box is then hidden
                // and true is returned without saving state or calling onEdit.
                if((System.currentTimeMillis()-currentTime) <= 10 && (dx <= 20 || dy <= 20) ){ //touch event
                    isShowHelpBox = false;
                    invalidate();
                    return true;
                }

                // A finished drag or rotation saves position, angle and scale to the holder;
                // isHandled false keeps onEdit from firing on release.
                mCurrentMode = IDLE_MODE;

                DataHolderClass.getInstance().setLayout_x(layout_x);
                DataHolderClass.getInstance().setLayout_y(layout_y);
                DataHolderClass.getInstance().setmRotateAngle(mRotateAngle);
                DataHolderClass.getInstance().setmScale(mScale);

                Log.d("tv","x = "+layout_x + " y = "+layout_y + " scale = " +mScale + " rotation = "+mRotateAngle);

                isHandled = false;
                break;
        }

        if (isHandled && operationListener != null) {
            operationListener.onEdit(this);
        }
        return isHandled;
    }


    public void clearTextContent() {
        setText(null);
    }



    /**
     * Compares the vector from the box centre to the rotate button before and after moving by (dx,
     * dy). Length ratio gives scale, the dot product gives the angle and the cross product gives
     * its sign. With last (100,0) and delta (0,100), now is (100,100): scale 1.414, cos 0.707,
     * angle +45°.
     */
    public void updateRotateAndScale(float dx, float dy) {
        float x = mHelpBoxRect.centerX();
        float y = mHelpBoxRect.centerY();
        float c_x = mRotateDstRect.centerX();
        float c_y = mRotateDstRect.centerY();
        float lastVector_x = c_x - x;
        float lastVector_y = c_y - y;
        //当前点与中心点连线
        float nowVector_x = dx + c_x - x;
        float nowVector_y = dy + c_y - y;

        float lastVectorLength = (float) Math.sqrt(lastVector_x * lastVector_x + lastVector_y * lastVector_y);
        float nowVectorLength = (float) Math.sqrt(nowVector_x * nowVector_x + nowVector_y * nowVector_y);

        //计算缩放值
        float scale = nowVectorLength / lastVectorLength;
        mScale *= scale;
        // The box width times the new scale must stay at least 70 pixels; otherwise the scale is
        // undone and rotation is skipped.
        if (mHelpBoxRect.width() * mScale < 70) {
            mScale /= scale;
            return;
        }
        //计算旋转角度
        float cos = (lastVector_x * nowVector_x + lastVector_y * nowVector_y)
                / (lastVectorLength * nowVectorLength);
        // Float rounding can push cos just past ±1, where acos gives NaN. Returning keeps the
        // scale change but skips rotation.
        if (cos > 1 || cos < -1)
            return;
        float angle = (float) Math.toDegrees(Math.acos(cos));

        //确定旋转方向
        float calMatrix = lastVector_x * nowVector_y - nowVector_x * lastVector_y;
        int flag = calMatrix > 0 ? 1 : -1;
        angle = flag * angle;
        mRotateAngle += angle;
    }

    /**
     * Centres the text across and a third down using the measured size, so it only gives useful
     * values after measuring. It neither redraws nor writes to the holder.
     */
    public void resetView() {
         layout_x = getMeasuredWidth() / 2;
         layout_y = getMeasuredHeight() / 3;
        mRotateAngle = 0;
        mScale = 1;
    }

    public boolean isShowHelpBox() {
        return isShowHelpBox;
    }

    public void setShowHelpBox(boolean showHelpBox) {
        isShowHelpBox = showHelpBox;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * false hides the box and buttons, but drawContent still positions the button rectangles, so
     * they still respond to touches.
     */
    public void setInEdit(boolean inEdit) {
        isInEdit = inEdit;
        invalidate();
    }

    private OperationListener operationListener;


    public interface OperationListener {

        /**
         * Called on a down over the delete button.
         */
        void onDeleteClick();


        /**
         * Called with this view after any touch that counts as handled, including every move
         * event.
         */
        void onEdit(TextStickerView textView);

        void onTop(TextStickerView textView);
    }
}

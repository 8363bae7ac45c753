/*
 * Static helpers that turn image files, assets and existing Bitmaps into new Bitmaps. They scale
 * images to fit a square size while keeping the aspect ratio, subsample large files for collages,
 * and apply alpha, a vignette, rotation, scaling or a flip. They also check whether a file decodes
 * to a valid size and style a TextView's paint with a tiled bitmap shader or a shadow. The only
 * shared state is mPhotoViewIndex, a cursor that successive configurePhotoView calls advance
 * through a bitmap list, wrapping back to 0 after the last item.
 */
package com.gardera.picsland.controllers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import com.gardera.picsland.views.PhotoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapController {
    /**
     * Static cursor into the bitmap list that configurePhotoView reads and then advances, so every
     * caller in the process shares the same position.
     */
    public static int mPhotoViewIndex = 0;

    /**
     * Binds the bitmap at the current cursor to the view and tags the view with that index. The
     * list must hold more than mPhotoViewIndex items, otherwise get throws. Called once per view,
     * it deals consecutive bitmaps to consecutive views.
     */
    public static void configurePhotoView(@NonNull PhotoView photoView, ArrayList<Bitmap> bitmapArrLst)
    {
        photoView.setFullScreen(true, false);
        photoView.enableImageTransforms(true);
        photoView.setCenterCropScaleType(true);
        photoView.setTag(mPhotoViewIndex);
        photoView.bindPhoto(bitmapArrLst.get(mPhotoViewIndex));

        ArrayList<PhotoView> mPhotoViewList = new ArrayList<>();
        mPhotoViewList.add(photoView);

        Log.d("adp", "photoView " + mPhotoViewIndex);

        // Advance and wrap: with a list of 3 and the cursor at 2, the cursor becomes 3, which is
        // greater than 2, so it is reset to 0 for the next view.
        mPhotoViewIndex++;
        if (mPhotoViewIndex > bitmapArrLst.size()-1)
            mPhotoViewIndex = 0;

        Log.d("adp", "photoView " + mPhotoViewIndex);
    }

    /**
     * Get bitmap
     *
     * @param strPathArrLst list the path of bitmap.
     */
    public static ArrayList<Bitmap> createFitBitmaps(ArrayList<String> strPathArrLst, int photoViewSize) {

        Bitmap tempBitmap, finalBitmap = null;

        int photoViewHeight = 0, photoViewWidth = 0;
        ArrayList<Bitmap> finalBitmapArrLst = new ArrayList<>();

        // Each path is decoded at full size and then rescaled so its longer side equals
        // photoViewSize. Paths that fail to decode are skipped, so the result can be shorter than
        // the input list and indexes may not line up.
        for (String strPath : strPathArrLst) {

            tempBitmap = BitmapFactory.decodeFile(new File(strPath).getAbsolutePath());
            if (tempBitmap != null) {
                //landscape mode
                if (tempBitmap.getWidth() > tempBitmap.getHeight()) {
                    photoViewWidth = photoViewSize;
                    // Landscape example: 4000x3000 with size 1000 gives width 1000 and height
                    // 3000*1000/4000 = 750. Integer division truncates any remainder.
                    photoViewHeight = tempBitmap.getHeight() * photoViewSize / tempBitmap.getWidth();
                }
                //portrait Mode
                else if (tempBitmap.getWidth() < tempBitmap.getHeight()) {
                    // Portrait example: 3000x4000 with size 1000 gives width 3000*1000/4000 = 750
                    // and height 1000.
                    photoViewWidth = (tempBitmap.getWidth() * photoViewSize) / tempBitmap.getHeight();
                    photoViewHeight = photoViewSize;
                }
                //square mode
                else if (tempBitmap.getWidth() == tempBitmap.getHeight()) {
                    photoViewWidth = photoViewSize;
                    photoViewHeight = photoViewSize;
                }
                else {
                    photoViewWidth = 0;
                    photoViewHeight = 0;
                }

                // Passing false turns off bilinear filtering, so the scaling uses
                // nearest-neighbour sampling.
                finalBitmap = Bitmap.createScaledBitmap(tempBitmap, photoViewWidth, photoViewHeight, false);
                finalBitmapArrLst.add(finalBitmap);

            }
        }
        return finalBitmapArrLst;
    }

    /**
     * Same fit rule as createFitBitmaps, applied to one file; the longer side becomes
     * photoViewSize and the shorter side is scaled in proportion.
     */
    public static Bitmap createFitBitmap(String strPath, int photoViewSize) {

        Bitmap tempBitmap;

        int photoViewHeight = 0, photoViewWidth = 0;

        tempBitmap = BitmapFactory.decodeFile(new File(strPath).getAbsolutePath());

        //landscape mode
        if (tempBitmap.getWidth() > tempBitmap.getHeight()) {
            photoViewWidth = photoViewSize;
            photoViewHeight = tempBitmap.getHeight() * photoViewSize / tempBitmap.getWidth();
        }

        //portrait Mode
        else if (tempBitmap.getWidth() < tempBitmap.getHeight()) {
            photoViewWidth = (tempBitmap.getWidth() * photoViewSize) / tempBitmap.getHeight();
            photoViewHeight = photoViewSize;
        }

        //square mode
        else if (tempBitmap.getWidth() == tempBitmap.getHeight()) {
            photoViewWidth = photoViewSize;
            photoViewHeight = photoViewSize;
        }

        else {
            photoViewWidth = 0;
            photoViewHeight = 0;
        }

        return Bitmap.createScaledBitmap(tempBitmap, photoViewWidth, photoViewHeight, false);
    }

    /**
     * Same fit rule applied to an already decoded bitmap, with no file access; the source bitmap
     * is left unchanged.
     */
    public static Bitmap createFitBitmap(Bitmap bmpFile, int photoViewSize) {

        int photoViewHeight = 0, photoViewWidth = 0;

        //landscape mode
        if (bmpFile.getWidth() > bmpFile.getHeight()) {
            photoViewWidth = photoViewSize;
            photoViewHeight = bmpFile.getHeight() * photoViewSize / bmpFile.getWidth();
        }

        //portrait Mode
        else if (bmpFile.getWidth() < bmpFile.getHeight()) {
            photoViewWidth = (bmpFile.getWidth() * photoViewSize) / bmpFile.getHeight();
            photoViewHeight = photoViewSize;
        }

        //square mode
        else if (bmpFile.getWidth() == bmpFile.getHeight()) {
            photoViewWidth = photoViewSize;
            photoViewHeight = photoViewSize;
        }

        else {
            photoViewWidth = 0;
            photoViewHeight = 0;
        }

        return Bitmap.createScaledBitmap(bmpFile, photoViewWidth, photoViewHeight, false);
    }

    /**
     * Decodes each path with a subsampling factor built from photoViewSize and the file's size in
     * KB, adding every result to the list, including null when a decode fails. This keeps list
     * positions matched to the input paths.
     */
    public static ArrayList<Bitmap> createCollageBitmaps(ArrayList<String> strPathArrLst, int photoViewSize) {

        Bitmap bmpFile;
        BitmapFactory.Options options;
        ArrayList<Bitmap> finalBitmapArrLst = new ArrayList<>();
        File tempFile;
        int fileSize = 0, sampleSize = 0;

        for (int i = 0; i < strPathArrLst.size(); i++) {

            tempFile = new File(strPathArrLst.get(i));
            // The cast happens before the division, so the byte length is truncated to int and
            // then converted to whole KB.
            fileSize = (int) tempFile.length() / 1024;

            options = new BitmapFactory.Options();
            if (photoViewSize != 0) {
                sampleSize = photoViewSize / 2;
                // Example: photoViewSize 4 and a 2,400,000-byte file (2343 KB) give 4/2 + 2343/800
                // = 2 + 2 = 4, so each side is decoded at about a quarter. BitmapFactory treats
                // values of 1 or less as no subsampling, which covers the photoViewSize == 0
                // branch where the value stays 0.
                options.inSampleSize = sampleSize + fileSize / 800;
            }
            else
                options.inSampleSize = sampleSize;

            bmpFile = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
            finalBitmapArrLst.add(bmpFile);
        }

        return finalBitmapArrLst;
    }

    /**
     * Single-file version of the collage decode, using the same sample-size formula. On success
     * the source file is deleted, so callers must not expect it to exist afterwards.
     */
    public static Bitmap createCollageBitmap(File tempFile, int photoViewSize) {

        Bitmap finalBitmap;
        BitmapFactory.Options options;
        int fileSize = (int) tempFile.length() / 1024;
        int sampleSize = 0;

        options = new BitmapFactory.Options();
        if (photoViewSize != 0) {
            sampleSize = photoViewSize / 2;
            options.inSampleSize = sampleSize + fileSize / 800;
        }
        else
            options.inSampleSize = sampleSize;

        finalBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);

        // The file is deleted only after a successful decode; on failure it is kept and null is
        // returned.
        if (finalBitmap != null) {
            tempFile.delete();
        }

        return finalBitmap;
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a paint whose alpha is
     * value, which gives a faded copy.
     */
    public static Bitmap createTransparentBitmap(Bitmap source, int value) {

        Bitmap transparentBitmap;

        transparentBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentBitmap);
        Paint transparentPaint = new Paint();
        // Paint alpha runs from 0 (fully transparent) to 255 (unchanged).
        transparentPaint.setAlpha(value);
        canvas.drawBitmap(source, 0, 0, transparentPaint);

        return transparentBitmap;
    }

    public static Bitmap applyVignette(Bitmap source, int value, String vignetteColor, int vignetteOpacity) {
        // A strength of 0 returns the very same source object, not a new bitmap.
        if (value == 0)
            return source;
        int viewWidth = source.getWidth();
        int viewHeight = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The source is copied first so the gradient is drawn over it and the input bitmap stays
        // untouched.
        canvas.drawBitmap(source, 0,0, new Paint());

        int radius = 0;
        if (source.getHeight() < source.getWidth()) {

            // The radius shrinks as value grows, measured from the shorter side. Example: height
            // 1000 with value 50 gives 2000 - (2000/100)*50/2 = 2000 - 500 = 1500 px.
            radius = (source.getHeight()*2) -((source.getHeight()*2)/100) * value/2;
        } else {

            radius = (source.getWidth()*2) -((source.getWidth()*2)/100) * value/2;
        }

        Log.d("fu", "rad = " + radius + " " + value);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);
        final int[] colors = {Color.TRANSPARENT, Color.TRANSPARENT, Color.parseColor(vignetteColor)};
        // The centre stays clear out to 10% of the radius, then fades to vignetteColor at the
        // radius. CLAMP keeps that colour solid beyond the radius. vignetteColor must be a string
        // Color.parseColor accepts, otherwise it throws.
        final float[] stops = {0f, 0.1f, 1f};
        RadialGradient gradient = new RadialGradient(
                rect.centerX(),
                rect.centerY(),
                radius,
                colors,
                stops,
                Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setShader(gradient);
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Converts a 0-100 percentage to paint alpha, for example 60 becomes 255*60/100 = 153. The
        // paint alpha scales the shader's output.
        paint.setAlpha(255 * vignetteOpacity/100);

        canvas.drawRect(rectF, paint);

        return bitmap;
    }
    // Direction can be "Right" or "Left"
    public static Bitmap RotateBitmap(Bitmap source, float angle, String direction) {
        // Only the exact string "Right" rotates by +angle, which is clockwise on screen; any other
        // value rotates by -angle. With a rotation matrix, createBitmap sizes its result to the
        // bounds of the rotated image, so width and height can change.
        Matrix matrix = new Matrix();
        if (direction.equals("Right"))
            matrix.postRotate(angle);
        else
            matrix.postRotate(-angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Grows both sides by scale pixels, then fits that box while keeping the aspect ratio. A
     * negative scale shrinks the image.
     */
    public static Bitmap ScaleBitmap(Bitmap source, int scale) {

        Matrix transform = new Matrix();

        int finalH = source.getHeight() + scale;
        int finalW = source.getWidth() + scale;

        RectF srcRect = new RectF(
                0, 0, source.getWidth(), source.getHeight());

        RectF dstRect = new RectF(
                0, 0, finalW, finalH);

        // CENTER picks the smaller of the two ratios. Example: 400x200 with scale 100 targets
        // 500x300, the ratios are 1.25 and 1.5, so 1.25 is used and the result is about 500x250.
        transform.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                transform, true);
    }
    public static Bitmap FlipBitmap(Bitmap source, String mode) {
        Matrix matrix = new Matrix();
        // Mirrors about the bitmap's centre. A mode other than "horizontal" or "vertical" leaves
        // the identity matrix, so no flip is applied.
        switch (mode) {
            case "horizontal":
                matrix.postScale(-1.0f, 1.0f, source.getWidth() / 2f, source.getHeight() / 2f);
                break;
            case "vertical":
                matrix.postScale(1.0f, -1.0f, source.getWidth() / 2f, source.getHeight() / 2f);
                break;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns null when the asset cannot be opened; decodeStream can also return null when the
     * data is not a decodable image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName)
    {
        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(istr);
        } finally {
            // Runs in finally, so the stream is closed even if decoding throws.
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * With inJustDecodeBounds, only the header is read and no pixels are allocated. BitmapFactory
     * sets outWidth and outHeight to -1 when it cannot decode, so a missing or unreadable file
     * also counts as corrupted.
     */
    public static boolean corruptedImage(String strPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        Log.d("ctrl", "corrupted " + width + " " + height);
        if (width <= 0 || height <= 0)
            return true;
        return false;
    }

    /**
     * The TextView's own paint draws its glyphs filled with the bitmap tiled by the given modes,
     * plus the mask filter. The change lasts as long as that paint is used.
     */
    public static void setPattern(TextView textView, Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY, MaskFilter maskFilter) {
        BitmapShader patternBMPshader = new BitmapShader(bitmap, tileModeX, tileModeY);
        textView.getPaint().setMaskFilter(maskFilter);

        textView.getPaint().setShader(patternBMPshader);
    }

    public static void setShadow(TextView tv, float radius, float dx, float dy, int color) {
        tv.setShadowLayer(radius, dx, dy, color);
    }
}

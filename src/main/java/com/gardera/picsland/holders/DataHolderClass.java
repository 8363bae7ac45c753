/*
 * Keeps one eagerly built instance reachable through getInstance, so every screen reads and writes
 * the same fields instead of passing them along. Most members are plain accessors with no checks,
 * so a getter returns whatever the last setter stored, or the Java default (null, 0 or false) if
 * no setter ran. The selected-photo list and both adjust collections are created with the instance
 * and have no setters, so callers change them in place, while the two bitmap lists stay null until
 * set. getAdjustContracts is the one getter with logic: it fills its map from the ContractsUtils
 * defaults once those exist.
 */
package com.gardera.picsland.holders;

import android.graphics.Bitmap;
import android.graphics.MaskFilter;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.gardera.picsland.utils.ContractsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * App-wide state that screens hand to each other: the text sticker being made or edited, the
 * selected and picked photos, the collage bitmaps, the filter thumbnails and the adjust levels.
 * One instance lives for the whole process; every getter returns the stored object itself.
 */
public class DataHolderClass {
    /**
     * Built when the class is first initialized, so getInstance never returns null.
     */
    private static final DataHolderClass ourInstance = new DataHolderClass();

    public static DataHolderClass getInstance() {
        return ourInstance;
    }

    /**
     * Private, so ourInstance stays the only instance.
     */
    private DataHolderClass() {
    }

    // Text sticker transform. A scale of 1 draws the text at its own size.
    private int layout_x;
    private int layout_y;
    private float mRotateAngle;
    /**
     * Starts at 1, unlike the other transform fields, which start at 0.
     */
    private float mScale = 1;

    // Text sticker content and style. A colour of 0 keeps the paint's own colour.
    private String text;
    private Typeface font;
    private Shader tvShader;
    private int color;
    private MaskFilter maskFilter;
    /**
     * No setter clears the shadow or outline values, so they stay stored while applyShadow or
     * applyOutline is false.
     */
    private boolean applyShadow;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;
    private int shadowColor;
    private boolean applyOutline;
    private int outlineWidth;
    private int outlineColor;
    private boolean editTextStickerView;

    // Photos. A path may be in selectedPhotos more than once.
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Null until setPickedPhoto runs.
     */
    private Bitmap pickedPhoto;
    private ArrayList<Bitmap> bitmapsFinal;
    private ArrayList<Bitmap> filtersThumbnails;
    private boolean deletedPhoto;

    // Adjusts, keyed by their localized names.
    private LinkedHashMap<String, Float> adjustContracts = new LinkedHashMap<>();
    /**
     * Created once with the instance and never replaced, so every caller of getAdjustsApplied
     * shares this one list.
     */
    private ArrayList<String> adjustsApplied = new ArrayList<>();

    public int getLayout_x() {
        return layout_x;
    }

    public void setLayout_x(int layout_x) {
        this.layout_x = layout_x;
    }

    public int getLayout_y() {
        return layout_y;
    }

    public void setLayout_y(int layout_y) {
        this.layout_y = layout_y;
    }

    public float getmRotateAngle() {
        return mRotateAngle;
    }

    public void setmRotateAngle(float mRotateAngle) {
        this.mRotateAngle = mRotateAngle;
    }

    public float getmScale() {
        return mScale;
    }

    public void setmScale(float mScale) {
        this.mScale = mScale;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Typeface getFont() {
        return font;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    public Shader getTvShader() {
        return tvShader;
    }

    public void setTvShader(Shader tvShader) {
        this.tvShader = tvShader;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public boolean isApplyShadow() {
        return applyShadow;
    }

    public void setApplyShadow(boolean applyShadow) {
        this.applyShadow = applyShadow;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowX() {
        return shadowX;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
    }

    public int getShadowY() {
        return shadowY;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public boolean isApplyOutline() {
        return applyOutline;
    }

    public void setApplyOutline(boolean applyOutline) {
        this.applyOutline = applyOutline;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public boolean isEditTextStickerView() {
        return editTextStickerView;
    }

    public void setEditTextStickerView(boolean editTextStickerView) {
        this.editTextStickerView = editTextStickerView;
    }

    /**
     * Returns the live list, so adding or clearing through it changes what every other screen
     * sees.
     */
    public ArrayList<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    public Bitmap getPickedPhoto() {
        return pickedPhoto;
    }

    public void setPickedPhoto(Bitmap pickedPhoto) {
        this.pickedPhoto = pickedPhoto;
    }

    public ArrayList<Bitmap> getBitmapsFinal() {
        return bitmapsFinal;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here too.
     */
    public void setBitmapsFinal(ArrayList<Bitmap> bitmapsFinal) {
        this.bitmapsFinal = bitmapsFinal;
    }

    public ArrayList<Bitmap> getFiltersThumbnails() {
        return filtersThumbnails;
    }

    public void setFiltersThumbnails(ArrayList<Bitmap> filtersThumbnails) {
        this.filtersThumbnails = filtersThumbnails;
    }

    public boolean isDeletedPhoto() {
        return deletedPhoto;
    }

    public void setDeletedPhoto(boolean deletedPhoto) {
        this.deletedPhoto = deletedPhoto;
    }

    /**
     * Starts as a copy of the default levels in ContractsUtils.adjustContracts, taken on the first
     * call after the editor has built them; empty before that.
     */
    public LinkedHashMap<String, Float> getAdjustContracts() {
        // Seeds the map only while it is empty and the defaults exist. If the defaults are still
        // null, the map stays empty and the check runs again on the next call. A caller that
        // clears the map gets the defaults copied back on its next call.
        if (adjustContracts.isEmpty() && ContractsUtils.adjustContracts != null) {
            // putAll copies the mappings, so changing a level in this map leaves
            // ContractsUtils.adjustContracts unchanged.
            adjustContracts.putAll(ContractsUtils.adjustContracts);
        }
        // Returns the live map, so levels that callers put in are kept across calls.
        return adjustContracts;
    }

    public ArrayList<String> getAdjustsApplied() {
        return adjustsApplied;
    }
}

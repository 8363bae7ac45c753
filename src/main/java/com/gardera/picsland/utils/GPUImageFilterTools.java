package com.gardera.picsland.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.gardera.picsland.R;
import com.gardera.picsland.controllers.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The editor's preset filters, adjusts and texture blends as GPUImage filters. Adjust levels are
 * kept by adjust name in the "adjustContracts" map of the "Data Holder" preferences, and their
 * defaults are those of ContractsUtils.adjustContracts.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        MAYFAIR, AMARO, HUDSON, EARLYBIRD, NASHVILLE, VALENCIA, LARK, INKWELL,
        BRIGHTNESS, CONTRAST, SATURATION, WARMTH, HIGHLIGHT_SHADOW, SHARPEN, EXPOSURE, VIGNETTE,
        HUE, BLUR,
        BLEND_NORMAL, BLEND_MULTIPLY, BLEND_SCREEN, BLEND_OVERLAY, BLEND_DARKEN, BLEND_LIGHTEN
    }

    /**
     * names.get(i) is the display name of filters.get(i).
     */
    public static class FilterList {
        public List<String> names = new ArrayList<>();
        public List<FilterType> filters = new ArrayList<>();

        private void addFilter(String name, FilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }

    /**
     * The presets in thumbnail order. The first five are the names ContractsUtils.vignetteContracts
     * keys, so the editor adds a vignette to them.
     */
    public static FilterList getFilterList() {
        FilterList filters = new FilterList();
        filters.addFilter("Mayfair", FilterType.MAYFAIR);
        filters.addFilter("Amaro", FilterType.AMARO);
        filters.addFilter("Hudson", FilterType.HUDSON);
        filters.addFilter("Earlybird", FilterType.EARLYBIRD);
        filters.addFilter("Nashville", FilterType.NASHVILLE);
        filters.addFilter("Valencia", FilterType.VALENCIA);
        filters.addFilter("Lark", FilterType.LARK);
        filters.addFilter("Inkwell", FilterType.INKWELL);
        return filters;
    }

    /**
     * The ten adjusts, named and ordered as in ContractsUtils.adjustContracts and
     * R.array.adjust_default.
     */
    public static FilterList getAdjustList(Context ctx) {
        FilterList adjusts = new FilterList();
        adjusts.addFilter(ctx.getString(R.string.Brightness), FilterType.BRIGHTNESS);
        adjusts.addFilter(ctx.getString(R.string.Contrast), FilterType.CONTRAST);
        adjusts.addFilter(ctx.getString(R.string.Saturation), FilterType.SATURATION);
        adjusts.addFilter(ctx.getString(R.string.Warmth), FilterType.WARMTH);
        adjusts.addFilter(ctx.getString(R.string.Highlight_Shadow), FilterType.HIGHLIGHT_SHADOW);
        adjusts.addFilter(ctx.getString(R.string.Sharpen), FilterType.SHARPEN);
        adjusts.addFilter(ctx.getString(R.string.Exposure), FilterType.EXPOSURE);
        adjusts.addFilter(ctx.getString(R.string.Vignette), FilterType.VIGNETTE);
        adjusts.addFilter(ctx.getString(R.string.Hue), FilterType.HUE);
        adjusts.addFilter(ctx.getString(R.string.Blur), FilterType.BLUR);
        return adjusts;
    }

    /**
     * The texture blend modes, in the order of R.array.texture_min_alpha and texture_max_alpha.
     */
    public static FilterList getBlendList() {
        FilterList blends = new FilterList();
        blends.addFilter("Normal", FilterType.BLEND_NORMAL);
        blends.addFilter("Multiply", FilterType.BLEND_MULTIPLY);
        blends.addFilter("Screen", FilterType.BLEND_SCREEN);
        blends.addFilter("Overlay", FilterType.BLEND_OVERLAY);
        blends.addFilter("Darken", FilterType.BLEND_DARKEN);
        blends.addFilter("Lighten", FilterType.BLEND_LIGHTEN);
        return blends;
    }

    /**
     * A preset's level is its strength, from 0 (the photo as it is) to 1 (the full look). An
     * adjust's level is the filter's own value, within its ContractsUtils.adjustMinMaxContracts
     * range. A blend lays the texture over the photo and ignores the level.
     */
    public static GPUImageFilter createFilterForType(Context ctx, FilterType type, float level, Bitmap texture) {
        switch (type) {
            case MAYFAIR:
                return createPreset(level, 0.05f, 1.1f, 1.2f, 5600);
            case AMARO:
                return createPreset(level, 0.1f, 0.9f, 1.2f, 4800);
            case HUDSON:
                return createPreset(level, 0.05f, 1.2f, 0.9f, 4200);
            case EARLYBIRD:
                return createPreset(level, 0.0f, 0.9f, 0.8f, 6200);
            case NASHVILLE:
                return createPreset(level, 0.1f, 0.8f, 1.1f, 6500);
            case VALENCIA:
                return createPreset(level, 0.05f, 1.1f, 1.0f, 5800);
            case LARK:
                return createPreset(level, 0.1f, 0.9f, 0.9f, 4600);
            case INKWELL:
                return createPreset(level, 0.0f, 1.2f, 0.0f, 5000);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(level);
            case CONTRAST:
                return new GPUImageContrastFilter(level);
            case SATURATION:
                return new GPUImageSaturationFilter(level);
            case WARMTH:
                return new GPUImageWhiteBalanceFilter(level);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(level);
            case SHARPEN:
                return new GPUImageSharpenFilter(level);
            case EXPOSURE:
                return new GPUImageExposureFilter(level);
            case VIGNETTE:
                return new GPUImageVignetteFilter(level);
            case HUE:
                return new GPUImageHueFilter(level);
            case BLUR:
                return new GPUImageGaussianBlurFilter(level);
            default:
                GPUImageBlendFilter blend = new GPUImageBlendFilter(type.name());
                blend.setBitmap(texture);
                return blend;
        }
    }

    /**
     * Moves brightness, contrast, saturation and warmth from their neutral values (0, 1, 1 and
     * 5000) towards the preset's, by the strength. For example at 0.5 a contrast of 1.2 gives 1.1.
     */
    private static GPUImageFilter createPreset(float strength, float brightness, float contrast,
                                               float saturation, float warmth) {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new GPUImageBrightnessFilter(brightness * strength));
        filters.add(new GPUImageContrastFilter(1 + (contrast - 1) * strength));
        filters.add(new GPUImageSaturationFilter(1 + (saturation - 1) * strength));
        filters.add(new GPUImageWhiteBalanceFilter(5000 + (warmth - 5000) * strength));
        return new GPUImageFilterGroup(filters);
    }

    /**
     * Drives one adjust's filter from a 0..100 slider onto its start..end range, and stores each
     * value as that adjust's level, which applyAdjustment then uses.
     */
    public static class FilterAdjuster {
        private Context mContext;
        private GPUImageFilter mFilter;
        private float mStart, mEnd;

        public FilterAdjuster(Context ctx, GPUImageFilter filter, float start, float end) {
            mContext = ctx;
            mFilter = filter;
            mStart = start;
            mEnd = end;
        }

        /**
         * 0 gives start and 100 end. Dividing first makes 50 land exactly on the midpoint, the
         * default of the ranges centred on theirs (Brightness 0 in -0.2..0.2).
         */
        public void adjust(int percentage) {
            float value = mStart + (mEnd - mStart) * (percentage / 100f);
            FilterType type;
            if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(value);
                type = FilterType.BRIGHTNESS;
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(value);
                type = FilterType.CONTRAST;
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) mFilter).setSaturation(value);
                type = FilterType.SATURATION;
            } else if (mFilter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) mFilter).setTemperature(value);
                type = FilterType.WARMTH;
            } else if (mFilter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) mFilter).setShadows(value);
                type = FilterType.HIGHLIGHT_SHADOW;
            } else if (mFilter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) mFilter).setSharpness(value);
                type = FilterType.SHARPEN;
            } else if (mFilter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) mFilter).setExposure(value);
                type = FilterType.EXPOSURE;
            } else if (mFilter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) mFilter).setVignetteStart(value);
                type = FilterType.VIGNETTE;
            } else if (mFilter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) mFilter).setHue(value);
                type = FilterType.HUE;
            } else {
                ((GPUImageGaussianBlurFilter) mFilter).setBlurSize(value);
                type = FilterType.BLUR;
            }

            FilterList adjusts = getAdjustList(mContext);
            AppController.putInAdjustsContracts(mContext, adjusts.names.get(adjusts.filters.indexOf(type)), value);
        }
    }

    /**
     * Runs every adjust whose stored level differs from its default over src, in adjust list
     * order, and returns the result as a new bitmap. With no stored map, or only defaults, src
     * itself comes back.
     */
    public Bitmap applyAdjustment(Context ctx, Bitmap src, LinkedHashMap adjusts) {
        if (adjusts == null)
            return src;

        FilterList adjustList = getAdjustList(ctx);
        List<GPUImageFilter> filters = new ArrayList<>();
        for (int i = 0; i < adjustList.names.size(); i++) {
            String name = adjustList.names.get(i);
            float level = getAdjustLevel(name, adjusts);
            if (level != ContractsUtils.adjustContracts.get(name))
                filters.add(createFilterForType(ctx, adjustList.filters.get(i), level, null));
        }
        if (filters.isEmpty())
            return src;

        GPUImage gpuImage = new GPUImage(ctx);
        gpuImage.setImage(src);
        gpuImage.setFilter(new GPUImageFilterGroup(filters));
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * The adjust's stored level, or its ContractsUtils.adjustContracts default when none is
     * stored. The map holds Float values, as AppController.getInAdjustsContracts reads them.
     */
    public float getAdjustLevel(String adjustName, LinkedHashMap adjusts) {
        Float level = (Float) adjusts.get(adjustName);
        return level != null ? level : ContractsUtils.adjustContracts.get(adjustName);
    }
}

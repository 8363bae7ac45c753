/*
 * Checks that the adjust, blend and filter lists GPUImageFilterTools builds line up with the
 * resource arrays and the ContractsUtils tables, that FilterAdjuster maps a 0 to 100 percent onto
 * a min to max range and stores the level it reaches, and that applyAdjustment leaves the bitmap
 * alone unless some level changed. setUp runs before each test, so each one starts from the
 * default levels; the level helper looks a level up in the map AppController returns.
 */
package com.gardera.picsland.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.gardera.picsland.R;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.utils.GPUImageFilterTools.FilterAdjuster;
import com.gardera.picsland.utils.GPUImageFilterTools.FilterList;
import com.gardera.picsland.utils.GPUImageFilterTools.FilterType;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final GPUImageFilterTools tools = new GPUImageFilterTools();

    /**
     * The defaults and ranges, and the stored levels, as the editor sets them up when it opens.
     */
    @Before
    public void setUp() {
        // The tables are read statically below, so building this object is what fills them.
        new ContractsUtils(ctx, false);
        // commit writes synchronously, so the defaults are stored before the test body runs.
        ctx.getSharedPreferences("Data Holder", 0).edit().putString("adjustContracts",
                new Gson().toJson(new ContractsUtils(ctx, true).adjustContracts)).commit();
    }

    @Test
    public void listsKeepStepWithTheResourceArraysAndContracts() {
        // An adjust's name, filter and resource default share one index, so all three counts must
        // match.
        FilterList adjusts = GPUImageFilterTools.getAdjustList(ctx);
        int[] names = {R.string.Brightness, R.string.Contrast, R.string.Saturation, R.string.Warmth,
                R.string.Highlight_Shadow, R.string.Sharpen, R.string.Exposure, R.string.Vignette,
                R.string.Hue, R.string.Blur};
        String[] defaults = ctx.getResources().getStringArray(R.array.adjust_default);
        assertEquals(names.length, adjusts.names.size());
        assertEquals(names.length, adjusts.filters.size());
        assertEquals(names.length, defaults.length);
        // The editor reads an adjust's default by its list position and its range by its name.
        for (int i = 0; i < names.length; i++) {
            String name = adjusts.names.get(i);
            assertEquals(ctx.getString(names[i]), name);
            assertEquals(name, ContractsUtils.adjustContracts.get(name), Float.parseFloat(defaults[i]), 0f);
            assertTrue(name, ContractsUtils.adjustMinMaxContracts.containsKey(name));
        }

        FilterList blends = GPUImageFilterTools.getBlendList();
        assertEquals(blends.names.size(), blends.filters.size());
        // Each blend needs one entry in both alpha arrays, matched by position.
        assertEquals(blends.names.size(), ctx.getResources().getStringArray(R.array.texture_min_alpha).length);
        assertEquals(blends.names.size(), ctx.getResources().getStringArray(R.array.texture_max_alpha).length);

        FilterList filters = GPUImageFilterTools.getFilterList();
        assertEquals(filters.names.size(), filters.filters.size());
        // Every filter that has a vignette contract must be found in the filter list by its name.
        assertTrue(filters.names.containsAll(ContractsUtils.vignetteContracts.keySet()));
    }

    @Test
    public void adjusterMapsPercentOntoTheRangeAndStoresTheLevel() {
        // Contrast spans 0.5 to 1.5, so the level is 0.5 plus the percent's share of the span of
        // 1.
        FilterAdjuster contrast = new FilterAdjuster(ctx,
                GPUImageFilterTools.createFilterForType(ctx, FilterType.CONTRAST, 1f, null), 0.5f, 1.5f);
        // Pairs are kept in tenths to stay whole numbers: 0 gives 0.5, 50 gives 0.5 + 0.5 = 1.0,
        // 100 gives 1.5.
        for (int[] percentToTenths : new int[][]{{0, 5}, {50, 10}, {100, 15}}) {
            contrast.adjust(percentToTenths[0]);
            assertEquals(percentToTenths[1] / 10f, level("Contrast"), 1e-4f);
        }
        // The last branch, Blur, and another adjust's level left as it was.
        new FilterAdjuster(ctx, GPUImageFilterTools.createFilterForType(ctx, FilterType.BLUR, 0f, null),
                0f, 5f).adjust(40);
        // Forty percent of the span 0 to 5 gives 2.
        assertEquals(2f, level("Blur"), 1e-4f);
        // Contrast keeps the 1.5 its last step stored.
        assertEquals(1.5f, level("Contrast"), 1e-4f);
        // Brightness was never adjusted, so it keeps the value setUp stored.
        assertEquals(0f, level("Brightness"), 0f);
    }

    /**
     * The editor's slider rests at 0: the middle of the range when the default lies above the
     * range's start, else the start. Left there, each adjust must give back its default.
     */
    @Test
    public void eachAdjustSliderAtRestGivesItsDefault() {
        FilterList adjusts = GPUImageFilterTools.getAdjustList(ctx);
        for (int i = 0; i < adjusts.names.size(); i++) {
            String name = adjusts.names.get(i);
            float value = ContractsUtils.adjustContracts.get(name);
            String[] range = ContractsUtils.adjustMinMaxContracts.get(name).split("x");
            float start = Float.parseFloat(range[0]);
            // For a range of 0.5 to 1.5 with a default of 1, the default lies above the start, so
            // 50 percent gives 0.5 + 0.5 × 1 = 1.
            new FilterAdjuster(ctx, GPUImageFilterTools.createFilterForType(ctx,
                    adjusts.filters.get(i), value, null), start, Float.parseFloat(range[1]))
                    .adjust(value > start ? 50 : 0);
            assertEquals(name, value, level(name), 1e-4f);
        }
    }

    @Test
    public void applyAdjustmentRunsOnlyChangedLevelsAndLevelsDefaultToContracts() {
        Bitmap src = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // With no levels the same bitmap comes back, not a copy.
        assertSame(src, tools.applyAdjustment(ctx, src, null));
        // Levels that all equal their defaults also return the source itself.
        assertSame("all defaults", src, tools.applyAdjustment(ctx, src, AppController.getInAdjustsContracts(ctx)));

        LinkedHashMap<String, Float> levels = new LinkedHashMap<>();
        levels.put("Hue", 90f);
        assertEquals(90f, tools.getAdjustLevel("Hue", levels), 0f);
        // Warmth is not in the map, so its level falls back to the contract value of 5000.
        assertEquals(5000f, tools.getAdjustLevel("Warmth", levels), 0f);
        // Hue at 90 differs from its default, so a new bitmap is made.
        assertNotSame(src, tools.applyAdjustment(ctx, src, levels));
    }

    /**
     * Reads the stored level for one adjust by its name.
     */
    private float level(String name) {
        return tools.getAdjustLevel(name, AppController.getInAdjustsContracts(ctx));
    }
}

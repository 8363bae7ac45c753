package com.gardera.picsland.utils;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardera.picsland.views.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tables the collage and the freestyle ratio picker are built from.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractsUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * For n photos: the n-photo patterns in order (1 takes the 2-photo ones), each with its
     * Layouts/ picture and a layout of as many cells; every picture belongs to one pattern; no
     * pattern outside 1 to 9.
     */
    @Test
    public void collagePatternsByPhotoCount() throws Exception {
        int[] counts = {0, 6, 6, 12, 9, 10, 12, 12, 9, 9, 0};
        Set<String> pictures = new HashSet<>(Arrays.asList(app.getAssets().list("Layouts")));
        Set<String> used = new HashSet<>();
        for (int n = 0; n <= 10; n++) {
            new ContractsUtils(n);
            LinkedHashMap<String, Integer> patterns = ContractsUtils.collagePatternsContracts;
            assertEquals("patterns for " + n, counts[n], patterns.size());
            int cells = Math.max(n, 2), i = 0;
            for (Map.Entry<String, Integer> pattern : patterns.entrySet()) {
                String name = String.format("gallery_collage_%d_%02d", cells, ++i);
                assertEquals(name, pattern.getKey());
                assertTrue(name + ".png", pictures.contains(name + ".png"));
                used.add(name + ".png");
                View layout = LayoutInflater.from(app).inflate(pattern.getValue(), new FrameLayout(app), false);
                assertEquals(name + " cells", cells, countCells(layout));
            }
        }
        new ContractsUtils(1);
        Map<String, Integer> one = ContractsUtils.collagePatternsContracts;
        new ContractsUtils(2);
        assertEquals(ContractsUtils.collagePatternsContracts, one);
        assertEquals(pictures, used);
    }

    /**
     * Each entry reads "width x height x ratioW x ratioH"; only the custom size has no pixel size.
     * Every network's table has its Ratios/ icon; a name outside the list gets an empty table.
     */
    @Test
    public void ratioTablesByNetwork() throws Exception {
        String[] networks = {"", "Linkedin", "Facebook", "Instagram", "Twitter", "Youtube",
                "Google+", "Tumblr", "Pinterest"};
        List<String> icons = Arrays.asList(app.getAssets().list("Ratios"));
        for (String network : networks) {
            new ContractsUtils(network);
            assertFalse(network, ContractsUtils.ratioContracts.isEmpty());
            assertTrue(network, network.isEmpty() || icons.contains(network + ".png"));
            // The picker and the canvas read the pixel size, the first two numbers.
            for (Map.Entry<String, String> entry : ContractsUtils.ratioContracts.entrySet()) {
                String[] parts = entry.getValue().split("x");
                assertEquals(entry.getValue(), 4, parts.length);
                boolean custom = entry.getKey().equals("Custom Size");
                assertEquals(entry.getValue(), custom, Integer.parseInt(parts[0]) == 0);
                assertEquals(entry.getValue(), custom, Integer.parseInt(parts[1]) == 0);
                // The ratio is the pixel size's shape.
                assertEquals(entry.getValue(), Long.parseLong(parts[0]) * Long.parseLong(parts[3]),
                        Long.parseLong(parts[1]) * Long.parseLong(parts[2]));
            }
        }
        new ContractsUtils("facebook");
        assertTrue(ContractsUtils.ratioContracts.isEmpty());
    }

    private static int countCells(View view) {
        if (view instanceof PhotoView) return 1;
        int cells = 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                cells += countCells(((ViewGroup) view).getChildAt(i));
        return cells;
    }
}

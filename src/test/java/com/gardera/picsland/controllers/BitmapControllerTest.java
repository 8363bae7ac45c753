/*
 * Checks BitmapController's scaling and drawing helpers on Robolectric bitmaps and on real PNG
 * files written to the app's cache directory. The fit helpers, fed a path list, one path or a
 * bitmap, must agree on one size per case. The collage helpers scale down by a sample derived from
 * the view size and the file's size. The transparency and vignette helpers must hand back new
 * bitmaps of the source size, except a zero vignette, which returns the source.
 */
package com.gardera.picsland.controllers;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BitmapControllerTest {

    @Test
    public void fittingMakesTheLongerSideTheViewSize() throws Exception {
        // landscape, portrait, square: {width, height, fitted width, fitted height} for size 100.
        int[][] cases = {{300, 200, 100, 66}, {200, 300, 66, 100}, {50, 50, 100, 100}};
        ArrayList<String> paths = new ArrayList<>();
        // One file for each case, so the list, single-path and bitmap variants all fit the same
        // sizes.
        for (int[] c : cases) paths.add(png(c[0], c[1], 0).getPath());

        ArrayList<Bitmap> fitted = BitmapController.createFitBitmaps(paths, 100);
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            Bitmap fromFile = BitmapController.createFitBitmap(paths.get(i), 100);
            Bitmap fromBitmap = BitmapController.createFitBitmap(
                    Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), 100);
            for (Bitmap b : Arrays.asList(fitted.get(i), fromFile, fromBitmap)) {
                // Worked case: 300x200 at size 100 makes the width 100 and the height 200*100/300
                // = 66.67, kept as 66; the 50x50 square is scaled up to 100x100.
                assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], b.getWidth() + "x" + b.getHeight());
            }
        }
    }

    @Test
    public void collageSampleGrowsWithViewSizeAndFileSize() throws Exception {
        // Sample = size / 2 + kilobytes / 800; size 0 decodes at full size.
        File small = png(300, 200, 0);
        // 1600 KiB of padding pushes the file past 1600 KB, so 1600 / 800 adds 2 to the sample.
        File large = png(300, 200, 1600 * 1024);
        ArrayList<Bitmap> bitmaps = BitmapController.createCollageBitmaps(
                new ArrayList<>(Arrays.asList(small.getPath(), large.getPath())), 4);
        // Small file at size 4: 4 / 2 = 2 plus 0 for a few kilobytes, so sample 2 gives 300 / 2 =
        // 150.
        assertEquals(150, bitmaps.get(0).getWidth());
        // Large file: 2 + 2 = 4, so 300 / 4 = 75.
        assertEquals(75, bitmaps.get(1).getWidth());
        // Size 0 gives sample 0, which Android decodes as 1, so the full 300 width stays.
        assertEquals(300, BitmapController.createCollageBitmaps(
                new ArrayList<>(Arrays.asList(small.getPath())), 0).get(0).getWidth());

        Bitmap single = BitmapController.createCollageBitmap(large, 4);
        assertEquals(75, single.getWidth());
        // The large file is deleted once decoded, so this assertion must come after the decode
        // that uses it.
        assertFalse("the source is removed once decoded", large.exists());
    }

    @Test
    public void transparentAndVignetteDrawOnNewBitmapsOfTheSourceSize() {
        // An RGB_565 source has no alpha, so the transparent result must be a new ARGB_8888
        // bitmap.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
        Bitmap transparent = BitmapController.createTransparentBitmap(source, 60);
        assertNotSame(source, transparent);
        assertEquals(Bitmap.Config.ARGB_8888, transparent.getConfig());
        assertEquals(40, transparent.getWidth());
        assertEquals(30, transparent.getHeight());

        // A zero vignette returns the very same bitmap, not a copy.
        assertSame("no vignette", source, BitmapController.applyVignette(source, 0, "#000000", 50));
        Bitmap vignette = BitmapController.applyVignette(source, 100, "#4B5A82", 80);
        assertNotSame(source, vignette);
        assertEquals(40, vignette.getWidth());
        assertEquals(30, vignette.getHeight());
    }

    /**
     * A PNG file of that size, followed by padding bytes (which decoders ignore).
     */
    private static File png(int width, int height, int padding) throws Exception {
        // createTempFile gives each call a distinct name in the cache directory.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The zero bytes follow the PNG's end, so the decoded size is unchanged while the file
            // length grows.
            out.write(new byte[padding]);
        }
        assertTrue(file.length() >= padding);
        return file;
    }
}

/*
 * Tests PicSelectorActivity, and DeviceManager.getPhoneAlbums, against media rows the test places
 * in AppHost's media store. open() stores the mode card id under "selectedBtn" before building the
 * activity, because what Next does depends on it: collage keeps every tap including repeats,
 * editor keeps only the last, and freestyle first shows a list of ratios. Picked paths live in the
 * DataHolderClass singleton, which setUp clears so tests do not see each other's picks; Next
 * writes them as a JSON array under "selectedPhotos".
 */
package com.gardera.picsland.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.holders.PhotoAlbum;
import com.gardera.picsland.interfaces.OnLocalImagesObtained;
import com.gardera.picsland.utils.DeviceManager;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: picking photos from the device's albums and going on to the chosen mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PicSelectorActivityTest {

    /**
     * The app's own preferences, used here to set the mode and to read the stored picks.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Data Holder", 0);
    /**
     * Rows of the media store; image() adds to it.
     */
    private List<ContentValues> images;

    @Before
    public void setUp() throws Exception {
        AppHost.grantPermissions();
        DataHolderClass.getInstance().getSelectedPhotos().clear();
    }

    /** The device holds a "Beach" photo and two "Camera" photos, c2 the newer. */
    private void devicePhotos() {
        images = AppHost.useMediaStore();
        image("Beach", "/sdcard/DCIM/Beach/b1.jpg", 15);
        image("Camera", "/sdcard/DCIM/Camera/c1.jpg", 10);
        image("Camera", "/sdcard/DCIM/Camera/c2.jpg", 20);
    }

    /**
     * added becomes DATE_ADDED, which sets the newest-first order of photos.
     */
    private void image(String bucket, String path, long added) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.DATE_ADDED, added);
        images.add(row);
    }

    private PicSelectorActivity open(int selectedBtn) {
        prefs.edit().putInt("selectedBtn", selectedBtn).commit();
        PicSelectorActivity activity = Robolectric.buildActivity(PicSelectorActivity.class).setup().get();
        // Lets the album load reach the spinner and grid before the test reads them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void tap(GridView grid, int position) {
        // Clicks the cell at that position, passing the position as the id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** The count badge of a grid cell, "" when hidden. */
    private static String badge(GridView grid, int position) {
        TextView count = grid.getChildAt(position).findViewById(R.id.tv_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static void next(PicSelectorActivity activity) {
        activity.findViewById(R.id.tb_next).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void collagePicksAreCountedAndStored() {
        devicePhotos();
        PicSelectorActivity activity = open(R.id.cv_collage);
        MaterialSpinner spinner = activity.findViewById(R.id.sp_folders);
        GridView grid = activity.findViewById(R.id.gv_gallery);

        // The spinner lists Beach then Camera and opens on Camera, whose two photos fill the grid.
        assertEquals(Arrays.asList("Beach", "Camera"), spinner.getItems());
        assertEquals("Camera", spinner.getText().toString());
        // Newest first: cell 0 is c2 (added 20) and cell 1 is c1 (added 10).
        assertEquals(2, grid.getChildCount());

        tap(grid, 1);
        tap(grid, 0);
        tap(grid, 1);
        // Worked: tapping cells 1, 0, 1 picks c1, c2, c1; repeats are kept in tap order.
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c1.jpg", "/sdcard/DCIM/Camera/c2.jpg",
                "/sdcard/DCIM/Camera/c1.jpg"), DataHolderClass.getInstance().getSelectedPhotos());
        // A badge counts how often its photo was picked: c2 once, c1 twice.
        assertEquals("1", badge(grid, 0));
        assertEquals("2", badge(grid, 1));

        next(activity);
        // Next stores the picks as a JSON array, duplicates included.
        assertEquals("[\"/sdcard/DCIM/Camera/c1.jpg\",\"/sdcard/DCIM/Camera/c2.jpg\","
                + "\"/sdcard/DCIM/Camera/c1.jpg\"]", prefs.getString("selectedPhotos", null));
        assertEquals(CollageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorNeedsOnePickAndKeepsTheLast() {
        devicePhotos();
        PicSelectorActivity activity = open(R.id.cv_editor);
        GridView grid = activity.findViewById(R.id.gv_gallery);

        next(activity);
        // Next with nothing picked shows a toast, starts nothing and stores nothing.
        assertEquals("Pick a photo first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs.getString("selectedPhotos", null));

        tap(grid, 0);
        tap(grid, 1);
        // In editor mode a new tap replaces the previous pick, so cell 0 loses its badge.
        assertEquals("", badge(grid, 0));
        assertEquals("1", badge(grid, 1));
        next(activity);
        assertEquals("[\"/sdcard/DCIM/Camera/c1.jpg\"]", prefs.getString("selectedPhotos", null));
        assertEquals(EditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freestyleChoosesARatioFirst() {
        devicePhotos();
        PicSelectorActivity activity = open(R.id.cv_freestyle);
        tap(activity.findViewById(R.id.gv_gallery), 0);
        next(activity);
        // Freestyle does not leave on Next; it shows the ratio list instead.
        assertNull(shadowOf(activity).getNextStartedActivity());

        RecyclerView ratios = activity.findViewById(R.id.rv_ratios);
        assertEquals(View.VISIBLE, ratios.getVisibility());
        assertEquals(9, ratios.getAdapter().getItemCount());
        View general = ratios.getChildAt(0);
        View linkedin = ratios.getChildAt(1);
        // The first of the nine groups has no visible title; Linkedin is the second.
        assertEquals(View.GONE, general.findViewById(R.id.tv_title).getVisibility());
        assertEquals("Linkedin", ((TextView) linkedin.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView generalItems = general.findViewById(R.id.item_recycler_view);
        assertEquals(Arrays.asList("Profile Photo", "Story Photo", "Custom Size"), labels(generalItems));

        // Linkedin's first preset, "Cover Photo", is 1536x768.
        RecyclerView linkedinItems = linkedin.findViewById(R.id.item_recycler_view);
        assertEquals("Cover Photo", labels(linkedinItems).get(0));
        linkedinItems.getChildAt(0).performClick();
        // Choosing a preset stores its width and height, then opens the collage screen.
        assertEquals(1536, prefs.getInt("ratioWidth", 0));
        assertEquals(768, prefs.getInt("ratioHeight", 0));
        assertEquals(CollageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        generalItems.getChildAt(2).performClick();
        Intent custom = shadowOf(activity).getNextStartedActivity();
        // Custom Size opens the dialog instead, named after the item.
        assertEquals(AlertDialogActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("Custom Size", custom.getStringExtra("layoutName"));
    }

    private static List<String> labels(RecyclerView items) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            labels.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_item)).getText().toString());
        }
        return labels;
    }

    /**
     * DeviceManager: a query giving no cursor calls onError; one album per bucket in the order of
     * its newest photo, photos newest first; no images gives no albums.
     */
    @Test
    public void deviceManagerGroupsAlbums() {
        // A provider whose query returns a null cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AppHost.MediaImages() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }
        });
        Albums albums = load();
        // The error callback fires, and onComplete is never called, so list stays null.
        assertTrue(albums.error);
        assertNull(albums.list);

        // Four rows in two buckets, added out of order.
        images = AppHost.useMediaStore();
        image("Camera", "/c1.jpg", 10);
        image("Beach", "/b1.jpg", 30);
        image("Camera", "/c2.jpg", 40);
        image("Beach", "/b2.jpg", 20);
        albums = load();
        // Worked: Camera's newest is 40 and Beach's is 30, so Camera comes first; inside each
        // album photos go newest first, c2(40) before c1(10) and b1(30) before b2(20).
        assertEquals("Camera", albums.list.get(0).getName());
        assertEquals(Arrays.asList("/c2.jpg", "/c1.jpg"), paths(albums.list.get(0)));
        assertEquals("Beach", albums.list.get(1).getName());
        assertEquals(Arrays.asList("/b1.jpg", "/b2.jpg"), paths(albums.list.get(1)));
        assertEquals(2, albums.list.size());

        images.clear();
        albums = load();
        // With no rows, the result is an empty list and not an error.
        assertTrue(albums.list.isEmpty());
        assertFalse(albums.error);
    }

    private static List<String> paths(PhotoAlbum album) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < album.getAlbumPhotos().size(); i++) {
            paths.add(album.getAlbumPhotos().get(i).getPhotoPath());
        }
        return paths;
    }

    /**
     * Records whichever callback DeviceManager calls; a field stays null or false if its callback
     * never runs.
     */
    private static class Albums implements OnLocalImagesObtained {
        ArrayList<PhotoAlbum> list;
        boolean error;

        @Override
        public void onComplete(ArrayList<PhotoAlbum> albums) {
            list = albums;
        }

        @Override
        public void onError() {
            error = true;
        }
    }

    private static Albums load() {
        Albums albums = new Albums();
        // The results are read right after this call, which relies on the callback having run
        // before it returns.
        DeviceManager.getPhoneAlbums(RuntimeEnvironment.getApplication(), albums);
        return albums;
    }
}

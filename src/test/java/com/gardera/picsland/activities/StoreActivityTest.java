package com.gardera.picsland.activities;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store opened on a tag from the home screen (job 13).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Data Holder", 0);

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
    }

    /**
     * Job 13: with nothing cached the list comes from the server; a subcategory's detail grid
     * downloads all its files, and a second tap finds them there.
     */
    @Test
    public void stickersAreListedShownAndDownloaded() throws Exception {
        StoreActivity activity = list("Stickers", "Emojis");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        GridView grid = showDetail(activity, "Emojis");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(6, grid.getNumColumns());
        activity.findViewById(R.id.btnProcess).performClick();
        assertTrue(AppHost.idleUntil(() -> "Downloaded successfully.".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(new String[]{"orange_circle.png", "yellow_circle.png"}, files("Stickers/Emojis"));

        activity.findViewById(R.id.btnProcess).performClick();
        assertEquals("Already downloaded.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Download all needs the network, keeps files already there and fetches only the others.
     */
    @Test
    public void downloadAllSkipsPresentFilesAndWaitsForNetwork() throws Exception {
        File present = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.gardera.picsland/Backgrounds/Texture/blue_diamond.png");
        present.getParentFile().mkdirs();
        Files.write(present.toPath(), new byte[]{1});
        StoreActivity activity = list("Backgrounds", "Texture");
        GridView grid = showDetail(activity, "Texture");
        assertEquals(3, grid.getAdapter().getCount());

        AppHost.setOnline(false);
        activity.findViewById(R.id.btnProcess).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, files("Backgrounds/Texture").length);

        AppHost.setOnline(true);
        activity.findViewById(R.id.btnProcess).performClick();
        assertTrue(AppHost.idleUntil(() -> "Downloaded successfully.".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(new String[]{"blue_diamond.png", "grey_circle.png", "sand_square.png"},
                files("Backgrounds/Texture"));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(present.toPath()));
    }

    /**
     * A file the server cannot serve fails the whole run, whatever comes after it: the button
     * stays, labelled for a retry, and the good file is kept.
     */
    @Test
    public void aFailedFileFailsTheDownload() throws Exception {
        StoreActivity activity = list("Stickers", "Emojis");
        String dir = "images/resources/stickers/emojis/";
        prefs.edit().putString("Emojis Resources", "[{\"id\":\"1\",\"path\":\"" + dir + "gone.png\"},"
                + "{\"id\":\"2\",\"path\":\"" + dir + "orange_circle.png\"}]").commit();
        showDetail(activity, "Emojis");
        activity.findViewById(R.id.btnProcess).performClick();
        assertTrue(AppHost.idleUntil(() -> app.getString(R.string.msg_error_download)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnProcess).getVisibility());
        assertEquals("Retry Again", ((TextView) activity.findViewById(R.id.btnText)).getText().toString());
        assertArrayEquals(new String[]{"orange_circle.png"}, files("Stickers/Emojis"));
    }

    /**
     * With nothing cached, the list is read two seconds after its request; when that request fails,
     * the list stays empty.
     */
    @Test
    public void aListWhoseRequestFailsStaysEmpty() {
        // No server answers.
        AppHost.useApiClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("no answer");
        }).build());
        try {
            StoreActivity activity = open("Backgrounds");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
        } finally {
            AppHost.useApiClient(null);
        }
    }

    /**
     * With nothing cached and no network there is nothing to list: the store closes and says why.
     */
    @Test
    public void offlineWithoutCacheCloses() {
        AppHost.setOnline(false);
        StoreActivity activity = open("Backgrounds");
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only free subcategories show: another one's row is blank, also in a holder that showed a
     * free one, and tapping it does nothing.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void nonFreeRowsAreBlankAndTapsDoNothing() {
        AppHost.setOnline(false);
        prefs.edit().putString("Stickers SubCategories", "[{\"id\":3,\"name\":\"Emojis\",\"type\":\"Free\","
                + "\"cover\":\"images/covers/emojis.png\"},{\"id\":9,\"name\":\"Gold\",\"type\":\"Pro\"}]").commit();
        StoreActivity activity = open("Stickers");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(getMainLooper()).idle();
        View detail = activity.findViewById(R.id.detail_frag);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.GONE, detail.getVisibility());

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        holder.itemView.performClick();
        assertEquals(View.GONE, detail.getVisibility());
    }

    /**
     * The store as MainActivity's tag opens it.
     */
    private StoreActivity open(String tag) {
        prefs.edit().putString("selectedTag", tag).commit();
        Intent intent = new Intent(app, StoreActivity.class).putExtra("fragment", "Resources");
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    /**
     * With nothing cached the list asks the server for the subcategories and reads them two
     * seconds later, then asks for each one's resources; waits for those of sub.
     */
    private StoreActivity list(String tag, String sub) throws Exception {
        StoreActivity activity = open(tag);
        assertTrue(AppHost.idleUntil(() -> prefs.contains(tag + " SubCategories")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppHost.idleUntil(() -> prefs.contains(sub + " Resources")));
        return activity;
    }

    /**
     * Taps the subcategory's card in the list and returns the detail grid.
     */
    private static GridView showDetail(StoreActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.tv_title)).getText().toString()))
                card.performClick();
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_frag).getVisibility());
        return activity.findViewById(R.id.detail_frag).findViewById(R.id.gridView);
    }

    private String[] files(String folder) {
        String[] names = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.gardera.picsland/" + folder).list();
        Arrays.sort(names);
        return names;
    }
}

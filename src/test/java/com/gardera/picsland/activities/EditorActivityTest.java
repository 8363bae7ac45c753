/*
 * Drives EditorActivity under Robolectric against the content server that AppHost starts, checking
 * its filter, adjust and texture menus, saving through the ratio dialog, and how it copes with
 * missing caches and broken downloads. The setup seeds the "Data Holder" preferences with cached
 * subcategories, the editor mode and one 300x200 blue PNG, and only then builds the activity,
 * because the editor reads these when it opens. The helpers find recycler items by scrolling to
 * them and idling the main looper, so that taps and reads reach views that have been laid out.
 * Tests share the DataHolderClass singleton, so the setup clears its applied adjusts.
 */
package com.gardera.picsland.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.GPUImageFilterTools;
import com.google.gson.Gson;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor opened as the picker leaves it: "selectedBtn" cv_editor and one photo in
 * "selectedPhotos", with the subcategory caches MainActivity fetched from the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * The same preferences file the app writes; tests seed keys here and read back what the app
     * stores.
     */
    private SharedPreferences prefs;
    /**
     * Built in the setup and replaced by reopen(), so helpers always act on the latest instance.
     */
    private EditorActivity activity;

    @Before
    public void openEditor() throws Exception {
        // The server must be running before the category request below, which fetches from it.
        AppHost.startServer();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Data Holder", 0);
        AppController.sendCategoryRequest(RuntimeEnvironment.getApplication());
        // Waits until both subcategory lists are cached; assertTrue fails the setup if they never
        // arrive.
        assertTrue(AppHost.idleUntil(() -> prefs.contains("Backgrounds SubCategories")
                && prefs.contains("Stickers SubCategories")));

        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "photo.png");
        // The public DCIM folder may not exist yet in the test's storage, so it is created before
        // writing.
        photo.getParentFile().mkdirs();
        // The 300x200 size comes back later as the layoutWidth and layoutHeight extras of the save
        // dialog.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit() writes synchronously, so the mode and the one-element JSON path list are stored
        // before the activity reads them.
        prefs.edit().putInt("selectedBtn", R.id.cv_editor).putString("selectedPhotos",
                new Gson().toJson(Collections.singletonList(photo.getPath()))).commit();
        // The singleton outlives the test, as it would not outlive an app restart.
        DataHolderClass.getInstance().getAdjustsApplied().clear();

        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Every test starts only once the filters list has its adapter.
        assertTrue(AppHost.idleUntil(() -> rv(R.id.rv_menu_filters).getAdapter() != null));
    }

    @Test
    public void filtersShowThumbnailsApplyOneAndOpenItsStrengthSlider() {
        int names = GPUImageFilterTools.getFilterList().names.size();
        // One more than the filter names, because position 0 is "Original".
        assertEquals(names + 1, DataHolderClass.getInstance().getFiltersThumbnails().size());
        assertEquals(names + 1, rv(R.id.rv_menu_filters).getAdapter().getItemCount());
        assertEquals("Original", name(R.id.rv_menu_filters, 0, R.id.tv_name));
        // The instance is kept so later checks can compare by identity with assertSame or
        // assertNotSame.
        Bitmap original = photoShown();
        assertEquals("fitted to the screen's width", activity.getResources().getDisplayMetrics().widthPixels,
                original.getWidth());

        // A first tap on a thumbnail applies the filter but leaves the strength slider hidden.
        tap(R.id.rv_menu_filters, 2);
        assertEquals("Amaro", name(R.id.rv_menu_filters, 2, R.id.tv_name));
        assertNotSame("a filter shows a new picture", original, photoShown());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_seekbar_container).getVisibility());

        // The same thumbnail again opens its strength slider at the middle.
        tap(R.id.rv_menu_filters, 2);
        IndicatorSeekBar bar = seekBar();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seekbar_container).getVisibility());
        // Filter strength runs 0..100 and opens at 50.
        assertEquals(0, bar.getMin());
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());
        bar.setProgress(80);
        // Done hides the slider and shows the bottom bar again.
        activity.findViewById(R.id.iv_done).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        tap(R.id.rv_menu_filters, 2);
        assertEquals("the strength is kept", 80, seekBar().getProgress());

        tap(R.id.rv_menu_filters, 0);
        // Original gives back the very Bitmap instance shown at first, not a redrawn copy.
        assertSame("Original shows the photo unfiltered", original, photoShown());
    }

    /**
     * The strength reaches the filter where numbers are written with a decimal comma, and the done
     * button keeps it for the picture that later textures blend over.
     */
    @Test
    public void filterStrengthHoldsUnderADecimalCommaAndAfterDone() {
        // The default locale is saved and restored in finally, so the German locale never leaks
        // into other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(R.id.rv_menu_filters, 2);
            tap(R.id.rv_menu_filters, 2);
            seekBar().setProgress(80);
            // Progress 80 on the 0..100 slider reaches the filter as 0.8.
            assertEquals(0.8f, amaroStrength(), 1e-4f);
            activity.findViewById(R.id.iv_done).performClick();
            assertEquals(0.8f, amaroStrength(), 1e-4f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void adjustsShowTenSlidersAndMovingOneStoresItsLevel() {
        activity.findViewById(R.id.tab_adjusts).performClick();
        // Switching to the adjusts tab refills rv_menu with the ten adjust entries.
        assertEquals(10, rv(R.id.rv_menu).getAdapter().getItemCount());
        assertEquals("Brightness", name(R.id.rv_menu, 0, R.id.tv_name));

        // Brightness runs -0.2..0.2 around its default 0: a slider centred on 0.
        tap(R.id.rv_menu, 0);
        // The slider is centred: -50..50 maps onto -0.2..0.2, so each step is 0.004.
        IndicatorSeekBar bar = seekBar();
        assertEquals(-50, bar.getMin());
        assertEquals(50, bar.getMax());
        assertEquals(0, bar.getProgress());
        bar.setProgress(-10);
        // Worked: -10 steps × 0.004 = -0.04, stored under "Brightness" in the adjust contracts.
        assertEquals(-0.04f, (Float) AppController.getInAdjustsContracts(activity).get("Brightness"),
                1e-4f);
        // Leaving the default adds the adjust's name, once, to the applied list.
        assertEquals(Collections.singletonList("Brightness"),
                DataHolderClass.getInstance().getAdjustsApplied());
        activity.findViewById(R.id.iv_done).performClick();
        tap(R.id.rv_menu, 0);
        // -0.04 maps back to -9.99999 in floats: the level is rounded, not cut.
        assertEquals("the slider reopens at the stored level", -10, seekBar().getProgress());

        // Back to the default takes it out of the applied ones.
        seekBar().setProgress(0);
        // Progress 0 is the default, so after done the applied list is empty again.
        activity.findViewById(R.id.iv_done).performClick();
        assertTrue(DataHolderClass.getInstance().getAdjustsApplied().isEmpty());
    }

    @Test
    public void texturesDownloadOneThenBlendModeAndAlphaSlider() throws Exception {
        // The editor fetched the textures of the cached subcategories when it opened.
        assertTrue(AppHost.idleUntil(() -> prefs.contains("Texture Resources")));
        Bitmap original = photoShown();
        activity.findViewById(R.id.tab_textures).performClick();
        // Position 0 is "none", followed by the three textures.
        assertEquals("none and the three textures", 4, rv(R.id.rv_menu).getAdapter().getItemCount());

        tap(R.id.rv_menu, 1);
        // The tapped texture is downloaded into the app's folder on external storage, under
        // Backgrounds/Texture.
        File texture = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + activity.getPackageName() + "/Backgrounds/Texture/blue_diamond.png");
        // The blend list appears only after the download finishes, so the test waits for it.
        assertTrue(AppHost.idleUntil(() -> rv(R.id.rv_menu_blends).getVisibility() == View.VISIBLE));
        // Equal length with the server's stub file shows that the whole file was written.
        assertEquals("downloaded", new File("stubs/server/data/images/resources/backgrounds/texture/"
                + "blue_diamond.png").length(), texture.length());
        assertEquals(GPUImageFilterTools.getBlendList().names.size(),
                rv(R.id.rv_menu_blends).getAdapter().getItemCount());
        // The texture alpha slider runs 0..100 and opens at 50.
        assertEquals(0, seekBar().getMin());
        assertEquals(100, seekBar().getMax());
        assertEquals(50, seekBar().getProgress());
        seekBar().setProgress(30);

        // Choosing a blend mode marks its title in the accent colour and keeps the alpha already
        // set.
        tap(R.id.rv_menu_blends, 1);
        TextView multiply = item(R.id.rv_menu_blends, 1).findViewById(R.id.tv_title);
        assertEquals("Multiply", multiply.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), multiply.getCurrentTextColor());
        assertEquals("the alpha is kept", 30, seekBar().getProgress());

        assertNotSame(original, photoShown());
        // "none" hides the slider and brings back the original Bitmap instance.
        tap(R.id.rv_menu, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_seekbar_container).getVisibility());
        assertSame("none takes the texture off", original, photoShown());
    }

    @Test
    public void saveAsksTheRatioThenWritesThePngAndOpensThePreview() throws Exception {
        activity.findViewById(R.id.tb_save).performClick();
        // Save opens the ratio dialog first, passing the photo's own 300x200 size.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Choose Ratio", dialog.getStringExtra("layoutName"));
        assertEquals(300, dialog.getIntExtra("layoutWidth", 0));
        assertEquals(200, dialog.getIntExtra("layoutHeight", 0));

        // The list behind AppHost's media store; the save should register exactly one row in it.
        List<ContentValues> rows = AppHost.useMediaStore();
        // Delivers the dialog's answer as if 600x400 had been chosen.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra("width", 600).putExtra("height", 400));
        // Writing runs off the main thread, so the test waits until the preview is started.
        assertTrue(AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = (File) preview.getSerializableExtra("savedImageFile");
        // The PNG is written into Pictures/PicsLand at the chosen 600x400.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "PicsLand"), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(600, png.getWidth());
        assertEquals(400, png.getHeight());
        assertEquals(1, rows.size());
        // The media row points at the file by its absolute path and uses the file name as its
        // title.
        assertEquals(saved.getAbsolutePath(), rows.get(0).getAsString("_data"));
        assertEquals(saved.getName(), rows.get(0).getAsString("title"));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotRegisteredNorPreviewed() throws Exception {
        // A file holds the name of the Pictures/PicsLand folder, so no PNG can be written there.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "PicsLand");
        folder.getParentFile().mkdirs();
        // createNewFile returning true shows that nothing was there before, so the folder path is
        // now blocked by a plain file.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.tb_save).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        List<ContentValues> rows = AppHost.useMediaStore();
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra("width", 600).putExtra("height", 400));
        // The loading view going away marks the end of the save attempt.
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE));
        // A failed write adds no media row and starts no preview.
        assertTrue(rows.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The editor opens with no subcategory list cached yet, and with empty ones.
     */
    @Test
    public void opensWithoutCachedSubcategoriesAndWithEmptyOnes() {
        // First with no cached lists at all, then with empty JSON arrays; reopen() asserts that
        // loading ends in both cases.
        prefs.edit().remove("Stickers SubCategories").remove("Backgrounds SubCategories").commit();
        reopen();
        prefs.edit().putString("Stickers SubCategories", "[]").putString("Backgrounds SubCategories", "[]").commit();
        reopen();
    }

    /**
     * A download that breaks off leaves no file that would later pass for a cached copy.
     */
    @Test
    public void brokenDownloadLeavesNoFile() throws Exception {
        // The target folder exists, so only the download itself can fail.
        File dir = new File(activity.getCacheDir(), "Backgrounds/Cut");
        dir.mkdirs();
        // The task is an inner class of the activity, so it is created through the activity
        // instance.
        activity.new ApiDownloadFileAsync(dir.getPath() + "/", "cut.png", "1").execute(brokenUrl());
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE));
        // The partial file must be gone, or later code could take it for a cached copy.
        assertFalse(new File(dir, "cut.png").exists());
    }

    /**
     * Serves one PNG request: the first kilobyte, then the connection drops.
     */
    static String brokenUrl() throws IOException {
        // Port 0 lets the system choose a free port.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // Try-with-resources closes both sockets after one request, so exactly one connection
            // is served.
            try (ServerSocket closing = server; Socket socket = server.accept()) {
                // Reads and discards the request, up to 4096 bytes.
                socket.getInputStream().read(new byte[4096]);
                // Chunked encoding announces a chunk of 0x400 = 1024 bytes; those bytes are sent,
                // but the closing zero-length chunk never is, so the client sees the body cut off.
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\n"
                        + "Transfer-Encoding: chunked\r\n\r\n400\r\n").getBytes());
                socket.getOutputStream().write(new byte[1024]);
            } catch (IOException ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
    }

    /**
     * Opens the editor again, its background tasks run here, and waits for the filter thumbnails.
     */
    private void reopen() {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued in the list instead of running, so they can be run here on the
        // test thread.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Lets the activity finish its main-thread start-up before the queued tasks run.
        shadowOf(getMainLooper()).idle();
        // Resets the executor first, so tasks started by the queued ones use the default executor.
        ShadowPausedAsyncTask.reset();
        tasks.forEach(Runnable::run);
        // Delivers the results the tasks posted back to the main looper.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    private RecyclerView rv(int id) {
        return activity.findViewById(id);
    }

    private View item(int rvId, int position) {
        // Idling first flushes pending layout, so the scroll below acts on an up-to-date list.
        shadowOf(getMainLooper()).idle();
        RecyclerView rv = rv(rvId);
        // Scrolling binds a holder for the position; without the idle after it,
        // findViewHolderForAdapterPosition can return null.
        rv.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int rvId, int position) {
        item(rvId, position).performClick();
        // Runs whatever the click posted to the main looper before the test checks its effects.
        shadowOf(getMainLooper()).idle();
    }

    private String name(int rvId, int position, int textId) {
        return ((TextView) item(rvId, position).findViewById(textId)).getText().toString();
    }

    private Bitmap photoShown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable())
                .getBitmap();
    }

    /**
     * The strength of the Amaro filter last built: its preset brightness is 0.1 at full strength.
     */
    private float amaroStrength() {
        // Reads private fields by reflection: the fragment's mGPUImage, its mFilter, and the first
        // part of that filter group, which holds the brightness.
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
        Object filter = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "mGPUImage"), "mFilter");
        List<?> parts = ReflectionHelpers.getField(filter, "mFilters");
        // Worked: a brightness of 0.08 divided by the preset 0.1 gives a strength of 0.8.
        return (Float) ReflectionHelpers.getField(parts.get(0), "mBrightness") / 0.1f;
    }

    private IndicatorSeekBar seekBar() {
        // The slider is looked up afresh on each call, as the first child of its container,
        // instead of being kept in a field.
        return (IndicatorSeekBar) ((ViewGroup) activity.findViewById(R.id.seekbar_container))
                .getChildAt(0);
    }
}

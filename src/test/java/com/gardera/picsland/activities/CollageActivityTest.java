/*
 * Exercises CollageActivity in its two modes, the collage grid and freestyle stickers, chosen by
 * the "selectedBtn" preference. Before each test, setUp starts AppHost's server, grants
 * permissions, takes the media list that the tests append rows to, and waits until both
 * subcategory lists are cached in preferences. photo writes a PNG and its row. open hands the
 * paths to DataHolderClass and the preferences, then builds the activity with its AsyncTasks held
 * back until the first layout is done. The tap, quickMenu and pick helpers drive the menus and
 * picker sheets; every open replaces the activity field, so find and the helpers act on the newest
 * screen.
 */
package com.gardera.picsland.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.adapters.RvBgCategoryMenuAdapter;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.fragments.PicSelectorFrag;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.holders.Photo;
import com.gardera.picsland.views.FreestyleStickerView;
import com.gardera.picsland.views.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 (collage) and 10 (freestyle): CollageActivity opened as PicSelectorActivity leaves it,
 * with the subcategory caches MainActivity fills from the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    /**
     * prefs is the same "Data Holder" file the activity reads, so values written here before open
     * steer the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Data Holder", 0);
    /**
     * The media store rows AppHost answers with: photo appends to this list, and a save shows up
     * as one more row.
     */
    private List<ContentValues> media;
    private CollageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        media = AppHost.useMediaStore();
        ApiController.jsonSubCategories(app, "Backgrounds");
        ApiController.jsonSubCategories(app, "Stickers");
        // assertTrue fails the set-up if idleUntil gives up before both keys are in the
        // preferences.
        assertTrue(AppHost.idleUntil(() -> prefs.contains("Backgrounds SubCategories")
                && prefs.contains("Stickers SubCategories")));
    }

    @Test
    public void collageLaysOutThePhotosAndItsQuickMenuEditsTheTouchedCell() throws Exception {
        // Three distinct shapes let each cell's bitmap size tell which photo the cell shows.
        open(R.id.cv_collage, photo("a", 300, 200), photo("b", 200, 300), photo("c", 240, 240));
        List<PhotoView> cells = cells();
        // Three photos are offered 12 layout patterns.
        assertEquals(12, ((RecyclerView) find(R.id.rv_menu_layouts)).getAdapter().getItemCount());
        assertEquals(3, cells.size());
        assertCellsShow(cells, 300, 200, 200, 300, 240, 240);
        // Each cell's left and top under the first pattern, kept for comparison after the switch.
        List<Integer> before = places(cells);

        tapItem(find(R.id.rv_menu_layouts), 1);
        cells = cells();
        assertEquals(3, cells.size());
        assertCellsShow(cells, 300, 200, 200, 300, 240, 240);
        assertNotEquals("the second pattern places the cells elsewhere", before, places(cells));

        // Rotate R swaps the first cell's sides, from 300 x 200 to 200 x 300, and leaves the other
        // cells as they were.
        quickMenu(cells.get(0), "Rotate R");
        assertCellsShow(cells, 200, 300, 200, 300, 240, 240);

        Bitmap unflipped = bitmap(cells.get(1));
        quickMenu(cells.get(1), "Flip H");
        Bitmap flipped = bitmap(cells.get(1));
        // The flipped bitmap must be derived from the cell's previous bitmap through a matrix,
        // which the shadow records.
        assertSame(unflipped, shadowOf(flipped).getCreatedFromBitmap());
        float[] corner = {0, 0};
        Matrix mirror = shadowOf(flipped).getCreatedFromMatrix();
        // Mapping the corner (0, 0) through that matrix gives (200, 0): for the 200-wide picture x
        // becomes 200 - x, a mirror about the vertical axis, with y unchanged.
        mirror.mapPoints(corner);
        assertEquals("the left edge goes right", 200, corner[0], 0.01);
        assertEquals(0, corner[1], 0.01);

        // The new photo is written and added to the media list before the menu opens the sheet
        // that lists it.
        String replacement = photo("d", 260, 180);
        quickMenu(cells.get(2), "Replace");
        // The sheet is found by the tag "Replace"; picking d puts 260 x 180 into the third cell
        // only.
        pick("Replace", replacement);
        assertCellsShow(cells, 200, 300, 200, 300, 260, 180);
    }

    @Test
    public void collageFiltersRoundTripsThroughTheEditor() throws Exception {
        open(R.id.cv_collage, photo("a", 300, 200), photo("b", 200, 300), photo("c", 240, 240));
        List<PhotoView> cells = cells();

        quickMenu(cells.get(1), "Filters");
        // Filters starts EditorActivity for a result and passes a file path in "selectedPhoto";
        // that file holds the touched cell's 200 x 300 picture.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        BufferedImage sent = ImageIO.read(new File(editor.getStringExtra("selectedPhoto")));
        assertEquals(200, sent.getWidth());
        assertEquals(300, sent.getHeight());

        // The reply carries a 150 x 100 PNG as a File in "savedImageFile". After the looper runs,
        // only cell 1 shows it.
        File edited = new File(app.getCacheDir(), "edited.png");
        ImageIO.write(new BufferedImage(150, 100, BufferedImage.TYPE_INT_RGB), "png", edited);
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("savedImageFile", edited));
        idle();
        assertCellsShow(cells, 300, 200, 150, 100, 240, 240);
    }

    @Test
    public void collageBorderBackgroundAndSave() throws Exception {
        open(R.id.cv_collage, photo("a", 300, 200), photo("b", 200, 300), photo("c", 240, 240));
        List<PhotoView> cells = cells();

        ((SeekBar) find(R.id.sb_border_width)).setProgress(8);
        // idle lets the new border reach a layout pass before the positions are read.
        idle();
        assertEquals("two borders between neighbours", 16,
                cells.get(1).getLeft() - cells.get(0).getRight());

        find(R.id.tab_backgrounds).performClick();
        tapText(find(R.id.rv_bg_menu), "Colors");
        // The fourth swatch under "Colors" must set the background view to color_palette[3] as a
        // ColorDrawable.
        tapItem(find(R.id.rv_bgd_menu), 3);
        assertEquals(Color.parseColor(app.getResources().getStringArray(R.array.color_palette)[3]),
                ((ColorDrawable) find(R.id.view_background).getBackground()).getColor());

        // Save first asks for a size through the "Choose Ratio" dialog, started for a result;
        // answering 500 x 400 must produce a PNG of exactly that size.
        find(R.id.tb_save).performClick();
        Intent ratio = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Choose Ratio", ratio.getStringExtra("layoutName"));
        shadowOf(activity).receiveResult(ratio, Activity.RESULT_OK,
                new Intent().putExtra("width", 500).putExtra("height", 400));
        assertSaved(500, 400);
    }

    /**
     * A save that cannot write its PNG (a file holds the folder's name) registers nothing and opens
     * no preview, in the collage and in freestyle.
     */
    @Test
    public void aSaveThatCannotBeWrittenIsNotRegisteredNorPreviewed() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicsLand");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // Both modes are checked against the same blocked folder, and each open builds a new
        // activity.
        for (int mode : new int[]{R.id.cv_collage, R.id.cv_freestyle}) {
            open(mode, photo("a", 300, 200));
            // The media row count before the save; a failed save must not add a row.
            int rows = media.size();
            find(R.id.tb_save).performClick();
            // getNextStartedActivity takes the ratio dialog's intent off the queue, so the later
            // check sees only what the save itself starts.
            Intent ratio = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(ratio, Activity.RESULT_OK,
                    new Intent().putExtra("width", 500).putExtra("height", 400));
            // The loading view hiding marks the end of the save attempt.
            assertTrue(AppHost.idleUntil(() -> find(R.id.loading).getVisibility() == View.GONE));
            assertEquals(rows, media.size());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void freestylePutsPhotoStickersOnTheRatioCanvasAndTakesEveryBackground() throws Exception {
        // The ratio is stored before open because the freestyle canvas takes its shape from these
        // two preferences.
        prefs.edit().putInt("ratioWidth", 1280).putInt("ratioHeight", 720).commit();
        open(R.id.cv_freestyle, photo("a", 300, 200), photo("b", 200, 300), photo("c", 240, 240));
        View canvas = find(R.id.fl_image);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The canvas is the screen width less 10 dp. At 1080 pixels and density 3 that is 1080 -
        // 30 = 1050 wide and 1050 * 720 / 1280 = 590 high, with 1 pixel of slack for rounding.
        int side = screen.widthPixels - Math.round(10 * screen.density);
        assertEquals(side, canvas.getWidth());
        assertEquals(side * 720 / 1280, canvas.getHeight(), 1);
        ViewGroup stickers = find(R.id.fl_layout);
        // Each selected photo becomes one sticker.
        assertEquals(3, stickers.getChildCount());
        // Stickers are compared with the holder's final bitmaps by index, so sticker i must come
        // from photo i.
        List<Bitmap> photos = DataHolderClass.getInstance().getBitmapsFinal();
        for (int i = 0; i < 3; i++) {
            // Three photos make a 2 x 2 grid; each starts fitted to one cell of the canvas.
            float scale = ((FreestyleStickerView) stickers.getChildAt(i)).mScale;
            Bitmap photo = photos.get(i);
            assertEquals(Math.min(canvas.getWidth() / 2f / photo.getWidth(),
                    canvas.getHeight() / 2f / photo.getHeight()), scale, 0.01);
        }

        // The add-photo tab opens a picker sheet tagged "Add", and the picked photo becomes a
        // fourth sticker.
        find(R.id.tab_add_photo).performClick();
        pick("Add", photo("d", 260, 180));
        assertEquals(4, stickers.getChildCount());
        assertTrue(stickers.getChildAt(3) instanceof FreestyleStickerView);

        View background = find(R.id.view_background);
        ImageView image = find(R.id.iv_background);
        tapText(find(R.id.rv_bg_menu), "White");
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());

        tapText(find(R.id.rv_bg_menu), "Colors");
        tapItem(find(R.id.rv_bgd_menu), 3);
        assertEquals(Color.parseColor(app.getResources().getStringArray(R.array.color_palette)[3]),
                ((ColorDrawable) background.getBackground()).getColor());

        tapText(find(R.id.rv_bg_menu), "Gradients");
        // A swatch's colours are read when it is drawn, as the screen does before any tap.
        RecyclerView swatches = find(R.id.rv_bgd_menu);
        // The offscreen bitmap is only a target for the draw; its content is never checked.
        swatches.draw(new Canvas(Bitmap.createBitmap(swatches.getWidth(), swatches.getHeight(), Bitmap.Config.ARGB_8888)));
        tapItem(swatches, 0);
        PaintDrawable gradient = (PaintDrawable) background.getBackground();
        // The gradient must be a PaintDrawable whose shader factory can build a shader for the
        // background view's size.
        assertNotNull(gradient.getShaderFactory().resize(background.getWidth(), background.getHeight()));

        tapText(find(R.id.rv_bg_menu), "Blur");
        // The blur row opens a picker sheet under the tag "Blur".
        find(R.id.rl_blur_select).performClick();
        pick("Blur", photo("e", 300, 200));
        // Blurry hands the picture back unblurred here: the fitted photo is the background.
        assertEquals(View.VISIBLE, image.getVisibility());
        // The fitted background spans the whole screen width in pixels.
        assertEquals(screen.widthPixels,
                ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // This test stores no "networkQuality", so the download comes back at 1500 on its longer
        // side and the image stays shown.
        assertEquals(1500, downloadBackground("GOOD by default"));
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    /**
     * RvBgDetailMenuAdapter asks the server for a copy sized by the "networkQuality" preference:
     * 1000 for POOR, 1200 for MODERATE, 1500 for GOOD (the default) and UNKNOWN, and the original
     * for any other value.
     */
    @Test
    public void backgroundImagesAreFetchedAtTheNetworkQualitysSize() throws Exception {
        open(R.id.cv_collage, photo("a", 300, 200));
        find(R.id.tab_backgrounds).performClick();
        String[] qualities = {"POOR", "MODERATE", "GOOD", "UNKNOWN", "EXCELLENT"};
        // An entry of 0 means no size cap; the expected value is then worked out from the original
        // file.
        int[] sizes = {1000, 1200, 1500, 1500, 0};
        for (int i = 0; i < qualities.length; i++) {
            prefs.edit().putString("networkQuality", qualities[i]).commit();
            if (sizes[i] == 0) {
                // The first cached "Texture Resources" item names the file under stubs/server/data
                // that the server sends, and its longer side is the expected size.
                List<RsResourcesItem> items = new Gson().fromJson(prefs.getString("Texture Resources", ""),
                        new TypeToken<ArrayList<RsResourcesItem>>() { }.getType());
                BufferedImage original = ImageIO.read(new File("stubs/server/data", items.get(0).getPath()));
                sizes[i] = Math.max(original.getWidth(), original.getHeight());
            }
            // The quality name is the failure message, so a mismatch shows which setting failed.
            assertEquals(qualities[i], sizes[i], downloadBackground(qualities[i]));
        }
    }

    /**
     * Both modes open, and refresh the subcategories, with no background list cached yet; a
     * download that breaks off leaves no file behind.
     */
    @Test
    public void modesOpenWithoutBackgroundListAndABrokenDownloadLeavesNoFile() throws Exception {
        // Only the Backgrounds cache is removed; the Stickers cache from setUp stays.
        prefs.edit().remove("Backgrounds SubCategories").commit();
        open(R.id.cv_freestyle, photo("a", 300, 200));
        open(R.id.cv_collage, photo("a", 300, 200));
        // Without the cached list the menu holds only the built-in background_menu entries.
        assertEquals(app.getResources().getStringArray(R.array.background_menu).length,
                ((RecyclerView) find(R.id.rv_bg_menu)).getAdapter().getItemCount());

        File dir = new File(app.getCacheDir(), "Backgrounds/Cut");
        dir.mkdirs();
        // An instance of the screen's inner download task, run against the URL that
        // EditorActivityTest gives for a download that breaks off.
        activity.new ApiDownloadFileAsync(dir.getPath() + "/", "cut.png", "1").execute(EditorActivityTest.brokenUrl());
        // The loading view hides when the task ends; after that, no cut.png may remain in the
        // folder.
        assertTrue(AppHost.idleUntil(() -> find(R.id.loading).getVisibility() == View.GONE));
        assertFalse(new File(dir, "cut.png").exists());
    }

    /**
     * A downloaded subcategory that is not free gets a blank tile, also in a recycled holder.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void backgroundMenuLeavesANonFreeTileBlank() {
        // Two downloaded entries: a free "Texture" with a cover and a "Pro" "Gold" without one.
        ArrayList<RsSubCategoriesItem> items = new Gson().fromJson("[{\"name\":\"Texture\",\"type\":\"Free\","
                + "\"cover\":\"c.png\"},{\"name\":\"Gold\",\"type\":\"Pro\"}]",
                new TypeToken<ArrayList<RsSubCategoriesItem>>() { }.getType());
        // The adapter gets one built-in name, "White", ahead of the downloaded items, so positions
        // 1 and 2 are Texture and Gold.
        RecyclerView.Adapter menu = new RvBgCategoryMenuAdapter(app, new String[]{"White"}, items, 1080);
        RecyclerView.ViewHolder holder = menu.createViewHolder(new FrameLayout(app), 0);
        // The same holder is bound to the free item and then to the non-free one, so the name left
        // over from Texture must be cleared.
        menu.bindViewHolder(holder, 1);
        menu.bindViewHolder(holder, 2);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Taps the first picture of the server's "Texture" backgrounds (removing an earlier download)
     * and returns the longer side of the background it shows once downloaded.
     */
    private int downloadBackground(String label) throws Exception {
        // Waits until the "Texture Resources" list is cached, because the tap below needs it.
        assertTrue(AppHost.idleUntil(() -> prefs.contains("Texture Resources")));
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/Backgrounds/Texture");
        // Earlier downloads are removed so the tap must fetch again at the current quality;
        // listFiles gives null while the folder does not exist yet.
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        ImageView image = find(R.id.iv_background);
        // Clearing the image makes the wait below end only on the new download.
        image.setImageDrawable(null);
        tapText(find(R.id.rv_bg_menu), "Texture");
        tapItem(find(R.id.rv_bgd_menu), 0);
        assertTrue(label, AppHost.idleUntil(() -> image.getDrawable() != null));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return Math.max(shown.getWidth(), shown.getHeight());
    }

    private void assertSaved(int width, int height) throws Exception {
        // The row count before the save; the wait below needs exactly one new row.
        int rows = media.size();
        assertTrue(AppHost.idleUntil(() -> media.size() == rows + 1));
        Intent preview = null;
        // Polls up to 100 times, advancing 100 ms of looper time on each pass, for the preview the
        // save starts.
        for (int i = 0; i < 100 && preview == null; i++) {
            idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = (File) preview.getSerializableExtra("savedImageFile");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "PicsLand"), saved.getParentFile());
        // The new row's "_data" column must hold the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), media.get(rows).getAsString("_data"));
        BufferedImage png = ImageIO.read(saved);
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
    }

    /**
     * Writes a black w x h PNG into the Camera album, with its MediaStore row, newest last.
     */
    private String photo(String name, int w, int h) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // DATE_ADDED counts up with the list, so each new photo is the newest row.
        row.put(MediaStore.Images.Media.DATE_ADDED, media.size() + 1L);
        media.add(row);
        // The returned path is what open, Replace and the pickers match on.
        return file.getPath();
    }

    private void open(int mode, String... paths) throws Exception {
        // The paths go into the holder's list and, as a JSON array, into the preferences, next to
        // the mode in "selectedBtn".
        List<String> selected = DataHolderClass.getInstance().getSelectedPhotos();
        selected.clear();
        selected.addAll(Arrays.asList(paths));
        prefs.edit().putInt("selectedBtn", mode).putString("selectedPhotos", new Gson().toJson(paths)).commit();
        // The photos load after the first layout pass, as on a phone.
        List<Runnable> tasks = new ArrayList<>();
        // The override collects tasks into a list instead of running them; reset restores the
        // normal executor before the queued tasks are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity = Robolectric.buildActivity(CollageActivity.class).setup().get();
        // This idle runs the first layout pass while the tasks wait.
        idle();
        ShadowPausedAsyncTask.reset();
        tasks.forEach(Runnable::run);
        // The loading view turning GONE marks the photos as placed.
        assertTrue(AppHost.idleUntil(() -> find(R.id.loading).getVisibility() == View.GONE));
        idle();
    }

    /**
     * Runs the main looper's tasks, including the next frames' layout passes.
     */
    private static void idle() {
        // idleFor moves the looper's clock 100 ms ahead, so posted tasks and delayed tasks due in
        // that time run too.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // The cast is unchecked: the caller's expected type is not verified here, and a wrong type
        // fails where the value is used.
        return (T) activity.findViewById(id);
    }

    private List<PhotoView> cells() {
        List<PhotoView> cells = new ArrayList<>();
        // Cells are gathered depth first from fl_layout in child order, the order that
        // assertCellsShow pairs with tags 0, 1 and 2.
        collect(find(R.id.fl_layout), cells);
        return cells;
    }

    private static void collect(ViewGroup group, List<PhotoView> cells) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PhotoView) cells.add((PhotoView) child);
            else if (child instanceof ViewGroup) collect((ViewGroup) child, cells);
        }
    }

    private static List<Integer> places(List<PhotoView> cells) {
        // The list alternates left and top, two entries per cell, so equal lists mean no cell
        // moved.
        List<Integer> lefts = new ArrayList<>();
        for (PhotoView cell : cells) {
            lefts.add(cell.getLeft());
            lefts.add(cell.getTop());
        }
        return lefts;
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Cell i is tagged i and shows a bitmap of sizes[2i] x sizes[2i+1].
     */
    private static void assertCellsShow(List<PhotoView> cells, int... sizes) {
        for (int i = 0; i < cells.size(); i++) {
            // The tag check confirms that child order matches photo order before the sizes are
            // compared.
            assertEquals(i, cells.get(i).getTag());
            // Sizes are compared as "WxH" strings, so a failure shows both sides and the cell
            // index.
            assertEquals("cell " + i, sizes[2 * i] + "x" + sizes[2 * i + 1],
                    bitmap(cells.get(i)).getWidth() + "x" + bitmap(cells.get(i)).getHeight());
        }
    }

    private void quickMenu(PhotoView cell, String item) {
        // Clicking a cell opens the quick menu for it, and the entry is then found by its label.
        cell.performClick();
        tapText(find(R.id.rv_quick_menu), item);
    }

    private static void tapItem(RecyclerView list, int position) {
        // Idling first lets the list lay out its holders; the position must be laid out, or
        // findViewHolderForAdapterPosition gives null.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void tapText(RecyclerView list, String text) {
        idle();
        // Only attached children are searched, so the label must be on screen; the first match is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static boolean hasText(View view, String text) {
        // Searches depth first and returns true on the first TextView whose whole text equals the
        // label.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Picks the photo at path in the picker sheet the screen opened under this tag.
     */
    private void pick(String tag, String path) {
        idle();
        PicSelectorFrag sheet = (PicSelectorFrag) activity.getSupportFragmentManager().findFragmentByTag(tag);
        GridView grid = sheet.getView().findViewById(R.id.gv_gallery);
        for (int i = 0; i < grid.getCount(); i++) {
            if (path.equals(((Photo) grid.getItemAtPosition(i)).getPhotoPath())) {
                // performItemClick with no view and an id equal to the position reaches the grid's
                // item click listener as a real tap would.
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no photo " + path);
    }
}

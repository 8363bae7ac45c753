/*
 * Drives the editor's image-sticker and text-sticker panels end to end under Robolectric against
 * AppHost's stub server. openEditor first runs the category request and waits until both
 * subcategory lists are cached in "Data Holder", then stores a photo path and button id before
 * starting EditorActivity. The tests tap tabs, grids and handles, idling the main looper or
 * waiting with idleUntil for downloads. They read results from the views, from files under
 * Android/data/com.gardera.picsland, and from the DataHolderClass singleton where the text panel
 * leaves its choices.
 */
package com.gardera.picsland.fragments;

import android.content.SharedPreferences;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.views.OutlineTextView;
import com.gardera.picsland.views.StickerViewsTest;
import com.gardera.picsland.views.TextStickerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Image and text stickers in the editor (jobs 6 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    /**
     * Job 6: stickers tab on "Emojis", search, download into the app's Stickers folder, add, delete.
     */
    @Test
    public void imageStickerIsSearchedDownloadedAddedAndDeleted() throws Exception {
        EditorActivity activity = openEditor();
        SharedPreferences prefs = prefs();
        // The editor fetches each sticker subcategory's resources after it opens, so both lists
        // must be cached before the panel is used.
        assertTrue(AppHost.idleUntil(() -> prefs.contains("Emojis Resources")
                && prefs.contains("Basic Shapes Resources")));

        activity.findViewById(R.id.tab_stickers).performClick();
        shadowOf(getMainLooper()).idle();
        View panel = activity.findViewById(R.id.container_stickers);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView menu = panel.findViewById(R.id.rv_menu_stickers);
        // Two subcategories, with the first, Emojis, marked selected and its grid shown by
        // default.
        assertEquals(2, menu.getAdapter().getItemCount());
        View emojis = menu.getChildAt(0);
        assertEquals("Emojis", ((TextView) emojis.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, emojis.findViewById(R.id.v_selected).getVisibility());
        assertEquals(View.GONE, menu.getChildAt(1).findViewById(R.id.v_selected).getVisibility());
        ListAdapter grid = ((GridView) panel.findViewById(R.id.gv_stickers)).getAdapter();
        assertEquals(2, grid.getCount());
        assertTrue(((RsResourcesItem) grid.getItem(0)).getPath().contains("/emojis/"));
        menu.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        // Tapping the second row swaps the grid to its three resources and moves the selection
        // mark.
        assertEquals(3, ((GridView) panel.findViewById(R.id.gv_stickers)).getCount());
        assertEquals(View.VISIBLE, menu.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.v_selected).getVisibility());

        panel.findViewById(R.id.tb_search).performClick();
        GridView search = panel.findViewById(R.id.gv_search);
        // The keyboard's search action before any typing lists every sticker.
        ((EditText) panel.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 5 is the two emoji resources plus the three shape resources.
        assertEquals(5, search.getCount());
        ((EditText) panel.findViewById(R.id.et_search)).setText("TRI");
        // One of the five matches, the triangle downloaded below.
        assertEquals(1, search.getCount());
        // The tap downloads the sticker into the Stickers folder, adds it and hides the panel; the
        // wait below covers the download.
        search.performItemClick(null, 0, 0);

        ViewGroup stickers = activity.findViewById(R.id.fl_img_sticker);
        assertTrue(AppHost.idleUntil(() -> stickers.getChildCount() == 1));
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.gardera.picsland/Stickers/Basic Shapes/green_triangle.png").length() > 0);
        assertEquals(View.GONE, panel.getVisibility());

        // The 128 px triangle is drawn, then its delete handle is pressed where it is drawn.
        List<RectF> drawn = StickerViewsTest.drawn(stickers.getChildAt(0));
        assertEquals(128, drawn.get(0).width(), 0);
        stickers.getChildAt(0).dispatchTouchEvent(StickerViewsTest.touch(MotionEvent.ACTION_DOWN,
                drawn.get(2).centerX(), drawn.get(2).centerY()));
        assertEquals(0, stickers.getChildCount());
    }

    /**
     * Job 7: the text tab's font, colour, gradient, pattern, shadow and outline, then Done adds the
     * text sticker. Done keeps both the shadow and the outline; a second text without a shadow
     * does not take the first one's.
     */
    @Test
    public void textStickerIsStyledAndAdded() throws Exception {
        EditorActivity activity = openEditor();
        DataHolderClass holder = DataHolderClass.getInstance();
        activity.findViewById(R.id.tab_text).performClick();
        View editor = activity.findViewById(R.id.container_text_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.findViewById(R.id.et_input)).setText(" Hello ");
        OutlineTextView preview = editor.findViewById(R.id.otv_input);
        // The preview shows the spaces; only the added sticker is trimmed to "Hello".
        assertEquals(" Hello ", preview.getText().toString());

        // The picked font becomes both the holder's font and the preview's typeface.
        pick(editor, R.id.gv_fonts, 1);
        assertSame(holder.getFont(), preview.getTypeface());
        pick(editor, R.id.gv_color_palette, 3);
        assertEquals(Color.parseColor("#F44336"), holder.getColor());
        assertEquals(Color.parseColor("#F44336"), preview.getCurrentTextColor());
        // A gradient replaces the plain colour: the preview gets a LinearGradient and the holder's
        // colour drops to 0.
        pick(editor, R.id.gv_gradients, 0);
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);
        assertEquals(0, holder.getColor());

        // The first Backgrounds subcategory's patterns show a second after the editor opens.
        assertTrue(AppHost.idleUntil(() -> prefs().contains("Texture Resources")));
        // idleFor moves the main looper's clock so the delayed pattern load runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(editor, R.id.gv_patterns, 0);
        // Picking a pattern downloads its file, then sets a BitmapShader on the preview.
        assertTrue(AppHost.idleUntil(() -> preview.getPaint().getShader() instanceof BitmapShader));
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.gardera.picsland/Backgrounds/Texture/blue_diamond.png").exists());

        // The shadow shows from the first arrow pressed, whichever it is.
        tap(editor.findViewById(R.id.iv_shadow_left_pos));
        // The left arrow was pressed first, yet the shadow already shows with dx 2.
        assertEquals(2f, preview.getShadowDx(), 0f);
        // Shadow colour index 1 ends as Color.BLACK in the holder.
        pick(editor, R.id.gv_shadow_color_palette, 1);
        tap(editor.findViewById(R.id.iv_shadow_right_pos));
        tap(editor.findViewById(R.id.iv_shadow_up_pos));
        ((SeekBar) editor.findViewById(R.id.sb_shadow_blur)).setProgress(8);
        // Outline colour index 4 is #E91E63.
        pick(editor, R.id.gv_outline_color_palette, 4);
        ((SeekBar) editor.findViewById(R.id.sb_outline_size)).setProgress(9);
        editor.findViewById(R.id.tb_done).performClick();

        // Done hands over the preview's shader object itself, not a copy.
        assertSame(preview.getPaint().getShader(), holder.getTvShader());
        assertTrue(holder.isApplyShadow());
        assertEquals(4, holder.getShadowRadius());
        assertEquals(4, holder.getShadowX());
        assertEquals(-6, holder.getShadowY());
        assertEquals(Color.BLACK, holder.getShadowColor());
        assertTrue(holder.isApplyOutline());
        assertEquals(Color.parseColor("#E91E63"), holder.getOutlineColor());
        assertEquals(View.GONE, editor.getVisibility());
        ViewGroup texts = activity.findViewById(R.id.fl_text_sticker);
        TextStickerView sticker = (TextStickerView) texts.getChildAt(0);
        assertEquals("Hello", sticker.getmText());
        assertSame(holder.getFont(), sticker.getType());

        // The second text touches no shadow control, so Done clears the shadow flag while the
        // outline chosen again stays on.
        activity.findViewById(R.id.tab_text).performClick();
        ((EditText) editor.findViewById(R.id.et_input)).setText("Bye");
        pick(editor, R.id.gv_outline_color_palette, 4);
        ((SeekBar) editor.findViewById(R.id.sb_outline_size)).setProgress(9);
        editor.findViewById(R.id.tb_done).performClick();
        assertFalse(holder.isApplyShadow());
        assertTrue(holder.isApplyOutline());
        assertEquals(Color.parseColor("#E91E63"), holder.getOutlineColor());
        assertEquals("Bye", ((TextStickerView) texts.getChildAt(1)).getmText());
    }

    /**
     * The text tab opened offline with no pattern categories cached: online again, the retry button
     * fetches them and adds the pattern tabs, and every other tab stays there once.
     */
    @Test
    public void patternRetryAddsEachTabOnce() throws Exception {
        AppHost.startServer();
        // Offline from the start, no pattern categories can be fetched, so the text panel opens
        // without pattern tabs.
        AppHost.setOnline(false);
        // Resolved from the working directory, where the stub server keeps its images.
        String photo = new File("stubs/server/data/images/covers/emojis.png").getAbsolutePath();
        prefs().edit().putInt("selectedBtn", R.id.cv_editor)
                .putString("selectedPhotos", new Gson().toJson(Collections.singletonList(photo))).commit();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        activity.findViewById(R.id.tab_text).performClick();
        View editor = activity.findViewById(R.id.container_text_editor);
        int[] tabs = {R.id.tl_fonts, R.id.tl_colors, R.id.tl_shadow_colors, R.id.tl_outline_colors};
        // Tab counts taken before the retry, to prove the retry adds none to these groups.
        int[] counts = new int[tabs.length];
        for (int i = 0; i < tabs.length; i++)
            counts[i] = ((TabLayout) editor.findViewById(tabs[i])).getTabCount();

        AppHost.setOnline(true);
        editor.findViewById(R.id.btn_retry).performClick();
        // The subcategories are read two seconds after their request, so the clock is advanced
        // past that.
        assertTrue(AppHost.idleUntil(() -> prefs().contains("Backgrounds SubCategories")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The pattern tab group now holds two tabs, one for each fetched subcategory.
        assertEquals(2, ((TabLayout) editor.findViewById(R.id.tl_patterns)).getTabCount());
        for (int i = 0; i < tabs.length; i++)
            assertEquals(counts[i], ((TabLayout) editor.findViewById(tabs[i])).getTabCount());
    }

    /**
     * Taps the grid's cell as its adapter draws it.
     */
    private static void pick(View root, int gridId, int position) {
        GridView grid = root.findViewById(gridId);
        // The cell comes from the adapter, since the grid may not have laid that position out, so
        // the click listener gets a real view.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void tap(View view) {
        // A down then an up at (1, 1) inside the view, so a handler that reacts to touch events
        // rather than clicks fires.
        view.dispatchTouchEvent(StickerViewsTest.touch(MotionEvent.ACTION_DOWN, 1, 1));
        view.dispatchTouchEvent(StickerViewsTest.touch(MotionEvent.ACTION_UP, 1, 1));
    }

    /**
     * The editor on one photo, as PicSelectorActivity leaves it, with the subcategories cached from
     * the server as MainActivity leaves them.
     */
    private static EditorActivity openEditor() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        SharedPreferences prefs = prefs();
        // The category request fills the "Stickers" and "Backgrounds" subcategory lists the editor
        // needs when it opens.
        AppController.sendCategoryRequest(RuntimeEnvironment.getApplication());
        assertTrue(AppHost.idleUntil(() -> prefs.contains("Stickers SubCategories")
                && prefs.contains("Backgrounds SubCategories")));
        String photo = new File("stubs/server/data/images/covers/emojis.png").getAbsolutePath();
        // The editor reads the button id and a JSON list of photo paths from these keys when it
        // starts.
        prefs.edit().putInt("selectedBtn", R.id.cv_editor)
                .putString("selectedPhotos", new Gson().toJson(Collections.singletonList(photo))).commit();
        return Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; "Data Holder" is the file both the app and these tests
        // read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Data Holder", 0);
    }
}

/*
 * Checks MainActivity against the content server: its two tag entries, the cached subcategory
 * lists, the mode cards that lead to the picker, and the banner pager with the statistics calls it
 * sends. The server reports each counted call on System.out, so home() swaps System.out for a
 * stream that keeps a copy in mServerLog and still echoes to the real output; sent() counts
 * matching lines in that copy, and tearDown puts the original stream back. Each test calls home()
 * first, which also starts the server and grants permissions before building the activity.
 */
package com.gardera.picsland.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.holders.DataHolderClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: its entries and the subcategory cache (job 1), and the app banners (job 16).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The real standard output, used for echoing and restored after each test.
     */
    private final PrintStream mOut = System.out;
    /**
     * What the content server prints: one line per statistics call it counts.
     */
    private final ByteArrayOutputStream mServerLog = new ByteArrayOutputStream();

    @After
    public void tearDown() {
        System.setOut(mOut);
    }

    private MainActivity home() throws Exception {
        // Autoflush is on, and each write is copied to the real output so the server log stays
        // visible while it is captured.
        System.setOut(new PrintStream(mServerLog, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                mOut.write(b, off, len);
            }
        });
        AppHost.startServer();
        AppHost.grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Statistics calls the server counted whose "app <id> <kind>" matches the pattern.
     */
    private int sent(String pattern) {
        // The pattern is a regex placed between "ContentServer: app " and " = "; for example,
        // "\\d+ reach" matches the reach lines of any app id, while "1 click" matches only the
        // clicks for app 1.
        Matcher m = Pattern.compile("ContentServer: app " + pattern + " = ").matcher(mServerLog.toString());
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    @Test
    public void homeShowsEntriesCachesSubcategoriesAndOpensEachScreen() throws Exception {
        MainActivity activity = home();
        SharedPreferences sp = activity.getSharedPreferences("Data Holder", 0);

        ViewGroup tags = activity.findViewById(R.id.ll_tags);
        // For each tag, in order: icon resource, label, and background colour.
        Object[][] expected = {{R.drawable.tag_backgrounds, "Backgrounds", 0xFFF95428},
                {R.drawable.tag_stickers, "Stickers", 0xFFFFC10E}};
        assertEquals(expected.length, tags.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View tag = tags.getChildAt(i);
            ImageView icon = tag.findViewById(R.id.iv_tag);
            TextView label = tag.findViewById(R.id.tv_tag);
            assertEquals(expected[i][0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(expected[i][1], label.getText().toString());
            assertEquals(expected[i][2], ((ColorDrawable) label.getBackground()).getColor());
        }

        assertTrue(AppHost.idleUntil(() -> sp.contains("Backgrounds SubCategories")
                && sp.contains("Stickers SubCategories")));
        String backgrounds = sp.getString("Backgrounds SubCategories", null);
        String stickers = sp.getString("Stickers SubCategories", null);
        // Each list holds only its own category's names: Emojis appears under Stickers but not
        // under Backgrounds.
        assertTrue(backgrounds, backgrounds.contains("\"Texture\"") && backgrounds.contains("\"Soft Colors\"")
                && !backgrounds.contains("\"Emojis\""));
        assertTrue(stickers, stickers.contains("\"Emojis\"") && stickers.contains("\"Basic Shapes\""));

        int[] modes = {R.id.cv_editor, R.id.cv_collage, R.id.cv_freestyle};
        String[] names = {"Editor", "Collage", "Freestyle"};
        for (int i = 0; i < modes.length; i++) {
            int id = modes[i];
            assertEquals(names[i], label(activity, id));
            // A stale path is added before each click, to show that the click clears earlier
            // picks.
            DataHolderClass.getInstance().getSelectedPhotos().add("/sdcard/DCIM/old.jpg");
            activity.findViewById(id).performClick();
            // The clicked card's id is stored as the mode, and the picker is started.
            assertEquals(id, sp.getInt("selectedBtn", 0));
            assertTrue(DataHolderClass.getInstance().getSelectedPhotos().isEmpty());
            assertEquals(PicSelectorActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        tags.getChildAt(1).performClick();
        // The second tag records "Stickers" as the chosen tag and opens the store on its Resources
        // fragment.
        assertEquals("Stickers", sp.getString("selectedTag", null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("Resources", store.getStringExtra("fragment"));

        assertEquals("Creations", label(activity, R.id.cv_creations));
        activity.findViewById(R.id.cv_creations).performClick();
        assertEquals(CreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersPageEndlesslyOpenTheAppLinkAndReportStatisticsOncePerWindow() throws Exception {
        MainActivity activity = home();
        ViewPager pager = activity.findViewById(R.id.vp_banners);
        SharedPreferences reach = activity.getSharedPreferences("AppReach", 0);
        SharedPreferences impression = activity.getSharedPreferences("AppImpression", 0);
        // Every page made before the first answer reports its banner; the answers start the windows.
        boolean reported = (AppHost.idleUntil(() -> pager.getChildCount() > 0
                && reach.contains("additionalTime") && impression.contains("additionalTime")
                && sent("\\d+ reach") == pager.getChildCount()
                && sent("\\d+ impression") == pager.getChildCount()));
        // The captured log is included in the failure message.
        assertTrue("server log: " + mServerLog, reported);

        // Positions far beyond the two apps still get pages, handed out in turn.
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The adapter reports Integer.MAX_VALUE pages and starts in the middle, so the pager can
        // scroll far in both directions.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertEquals(Integer.MAX_VALUE / 2, pager.getCurrentItem());
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.card_title)).getText().toString());
        }
        // A set is compared, so the order and repetition of the pages do not matter.
        assertEquals(new HashSet<>(Arrays.asList("Sample App One", "Sample App Two")), titles);

        // Reach is held for 24 hours and impression for 4; both are compared to the hour.
        assertEquals(hoursFromNow(24), reach.getString("additionalTime", null));
        assertEquals(hoursFromNow(4), impression.getString("additionalTime", null));

        // A page made inside the windows reports nothing more.
        int reached = sent("\\d+ reach"), impressed = sent("\\d+ impression");
        // A page made inside both windows must not add to these counts.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        View page = pager.getChildAt(0);
        String title = ((TextView) page.findViewById(R.id.card_title)).getText().toString();
        // The page's title tells which of the two apps it shows.
        String app = title.equals("Sample App One") ? "1" : "2";
        page.findViewById(R.id.card_install).performClick();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(app.equals("1") ? "https://example.com/apps/sample-one"
                : "https://example.com/apps/sample-two", install.getDataString());
        // The install click sends exactly one click call for that app, and no further reach or
        // impression calls.
        assertTrue(AppHost.idleUntil(() -> sent(app + " click") == 1));
        assertEquals(reached, sent("\\d+ reach"));
        assertEquals(impressed, sent("\\d+ impression"));
    }

    /**
     * The text a home card shows, when it is on screen.
     */
    private static String label(MainActivity activity, int card) {
        View view = activity.findViewById(card);
        // Null when the card is not shown; otherwise the text of its first child.
        return view.isShown() ? ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString() : null;
    }

    private static String hoursFromNow(int hours) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, hours);
        // Formatted to the hour, matching the stored window ends.
        return new SimpleDateFormat("dd-MMM-yyyy HH").format(cal.getTime());
    }
}

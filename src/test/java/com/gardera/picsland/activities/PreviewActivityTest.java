/*
 * Drives the saved-picture preview under Robolectric. Each test writes a blank PNG into the public
 * Pictures/PicsLand folder and opens the preview on it through the savedImageFile extra. It then
 * checks what the share, delete and back paths start or finish. Answers to the preview's dialogs
 * are fed back by passing the intent it asked a result for to receiveResult, with a chosen result
 * code and finish extra.
 */
package com.gardera.picsland.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the preview of a saved picture, its share, delete and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * The PNG every test previews, rewritten in setUp so a test that deletes it leaves the next
     * one a fresh file.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        // The delete path sets this flag on the singleton, so it is cleared first and the delete
        // assertion sees only this test's change.
        DataHolderClass.getInstance().setDeletedPhoto(false);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicsLand");
        // ImageIO.write cannot create the file unless its folder exists, so the folder is made
        // first.
        folder.mkdirs();
        picture = new File(folder, "saved.png");
        // A real 40x30 transparent PNG encoded by the JDK, so the preview has an image it can
        // decode into its ImageView.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", picture);
    }

    /**
     * Without FromCreation, back asks the three-button dialog; with it, back just closes, as the
     * back test shows.
     */
    private PreviewActivity open(boolean fromCreation) {
        Intent intent = new Intent().putExtra("savedImageFile", picture);
        if (fromCreation) intent.putExtra("FromCreation", true);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** The dialog the preview opened for a result, with its layout checked. */
    private static Intent dialog(Activity activity, String layoutName, int requestCode) {
        // Robolectric records a started-for-result intent in both the for-result queue and the
        // plain started queue, so both are popped here and later getNextStartedActivity calls see
        // only what came after the dialog.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(asked.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(AlertDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(layoutName, asked.intent.getStringExtra("layoutName"));
        assertEquals(requestCode, asked.requestCode);
        return asked.intent;
    }

    @Test
    public void showsSharesAndDeletes() throws Exception {
        PreviewActivity activity = open(true);
        ImageView preview = activity.findViewById(R.id.iv_preview);
        // The drawable is not required to be set when setup() returns, so the test waits for it
        // before touching the buttons.
        assertTrue(AppHost.idleUntil(() -> preview.getDrawable() != null));

        activity.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Made with PicsLand", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());

        activity.findViewById(R.id.btn_delete).performClick();
        Intent ask = dialog(activity, "Alert Message 2 Buttons", ConstantUtils.REQUEST_ALERT_2_BTN);
        // A cancel with finish false must leave both the file and the screen in place.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, new Intent().putExtra("finish", false));
        assertTrue(picture.exists());
        assertFalse(activity.isFinishing());

        // The same dialog intent answered OK with finish true deletes the file, raises the shared
        // flag and closes the preview.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("finish", true));
        assertFalse(picture.exists());
        assertTrue(DataHolderClass.getInstance().isDeletedPhoto());
        assertTrue(activity.isFinishing());
    }

    /**
     * Back after a save asks where to go: 0 (cancel) stays, 2 (edit) closes, 1 (home) opens the
     * home screen above a cleared stack; back from the creations list just closes.
     */
    @Test
    public void backAsksWhereToGoAfterASave() {
        // Traced below: 0 is sent as RESULT_CANCELED and the screen stays; 2 and 1 are sent as
        // RESULT_OK and close it, and only 1 also starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        int[] answers = {0, 2, 1};
        for (int answer : answers) {
            // A fresh activity for each answer, so each round pops its own dialog and its own
            // started intent.
            PreviewActivity activity = open(false);
            activity.onBackPressed();
            Intent ask = dialog(activity, "Alert Message 3 Buttons", ConstantUtils.REQUEST_ALERT_3_BTN);
            shadowOf(activity).receiveResult(ask, answer == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra("finish", answer));
            assertEquals("answer " + answer, answer != 0, activity.isFinishing());
            Intent home = shadowOf(activity).getNextStartedActivity();
            if (answer == 1) {
                assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
                assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                assertNull(home);
            }
        }

        PreviewActivity activity = open(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back never deletes the picture, whichever way it closes.
        assertTrue(picture.exists());
    }
}

/*
 * Tests CreationActivity, which shows the PNGs in Pictures/PicsLand as a grid and asks for read
 * access to storage through Dexter. setUp clears the holder's deleted flag and writes one
 * landscape and one portrait PNG. It also runs every AsyncTask inline through a counting executor,
 * so loads tells how often the screen loaded. Each test either grants the permission up front or
 * steps through Dexter's activity with prompt and answer. It then checks the tile count, the load
 * count and whether the screen is finishing.
 */
package com.gardera.picsland.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.R;
import com.gardera.picsland.holders.DataHolderClass;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the grid of saved pictures; job 17: the permission prompt, the app settings and the
 * deferred load.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "PicsLand");
    /** How many times the saved pictures were loaded (SetCreations runs). */
    private int loads;

    @Before
    public void setUp() throws Exception {
        // The flag tells the screen that a picture was deleted; clearing it stops a value left by
        // an earlier test from causing an extra load.
        DataHolderClass.getInstance().setDeletedPhoto(false);
        // Each task runs at once on the calling thread and bumps the counter, so the count is
        // exact right after the call that starts a load.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads++;
            task.run();
        });
        folder.mkdirs();
        // 40 x 30 is wider than tall and 30 x 40 is taller than wide, so a tile's shape tells
        // which picture it shows.
        png("first.png", 40, 30);
        png("second.png", 30, 40);
    }

    private void png(String name, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png",
                new File(folder, name));
    }

    /** The grid, once the load's result has reached the main looper. */
    private static RecyclerView grid(CreationActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.rv_creations);
        // Waits until the adapter is set and every item has a child view.
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    @Test
    public void savedPicturesOpenAndReloadAfterADelete() throws Exception {
        // A collage's editor round trip leaves a folder beside the pictures.
        new File(folder, "tempImage").mkdirs();
        AppHost.grantPermissions();
        ActivityController<CreationActivity> controller = Robolectric.buildActivity(CreationActivity.class).setup();
        CreationActivity activity = controller.get();
        RecyclerView grid = grid(activity);
        // Two tiles: the tempImage folder does not become one.
        assertEquals(2, grid.getChildCount());

        // Each tile opens its own picture, the one whose shape it shows.
        File shown = null;
        for (int i = 0; i < 2; i++) {
            View tile = grid.getChildAt(i);
            tile.performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
            // The preview must get FromCreation set to true and the picture's File in
            // savedImageFile.
            assertTrue(preview.getBooleanExtra("FromCreation", false));
            shown = (File) preview.getSerializableExtra("savedImageFile");
            BufferedImage picture = ImageIO.read(shown);
            // The tile and its picture must both be landscape or both be portrait.
            assertEquals(tile.getWidth() > tile.getHeight(), picture.getWidth() > picture.getHeight());
        }

        // The preview deletes the picture and the user comes back.
        controller.pause().stop();
        // shown is the second tile's picture, deleted while the screen is stopped.
        assertTrue(shown.delete());
        DataHolderClass.getInstance().setDeletedPhoto(true);
        // Coming back with the flag set reloads the grid: one tile is left, the flag is cleared,
        // and the count is 2 including the first load.
        controller.restart().start().resume();
        assertEquals(1, grid(activity).getChildCount());
        assertFalse(DataHolderClass.getInstance().isDeletedPhoto());
        assertEquals(2, loads);

        // With the last picture gone only the folder is left, and the placeholder shows.
        controller.pause().stop();
        new File(folder, "first.png").delete();
        new File(folder, "second.png").delete();
        DataHolderClass.getInstance().setDeletedPhoto(true);
        // The folder now holds only tempImage, so the grid is empty and img_no_image shows.
        controller.restart().start().resume();
        assertEquals(0, grid(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_no_image).getVisibility());
    }

    @Test
    public void grantedPermissionLoadsOnce() throws Exception {
        AppHost.grantPermissions();
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(2, grid(activity).getChildCount());
        // With the permission already granted, no Dexter activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, loads);
    }

    @Test
    public void permissionGrantedAtThePromptLoadsOnce() throws Exception {
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // Without the permission, setup starts Dexter's activity, and nothing loads until it
        // answers.
        ActivityController<DexterActivity> prompt = prompt(activity);
        assertEquals(0, loads);

        // The grant is recorded before the answer, so any permission check made after the answer
        // also passes.
        shadowOf(app).grantPermissions(READ);
        answer(prompt, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, grid(activity).getChildCount());
        assertEquals(1, loads);
        // Dexter's activity finishes once the answer is handled; destroy then ends it.
        assertTrue(prompt.get().isFinishing());
        prompt.destroy();
    }

    @Test
    public void permissionDeniedAtThePromptBacksOut() throws Exception {
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        ActivityController<DexterActivity> prompt = prompt(activity);

        // After a plain denial the system would show the rationale next time.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        // With the rationale flag true this counts as a plain denial, and the screen finishes
        // without loading.
        answer(prompt, PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
        assertEquals(0, loads);
        prompt.destroy();
    }

    @Test
    public void permissionAllowedInTheSettingsLoadsOnce() throws Exception {
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        ActivityController<DexterActivity> prompt = prompt(activity);

        // Denied for good (no rationale): the dialog's GOTO SETTINGS opens the app's settings.
        answer(prompt, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper; idle runs it so that the settings intent
        // is started.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result with ACTION_APPLICATION_DETAILS_SETTINGS.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Still denied there: the screen stays as it is.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, loads);
        assertFalse(activity.isFinishing());

        shadowOf(app).grantPermissions(READ);
        // The same RESULT_CANCELED now leads to a load, because the screen checks the permission
        // itself rather than the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, grid(activity).getChildCount());
        assertEquals(1, loads);
        prompt.destroy();
    }

    /** Dexter's transparent activity, started by the screen and asking the system for READ. */
    private static ActivityController<DexterActivity> prompt(CreationActivity activity) {
        // The next started activity must be Dexter's; building it with that intent makes it
        // request the permission, which the shadow records.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DexterActivity> prompt = Robolectric.buildActivity(DexterActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt.get()).getLastRequestedPermission();
        assertEquals(READ, request.requestedPermissions[0]);
        return prompt;
    }

    /** The system prompt's answer. */
    private static void answer(ActivityController<DexterActivity> prompt, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(prompt.get()).getLastRequestedPermission();
        // Passes the answer straight to onRequestPermissionsResult with the recorded request code
        // and permissions, one result per permission.
        prompt.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }
}

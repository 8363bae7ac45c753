/*
 * Shows the pictures saved in the app's folder under the public Pictures directory as a two-column
 * staggered grid, with a banner ad below. SetCreations lists the folder and decodes bitmaps on a
 * background thread. Its onPostExecute then builds a new adapter over the paths and bitmaps. The
 * load runs in onCreate when read permission is already held, in onPermissionGranted, and in
 * onStart after DataHolderClass flags a deleted photo. Tapping an item leads to showPhoto, which
 * opens PreviewActivity.
 */
package com.gardera.picsland.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.gardera.picsland.R;
import com.gardera.picsland.adapters.RvCreationsAdapter;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.interfaces.PermissionCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

public class CreationActivity extends AppCompatActivity implements PermissionCallback {
    private final String TAG = getClass().getSimpleName();
    private RecyclerView rvCreations;
    /**
     * First value from getScreenDisplay; used as the decode width and passed to the adapter.
     */
    private int screenWidth;

    private RvCreationsAdapter mCreationsAdapter;

    /**
     * Rebuilt by each SetCreations run and handed to the adapter only in onPostExecute.
     */
    private ArrayList<String> imgPaths;
    private ArrayList<Bitmap> imgBitmaps;

    private void initValue() {
        screenWidth = AppController.getScreenDisplay(this).get(0);
        rvCreations = (RecyclerView) findViewById(R.id.rv_creations);

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        initValue();
        // check the read external storage was granted or not
        if (AppController.permissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new SetCreations().execute();
        }
        setBanner();

        //Analytics
        if (AppController.runAnalytics(this)) AppController.trackScreen(getApplicationContext(), TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. The flag is cleared once the reload is started,
        // so one deletion causes one reload.
        if (DataHolderClass.getInstance().isDeletedPhoto()) {
            new SetCreations().execute();
            DataHolderClass.getInstance().setDeletedPhoto(false);
        }
    }

    private void setBanner() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit));
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    public class SetCreations extends AsyncTask<String, String, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            loading(true);
        }

        protected Boolean doInBackground(String...params) {
            // Create folder to save all the selected picture
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!folder.exists()) folder.mkdirs();

            // load all the saved picture
            String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name) + "/";
            // listFiles gives null if the folder could not be created or listed. imgPaths then
            // stays empty and the no-image view is not shown.
            File[] files = folder.listFiles();
            imgPaths = new ArrayList<>();
            if (files != null) {
                for (int i = 0; i < files.length; i++)
                    if (files[i].isFile()) imgPaths.add(folderPath + files[i].getName());
                // show the no image if no picture got on folder
                if (imgPaths.isEmpty()) {
                    // views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.img_no_image).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            // get bitmap from the image file directory
            imgBitmaps = BitmapController.createFitBitmaps(imgPaths, screenWidth);
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            loading(false);
            // show all the saved pictures
            rvCreations.setHasFixedSize(true);
            // The layout manager and adapter are recreated on each run, so a reload replaces the
            // whole grid.
            rvCreations.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mCreationsAdapter = new RvCreationsAdapter(CreationActivity.this, imgPaths, imgBitmaps, screenWidth);
            rvCreations.setAdapter(mCreationsAdapter);
        }
    }

    public void showPhoto(String path) {
        File file = new File(path);
        Intent mIntent = new Intent(getApplicationContext(), PreviewActivity.class);
        // The File travels as a Serializable extra. FromCreation marks that the preview was opened
        // from this grid.
        mIntent.putExtra("savedImageFile", file);
        mIntent.putExtra("FromCreation", true);
        startActivity(mIntent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    public void loading(boolean loading) {
        if (loading) findViewById(R.id.i_loading).setVisibility(View.VISIBLE);
        else findViewById(R.id.i_loading).setVisibility(View.GONE);
    }

    // Events: if user click the back button
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide animation plays as the activity finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on to AppController.onSettingsResult together with the
        // read-storage permission.
        AppController.onSettingsResult(this, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionGranted() {
        // Starts a new task, since an AsyncTask runs only once.
        new SetCreations().execute();
    }

}

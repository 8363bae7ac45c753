/*
 * Hosts one photo-editing screen, either a collage or a freestyle fragment, chosen by the view id
 * saved under "selectedBtn" in the "Data Holder" preferences. The activity relays events from its
 * child fragments to whichever of the two is active. It also opens the sticker picker and text
 * editor panels on top. Backgrounds and stickers are downloaded into the app's external data
 * folder, or read from it, and then applied. InitPhotos decodes the user's selected photos off the
 * UI thread and hands them over through DataHolderClass. initFragments must run in onCreate before
 * any relayed call, because it sets selectedBtn and the fragment field the relays use.
 */
package com.gardera.picsland.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.gardera.picsland.R;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.fragments.CollageFrag;
import com.gardera.picsland.fragments.FreestyleFrag;
import com.gardera.picsland.fragments.ImageStickerFrag;
import com.gardera.picsland.fragments.TextStickerFrag;
import com.gardera.picsland.holders.DataHolderClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CollageActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private SharedPreferences prefs;
    private View vLoading;

    /**
     * One manager serves every transaction in this class, including the main, sticker and text
     * editor containers.
     */
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Only one of collageFrag and freestyleFrag is set, matching selectedBtn; the other stays null
     * for the life of the activity.
     */
    private Fragment selectedFrag;
    private CollageFrag collageFrag;
    private FreestyleFrag freestyleFrag;
    private TextStickerFrag textStickerFrag;
    private ImageStickerFrag stickerViewFrag;

    private void initView() {
        vLoading = findViewById(R.id.loading);
        // An empty listener still makes the overlay clickable, so taps are consumed while loading
        // instead of reaching the views underneath.
        vLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, so these two
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_collage);

        initView();
        initFragments();
    }

    /**
     * Holds the id of the button picked on the previous screen. Every relay compares it against
     * cv_collage and cv_freestyle. Any other value adds no fragment and makes most relays do
     * nothing.
     */
    private int selectedBtn;

    /**
     * Replaces whatever is in the container. Without back stack, the whole back stack is popped
     * first, so back will not restore earlier fragments. executePendingTransactions makes the
     * commit take effect at once, so findFragmentById can be called right after this returns.
     */
    protected void addFragment(Fragment fragment, boolean addToBackStack, int container) {
        FragmentTransaction transaction = fm.beginTransaction();

        if (addToBackStack) transaction.addToBackStack(null);
        else fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        transaction.replace(container, fragment);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void initFragments() {
        // Same preferences file that ApiSendRequestAsync reads the cached sub-category lists from.
        prefs = getSharedPreferences("Data Holder", MODE_PRIVATE);
        selectedBtn = prefs.getInt("selectedBtn", 0);

        if (selectedBtn == R.id.cv_collage) {
            // Event: add collage on CollageFrag
            selectedFrag = CollageFrag.newInstance();
            addFragment(selectedFrag, false, R.id.container_main);
            // This lookup finds the new fragment only because addFragment ran the transaction
            // synchronously.
            collageFrag = (CollageFrag) fm.findFragmentById(R.id.container_main);
        } else if (selectedBtn == R.id.cv_freestyle) {
            // Event: add freestyle on FreestyleFrag
            selectedFrag = FreestyleFrag.newInstance();
            addFragment(selectedFrag, false, R.id.container_main);
            freestyleFrag = (FreestyleFrag) fm.findFragmentById(R.id.container_main);
        }
    }

    // Event: Choose collage layout
    public void addThisCollagePatternLayout(String nPoints) {
        // Goes straight to collageFrag with no selectedBtn check, so it is meant for collage mode
        // only.
        collageFrag.addThisCollagePatternLayout(nPoints);
    }

    // Event: Show the background detail menu
    public void showBackgroundDetailMenu(String category) {
        if (selectedBtn == R.id.cv_collage) collageFrag.setBackgroundDetailMenu(category);
        else if (selectedBtn == R.id.cv_freestyle)
            freestyleFrag.setBackgroundDetailMenu(category);
    }

    // Event: Add collage background image
    public void addThisBackground(String category, String filePath, String msg, int[] searches) {
        if (selectedBtn == R.id.cv_collage)
            collageFrag.addThisBackground(category, filePath, msg, searches);
        else if (selectedBtn == R.id.cv_freestyle)
            freestyleFrag.addThisBackground(category, filePath, msg, searches);
    }

    public void showImgStickersList(String stickerCategory) {
        // The sticker fragment is added once and reused; later calls only show the container and
        // reload the list for the new category.
        if (fm.findFragmentById(R.id.container_stickers) == null)
            addFragment(ImageStickerFrag.newInstance(), false, R.id.container_stickers);
        stickerViewFrag = (ImageStickerFrag) fm.findFragmentById(R.id.container_stickers);
        findViewById(R.id.container_stickers).setVisibility(View.VISIBLE);
        stickerViewFrag.showImgStickersList(false, stickerCategory);
    }

    public void showTextEditor() {
        // A fresh text editor fragment replaces the old one on every call, so earlier editor state
        // is dropped.
        addFragment(TextStickerFrag.newInstance(), false, R.id.container_text_editor);
        textStickerFrag = (TextStickerFrag) fm.findFragmentById(R.id.container_text_editor);
        findViewById(R.id.container_text_editor).setVisibility(View.VISIBLE);
    }

    /**
     * With add true, the active fragment adds the text sticker and the editor is hidden. With add
     * false, the call goes through onBackPressed, which hides both panels and restores the
     * fragment's tab.
     */
    public void addTextSticker(boolean add) {
        if (add) {
            if (selectedBtn == R.id.cv_collage) collageFrag.addTextStickView();
            else if (selectedBtn == R.id.cv_freestyle) freestyleFrag.addTextStickView();
            findViewById(R.id.container_text_editor).setVisibility(View.GONE);
        } else onBackPressed();
    }

    // Event: Choose quickMenu.
    public void chooseQuickMenuItem(String menu) {
        if (selectedBtn == R.id.cv_collage) collageFrag.chooseQuickMenuItem(menu);
    }

    // Event: Add the collage photo image
    public void setPickedPhoto(Bitmap bitmap, String selectedImagePath) {
        if (selectedBtn == R.id.cv_collage) collageFrag.setPickedPhoto(bitmap, selectedImagePath);
        else if (selectedBtn == R.id.cv_freestyle)
            freestyleFrag.setPickedPhoto(bitmap, selectedImagePath);
    }

    public void addPhotoSticker(String path) {
        if (selectedBtn == R.id.cv_freestyle)
            freestyleFrag.addPhotoSticker(BitmapController.createFitBitmap(path, AppController.getScreenDisplay(this).get(0) / 2));
    }

    public void initPhotos() {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        new InitPhotos().execute();
    }

    public void downloadFile(String category, String subCategory, String fileName, String url, String id) {
        // Builds a path such as <external storage>/Android/data/<package>/Backgrounds/Nature/ for
        // category "Backgrounds" and sub-category "Nature". The category segment later decides how
        // the file is applied.
        String savePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getPackageName() + "/" + category + "/" + subCategory + "/";
        // if the image is corrupted, delete first
        if (BitmapController.corruptedImage(savePath + fileName)) new File(savePath + fileName).delete();

        // The task is created before the branches so the cancel listener below can refer to it,
        // even when no download starts.
        final ApiDownloadFileAsync mDownloadFileAsync = new ApiDownloadFileAsync(savePath, fileName, id);
        // if the file was exist, just load and decode into bitmap
        if (!new File(savePath + fileName).exists()) {
            // mkdirs creates any missing parent folders, so the FileOutputStream in the task can
            // open the file.
            if (!new File(savePath).exists()) new File(savePath).mkdirs();
            // if device connected but url not valid, show msg: Sorry, this file was not exist anymore
            if (ApiController.isNetworkOnline(this)) {
                if (ApiController.checkUrl(url)) mDownloadFileAsync.execute(url);
                else
                    Toasty.error(this, getString(R.string.msg_file_not_exist), Toast.LENGTH_SHORT, true).show();
            }
            // no internet connection
            else
                Toasty.normal(this, getString(R.string.msg_no_internet), getResources().getDrawable(R.drawable.ic_cloud_off_white)).show();
        } else {
            // Routing is by substring of the whole path, and "Backgrounds" is tested first. A
            // sub-category name containing either word therefore also steers the branch.
            if (savePath.contains("Backgrounds")) {
                if (selectedBtn == R.id.cv_collage) {
                    // While the text editor is open, a background is applied as the text pattern
                    // instead of the canvas background.
                    if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE)
                        textStickerFrag.applyPattern(savePath + fileName);
                    else
                        collageFrag.addThisBackground("Backgrounds", savePath + fileName, null, new int[]{});
                } else if (selectedBtn == R.id.cv_freestyle) {
                    if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE)
                        textStickerFrag.applyPattern(savePath + fileName);
                    else
                        freestyleFrag.addThisBackground("Backgrounds", savePath + fileName, null, new int[]{});
                }
            }
            // Event: Add the collage image sticker
            else if (savePath.contains("Stickers")) {
                if (selectedBtn == R.id.cv_collage)
                    collageFrag.addImgSticker(savePath + fileName);
                else if (selectedBtn == R.id.cv_freestyle)
                    freestyleFrag.addImgSticker(savePath + fileName);
                // The sticker panel closes once a sticker is placed.
                findViewById(R.id.container_stickers).setVisibility(View.GONE);
            }
        }
        // The cancel button appears on every call, even when the file was already on disk and
        // nothing is downloading.
        findViewById(R.id.loading_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) may interrupt the worker thread. onCancelled then runs instead of
                // onPostExecute, deletes the file and hides the overlay.
                mDownloadFileAsync.cancel(true);
            }
        });
    }

    // Event: Load the bitmap
    private class InitPhotos extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and reassigned in onPostExecute.
         */
        ArrayList<Bitmap> bitmapsFinal;

        protected void onPreExecute() {
            super.onPreExecute();
            loading(true);
            // Runs from onPreExecute on the UI thread, so the resource-list refresh is started
            // together with photo decoding.
            new ApiSendRequestAsync().execute();
        }

        protected String doInBackground(String... args) {
            ArrayList<String> selectedPhotos;
            // The preference holds a JSON array of image path strings.
            selectedPhotos = new Gson().fromJson(prefs.getString("selectedPhotos", ""), new TypeToken<ArrayList<String>>() {
            }.getType());
            // Events: create collage photos
            if (selectedBtn == R.id.cv_collage)
                bitmapsFinal = BitmapController.createCollageBitmaps(selectedPhotos, selectedPhotos.size());
            else if (selectedBtn == R.id.cv_freestyle)
                bitmapsFinal = BitmapController.createFitBitmaps(selectedPhotos, AppController.getScreenDisplay(CollageActivity.this).get(0) / 2);
            // The bitmaps are handed over through the DataHolderClass singleton; the task's own
            // String result is always null.
            DataHolderClass.getInstance().setBitmapsFinal(bitmapsFinal);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Event: pass the selected layout to draw the collage
            if (selectedBtn == R.id.cv_collage) {
                bitmapsFinal = new ArrayList<>();
                // The string "0" goes as the layout argument, through the same method the activity
                // exposes for choosing a collage layout.
                collageFrag.addThisCollagePatternLayout(0 + "");
            } else if (selectedBtn == R.id.cv_freestyle) {
                bitmapsFinal = new ArrayList<>();
                freestyleFrag.setPhotosSticker();
            }
            // The overlay is hidden only after the fragment has been updated.
            loading(false);

            for (Bitmap b : bitmapsFinal) {
            }
        }
    }

    public void loading(boolean loading) {
        if (loading) vLoading.setVisibility(View.VISIBLE);
        else vLoading.setVisibility(View.GONE);
    }

    public void changePhoto(File savedImageFile) {
        if (selectedBtn == R.id.cv_collage) collageFrag.changePhoto(savedImageFile);
    }

    // Event: Save the collage picture
    public void savePhoto(int width, int height) {
        // Whichever branch runs, the cancel button is hidden afterwards.
        if (selectedBtn == R.id.cv_collage) collageFrag.savePhoto(width, height);
        else if (selectedBtn == R.id.cv_freestyle) freestyleFrag.savePhoto(width, height);
        findViewById(R.id.loading_cancel).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.getBooleanExtra("finish", false)) finish();
            else if (data.getExtras().get("savedImageFile") != null)
                changePhoto((File) data.getExtras().get("savedImageFile"));
            else savePhoto(data.getIntExtra("width", 0), data.getIntExtra("height", 0));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sticker or text panel and hides the keyboard. The fragment's
        // tab is then restored and the activity stays open.
        if (findViewById(R.id.container_stickers).getVisibility() == View.VISIBLE || findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE) {
            findViewById(R.id.container_stickers).setVisibility(View.GONE);
            findViewById(R.id.container_text_editor).setVisibility(View.GONE);
            AppController.hideKeyboard(this);
            if (selectedBtn == R.id.cv_collage) collageFrag.setSelectedTab();
            else if (selectedBtn == R.id.cv_freestyle) freestyleFrag.setSelectedTab();
        } else {
            // With no panel open, a confirmation dialog opens with request code 1. The activity
            // closes only if that result carries finish set to true.
            Intent mIntent = new Intent(this, AlertDialogActivity.class);
            mIntent.putExtra("layoutName", "Alert Message 2 Buttons");
            mIntent.putExtra("message", getString(R.string.msg_cancel));
            mIntent.putExtra("msgColor", Color.RED);
            startActivityForResult(mIntent, 1);
        }
    }

    /**
     * Reads the cached sticker and background sub-category lists from preferences. For each name
     * that ApiController.isAllowRequest permits, it calls jsonResources with that name and id, on
     * a background thread.
     */
    public class ApiSendRequestAsync extends AsyncTask<String, String, Boolean> {
        private ArrayList<RsSubCategoriesItem> stCategories = new ArrayList<>();
        private ArrayList<RsSubCategoriesItem> bgCategories = new ArrayList<>();
        private SharedPreferences mSharedPref;

        protected void onPreExecute() {
            super.onPreExecute();
            // The preferences handle is taken on the UI thread before doInBackground reads from
            // it.
            mSharedPref = getSharedPreferences("Data Holder", MODE_PRIVATE);
        }

        protected Boolean doInBackground(String... args) {
            stCategories = new Gson().fromJson(mSharedPref.getString("Stickers SubCategories", ""), new TypeToken<ArrayList<RsSubCategoriesItem>>() {
            }.getType());
            bgCategories = new Gson().fromJson(mSharedPref.getString("Backgrounds SubCategories", ""), new TypeToken<ArrayList<RsSubCategoriesItem>>() {
            }.getType());

            if (ApiController.isNetworkOnline(getApplicationContext())) {
                // The result is true only when the device is online and the sticker list was
                // found. Gson gives null for a background list not cached yet, which is skipped.
                if (stCategories != null) {
                    for (int i = 0; i < stCategories.size(); i++)
                        if (ApiController.isAllowRequest(getApplicationContext(), stCategories.get(i).getName()))
                            ApiController.jsonResources(getApplicationContext(), stCategories.get(i).getName(), stCategories.get(i).getId());

                    if (bgCategories != null)
                        for (int i = 0; i < bgCategories.size(); i++)
                            if (ApiController.isAllowRequest(getApplicationContext(), bgCategories.get(i).getName()))
                                ApiController.jsonResources(getApplicationContext(), bgCategories.get(i).getName(), bgCategories.get(i).getId());
                    return true;
                }
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Logs the first sticker sub-category name, only when the lists were processed and the
            // list is not empty.
            if (result && !stCategories.isEmpty()) Log.d(TAG, "stCategories " + stCategories.get(0).getName());
        }
    }

    /**
     * Downloads one URL per execute into savePath + filename. It returns true only when the whole
     * body was written, and false for a non-image response or any exception.
     */
    public class ApiDownloadFileAsync extends AsyncTask<String, String, Boolean> {
        private String savePath, filename, id, result;

        public ApiDownloadFileAsync(String savePath, String filename, String id) {
            this.savePath = savePath;
            this.filename = filename;
            this.id = id;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loading(true);
        }

        protected Boolean doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                String type = conexion.getHeaderField("Content-Type");
                // this is not a image, so error
                if (!type.startsWith("image/")) return false;

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lenghtOfFile = conexion.getContentLength();
                // download the file
                input = conexion.getInputStream();
                BufferedInputStream mBufferedInputStream = new BufferedInputStream(input);
                // Output stream
                output = new FileOutputStream(savePath + filename);
                // The body is copied in chunks of up to 1024 bytes.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                mBufferedInputStream.close();
                input.close();
                result = "true";
            } catch (Exception e) {
                result = "false";
                Log.e("", "Error: " + e.getMessage());
                // A partial file can pass corruptedImage, which reads only the header, so it goes.
                new File(savePath + filename).delete();
                return false;
            } finally {
                // Closes the streams on the error path too; a second close does nothing.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }
            // Reached only when the try block completed without an exception.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // hide the loading view after the download ends
            loading(false);

            if (result) {
                // Builds a relative path ending in the resource id and passes it to
                // ApiController.callUrl after each successful download.
                String url = "api/resources/downloads/YOUR_API_KEY/" + id;
                ApiController.callUrl(CollageActivity.this, url, "", 0);
                Log.d(TAG, "downloadRs " + id);

                // Same routing as the on-disk branch of downloadFile; keep the two in step when
                // either changes.
                if (savePath.contains("Backgrounds")) {
                    if (selectedBtn == R.id.cv_collage) {
                        if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE)
                            textStickerFrag.applyPattern(savePath + filename);
                        else
                            collageFrag.addThisBackground("Backgrounds", savePath + filename, null, new int[]{});
                    } else if (selectedBtn == R.id.cv_freestyle) {
                        if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE)
                            textStickerFrag.applyPattern(savePath + filename);
                        else
                            freestyleFrag.addThisBackground("Backgrounds", savePath + filename, null, new int[]{});
                    }
                }
                // Event: Add the collage image sticker
                else if (savePath.contains("Stickers")) {
                    if (selectedBtn == R.id.cv_collage)
                        collageFrag.addImgSticker(savePath + filename);
                    else if (selectedBtn == R.id.cv_freestyle)
                        freestyleFrag.addImgSticker(savePath + filename);
                    findViewById(R.id.container_stickers).setVisibility(View.GONE);
                }
            } else
                Toasty.error(getApplicationContext(), "Sorry, this file was not exist anymore", Toast.LENGTH_SHORT, true).show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs in place of onPostExecute after cancel, so the partly written file is removed
            // here and the overlay is hidden.
            new File(savePath + filename).delete();
            loading(false);
        }
    }
}

/*
 * Hosts the photo editor: onCreate reads the home button id saved as "selectedBtn" in the "Data
 * Holder" preferences and, for the editor, collage or freestyle id, places an EditorFrag in the
 * main container. The public methods then route filter, adjust, blend, sticker and text requests
 * to that fragment. Backgrounds and stickers live under the app's external data folder;
 * downloadFile either uses a file already there or fetches it with ApiDownloadFileAsync, whose
 * onPostExecute repeats the same routing. setFiltersThumbnails renders filter previews, starts a
 * category refresh alongside, and stores the previews in DataHolderClass before the fragment shows
 * its filters menu. The loading overlay is shown and hidden around each task.
 */
package com.gardera.picsland.activities;

import android.content.Context;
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
import com.gardera.picsland.fragments.EditorFrag;
import com.gardera.picsland.fragments.ImageStickerFrag;
import com.gardera.picsland.fragments.TextStickerFrag;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.ContractsUtils;
import com.gardera.picsland.utils.GPUImageFilterTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class EditorActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Field initializer, so it is fetched when the activity object is built; every transaction and
     * findFragmentById call in this class goes through it.
     */
    private FragmentManager fm = getSupportFragmentManager();

    private EditorFrag editorFrag;
    private ImageStickerFrag stickerViewFrag;
    private TextStickerFrag textStickerFrag;

    private View vLoading;

    private SharedPreferences prefs;

    /**
     * View id of the home button that opened the editor, or 0 when none was saved; any other value
     * leaves editorFrag null because initFragments then adds no fragment.
     */
    private int selectedBtn;
    private Fragment selectedFrag;


    /**
     * Must run after setContentView, since the overlay is looked up in the inflated layout and
     * used later by loading().
     */
    private void initView() {
        vLoading = findViewById(R.id.loading);
        vLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks so views under the loading overlay stay untouched
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which Android enforces by
        // throwing if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editor);

        initView();
        initFragments();
    }

    /**
     * Replaces whatever sits in container id with fragment. commitAllowingStateLoss lets this run
     * even after the state was saved, and executePendingTransactions applies it at once, so
     * callers can read the new fragment back with findFragmentById on the very next line.
     */
    protected void addFragment(Fragment fragment, boolean toBackStack, int id){
        FragmentTransaction ft = fm.beginTransaction();
        if(toBackStack){
            ft.addToBackStack(null);
        }else{
            // A null name with the inclusive flag pops every back stack entry, so a fragment added
            // this way leaves nothing for back to undo.
            fm.popBackStack(null, fm.POP_BACK_STACK_INCLUSIVE);
        }

        ft.replace(id,fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void initFragments() {
        // Same preferences file that ApiSendRequestAsync reads its cached category lists from.
        prefs = getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        selectedBtn = prefs.getInt("selectedBtn", 0);

        if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
            selectedFrag = EditorFrag.newInstance();
            addFragment(selectedFrag,false,R.id.container_main);
            // Reading the fragment back through its container works only because addFragment
            // executed the transaction synchronously.
            editorFrag = (EditorFrag) fm.findFragmentById(R.id.container_main);
        }
    }

    /**
     * Every routing method repeats this three-id check, so with any other saved id the call is
     * dropped instead of reaching the unset editorFrag.
     */
    public void switchFilterTo(int filter){
        if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle)
            editorFrag.switchFilterTo(filter);
    }

    public void addAdjustTo(int adjustMode){
        if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
            editorFrag.addAdjustTo(adjustMode);
        }
    }

    /**
     * Background files reach the same addTexture call from downloadFile with a real path and
     * selection -2; here the blend index alone is passed.
     */
    public void addBlendTo(int selection){
        if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
            // Passes no file path, only the blend selection.
            editorFrag.addTexture(null, selection);
        }
    }

    /**
     * The sticker fragment is added only the first time; later calls reuse it and just reload the
     * list for the new category before showing the panel.
     */
    public void showImgStickersList(String category){
        if(fm.findFragmentById(R.id.container_stickers)== null){
            addFragment(ImageStickerFrag.newInstance(), false, R.id.container_stickers);
        }
        stickerViewFrag = (ImageStickerFrag) fm.findFragmentById(R.id.container_stickers);

        findViewById(R.id.container_stickers).setVisibility(View.VISIBLE);
        stickerViewFrag.showImgStickersList(false,category);
    }

    /**
     * Unlike the sticker panel, each call replaces the text fragment with a fresh TextStickerFrag,
     * so nothing from an earlier text session is kept.
     */
    public void showTextEditor(){
        addFragment(TextStickerFrag.newInstance(), false, R.id.container_text_editor);
        textStickerFrag = (TextStickerFrag) fm.findFragmentById(R.id.container_text_editor);

        findViewById(R.id.container_text_editor).setVisibility(View.VISIBLE);
    }

    /**
     * With show false, onBackPressed runs while the text panel is still visible, so it takes the
     * panel-closing branch (hide panels and keyboard) rather than opening the exit dialog.
     */
    public void addTextSticker(boolean show){
        if(show) editorFrag.addTextStickView();
        else onBackPressed();
        findViewById(R.id.container_text_editor).setVisibility(View.GONE);
    }

    public void setFiltersThumbnails(Bitmap src){
        GenerateFiltersThumbnails mGenerate = new GenerateFiltersThumbnails();
        mGenerate.execute(src);
    }

    /**
     * Target is basePath/listType/category/filename; for example listType "Stickers", category
     * "Animals" and filename "cat.png" give .../Android/data/<package>/Stickers/Animals/cat.png,
     * and the "Stickers" or "Backgrounds" part of that path later decides where the file is
     * applied.
     */
    public void downloadFile(String listType, String category, String filename, String fileUrl, final String id) {
        String basePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                + getPackageName() + "/";
        String filePath = basePath + listType + "/" + category +"/";

        // A category or filename whose dots and slashes resolve outside basePath is refused with
        // the same not-found toast used for missing files.
        if (!isInsideFolder(new File(basePath), new File(filePath + filename))) {
            Toasty.error(this, getString(R.string.msg_file_not_exist), Toast.LENGTH_SHORT, true).show();
            return;
        }

        // Built before the existence check so the cancel button listener at the end can refer to
        // it, whichever branch runs.
        final ApiDownloadFileAsync mDownloadFileAsync = new ApiDownloadFileAsync(
                filePath, filename, id);
        // A file already on disk counts as cached and is applied directly, with no network access
        // and no download report.
        if (!(new File(filePath + filename)).exists()) {
            if (!(new File(filePath)).exists()) (new File(filePath)).mkdirs();

            if(ApiController.isNetworkOnline(this)) {

                // The download runs only when the url answers 200.
                if (ApiController.checkUrl(fileUrl)) {
                    Log.d(TAG,"imgUrl "+fileUrl);
                    mDownloadFileAsync.execute(fileUrl);
                } else {
                    Toasty.error(this, getString(R.string.msg_file_not_exist), Toast.LENGTH_SHORT, true).show();
                }
            }else
                Toasty.normal(this, getString(R.string.msg_no_internet), getResources().getDrawable(R.drawable.ic_cloud_off_white)).show();
        } else if(filePath.contains("Backgrounds")){

            if(selectedBtn == R.id.cv_freestyle){
                if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE) {
                    textStickerFrag.applyPattern(filePath + filename);
                } else {
                    editorFrag.addTexture(filePath + filename, -2);
                }
            }else if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
                if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE) {
                    textStickerFrag.applyPattern(filePath + filename);
                } else {
                    editorFrag.addTexture(filePath + filename, -2);
                }
            }

        }else if(filePath.contains("Stickers")){
            if(selectedBtn == R.id.cv_collage){
                editorFrag.addImgSticker(filePath + filename);
            }else if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
                editorFrag.addImgSticker(filePath + filename);
            }
            findViewById(R.id.container_stickers).setVisibility(View.GONE);
        }

        // cancel(true) interrupts the running task; its onCancelled then deletes the partly
        // written file and hides the overlay.
        findViewById(R.id.loading_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadFileAsync.cancel(true);
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The separator is appended so a
     * sibling folder such as ".../picslandX" does not pass as inside ".../picsland"; any
     * IOException counts as outside.
     */
    private boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams one url into savePath + filename on a background thread, with the loading overlay
     * shown from start to finish, and applies the file to the editor once it succeeds.
     */
    public class ApiDownloadFileAsync extends AsyncTask<String, String, Boolean> {

        private String savePath, filename, result, id;

        public ApiDownloadFileAsync(String path, String name, String lastId) {
            savePath = path;
            filename = name;
            id = lastId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // params[0] is the url given to execute by downloadFile.
                URL url = new URL(params[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                String contentType = conexion.getHeaderField("Content-Type");
                // Only responses whose Content-Type begins with "image/" are written; anything
                // else returns false before a file is opened, so nothing is left behind.
                boolean image = contentType.startsWith("image/");

                if (!image) {
                    return false;
                } else {
                    // Percentage progress is total * 100 / length; 512000 of 1024000 bytes gives
                    // 50. total is a long so the multiplication does not overflow for files over
                    // about 21 MB.
                    int fileLenght = conexion.getContentLength();

                    input = conexion.getInputStream();
                    BufferedInputStream bufferedInput = new BufferedInputStream(input);
                    output = new FileOutputStream(savePath + filename);

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / fileLenght));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    bufferedInput.close();
                    input.close();
                    result = "true";
                }
            } catch (Exception e) {
                result = "false";
                Log.e("", "Error: " + e.getMessage());
                // A partial file would later pass for a cached copy, so it goes.
                (new File(savePath + filename)).delete();
                return false;
            } finally {
                // Closes the streams on the error path too; a second close does nothing.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean image) {
            super.onPostExecute(image);
            loading(false);
            if (!image) {
                Toasty.error(getApplicationContext(), "Sorry, this file was not exist anymore", Toast.LENGTH_SHORT, true).show();
            } else {
                String pathUrl = "api/resources/downloads/YOUR_API_KEY/" + id;
                ApiController.callUrl(EditorActivity.this, pathUrl, "", 0);

                if(savePath.contains("Backgrounds")){

                    if(selectedBtn == R.id.cv_freestyle){
                        if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE) {
                            textStickerFrag.applyPattern(savePath + filename);
                        } else {
                            editorFrag.addTexture(savePath + filename, -2);
                        }
                    }else if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
                        if (findViewById(R.id.container_text_editor).getVisibility() == View.VISIBLE) {
                            textStickerFrag.applyPattern(savePath + filename);
                        } else {
                            editorFrag.addTexture(savePath + filename, -2);
                        }
                    }

                }else if(savePath.contains("Stickers")){
                    if(selectedBtn == R.id.cv_collage){
                        editorFrag.addImgSticker(savePath + filename);
                    }else if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
                        editorFrag.addImgSticker(savePath + filename);
                    }
                    findViewById(R.id.container_stickers).setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            (new File(savePath + filename)).delete();
            loading(false);
        }

    }

    /**
     * Toggles the overlay that initView made swallow clicks, which blocks the editor while a task
     * runs.
     */
    public void loading(boolean isLoading){
        if(isLoading) vLoading.setVisibility(View.VISIBLE);
        else vLoading.setVisibility(View.GONE);
    }

    /**
     * Renders one small preview per filter: the source is scaled to a tenth (2000x1500 becomes
     * 200x150), the unfiltered image goes first, then one bitmap per filterList entry in order, so
     * entry i of the filter list sits at index i + 1.
     */
    private class GenerateFiltersThumbnails extends AsyncTask<Bitmap,String, ArrayList<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading(true);

            // Started from onPreExecute on the UI thread, so this refresh is queued before the
            // thumbnail work; with AsyncTask's default serial executor the thumbnails begin only
            // after the refresh finishes.
            ApiSendRequestAsync mSendRequest = new ApiSendRequestAsync();
            mSendRequest.execute();
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... bitmaps) {
            GPUImageFilterTools.FilterList filterList = GPUImageFilterTools.getFilterList();

            GPUImage gpuImage = new GPUImage(getApplicationContext());
            gpuImage.setImage(Bitmap.createScaledBitmap(bitmaps[0], bitmaps[0].getWidth()/10, bitmaps[0].getHeight()/10, false));

            ArrayList<Bitmap> list = new ArrayList<>();
            // No filter has been set yet, so this first bitmap is the unfiltered preview.
            list.add(gpuImage.getBitmapWithFilterApplied()); //Original Filter

            ArrayList<String> vignetteKeys = new ArrayList<>();
            vignetteKeys.addAll(ContractsUtils.vignetteContracts.keySet());

            for(int i=0; i<filterList.names.size();i++){
                // Every filter is created at the fixed intensity 0.5.
                gpuImage.setFilter(GPUImageFilterTools.createFilterForType(getApplicationContext(),filterList.filters.get(i),0.5f,null));

                // Names listed in vignetteContracts also get a vignette: their value is split on
                // "x" into three parts, the first and third parsed as ints and the middle passed
                // as text to applyVignette.
                if(vignetteKeys.contains(filterList.names.get(i))){
                    String values = ContractsUtils.vignetteContracts.get(filterList.names.get(i));
                    String[] split = values.split("x");
                    list.add(BitmapController.applyVignette(gpuImage.getBitmapWithFilterApplied(),
                            Integer.parseInt(split[0]),split[1],Integer.parseInt(split[2])));
                }else{
                    list.add(gpuImage.getBitmapWithFilterApplied());
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> list) {
            super.onPostExecute(list);
            // Stored before showFiltersMenu is called, so the previews are in the holder by the
            // time the menu is shown.
            DataHolderClass.getInstance().setFiltersThumbnails(list);

            if(selectedBtn == R.id.cv_editor || selectedBtn == R.id.cv_collage || selectedBtn == R.id.cv_freestyle){
                editorFrag.showFiltersMenu();
            }
            loading(false);
        }

    }

    /**
     * Reads the cached sticker and background subcategory lists from preferences as JSON and, when
     * online, asks the API for resources of each category that isAllowRequest lets through.
     */
    public class ApiSendRequestAsync extends AsyncTask<String, String, Boolean> {

        private ArrayList<RsSubCategoriesItem> stCategories = new ArrayList<>();
        private ArrayList<RsSubCategoriesItem> bgCategories = new ArrayList<>();

        private SharedPreferences mSharedPref;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fetched on the UI thread in onPreExecute so doInBackground only reads from it.
            mSharedPref = getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Gson gson = new Gson();

            stCategories = gson.fromJson(mSharedPref.getString("Stickers SubCategories",""),
                    new TypeToken<ArrayList<RsSubCategoriesItem>>() {}.getType());
            bgCategories = gson.fromJson(mSharedPref.getString("Backgrounds SubCategories",""),
                    new TypeToken<ArrayList<RsSubCategoriesItem>>() {}.getType());

            if (ApiController.isNetworkOnline(getApplicationContext())) {
                // Gson gives null for a list not cached yet, which has nothing to refresh.
                if (stCategories != null) {
                    for(int i=0; i<stCategories.size(); i++) {
                        if(ApiController.isAllowRequest(getApplicationContext(),stCategories.get(i).getName()))
                            ApiController.jsonResources(getApplicationContext(),stCategories.get(i).getName(), stCategories.get(i).getId());
                    }
                }

                if (bgCategories != null) {
                    for(int i=0; i<bgCategories.size(); i++){
                        if(ApiController.isAllowRequest(getApplicationContext(),bgCategories.get(i).getName()))
                            ApiController.jsonResources(getApplicationContext(),bgCategories.get(i).getName(), bgCategories.get(i).getId());
                    }
                }
            }else{
                // Offline, no category is requested and false reaches onPostExecute, which then
                // logs nothing.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            super.onPostExecute(isConnected);

            if(isConnected && stCategories != null && !stCategories.isEmpty()){
                Log.d(TAG,"stCategories "+stCategories.get(0).getName());
            }
        }

    }

    /**
     * Only the editor id saves; for collage and freestyle the call just hides the cancel button.
     */
    public void savePhoto(int width, int height) {
        if(selectedBtn == R.id.cv_editor) editorFrag.savePhoto(width,height);
        findViewById(R.id.loading_cancel).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            if(data.getBooleanExtra("finish",false))finish();
            else savePhoto(data.getIntExtra("width", 0), data.getIntExtra("height",0));
        }
    }

    @Override
    public void onBackPressed() {
        if((findViewById(R.id.container_stickers).getVisibility() != View.VISIBLE) &&
                (findViewById(R.id.container_text_editor).getVisibility() != View.VISIBLE)){

            Intent intent = new Intent(this,AlertDialogActivity.class);
            intent.putExtra("layoutName","Alert Message 2 Buttons");
            intent.putExtra("message", getString(R.string.msg_cancel));
            intent.putExtra("msgColor", Color.RED);
            startActivityForResult(intent,1);
        }else{
            findViewById(R.id.container_stickers).setVisibility(View.GONE);
            findViewById(R.id.container_text_editor).setVisibility(View.GONE);

            AppController.hideKeyboard(this);

            if(selectedBtn == R.id.cv_editor) editorFrag.setSelectedTab();
            else if(selectedBtn == R.id.cv_freestyle) editorFrag.setSelectedTab();
        }
    }
}

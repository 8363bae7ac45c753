/*
 * Shows the resources of one store subcategory in a grid and downloads them as images into a
 * folder on external storage. The category, the subcategory and a JSON list of resources are read
 * from the "Data Holder" shared preferences. If the list is missing, a category request is sent
 * and the preferences are read again after a delay. The download button starts the inner
 * DownloadFiles task, which fetches each missing file in the background, reports a percentage and
 * records the outcome in the shared downloadResult field. onPostExecute, which onCancelled also
 * calls, then writes the bitmaps as PNGs and resets the button. startDownload sets savePath before
 * the task reads it, and the task and save step share the filename field.
 */
package com.gardera.picsland.fragments;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.StoreActivity;
import com.gardera.picsland.adapters.GvResourceDetailAdapter;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.controllers.AppController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ResourceDetailFrag extends Fragment implements View.OnClickListener {

    private final String TAG = getClass ().getSimpleName ();

    private View rootView;
    private TextView tbTitle;
    private ImageView tbBack;
    private GridView gridView;
    private RelativeLayout btnProcess;
    private ProgressBar progressBar;
    private TextView btnText, progText;

    /**
     * Kept so that cancelDownload can stop a running download.
     */
    private AsyncTask asyncTask;
    /**
     * Posts the delayed cache re-read. onDestroyView clears every callback on it.
     */
    private Handler mHandler = new Handler();
    private  GvResourceDetailAdapter mGvResourceDetailAdapter;
    private SharedPreferences mSharedPref;
    /**
     * Replaced by the Gson result, so it can become null when nothing is cached.
     */
    private ArrayList<RsResourcesItem> resources = new ArrayList<>();

    /**
     * downloadResult takes the values "success", "failed" and "canceled", written by the task and
     * read in onPostExecute. filename is overwritten by both the fetch loop and the save loop.
     */
    private String category, subcategory, savePath, filename, downloadResult = "";

    public static ResourceDetailFrag newInstance() {
        return new ResourceDetailFrag();
    }

    private void initView() {
        tbTitle = rootView.findViewById(R.id.toolbar_title);
        tbBack = rootView.findViewById(R.id.toolbar_back);
        gridView = rootView.findViewById(R.id.gridView);
        btnProcess = rootView.findViewById(R.id.btnProcess);
        progressBar = rootView.findViewById(R.id.btn_progressBar);
        btnText = rootView.findViewById(R.id.btnText);
        progText = rootView.findViewById(R.id.progText);
    }

    private void initValue() {
        mSharedPref = getActivity().getSharedPreferences ("Data Holder", Context.MODE_PRIVATE);
        // The subcategory serves both as the toolbar title and as the prefix of the cache key.
        subcategory = mSharedPref.getString("selectedSubcategory", "");
        tbTitle.setText(subcategory);
        tbTitle.setTypeface(AppController.getTypeface(getContext()));

        category = mSharedPref.getString("selectedTag", "");

        rootView.findViewById(R.id.root).setOnClickListener(this);
        tbBack.setOnClickListener(this);
        btnProcess.setOnClickListener(this);
        btnText.setTypeface(AppController.getTypeface(getContext()));
        progText.setTypeface(AppController.getTypeface(getContext()));

        // The key is the subcategory plus " Resources", for example "Cute Cats Resources". Gson
        // returns null for the empty default, which sends the flow to the network branch.
        resources = new Gson().fromJson(mSharedPref.getString(subcategory + " Resources", ""),
                new TypeToken<ArrayList<RsResourcesItem>>() {}.getType());

        if (resources == null) {
            if (ApiController.isNetworkOnline(getContext())) {
                rootView.findViewById(R.id.progressBar).setVisibility (View.VISIBLE);
                AppController.sendCategoryRequest(getContext ());
                // After a fixed 2000 ms the cache is read again; if the request has not stored the
                // list by then, resources stays null and the grid stays empty. onDestroyView
                // drops this callback.
                mHandler.postDelayed (new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.progressBar).setVisibility (View.GONE);
                        resources = new Gson().fromJson(mSharedPref.getString(subcategory + " Resources", ""),
                                new TypeToken<ArrayList<RsResourcesItem>>() {}.getType());
                        setResourcesDetail();
                    }
                }, 2000);
            } else {
                // With no cached list and no network, the whole activity is closed and a
                // no-internet toast is shown.
                getActivity().finish();
                Toasty.normal(getContext(), getString(R.string.msg_no_internet), getResources().getDrawable(R.drawable.ic_cloud_off_white)).show();
            }
        } else {
            setResourcesDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_resource_detail, container, false);
        initView();
        initValue();
        if (AppController.runAnalytics(getContext()))
            AppController.trackScreen(getActivity(), TAG);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing with a null token drops the pending re-read, so it cannot touch views after
        // they are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing while the list is null. The adapter gets the first value from getScreenDisplay.
     * The "Stickers" category gets six columns, and every other category keeps the layout's column
     * count.
     */
    private void setResourcesDetail() {
        if (resources != null) {
            mGvResourceDetailAdapter = new GvResourceDetailAdapter(getContext (), resources, AppController.getScreenDisplay (getActivity ()).get (0));

            if (category.equals("Stickers")) {
                gridView.setNumColumns(6);
            }

            gridView.setAdapter(mGvResourceDetailAdapter);
        }
    }

    public void startDownload() {
        // Builds external storage root + /Android/data/<package>/<category>/<subcategory>/, for
        // example .../Stickers/Cute Cats/.
        savePath = Environment.getExternalStorageDirectory ().getPath () + "/Android/data/" + getActivity().getPackageName() + "/" + category + "/" + subcategory + "/";
        final File directory = new File(savePath);

        if (!directory.exists ()) {
            new File (savePath).mkdirs();
        }

        if (resources != null) {
            // The number of entries already in the folder is compared with the list size. Equal
            // counts mean the set is treated as downloaded, and any other count starts a run.
            if (directory.list().length != resources.size()) {
                btnText.setVisibility(View.GONE);
                asyncTask = new DownloadFiles().execute(resources);
            } else {
                Toasty.info (getContext(), getString(R.string.msg_already_download), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void cancelDownload () {
        if (asyncTask != null) {
            // cancel(false) does not interrupt a fetch in progress. The task checks isCancelled
            // after each file it fetches.
            asyncTask.cancel(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnProcess:
                // A download starts only with both a network connection and write permission.
                // Otherwise the click does nothing here.
                if (ApiController.isNetworkOnline(getContext()) &&
                        AppController.permissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    startDownload();
                break;

            case R.id.toolbar_back:
                // Cancelling first lets a running task stop after its current file instead of
                // working for a hidden screen.
                cancelDownload();
                ((StoreActivity)getActivity()).hideFragment("Detail");
                break;
        }
    }

    /**
     * Always returns the URI of the private "Images" directory, while the PNG itself goes to
     * savePath + filename. Names that resolve outside savePath are not written.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, String filename){

        ContextWrapper wrapper = new ContextWrapper(getActivity());
        File file = wrapper.getDir("Images", Context.MODE_PRIVATE);

        if (!isInsideSavePath(filename)) {
            return Uri.parse(file.getAbsolutePath());
        }

        OutputStream stream = null;
        try{
            // Compress bitmap
            stream = new FileOutputStream(savePath + filename);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
            stream.flush();
            stream.close();
        }catch (IOException e){
            e.printStackTrace();
            // The run fails, and the partial file goes so that a retry fetches it again.
            new File(savePath + filename).delete();
            downloadResult = "failed";
        }finally {
            try {
                // Closing again here covers the case where compress or flush throws. A second
                // close on a FileOutputStream has no effect.
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Uri.parse(file.getAbsolutePath());
    }

    /**
     * Canonical paths resolve ".." and links. Example: with savePath ".../Cute Cats/", the name
     * "../Other/a.png" resolves to ".../Other/a.png" and is rejected. Appending the separator also
     * rejects a sibling folder such as ".../Cute Cats2".
     */
    private boolean isInsideSavePath(String name) {
        try {
            File base = new File(savePath).getCanonicalFile();
            File target = new File(savePath + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Takes the resource list, reports an integer percentage and returns the bitmaps it fetched.
     */
    private class DownloadFiles extends AsyncTask<ArrayList<RsResourcesItem>, Integer, List<Bitmap>> {

        // Names of the fetched files, in the same order as the returned bitmaps
        private final List<String> downloadedNames = new ArrayList<>();

        protected void onPreExecute() {
            // Each run starts with no result, so one from an earlier run is not kept.
            downloadResult = "";
            // The bar starts at zero for each run.
            progressBar.setProgress(0);
            progText.setVisibility(View.VISIBLE);
        }

        protected List<Bitmap> doInBackground(ArrayList<RsResourcesItem>... resApiItems) {
            List<Bitmap> bitmaps = new ArrayList<>();
            URL url;
            HttpURLConnection urlConnection = null;

            // Loops over the size of the list passed in but reads the resources field, which is
            // the same list that startDownload passes.
            for (int i = 0; i < resApiItems[0].size(); i++) {
                // Strips the server prefix from the path. Example: category "Stickers",
                // subcategory "Cute Cats" and path "images/resources/stickers/cute_cats/cat1.png"
                // give "cat1.png".
                filename = resources.get(i).getPath().replaceAll("images/resources/" + category.toLowerCase() + "/" + subcategory.toLowerCase ().replaceAll(" ", "_") + "/", "");
                // Files already present, and names that escape savePath, are skipped without a
                // fetch and publish no progress.
                if (isInsideSavePath(filename) && !new File(savePath + filename).exists()) {
                    url = AppController.stringToURL(getString(R.string.base_url) + resources.get(i).getPath());
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        InputStream is = urlConnection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        // A body that is not an image fails like a failed fetch.
                        if (bitmap == null) throw new IOException("not an image: " + filename);
                        bitmaps.add(bitmap);
                        downloadedNames.add(filename);
                        // The percentage comes from the item's position, not from the number of
                        // files fetched: with 4 items, the item at index 2 gives (3/4)×100 = 75.
                        int progress = (int) ((float) (i + 1) / resApiItems[0].size() * 100);
                        publishProgress(progress);
                        // Once cancelled, AsyncTask delivers the partial list to onCancelled
                        // instead of onPostExecute. A failure of an earlier file is kept.
                        if (!isCancelled()) {
                            if (!downloadResult.equals("failed")) downloadResult = "success";
                        } else {
                            return bitmaps;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "donwloadfiles = " + e.getMessage());
                        // One failed file makes the whole run fail, so the user can retry it.
                        downloadResult = "failed";
                    } finally {
                        // Disconnects after every attempted fetch, whether it succeeded or failed.
                        urlConnection.disconnect();
                    }
                }
            }
            // If every file was skipped, downloadResult keeps its start value, which matches none
            // of onPostExecute's branches, so the views are left as they are.
            return bitmaps;
        }

        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread, so updating the views here is allowed.
            progressBar.setProgress(progress[0]);
            progText.setText(progress[0] + "%");
        }

        protected void onCancelled(List<Bitmap> bitmaps) {
            downloadResult = "canceled";
            // The files fetched before the cancel are saved, and the button is reset, while the
            // screen is still there.
            if (isAdded()) onPostExecute(bitmaps);
        }

        protected void onPostExecute(List<Bitmap> bitmaps) {

            // Names and bitmaps were appended together, so index i pairs each bitmap with its
            // name. Each bitmap is recycled after saving, so it is not used again.
            for (int i = 0; i < bitmaps.size(); i++) {
                filename = downloadedNames.get(i);

                Bitmap selectedBitmap = bitmaps.get(i);
                saveImageToInternalStorage(selectedBitmap, filename);
                selectedBitmap.recycle();
            }

            // Success hides the download button. Failure resets the bar and offers a retry.
            // Cancelling resets the button to its download label.
            if (downloadResult.equals("success")) {
                btnProcess.setVisibility(View.GONE);
                Toasty.success (getActivity(), getString(R.string.msg_success_download), Toast.LENGTH_SHORT, true).show();
            } else if (downloadResult.equals("failed")) {
                progressBar.setProgress(0);
                progText.setVisibility(View.GONE);
                btnText.setVisibility(View.VISIBLE);
                btnText.setText("Retry Again");
                Toasty.error (getActivity(), getString(R.string.msg_error_download), Toast.LENGTH_SHORT, true).show();
            } else if (downloadResult.equals("canceled")) {
                progressBar.setProgress(0);
                progText.setVisibility(View.GONE);
                btnText.setVisibility(View.VISIBLE);
                btnText.setText("Download");
            }
        }
    }
}

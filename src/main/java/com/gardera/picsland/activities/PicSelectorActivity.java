package com.gardera.picsland.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.gardera.picsland.R;
import com.gardera.picsland.adapters.GvGalleryAdapter;
import com.gardera.picsland.adapters.SrvRatioSectionAdapter;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.enums.RecyclerViewType;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.holders.Photo;
import com.gardera.picsland.holders.PhotoAlbum;
import com.gardera.picsland.interfaces.OnLocalImagesObtained;
import com.gardera.picsland.interfaces.PermissionCallback;
import com.gardera.picsland.modeles.RatiosItem;
import com.gardera.picsland.utils.AnimationsUtils;
import com.gardera.picsland.utils.ContractsUtils;
import com.gardera.picsland.utils.DeviceManager;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * Full-screen photo picker for the mode stored under "selectedBtn". Picks go to the shared
 * selection, where the grid badges count them; next stores them under "selectedPhotos" and opens
 * the mode's screen, Freestyle choosing a canvas ratio first.
 */
public class PicSelectorActivity extends AppCompatActivity implements View.OnClickListener, PermissionCallback {

    private final String TAG = getClass().getSimpleName();

    /**
     * Social networks with a ratio table in ContractsUtils, in its order; "" is the general table.
     */
    private static final String[] RATIO_TABLES = {"", "Linkedin", "Facebook", "Instagram",
            "Twitter", "Youtube", "Google+", "Tumblr", "Pinterest"};

    private View vLoading;
    private GridView gridView;
    private MaterialSpinner spinner;
    private RecyclerView rvRatios;

    private SharedPreferences.Editor spEditor;
    private int selectedBtn;
    private int maxPhotos;
    private int screenWidth;

    private ArrayList<PhotoAlbum> mLocalAlbums;
    private GvGalleryAdapter mGalleryAdapter;

    private void initView() {
        vLoading = findViewById(R.id.loading);
        gridView = (GridView) findViewById(R.id.gv_gallery);
        spinner = (MaterialSpinner) findViewById(R.id.sp_folders);
        rvRatios = (RecyclerView) findViewById(R.id.rv_ratios);

        findViewById(R.id.tb_back).setOnClickListener(this);
        findViewById(R.id.tb_next).setOnClickListener(this);
    }

    private void initValue() {
        AnimationsUtils.initAnimationsValue(getApplicationContext());
        screenWidth = AppController.getScreenDisplay(this).get(0);

        SharedPreferences settings = getSharedPreferences("Data Holder", MODE_PRIVATE);
        spEditor = settings.edit();
        selectedBtn = settings.getInt("selectedBtn", 0);
        // The editor edits one photo; a collage has layouts for 1 to 9 photos.
        maxPhotos = (selectedBtn == R.id.cv_editor) ? 1 : 9;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_selector);

        initView();
        initValue();
        // check the read external storage was granted or not
        if (AppController.permissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showLocalPhotos();
        }

        //Analytics
        if (AppController.runAnalytics(this)) AppController.trackScreen(getApplicationContext(), TAG);
    }

    public void showLocalPhotos() {
        vLoading.setVisibility(View.VISIBLE);
        DeviceManager.getPhoneAlbums(this, new OnLocalImagesObtained() {
            @Override
            public void onComplete(ArrayList<PhotoAlbum> albums) {
                // Case-sensitive name order, as in PicSelectorFrag.
                Collections.sort(albums, new Comparator<PhotoAlbum>() {
                    @Override
                    public int compare(PhotoAlbum s1, PhotoAlbum s2) {
                        return s1.getName().compareTo(s2.getName());
                    }
                });
                mLocalAlbums = albums;

                if (mLocalAlbums.size() <= 0) {
                    findViewById(R.id.img_no_image).setVisibility(View.VISIBLE);
                } else {
                    showAlbums(mLocalAlbums);
                }
                vLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                findViewById(R.id.img_no_image).setVisibility(View.VISIBLE);
                vLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The spinner lists the albums in their order, so a spinner position is also an index into
     * albums.
     */
    private void showAlbums(final ArrayList<PhotoAlbum> albums) {
        final List<String> folderNames = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            folderNames.add(albums.get(i).getName());
        }
        spinner.setItems(folderNames);

        // An album named exactly "Camera" opens first; otherwise the first name in sorted order.
        int selected = folderNames.contains("Camera") ? folderNames.indexOf("Camera") : 0;
        spinner.setSelectedIndex(selected);
        showAlbumPhotos(albums.get(selected).getAlbumPhotos());

        spinner.setDropdownMaxHeight((int) (AppController.getScreenDisplay(this).get(1) / 1.5));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                showAlbumPhotos(albums.get(position).getAlbumPhotos());
            }
        });
    }

    private void showAlbumPhotos(final ArrayList<Photo> photos) {
        // One adapter is kept for the screen's life; later albums only swap its list.
        if (mGalleryAdapter == null) {
            mGalleryAdapter = new GvGalleryAdapter(this, photos, true);
            gridView.setAdapter(mGalleryAdapter);
        } else {
            mGalleryAdapter.setPhotos(photos);
            mGalleryAdapter.notifyDataSetChanged();
        }

        // The listener is re-set on each call so positions index into the list now shown.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                pickPhoto(photos.get(position).getPhotoPath());
            }
        });
    }

    /**
     * The same photo may be picked more than once; the badge counts the picks. With one photo
     * allowed a new pick replaces the old one, otherwise picks past the limit are ignored.
     */
    private void pickPhoto(String path) {
        ArrayList<String> selectedPhotos = DataHolderClass.getInstance().getSelectedPhotos();
        if (maxPhotos == 1) {
            selectedPhotos.clear();
            selectedPhotos.add(path);
        } else if (selectedPhotos.size() < maxPhotos) {
            selectedPhotos.add(path);
        }
        mGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * The picks go to "selectedPhotos" as a Gson JSON list; commit writes them before the next
     * screen reads them.
     */
    private void goNext() {
        ArrayList<String> selectedPhotos = DataHolderClass.getInstance().getSelectedPhotos();
        if (selectedPhotos.isEmpty()) {
            Toasty.warning(this, "Pick a photo first", Toast.LENGTH_SHORT, true).show();
            return;
        }
        spEditor.putString("selectedPhotos", new Gson().toJson(selectedPhotos));
        spEditor.commit();

        if (selectedBtn == R.id.cv_editor) {
            startActivity(new Intent(this, EditorActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (selectedBtn == R.id.cv_collage) {
            startActivity(new Intent(this, CollageActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (selectedBtn == R.id.cv_freestyle) {
            showRatios();
        }
    }

    /**
     * One section per ratio table. Each ContractsUtils(String) rebuilds the shared ratioContracts,
     * so its names and values are copied before the next table is built.
     */
    private void showRatios() {
        ArrayList<RatiosItem> ratioItems = new ArrayList<>();
        for (String socialNetwork : RATIO_TABLES) {
            new ContractsUtils(socialNetwork);
            ratioItems.add(new RatiosItem(socialNetwork,
                    new ArrayList<>(ContractsUtils.ratioContracts.keySet()),
                    new ArrayList<>(ContractsUtils.ratioContracts.values())));
        }

        rvRatios.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvRatios.setAdapter(new SrvRatioSectionAdapter(this, RecyclerViewType.GRID, ratioItems, screenWidth));
        rvRatios.setVisibility(View.VISIBLE);
        rvRatios.startAnimation(AnimationsUtils.SlideBottomIn);
    }

    /**
     * Called by SrvRatioItemsAdapter. 0 x 0 is "Custom Size", whose dialog stores the size and
     * opens the collage screen itself.
     */
    public void setSelectedRatio(int width, int height) {
        if (width == 0 && height == 0) {
            Intent mIntent = new Intent(this, AlertDialogActivity.class);
            mIntent.putExtra("layoutName", "Custom Size");
            startActivity(mIntent);
        } else {
            spEditor.putInt("ratioWidth", width);
            spEditor.putInt("ratioHeight", height);
            spEditor.commit();

            startActivity(new Intent(this, CollageActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_back:
                onBackPressed();
                break;
            case R.id.tb_next:
                goNext();
                break;
        }
    }

    // Events: if user click the back button
    @Override
    public void onBackPressed() {
        // An open ratio list closes first, back to the photos.
        if (rvRatios.getVisibility() == View.VISIBLE) {
            rvRatios.setVisibility(View.GONE);
            rvRatios.startAnimation(AnimationsUtils.SlideBottomOut);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppController.onSettingsResult(this, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionGranted() {
        showLocalPhotos();
    }
}

/*
 * Shows the device's photo albums in a bottom sheet, with a dropdown of album names and a grid of
 * the chosen album's photos, and passes the tapped photo to the hosting activity. onCreateView
 * inflates the sheet and starts an asynchronous album load through DeviceManager. The load
 * callback sorts and filters the albums, then showAlbums fills the dropdown, drops photos that
 * BitmapController.corruptedImage flags, and shows one album through showAlbumPhotos.
 * showAlbumPhotos reuses one grid adapter across album switches. Every step reads views from
 * rootView, so inflation has to come before loading.
 */
package com.gardera.picsland.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.adapters.GvGalleryAdapter;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.holders.Photo;
import com.gardera.picsland.holders.PhotoAlbum;
import com.gardera.picsland.interfaces.OnLocalImagesObtained;
import com.gardera.picsland.utils.DeviceManager;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PicSelectorFrag extends BottomSheetDialogFragment {

    /**
     * The runtime simple class name, sent as the screen name when analytics run.
     */
    private final String TAG = getClass().getSimpleName();

    private View rootView;
    private ImageView ivClose;
    private GridView gridView;
    private MaterialSpinner spinner;
    private View vLoading;

    /**
     * Holds the same list object the load callback receives, so removing albums from it changes
     * that list too.
     */
    private ArrayList <PhotoAlbum> mLocalAlbums;
    private BottomSheetBehavior mBottomSheetBehavior = new BottomSheetBehavior ();
    /**
     * Built on the first album shown and then reused, with its photo list swapped on later calls.
     */
    private GvGalleryAdapter mGalleryAdapter;

    /**
     * Runs only after rootView is inflated. The close button dismisses the sheet and then clears
     * DataHolderClass's picked photo, so closing leaves no photo picked.
     */
    private void initView() {
        vLoading = rootView.findViewById (R.id.loading);

        ivClose = rootView.findViewById (R.id.iv_close);
        ivClose.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                dismiss ();
                DataHolderClass.getInstance ().setPickedPhoto (null);
            }
        });
    }

    public static PicSelectorFrag newInstance() {
        return new PicSelectorFrag ();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate (R.layout.fragment_picselector_sheet, container, false);
        initView ();
        // Needs vLoading from initView, so this call has to come after it.
        showLocalPhotos ();

        if (AppController.runAnalytics (getContext ())) {
            AppController.trackScreen (getActivity (), TAG);
        }
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because a BottomSheetDialogFragment builds a BottomSheetDialog.
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog (savedInstanceState);
        bottomSheetDialog.setOnShowListener (new DialogInterface.OnShowListener () {
            @Override
            public void onShow(DialogInterface dialog) {
                final BottomSheetDialog d = (BottomSheetDialog) dialog;
                // The library's sheet container exists only once the dialog is showing, which is
                // why the behaviour is looked up inside the show listener.
                FrameLayout bottomSheet = d.findViewById (R.id.design_bottom_sheet);
                final BottomSheetBehavior behaviour = BottomSheetBehavior.from (bottomSheet);
                behaviour.setBottomSheetCallback (new BottomSheetBehavior.BottomSheetCallback () {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {
                        // A sheet swiped fully away is dismissed so no
                        // invisible dialog stays open.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dialog.dismiss ();
                        }
                        // Every drag is forced back to expanded, so the sheet
                        // never rests half open.
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behaviour.setState (BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });
            }
        });
        return bottomSheetDialog;
    }

    public void showLocalPhotos() {
        vLoading.setVisibility (View.VISIBLE);
        DeviceManager.getPhoneAlbums (getContext (), new OnLocalImagesObtained () {
            @Override
            public void onComplete(final ArrayList <PhotoAlbum> albums) {

                // Sorts by name with String.compareTo, which is case-sensitive: "Zoo" sorts before
                // "apple".
                Collections.sort (albums, new Comparator <PhotoAlbum> () {
                    @Override
                    public int compare(PhotoAlbum s1, PhotoAlbum s2) {
                        return s1.getName ().compareTo (s2.getName ());
                    }
                });

                mLocalAlbums = albums;
                // Drops albums whose name contains "video" in any case or the digit 0. After a
                // removal, i-- rechecks the slot that the next album shifted into. Example:
                // ["Camera", "Videos", "Screens"] removes "Videos" at i=1, then checks "Screens"
                // at i=1 again.
                for (int i = 0; i < albums.size (); i++) {

                    if (mLocalAlbums.get (i).getName ().toLowerCase ().contains ("video")
                            || mLocalAlbums.get (i).getName ().toLowerCase ().contains ("0")) {
                        mLocalAlbums.remove (i);
                        i--;
                    }
                }

                if (mLocalAlbums.size () <= 0) {
                    // The no-image marker is looked up in the activity's layout, not in the sheet.
                    getActivity ().findViewById (R.id.img_no_image).setVisibility (View.VISIBLE);
                } else {
                    showAlbums (mLocalAlbums);
                }

                // The loader is hidden after both the empty and the filled outcome.
                vLoading.setVisibility (View.GONE);
            }

            @Override
            public void onError() {
                getActivity ().findViewById (R.id.img_no_image).setVisibility (View.VISIBLE);
                vLoading.setVisibility (View.GONE);
            }
        });
    }

    /**
     * One name is added per album in order, so a dropdown position is also an index into albums.
     * Removing flagged photos changes each album's photo list in place.
     */
    private void showAlbums(final ArrayList <PhotoAlbum> albums) {

        spinner = rootView.findViewById (R.id.sp_folders);

        final List <String> folderNames = new ArrayList <> ();

        for (int i = 0; i < albums.size (); i++) {
            folderNames.add (albums.get (i).getName ());

            for (int j = 0; j < albums.get (i).getAlbumPhotos ().size (); j++) {
                if (BitmapController.corruptedImage (albums.get (i).getAlbumPhotos ().get (j).getPhotoPath ())) {
                    albums.get (i).getAlbumPhotos ().remove (j);
                    j--;
                }
            }
        }

        spinner.setItems (folderNames);

        // An album named exactly "Camera" is preferred. Otherwise the first album in sorted order
        // is shown. With duplicate names, indexOf picks the first match.
        if (folderNames.contains ("Camera")) {
            spinner.setSelectedIndex (spinner.getItems ().indexOf ("Camera"));
            showAlbumPhotos (albums.get (folderNames.indexOf ("Camera")).getAlbumPhotos ());
        } else {
            spinner.setSelectedIndex (0);
            showAlbumPhotos (albums.get (folderNames.indexOf (spinner.getItems ().get (0))).getAlbumPhotos ());
        }

        // Caps the dropdown at the second value from getScreenDisplay divided by 1.5 and
        // truncated: 1920 gives 1280.
        spinner.setDropdownMaxHeight ((int) (AppController.getScreenDisplay (getActivity ()).get (1) / 1.5));

        spinner.setOnItemSelectedListener (new MaterialSpinner.OnItemSelectedListener () {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Removes unreadable photos, then refreshes the grid when i reaches the last
                // remaining index. If every photo is removed, i ends at -1 and an empty grid is
                // shown. An album that starts with no photos is shown empty after the loop.
                for (int i = 0; i < albums.get (position).getAlbumPhotos ().size (); i++) {
                    if (BitmapController.corruptedImage (albums.get (position).getAlbumPhotos ().get (i).getPhotoPath ())) {
                        albums.get (position).getAlbumPhotos ().remove (i);
                        i--;
                    }

                    if (i == albums.get (position).getAlbumPhotos ().size () - 1) {
                        showAlbumPhotos (albums.get (position).getAlbumPhotos ());
                    }
                }
                if (albums.get (position).getAlbumPhotos ().isEmpty ()) {
                    showAlbumPhotos (albums.get (position).getAlbumPhotos ());
                }
            }
        });
    }

    /**
     * The click listener is set again on every call and captures this call's photos list, so a
     * grid position always indexes the album that is shown.
     */
    private void showAlbumPhotos(final ArrayList <Photo> photos) {
        gridView = rootView.findViewById (R.id.gv_gallery);

        if (mGalleryAdapter == null) {
            mGalleryAdapter = new GvGalleryAdapter (getContext (), photos, false);
            vLoading.setVisibility (View.GONE);
        } else {
            mGalleryAdapter.setPhotos (photos);
            mGalleryAdapter.notifyDataSetChanged ();
            vLoading.setVisibility (View.GONE);
        }

        gridView.setAdapter (mGalleryAdapter);
        gridView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView <?> adapterView, View view, int position, long id) {
                File imgFile = new File (photos.get (position).getPhotoPath ());

                Bitmap pPhoto = null;
                BitmapFactory.Options options = new BitmapFactory.Options ();
                // BitmapFactory treats a sample size below 1 as 1, so the file is decoded at full
                // size.
                options.inSampleSize = 0;

                // The fragment tag picks the action. For "Add", only the path is used and no
                // bitmap is decoded. Every other tag decodes the file.
                if (!"Add".equals (getTag ())) {
                    pPhoto = BitmapFactory.decodeFile (imgFile.getAbsolutePath (), options);
                }

                // For "Blur", a copy scaled by createFitBitmap to the first value from
                // getScreenDisplay is also stored in DataHolderClass.
                if ("Blur".equals (getTag ())) {
                    DataHolderClass.getInstance ().setPickedPhoto (BitmapController.createFitBitmap (pPhoto, AppController.getScreenDisplay (getActivity ()).get (0)));
                }

                // Only a CollageActivity host gets the result: a sticker path for "Add", otherwise
                // the decoded bitmap together with the tag.
                if (getActivity () instanceof CollageActivity) {
                    if ("Add".equals (getTag ())) {
                        ((CollageActivity) getActivity ()).addPhotoSticker (photos.get (position).getPhotoPath ());
                    } else {
                        ((CollageActivity) getActivity ()).setPickedPhoto (pPhoto, getTag ());
                    }
                } else {
                    if (getActivity () instanceof EditorActivity) {
                    }
                }

                // The sheet closes after every tap, whatever the host activity is.
                dismiss ();
            }
        });
    }
}

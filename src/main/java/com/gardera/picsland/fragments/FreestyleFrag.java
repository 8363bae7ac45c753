/*
 * Builds the freestyle collage editor: a frame sized to a stored aspect ratio holds a background
 * layer, freely placed photo stickers, image stickers and text stickers, and the result is saved
 * as a PNG. The bottom bar drives the panels through setBottomBar. The hosting CollageActivity
 * calls the public methods (setPhotosSticker, addImgSticker, addTextStickView, addThisBackground,
 * setPickedPhoto, savePhoto) to push content in. The DataHolderClass singleton carries photos,
 * text, font and start positions between this fragment and the activity. The "Data Holder"
 * preferences supply the ratio and cached background lists. Saving opens AlertDialogActivity for a
 * result, then runs the SavePhoto task, which captures flImage's drawing cache off the UI thread
 * and registers the file with the media store.
 */
package com.gardera.picsland.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.AlertDialogActivity;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.PreviewActivity;
import com.gardera.picsland.adapters.RvBgCategoryMenuAdapter;
import com.gardera.picsland.adapters.RvBgDetailMenuAdapter;
import com.gardera.picsland.adapters.RvColorsMenuAdapter;
import com.gardera.picsland.adapters.RvQuickMenuAdapter;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.modeles.StickerPropertyModel;
import com.gardera.picsland.utils.AnimationsUtils;
import com.gardera.picsland.utils.ContractsUtils;
import com.gardera.picsland.views.FreestyleStickerView;
import com.gardera.picsland.views.ImageStickerView;
import com.gardera.picsland.views.PhotoView;
import com.gardera.picsland.views.TextStickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

/**
 * Acts as click listener only for the toolbar close and save buttons, which initView wires to this
 * instance.
 */
public class FreestyleFrag extends Fragment implements View.OnClickListener {
    /**
     * Used as the log tag and as the screen name sent to analytics in onCreateView.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Takes no arguments: all input comes later from the DataHolderClass singleton, shared
     * preferences and the activity's calls.
     */
    public static FreestyleFrag newInstance() {
        return new FreestyleFrag();
    }

    private View rootView;
    private ContractsUtils mContractsUtils;
    private SharedPreferences mSharedPref;
    private int screenWidth, screenHeight;
    private FrameLayout flImage;
    private FrameLayout flLayout;
    private FrameLayout flImgSticker;
    private FrameLayout flTextSticker;
    private View viewBackground;
    /**
     * Its tag is read as an integer index into bitmapFinalList by setPickedPhoto with "Replace"
     * and by changePhoto.
     */
    private View photoClicked = null;
    /**
     * These three hold the most recently created sticker of each kind; a background tap and the
     * save task pass them to the matching NonEdit setters.
     */
    private FreestyleStickerView photoSticker;
    private ImageStickerView imgSticker;
    private TextStickerView textSticker;
    /**
     * Holds stickers of all three kinds in creation order; the onTop callbacks move a sticker to
     * the end of this list.
     */
    private ArrayList<View> allStickerView = new ArrayList<>();
    /**
     * Centre of viewBackground in its parent's coordinates, computed in setPhotosSticker; new
     * photo and image stickers start here and the text tab hands it to the editor. Until
     * setPhotosSticker runs both are 0.
     */
    private int centreX, centreY;
    private RecyclerView rvLayouts;
    private RecyclerView rvQuickMenu;
    private RecyclerView rvBgMenu;
    private RecyclerView rvBgdMenu;
    private ImageView ivBackground;
    private IndicatorSeekBar sbBorderWidth;
    private int sbBorderWidthMax;
    private IndicatorSeekBar sbRoundedCorner;
    private BottomBar bottomBar;
    private IndicatorSeekBar sbBlur, sbScale;
    private MaterialSpinner mspgType;
    private RvQuickMenuAdapter mQuickMenuAdapter;
    private RvBgCategoryMenuAdapter mBgCategoryMenuAdapter;
    private RvBgDetailMenuAdapter mBgDetailMenuAdapter;
    private RvColorsMenuAdapter mColorMenuAdapter;
    /**
     * The sticker of each kind currently in edit mode; each kind has its own, so one photo, one
     * image and one text sticker can be in edit at once.
     */
    private FreestyleStickerView currentPhotoSticker;
    private ImageStickerView currentImgSticker;
    private TextStickerView currentTextSticker;
    /**
     * bitmapFinalList and pathList are parallel lists indexed by a photo view's tag; the two
     * update lists are scratch space filled by updatePhotosOrder.
     */
    private ArrayList<Bitmap> bitmapFinalList = new ArrayList<>();
    private ArrayList<Bitmap> updateBitmapFinalList = new ArrayList<>();
    private ArrayList<String> pathList = new ArrayList<>();
    private ArrayList<String> updatePathList = new ArrayList<>();
    private ArrayList<String> quickMenuNames = new ArrayList<>();
    private List<Integer> quickMenuIcons = new ArrayList<>();
    private ArrayList<RsSubCategoriesItem> bgCategories = new ArrayList<>();
    private ArrayList<RsResourcesItem> bgResources = new ArrayList<>();
    /**
     * Same order as the spinner items set in initView, so a spinner position maps straight to a
     * gradient type.
     */
    private String[] directionsMenu = new String[]{"Linear", "Radial", "Sweep"};

    private int wRatio, hRatio;
    private int gridPadding = 4, gridRounded = 0;
    /**
     * Ratio read from preferences in setRatioLayout; it is passed to the ratio dialog when saving.
     */
    private int layoutWidth, layoutHeight;
    /**
     * Last panel tab; the add methods reselect it so the bar returns to the panel after tabs that
     * only open a dialog or editor.
     */
    private int selectedTab = R.id.tab_layouts;
    /**
     * Read both by the gradient preview adapter and by the shader factory in addThisBackground, so
     * both render the same type and direction.
     */
    private String gradientType = "Linear";
    private String linearDirection = "Horizontal";
    private InterstitialAd mInterstitialAd;

    /**
     * Stops a second save tap from opening another ratio dialog; onResume, savePhoto and
     * onPostExecute clear it.
     */
    private boolean isSaveClicked = false;

    /**
     * Binds every view field; initValue and the later setup steps in onCreateView use these
     * fields, so this must run first.
     */
    private void initView() {
        flImage = (FrameLayout) rootView.findViewById(R.id.fl_image);
        flLayout = (FrameLayout) rootView.findViewById(R.id.fl_layout);
        flImgSticker = (FrameLayout) rootView.findViewById(R.id.fl_img_sticker);
        flTextSticker = (FrameLayout) rootView.findViewById(R.id.fl_text_sticker);
        viewBackground = rootView.findViewById(R.id.view_background);
        rvLayouts = (RecyclerView) rootView.findViewById(R.id.rv_menu_layouts);
        rvQuickMenu = (RecyclerView) rootView.findViewById(R.id.rv_quick_menu);
        rvBgMenu = (RecyclerView) rootView.findViewById(R.id.rv_bg_menu);
        rvBgdMenu = (RecyclerView) rootView.findViewById(R.id.rv_bgd_menu);
        ivBackground = (ImageView) rootView.findViewById(R.id.iv_background);
        sbBorderWidth = (IndicatorSeekBar) rootView.findViewById(R.id.sb_border_width);
        sbRoundedCorner = (IndicatorSeekBar) rootView.findViewById(R.id.sb_rounded_corner);
        bottomBar = (BottomBar) rootView.findViewById(R.id.bottomBar);
        bottomBar.setDefaultTabPosition(0);
        // Every tab selection, including reselection from code through selectTabWithId, goes
        // through setBottomBar.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                setBottomBar(tabId);
            }
        });

        sbBlur = (IndicatorSeekBar) rootView.findViewById(R.id.sb_blur);
        sbScale = (IndicatorSeekBar) rootView.findViewById(R.id.sb_scale);
        mspgType = (MaterialSpinner) rootView.findViewById(R.id.sp_gType);
        // Item positions 0, 1, 2 line up with directionsMenu, which onItemSelected indexes by
        // position.
        mspgType.setItems("Linear", "Radial", "Sweep");
        // The rounded-corner row is hidden below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.ll_rounded_corner).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.tb_close).setOnClickListener(this);
        rootView.findViewById(R.id.tb_save).setOnClickListener(this);
    }

    private void initValue() {
        AnimationsUtils.initAnimationsValue(getActivity());

        // getScreenDisplay returns a list whose index 0 is the width and index 1 is the height;
        // both size the frame and the stickers.
        screenWidth = AppController.getScreenDisplay(getActivity()).get(0);
        screenHeight = AppController.getScreenDisplay(getActivity()).get(1);
        // The same preferences file holds the chosen ratio and the cached JSON for background
        // categories and resources.
        mSharedPref = getActivity().getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        pathList = DataHolderClass.getInstance().getSelectedPhotos();

        // A tap on the background takes every sticker kind out of edit mode; the NonEdit setters
        // accept the null that remains when no sticker of a kind exists.
        viewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPhotoStickerNonEdit(photoSticker);
                setCurrentImgStickerNonEdit(imgSticker);
                setCurrentTextStickerNonEdit(textSticker);
            }
        });
        isSaveClicked = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching; the fragment manager attaches the returned root.
        rootView = inflater.inflate(R.layout.fragment_freestyle, container, false);

        initView();
        initValue();

        ((CollageActivity) getActivity()).initPhotos();

        // Opens the backgrounds panel directly, which also records it as selectedTab.
        setBottomBar(R.id.tab_backgrounds);
        // Sizes the frame before the first layout pass, so the mutated layout params take effect
        // without a separate request.
        setRatioLayout();
        setBackgroundCategory();

        setBanner();
        setInterstitialAd();

        if (AppController.runAnalytics(getContext()))
            AppController.trackScreen(getActivity(), TAG);

        return rootView;
    }

    /**
     * Only the backgrounds tab changes the visible panels and selectedTab. The add-photo, stickers
     * and text tabs open a picker, sticker list or text editor, and selectedTab keeps the last
     * panel to return to.
     */
    private void setBottomBar(int tabId) {
        switch (tabId) {
            case R.id.tab_add_photo:
                // The "Add" tag tells the picker this is an add-photo request; the blur panel
                // opens the same picker with "Blur".
                PicSelectorFrag.newInstance().show(getActivity().getSupportFragmentManager(), "Add");
                break;
            case R.id.tab_backgrounds:
                rvLayouts.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_adjusts).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_backgrounds).setVisibility(View.VISIBLE);
                rvBgMenu.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_background_detail).setVisibility(View.GONE);
                selectedTab = R.id.tab_backgrounds;
                break;
            case R.id.tab_stickers:
                ((CollageActivity) getActivity()).showImgStickersList("Emojis");
                break;
            case R.id.tab_text:
                // Seeds the editor with a neutral placement: the frame centre, no rotation and
                // scale 1.
                DataHolderClass.getInstance().setLayout_x(centreX);
                DataHolderClass.getInstance().setLayout_y(centreY);
                DataHolderClass.getInstance().setmRotateAngle(0);
                DataHolderClass.getInstance().setmScale(1);
                ((CollageActivity) getActivity()).showTextEditor();
                Log.d(TAG, "screenWidth = " + DataHolderClass.getInstance().getLayout_x() + " " + DataHolderClass.getInstance().getLayout_y());
                break;
        }
    }

    /**
     * Takes the singleton's bitmaps only when the local list is empty, so a list already filled or
     * reordered here is kept.
     */
    public void setPhotosSticker() {
        if (bitmapFinalList.size() <= 0) {
            bitmapFinalList = DataHolderClass.getInstance().getBitmapsFinal();
        }
        // Uses the current position and size of viewBackground, so it needs a finished layout;
        // before that width is 0 and the centre is the view's origin. Example: x = 5 and width
        // 1070 give centreX = 5 + 535 = 540.
        centreX = (int) (viewBackground.getX() + viewBackground.getWidth()/2);
        centreY = (int) (viewBackground.getY() + viewBackground.getHeight()/2) ;
        for (Bitmap bitmapFinal : bitmapFinalList) {
            addPhotoSticker(bitmapFinal);
        }
    }

    /**
     * Creates one movable photo sticker at the frame centre, sized against flLayout and the
     * screen, and told how many photos there are.
     */
    public void addPhotoSticker(final Bitmap bitmapFinal) {
        // Reselects the last panel tab so the bar leaves the add-photo tab.
        bottomBar.selectTabWithId(selectedTab);
        photoSticker = new FreestyleStickerView(getContext(), centreX, centreY, flLayout.getWidth(), flLayout.getHeight(), bitmapFinalList.size(), screenWidth, screenHeight);
        photoSticker.setBitmap(bitmapFinal);
        photoSticker.setOperationListener(new FreestyleStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                allStickerView.remove(currentPhotoSticker);
                flLayout.removeView(currentPhotoSticker);
            }

            @Override
            public void onEdit(FreestyleStickerView stickerView) {
                // currentPhotoSticker is non-null here, because each sticker becomes current
                // through setCurrentPhotoStickerEdit when it is created, before it can call back.
                currentPhotoSticker.setInEdit(false);
                currentPhotoSticker = stickerView;
                currentPhotoSticker.setInEdit(true);
            }

            @Override
            public void onTop(FreestyleStickerView stickerView) {
                // Moves the sticker to the end of allStickerView; a sticker already last returns
                // early. Only the list changes here, and flLayout's children are left in place.
                int position = allStickerView.indexOf(stickerView);
                if (position == allStickerView.size() - 1) {
                    return;
                }
                FreestyleStickerView stickerTemp = (FreestyleStickerView) allStickerView.remove(position);
                allStickerView.add(allStickerView.size(), stickerTemp);
            }
        });
        // Each sticker view fills the whole flLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flLayout.addView(photoSticker, layoutParams);
        allStickerView.add(photoSticker);
        // Starts the sticker from a fresh property model instead of any stored placement.
        photoSticker.calculate(new StickerPropertyModel());
        // The new sticker becomes the one in edit, and the previous one leaves edit mode.
        setCurrentPhotoStickerEdit(photoSticker);
    }

    /**
     * newSticker must be non-null: it becomes current and is switched into edit mode.
     */
    private void setCurrentPhotoStickerEdit(FreestyleStickerView newSticker) {
        if (currentPhotoSticker != null)
            currentPhotoSticker.setInEdit(false);
        currentPhotoSticker = newSticker;
        currentPhotoSticker.setInEdit(true);
    }

    /**
     * Accepts null. The current reference moves to newSticker, but nothing is left in edit mode,
     * so a later onEdit callback still has a non-null sticker to switch off when one exists.
     */
    private void setCurrentPhotoStickerNonEdit(FreestyleStickerView newSticker) {
        if (currentPhotoSticker != null)
            currentPhotoSticker.setInEdit(false);
        currentPhotoSticker = newSticker;
        if (newSticker != null)
            currentPhotoSticker.setInEdit(false);
    }

    /**
     * Fits the frame so its longer side equals the screen width minus 10dp, in each of the three
     * branches, and the other side keeps the stored ratio. Without a stored ratio the screen size
     * itself is the ratio. Example: ratio 4:3, screen width 1080 and 10dp = 30px give 1050 by 787
     * (787.5 truncated); a ratio of 3:4 gives 787 by 1050.
     */
    public void setRatioLayout() {
        layoutWidth = mSharedPref.getInt("ratioWidth", screenWidth);
        layoutHeight = mSharedPref.getInt("ratioHeight", screenHeight);

        int mWidth = 0;
        int mHeight = 0;

        if (layoutWidth > layoutHeight) {
            mWidth = screenWidth - AppController.dpToPx(getActivity(), 10);
            mHeight = (int) ((double) layoutHeight / layoutWidth * mWidth);
        } else if (layoutWidth < layoutHeight) {
            // A portrait frame also uses the screen width for its height, so it stays within the
            // same square as the other cases.
            mHeight = screenWidth - AppController.dpToPx(getActivity(), 10);
            mWidth = (int) ((double) layoutWidth / layoutHeight * mHeight);
        } else if (layoutWidth == layoutHeight) {
            mWidth = screenWidth - AppController.dpToPx(getActivity(), 10);
            mHeight = screenWidth - AppController.dpToPx(getActivity(), 10);
        }
        // Mutates the existing layout params instead of setting new ones.
        flImage.getLayoutParams().width = mWidth;
        flImage.getLayoutParams().height = mHeight;

    }

    /**
     * Loads the cached background subcategories and, while online, asks ApiController to refresh
     * each one's resources by name and id when ApiController allows a request for that name.
     */
    public void setBackgroundCategory() {
        Gson gson = new Gson();
        String json = mSharedPref.getString("Backgrounds SubCategories", "");
        Type type = new TypeToken<ArrayList<RsSubCategoriesItem>>() {
        }.getType();
        bgCategories = gson.fromJson(json, type);
        // Gson gives null for a list not cached yet: the menu then holds the built-in entries.
        if (bgCategories == null) bgCategories = new ArrayList<>();

        for (int i = 0; i < bgCategories.size(); i++) {
            if (ApiController.isNetworkOnline(getActivity()))
                if (ApiController.isAllowRequest(getActivity(), bgCategories.get(i).getName())) {
                    ApiController.jsonResources(getActivity(), bgCategories.get(i).getName(), bgCategories.get(i).getId());
                }
        }
        // The built-in menu entries from resources and the downloaded categories are passed
        // together to one horizontal category adapter.
        String[] stringBackgroundMenu = getResources().getStringArray(R.array.background_menu);

        rvBgMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mBgCategoryMenuAdapter = new RvBgCategoryMenuAdapter(getContext(), stringBackgroundMenu, bgCategories, screenWidth);
        rvBgMenu.setAdapter(mBgCategoryMenuAdapter);

        // The back arrow hides the detail panel and plays the slide-out animation.
        rootView.findViewById(R.id.iv_bgd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.ll_background_detail).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_background_detail).startAnimation(AnimationsUtils.SlideUpOut);
            }
        });
    }

    /**
     * Shows the detail panel for a chosen category. "White", "Blur", "Gradients" and "Colors" are
     * built in; any other name is a downloaded category whose resource list is cached under
     * "<category> Resources".
     */
    public void setBackgroundDetailMenu(final String category) {
        // White applies at once, so it never opens the detail panel.
        if (!category.equals("White")) {
            rootView.findViewById(R.id.ll_background_detail).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_background_detail).startAnimation(AnimationsUtils.SlideUpIn);
        }
        if (category.equals("Gradients")) {
            // Gradient swatches use a 40dp strip; every other list uses 80dp.
            rvBgdMenu.getLayoutParams().height = AppController.dpToPx(getActivity(), 40);
        }else {
            rvBgdMenu.getLayoutParams().height = AppController.dpToPx(getActivity(), 80);
        }
        // Blur has no list: its panel holds the picker button and the blur and scale bars instead.
        if (category.equals("Blur")) {
            rootView.findViewById(R.id.ll_blur).setVisibility(View.VISIBLE);
            rvBgdMenu.setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_blur_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicSelectorFrag.newInstance().show(getActivity().getSupportFragmentManager(), "Blur");
                }
            });
        } else {
            rootView.findViewById(R.id.ll_blur).setVisibility(View.GONE);
            rvBgdMenu.setVisibility(View.VISIBLE);
        }
        if (category.equals("Gradients")) {
            rootView.findViewById(R.id.ll_gradients_bar).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_gradients_bar).setVisibility(View.GONE);
        }
        if (category.equals("White")) {
            ivBackground.setVisibility(View.GONE);
            viewBackground.setBackgroundColor(Color.WHITE);
        }else if (category.equals("Blur")) {
            sbBlur.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    // Re-blurs the photo already picked, if there is one, so moving the bar
                    // previews the new radius.
                    if (DataHolderClass.getInstance().getPickedPhoto() != null) {
                        setPickedPhoto(DataHolderClass.getInstance().getPickedPhoto(), "Blur");
                    }
                }

                @Override
                public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                }
            });
            sbScale.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    // Progress is added as a fraction to scale 1, so progress 50 zooms the
                    // background image to 1.5 in both directions.
                    ivBackground.setScaleX((float) 1 + progress / 100f);
                    ivBackground.setScaleY((float) 1 + progress / 100f);
                }

                @Override
                public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                }
            });
        } else if (category.equals("Gradients")) {
            // The spinner and the two direction buttons rebuild the adapter with the current
            // gradientType and linearDirection, so the swatches always preview the mode that
            // addThisBackground will draw.
            final String[] stringGradientsPaletteMenu = getResources().getStringArray(R.array.gradients_palette);
            rvBgdMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), category, stringGradientsPaletteMenu, gradientType, linearDirection);
            rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
            mspgType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                    gradientType = directionsMenu[position];
                    if (gradientType == "Linear") {
                        // The horizontal and vertical buttons appear only for linear gradients;
                        // radial and sweep have no direction.
                        rootView.findViewById(R.id.iv_gradientH).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.iv_gradientV).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.iv_gradientH).setVisibility(View.GONE);
                        rootView.findViewById(R.id.iv_gradientV).setVisibility(View.GONE);
                    }
                    mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), "Gradients", stringGradientsPaletteMenu, gradientType, linearDirection);
                    rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
                }
            });
            rootView.findViewById(R.id.iv_gradientH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linearDirection = "Horizontal";
                    mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), "Gradients", stringGradientsPaletteMenu, gradientType, linearDirection);
                    rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
                }
            });
            rootView.findViewById(R.id.iv_gradientV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linearDirection = "Vertical";
                    mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), "Gradients", stringGradientsPaletteMenu, gradientType, linearDirection);
                    rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
                }
            });
        } else if (category.equals("Colors")) {
            final String[] stringColorsPalette = getResources().getStringArray(R.array.color_palette);
            mColorMenuAdapter = new RvColorsMenuAdapter(getContext(), stringColorsPalette);
            rvBgdMenu.setAdapter(mColorMenuAdapter);
            // Three rows laid out horizontally, so the color swatches scroll sideways in a grid.
            rvBgdMenu.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.HORIZONTAL, false));
        } else {
            // Reads the cached resource list for this category as JSON through Gson.
            Gson gson = new Gson();
            String json = mSharedPref.getString(category + " Resources", "");
            Type type = new TypeToken<ArrayList<RsResourcesItem>>() {
            }.getType();
            bgResources = gson.fromJson(json, type);
            rvBgdMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), category, bgResources, screenWidth);
            rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
        }
    }

    /**
     * Applies the background the detail adapters report. Every category except "Backgrounds" first
     * hides the image layer, so only the file branch or a blur pick shows it again.
     */
    public void addThisBackground(String category, String path, String color, int[] colorList) {
        Log.d(TAG, "addThisBackground " + category);
        if (category != "Backgrounds")
            ivBackground.setVisibility(View.GONE);
        switch (category) {
            case "White":
                viewBackground.setBackgroundColor(Color.WHITE);
                break;
            case "Blur":
                break;
            case "Colors":
                // The color string must be in a form Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                viewBackground.setBackgroundColor(Color.parseColor(color));
                break;
            case "Gradients":
                // PaintDrawable calls resize with its bounds whenever its size changes; the shader
                // is built from viewBackground's own size, which is the same view the drawable is
                // set on.
                ShapeDrawable.ShaderFactory shaderFactory = null;
                // MIRROR reflects the colors past the gradient's end.
                Shader.TileMode tileMode = Shader.TileMode.MIRROR;
                // Builds the gradient shader from the current view size, type and direction
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        Shader shader = null;
                        if (gradientType == "Linear") {
                            if (linearDirection == "Horizontal")
                                shader = new LinearGradient(0, 0, viewBackground.getWidth(), 0, colorList, null, tileMode);
                            else if (linearDirection == "Vertical")
                                shader = new LinearGradient(0, 0, 0, viewBackground.getHeight(), colorList, null, tileMode);
                        } else if (gradientType == "Radial") {
                            // The radius is the full width, so in a 1050 by 787 frame the centre
                            // is (525, 393), a corner lies about 656px away, and the last color
                            // stop falls outside the frame.
                            shader = new RadialGradient(viewBackground.getWidth() / 2, viewBackground.getHeight() / 2, viewBackground.getWidth(), colorList, null, tileMode);
                        } else if (gradientType == "Sweep") {
                            // The sweep turns around the centre and takes no tile mode.
                            shader = new SweepGradient(viewBackground.getWidth() / 2, viewBackground.getHeight() / 2, colorList, null);
                        }
                        return shader;
                    }
                };
                PaintDrawable p = new PaintDrawable();
                p.setShape(new RectShape());
                p.setShaderFactory(shaderFactory);
                viewBackground.setBackgroundDrawable(p);
                Log.d(TAG, "ivBackground = " + shaderFactory);
                break;
            default:
                try {
                    // A path that does not exist leaves the image layer hidden from the step
                    // above.
                    File file = new File(path);
                    if (file.exists()) {
                        ivBackground.setVisibility(View.VISIBLE);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ivBackground.setImageBitmap(bitmap);
                    }
                } catch (OutOfMemoryError e) {
                }
                break;

        }
    }

    /**
     * "Blur" blurs a copy of the photo fitted to the screen width into the image layer; "Replace"
     * swaps the bitmap at the clicked photo's index.
     */
    public void setPickedPhoto(Bitmap pickedPhoto, String option) {
        if (option == "Blur") {
            ivBackground.setVisibility(View.VISIBLE);
            // Radius is 10 plus 15% of the bar progress in integer math: 0 gives 10, 50 gives 17,
            // 100 gives 25.
            Blurry.with(getActivity()).radius(10 + sbBlur.getProgress() * 15 / 100).from(BitmapController.createFitBitmap(pickedPhoto, screenWidth)).into(ivBackground);
        } else if (option == "Replace") {
            bitmapFinalList.set((int) photoClicked.getTag(), pickedPhoto);
        }
    }

    /**
     * Adds an image sticker from a file path on its own layer above the photos; nothing is added
     * when the file is missing.
     */
    public void addImgSticker(String path) {
        bottomBar.selectTabWithId(selectedTab);
        // Only the centre is passed, so these stickers size themselves instead of fitting the
        // frame.
        imgSticker = new ImageStickerView(getContext(), centreX, centreY);
        try {
            File file = new File(path);
            if (file.exists()) {
                final Bitmap bitmapSticker = BitmapFactory.decodeFile(file.getAbsolutePath());
                imgSticker.setBitmap(bitmapSticker);
                imgSticker.setOperationListener(new ImageStickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        allStickerView.remove(currentImgSticker);
                        flImgSticker.removeView(currentImgSticker);
                    }

                    @Override
                    public void onEdit(ImageStickerView stickerView) {
                        // As with photos, the current image sticker is set on creation before any
                        // callback can arrive.
                        currentImgSticker.setInEdit(false);
                        currentImgSticker = stickerView;
                        currentImgSticker.setInEdit(true);
                    }

                    @Override
                    public void onTop(ImageStickerView stickerView) {
                        // Reorders allStickerView only; a sticker already last returns early.
                        int position = allStickerView.indexOf(stickerView);
                        if (position == allStickerView.size() - 1) {
                            return;
                        }
                        ImageStickerView stickerTemp = (ImageStickerView) allStickerView.remove(position);
                        allStickerView.add(allStickerView.size(), stickerTemp);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                flImgSticker.addView(imgSticker, layoutParams);
                allStickerView.add(imgSticker);
                setCurrentImgStickerEdit(imgSticker);
            }
        } catch (OutOfMemoryError e) {
        }
    }

    private void setCurrentImgStickerEdit(ImageStickerView newSticker) {
        if (currentImgSticker != null)
            currentImgSticker.setInEdit(false);
        currentImgSticker = newSticker;
        currentImgSticker.setInEdit(true);
    }

    private void setCurrentImgStickerNonEdit(ImageStickerView newSticker) {
        if (currentImgSticker != null)
            currentImgSticker.setInEdit(false);
        currentImgSticker = newSticker;
        if (newSticker != null)
            currentImgSticker.setInEdit(false);
    }

    /**
     * Builds a text sticker from the text and font the editor left in the singleton, then clears
     * the text.
     */
    public void addTextStickView() {
        bottomBar.selectTabWithId(selectedTab);
        textSticker = new TextStickerView(getContext(), null);
        // Wraps its content and is pinned to the top of its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textSticker.setLayoutParams(layoutParams);
        textSticker.setText(DataHolderClass.getInstance().getText());
        textSticker.setType(DataHolderClass.getInstance().getFont());
        textSticker.setOperationListener(new TextStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Logs the tag of the sticker being deleted.
                Log.d(TAG, "gradient " + currentTextSticker.getTag());
                allStickerView.remove(currentTextSticker);
                flTextSticker.removeView(currentTextSticker);
            }

            @Override
            public void onEdit(TextStickerView stickerView) {
                currentTextSticker.setInEdit(false);
                currentTextSticker = stickerView;
                currentTextSticker.setInEdit(true);
            }

            @Override
            public void onTop(TextStickerView stickerView) {
            }
        });
        allStickerView.add(textSticker);
        flTextSticker.addView(textSticker);
        setCurrentTextStickerEdit(textSticker);
        // Clearing the text marks it as consumed, so the singleton no longer holds it for the next
        // editor session.
        DataHolderClass.getInstance().setText(null);
    }

    private void setCurrentTextStickerEdit(TextStickerView newSticker) {
        if (currentTextSticker != null)
            currentTextSticker.setInEdit(false);
        currentTextSticker = newSticker;
        currentTextSticker.setInEdit(true);
    }

    private void setCurrentTextStickerNonEdit(TextStickerView newSticker) {
        if (currentTextSticker != null)
            currentTextSticker.setInEdit(false);
        currentTextSticker = newSticker;
        if (newSticker != null)
            currentTextSticker.setInEdit(false);
    }

    /**
     * Walks the view tree depth first and, in the order the PhotoView children are found, collects
     * the bitmap and path at each view's tag. When as many bitmaps as the current list holds are
     * collected, the new lists replace the old. Example: views tagged 2, 0, 1 give [old2, old0,
     * old1].
     */
    public void updatePhotosOrder(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof PhotoView) {
                PhotoView photoViewChildView = (PhotoView) childView;
                Log.d(TAG, "photoViewTag " + photoViewChildView.getTag());
                // Each PhotoView tag must be an Integer within the list's range; the cast unboxes
                // it, so a null tag throws.
                updateBitmapFinalList.add(bitmapFinalList.get((int) photoViewChildView.getTag()));
                updatePathList.add(pathList.get((int) photoViewChildView.getTag()));
            } else if (childView instanceof ViewGroup) {
                // Recursion into nested groups shares the same scratch lists, so photos at any
                // depth count toward the total.
                updatePhotosOrder((ViewGroup) childView);
            }
            if (updateBitmapFinalList.size() == bitmapFinalList.size()) {
                bitmapFinalList = updateBitmapFinalList;
                pathList = updatePathList;
                // The next walk collects into new lists, not into the ones now in use.
                updateBitmapFinalList = new ArrayList<>();
                updatePathList = new ArrayList<>();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_close:
                // Close leaves the editor through the activity's normal back handling.
                getActivity().onBackPressed();
                break;
            case R.id.tb_save:
                if (!isSaveClicked) {
                    isSaveClicked = true;
                    // Asks for the output ratio first, with the current ratio as the starting
                    // choice; the answer comes back under request code 1.
                    Intent i = new Intent(getContext(), AlertDialogActivity.class);
                    i.putExtra("layoutName", "Choose Ratio");
                    i.putExtra("layoutWidth", layoutWidth);
                    i.putExtra("layoutHeight", layoutHeight);
                    startActivityForResult(i, 1);

                }
                break;
        }
    }

    /**
     * Saves the composed frame: onPreExecute captures it on the UI thread, doInBackground scales
     * and writes it, and onPostExecute opens the preview.
     */
    private class SavePhoto extends AsyncTask<String, String, File> {
        private Bitmap btmDraw;
        /**
         * Target size of the saved image, in pixels.
         */
        private int width, height;

        public SavePhoto(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every sticker leaves edit mode before capture, so none is drawn in its edit state.
            setCurrentPhotoStickerNonEdit(photoSticker);
            setCurrentImgStickerNonEdit(imgSticker);
            setCurrentTextStickerNonEdit(textSticker);
            ((CollageActivity) getActivity()).loading(true);
            // The drawing cache of flImage captures the whole composition: background, photo
            // stickers, image stickers and text stickers. It is taken here, on the UI thread.
            flImage.buildDrawingCache();
            flImage.setDrawingCacheEnabled(true);
            btmDraw = flImage.getDrawingCache();
        }

        @Override
        protected File doInBackground(String... physicalPath) {
            // Files go to a folder named after the app inside the public Pictures directory,
            // created on first save.
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name is the app name with spaces removed, a dash, a timestamp to the second and
            // ".png". A second save within the same second replaces the earlier file.
            String finalPicName = getString(R.string.app_name).replace(" ", "") + "-" + timeStamp + ".png";
            File file = new File(myDir, finalPicName);
            if (file.exists()) {
                file.delete();
            }
            // Scales the capture to the chosen size without filtering.
            Bitmap bitmap = Bitmap.createScaledBitmap(btmDraw, width, height, false);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                // A failed write is not registered nor previewed; its partial file is removed.
                e.printStackTrace();
                file.delete();
                return null;
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Registers the file with the media store so galleries list it: the bucket id is the
            // hash of the lowercased full path, and "_data" carries the absolute path.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, finalPicName);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, getString(R.string.app_name) + " Application Android");
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            values.put("_data", file.getAbsolutePath());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            ((CollageActivity) getActivity()).loading(false);
            if (file != null) {
                // The drawing cache is released only after a successful save.
                flImage.setDrawingCacheEnabled(false);
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                // The File travels to the preview as a serializable extra.
                intent.putExtra("savedImageFile", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                // Shows the interstitial only if it already finished loading; otherwise the save
                // goes on without it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            // Clears the guard so the next save tap opens the ratio dialog again.
            isSaveClicked = false;
        }
    }

    /**
     * Starts a save at the given pixel size; the width and height pass to SavePhoto unchanged.
     */
    public void savePhoto(int width, int height) {
        new SavePhoto(width, height).execute();
        isSaveClicked = false;
    }

    /**
     * Puts the bar back on the last panel tab.
     */
    public void setSelectedTab() {
        bottomBar.selectTabWithId(selectedTab);
    }

    public void changePhoto(File file) {
        // Replaces the clicked photo's bitmap with one built from the file, sized by the number of
        // selected photos.
        bitmapFinalList.set((int) photoClicked.getTag(), BitmapController.createCollageBitmap(file, pathList.size()));
    }

    private void setBanner() {
        // Initializes Mobile Ads with the id from resources before the banner request.
        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit));

        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.setBackgroundResource(R.color.colorPrimary);
        adView.loadAd(adRequest);
    }

    /**
     * Loads an interstitial now and reloads one whenever it is closed, so a loaded ad can be ready
     * for the next successful save.
     */
    private void setInterstitialAd() {
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Each load uses a newly built AdRequest.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the ratio dialog or preview makes the save button usable again, and the
        // soft keyboard is hidden.
        isSaveClicked = false;
        AppController.hideKeyboard(getActivity());
    }
}

/*
 * Runs a single-photo editor screen. The photo comes from an intent extra or from a JSON list in
 * shared preferences, and only the first path is loaded. Each filter, blend or adjust choice
 * rebuilds a bitmap chain: imageBitmapOrg is filtered into imageBitmapFlt, then optionally blended
 * with a texture into imageBitmapTxt, and currentBitmap points at the last stage. The stored
 * adjust contracts are then applied for display. Tab choices swap the bottom bar for a rebuilt
 * seek bar whose listener drives the active stage, and the done button swaps them back. Sticker
 * views are stacked over the photo, and saving captures the whole frame's drawing cache on a
 * background task, writes it as a PNG and registers it with the media store.
 */
package com.gardera.picsland.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.AlertDialogActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.activities.PreviewActivity;
import com.gardera.picsland.adapters.RvAdjustsAdapter;
import com.gardera.picsland.adapters.RvBackgroundsAdapter;
import com.gardera.picsland.adapters.RvBlendsAdapter;
import com.gardera.picsland.adapters.RvFiltersAdapter;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.AnimationsUtils;
import com.gardera.picsland.utils.ContractsUtils;
import com.gardera.picsland.utils.GPUImageFilterTools;
import com.gardera.picsland.views.ImageStickerView;
import com.gardera.picsland.views.TextStickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Holds the editing state as fields shared by the tab handlers, the seek bar listeners and the
 * save task. Most methods here depend on what an earlier call left in those fields, not on their
 * own arguments.
 */
public class EditorFrag extends Fragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private View rootView;
    private RecyclerView rvMenu, rvFilters, rvBlends;
    private BottomBar bottomBar;
    private ImageView ivPhoto;
    private GPUImage mGPUImage;
    private InterstitialAd mInterstitialAd;
    private RvAdjustsAdapter mAdjustsAdapter;
    private RvFiltersAdapter mFiltersAdapter;
    private RvBlendsAdapter mBlendsAdapter;
    private RvBackgroundsAdapter mMenuWithoutTitleAdapter;
    private FrameLayout flImage, flImgSticker, flTextSticker;
    private LinearLayout llSeekBarContainer;
    private IndicatorSeekBar indicatorSeekBar;
    /**
     * choseFilter stays null until a filter is picked. choseBlend starts at BLEND_NORMAL to match
     * choseBlendName "Normal", and the two must stay paired because the alpha arrays are looked up
     * by name.
     */
    private GPUImageFilterTools.FilterType choseFilter, choseBlend = GPUImageFilterTools.FilterType.BLEND_NORMAL;
    private GPUImageFilterTools.FilterList filters, adjusts, blends;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private ContractsUtils mContractsUtils;
    private GPUImageFilter mFilter;
    /**
     * These bitmaps are pipeline stages: the original, the filtered result, the texture-blended
     * result, the loaded texture, and whichever stage is on screen now. Before any edit, the
     * first, second and fifth all refer to one object.
     */
    private Bitmap imageBitmapOrg, imageBitmapFlt, imageBitmapTxt, textureBitmap, currentBitmap;
    private ImageStickerView imgSticker, currentImgSticker;
    private TextStickerView textSticker, currentTextSticker;

    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor spEditor;
    private GPUImageFilterTools mGpuImageFilterTools = new GPUImageFilterTools();
    /**
     * Stickers are kept in insertion order, and onTop moves an image sticker to the end of this
     * list.
     */
    private ArrayList<View> allStickerView = new ArrayList<>();
    private ArrayList<Bitmap> filtersThumbnails = new ArrayList<>();
    private ArrayList<String> pathList = new ArrayList<>(), filtersNameList = new ArrayList<>(),
            filterWithVignette = new ArrayList<>();
    private ArrayList<Float> oldAdjustValues = new ArrayList<>();
    /**
     * adjFilters lists the filter entries whose strength is driven by mFilterAdjuster instead of
     * by rebuilding the filter. The direction names are held here for the menus.
     */
    private String[] adjFilters = {"Sepia", ""}, adjustDefault,
            directionsMenu = {"Linear", "Radial", "Sweep"},
            textureMinAlpha, textureMaxAlpha;
    private String vignetteColor, choseFltName, choseAdjust, choseBlendName = "Normal";
    /**
     * numOfClick counts taps on the same filter, and a second tap opens its seek bar.
     * filterSelected is -1 until a filter is tapped. The progress fields remember each slider's
     * last value between openings.
     */
    private int vignetteIntensity, vignetteLevel, selectedTab = R.id.tab_filters, numOfClick = 0,
            filterSelected = -1, centreX, centreY, sbMax, sbMin, filterProgress = 50,
            adjustProgress = 0, blendProgress = 50, screenWidth, screenHeight;
    /**
     * fltSeekbar tells the done button whether the open seek bar belongs to a filter (true) or an
     * adjust (false). isSaveClicked blocks a second save tap until it is reset.
     */
    private boolean fltSeekbar, isSaveClicked = false;
    private float adjustStart, adjustEnd;

    public EditorFrag() {
    }

    public static EditorFrag newInstance() {
        return new EditorFrag();
    }

    /**
     * Binds the views and listeners. It must run before initValue, which writes into ivPhoto.
     */
    private void initView() {
        flImage = rootView.findViewById(R.id.fl_wrapper);
        ivPhoto = rootView.findViewById(R.id.iv_photo);
        rvMenu = rootView.findViewById(R.id.rv_menu);
        rvFilters = rootView.findViewById(R.id.rv_menu_filters);
        rvBlends = rootView.findViewById(R.id.rv_menu_blends);
        llSeekBarContainer = rootView.findViewById(R.id.seekbar_container);
        flImgSticker = rootView.findViewById(R.id.fl_img_sticker);
        flTextSticker = rootView.findViewById(R.id.fl_text_sticker);

        bottomBar = rootView.findViewById(R.id.bottomBar);
        // Every tab change goes through setBottomBar, including the reselection that addImgSticker
        // and addTextStickView trigger.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                setBottomBar(tabId);
            }
        });

        rootView.findViewById(R.id.iv_done).setOnClickListener(this);
        rootView.findViewById(R.id.tb_close).setOnClickListener(this);
        rootView.findViewById(R.id.tb_save).setOnClickListener(this);
    }

    /**
     * Loads the photo and the contract tables and wires the before/after touch. It needs initView
     * to have bound ivPhoto first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initValue() {
        mGPUImage = new GPUImage(getActivity());
        AnimationsUtils.initAnimationsValue(getContext());

        screenWidth = AppController.getScreenDisplay(getActivity()).get(0);
        screenHeight = AppController.getScreenDisplay(getActivity()).get(1);

        mSharedPref = getActivity().getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        spEditor = mSharedPref.edit();

        // Without a single "selectedPhoto" extra, the path list is read back from the JSON stored
        // under "selectedPhotos". Either way, only element 0 is edited.
        if (getActivity().getIntent().getStringExtra("selectedPhoto") == null) {
            pathList = new Gson()
                    .fromJson(mSharedPref.getString("selectedPhotos", ""),
                            new TypeToken<ArrayList<String>>(){}.getType());
        } else {
            pathList.add(getActivity().getIntent().getStringExtra("selectedPhoto"));
        }

        // The first photo is decoded to fit the screen width, and the activity uses that same
        // bitmap to build the filter thumbnails.
        imageBitmapOrg = BitmapController.createFitBitmap(pathList.get(0), screenWidth);
        ((EditorActivity) getActivity()).setFiltersThumbnails(imageBitmapOrg);

        adjustDefault = getResources().getStringArray(R.array.adjust_default);
        textureMaxAlpha = getResources().getStringArray(R.array.texture_max_alpha);
        textureMinAlpha = getResources().getStringArray(R.array.texture_min_alpha);

        // The instance built with true supplies adjustContracts, which are serialised to JSON and
        // committed synchronously. The field is then replaced by an instance built with false,
        // whose vignetteContracts and adjustMinMaxContracts the later lookups read.
        mContractsUtils = new ContractsUtils(getContext(), true);
        spEditor.putString("adjustContracts", new Gson().toJson(
                mContractsUtils.adjustContracts));
        spEditor.commit();

        mContractsUtils = new ContractsUtils(getContext(), false);
        // The keys of vignetteContracts are filter names, so a filter gets a vignette exactly when
        // its name appears here.
        filterWithVignette.addAll(mContractsUtils.vignetteContracts.keySet());

        imageBitmapFlt = imageBitmapOrg;
        currentBitmap = imageBitmapFlt;
        ivPhoto.setImageBitmap(imageBitmapFlt);
        // Holding a finger on the photo shows the unedited original, and lifting it shows
        // currentBitmap with the stored adjustments. Returning true consumes ACTION_DOWN so that
        // ACTION_UP is delivered too.
        ivPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the photo first takes the last added sticker of each kind out of
                // edit mode, along with whichever sticker was current.
                setCurrentImgStickerNonEdit(imgSticker);
                setCurrentTextStickerNonEdit(textSticker);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ivPhoto.setImageBitmap(imageBitmapOrg);
                        break;
                    case MotionEvent.ACTION_UP:
                        ivPhoto.setImageBitmap(mGpuImageFilterTools.applyAdjustment(getContext(),
                                currentBitmap, AppController.getInAdjustsContracts(getContext())));
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor, container, false);
        initView();
        initValue();
        setBanner();
        setInterstitialAd();

        if (AppController.runAnalytics(getContext()))
            AppController.trackScreen(getActivity(), TAG);

        return rootView;
    }

    /**
     * Switches the lower panel for the chosen tab. It also records the photo's centre, which is
     * where new image and text stickers are placed.
     */
    private void setBottomBar(int tabId) {
        // With ivPhoto at x 0 and 1080 pixels wide, centreX is 0 + 540 = 540. The vertical centre
        // is found the same way.
        centreX = (int) (ivPhoto.getX() + ivPhoto.getWidth() / 2);
        centreY = (int) (ivPhoto.getY() + ivPhoto.getHeight() / 2);

        switch (tabId) {
            case R.id.tab_filters:
                rvFilters.setVisibility(View.VISIBLE);
                rvMenu.setVisibility(View.GONE);
                // The seek bar container is 60 dp tall for filters and adjusts and 90 dp for
                // textures, which leaves room for the blend list shown above the slider.
                rootView.findViewById(R.id.ll_seekbar_container).getLayoutParams()
                        .height = AppController.dpToPx(getContext(), 60);
                selectedTab = R.id.tab_filters;
                break;
            case R.id.tab_adjusts:
                showAdjustsMenu();
                rvFilters.setVisibility(View.GONE);
                rvMenu.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_seekbar_container).getLayoutParams()
                        .height = AppController.dpToPx(getContext(), 60);
                selectedTab = R.id.tab_adjusts;
                break;
            case R.id.tab_textures:
                showTexturesMenu();
                rvFilters.setVisibility(View.GONE);
                rvMenu.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_seekbar_container).getLayoutParams()
                        .height = AppController.dpToPx(getContext(), 90);
                selectedTab = R.id.tab_textures;
                break;
            case R.id.tab_stickers:
                ((EditorActivity) getActivity()).showImgStickersList("Emojis");
                break;
            case R.id.tab_text:
                // The text editor starts from the photo centre with no rotation and a scale of 1,
                // through the shared DataHolderClass singleton.
                DataHolderClass.getInstance().setLayout_x(centreX);
                DataHolderClass.getInstance().setLayout_y(centreY);
                DataHolderClass.getInstance().setmRotateAngle(0.0f);
                DataHolderClass.getInstance().setmScale(1.0f);

                ((EditorActivity) getActivity()).showTextEditor();
                break;
        }
    }

    /**
     * Fills the filter strip from the global filter list and the thumbnails held in
     * DataHolderClass. It sizes the frame to the original bitmap's pixel size and shows the
     * original.
     */
    public void showFiltersMenu() {
        filters = GPUImageFilterTools.getFilterList();
        // Names are appended to the existing list, so the adapter reads the accumulated contents
        // of filtersNameList.
        for (int i = 0; i < filters.names.size(); i++)
            filtersNameList.add(filters.names.get(i));

        filtersThumbnails = DataHolderClass.getInstance().getFiltersThumbnails();
        Log.d(TAG, "getFiltersThumbnails " + filtersThumbnails);

        mFiltersAdapter = new RvFiltersAdapter(getContext(), filtersNameList,
                filtersThumbnails, "Filters");
        rvFilters.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFilters.setAdapter(mFiltersAdapter);

        flImage.getLayoutParams().width = imageBitmapOrg.getWidth();
        flImage.getLayoutParams().height = imageBitmapOrg.getHeight();
        ivPhoto.setImageBitmap(imageBitmapOrg);
    }

    /**
     * Handles a filter tap. A negative pos clears the filter. A first tap on a filter applies it
     * at the remembered strength, and a second tap on the same filter opens its strength slider.
     */
    public void switchFilterTo(final int pos) {
        fltSeekbar = true;
        // Clearing the filter makes the original the filtered stage again. If a texture is loaded,
        // it is re-blended over the original so it stays on screen.
        if (pos < 0) {
            numOfClick = 0;
            imageBitmapFlt = imageBitmapOrg;

            if (textureBitmap == null) {
                currentBitmap = imageBitmapFlt;
            } else {
                // The blend alpha is the blend's minimum plus its maximum scaled by progress. With
                // min 20, max 100 and progress 50 it is 20 + 100 * 50 / 100 = 70, using integer
                // arithmetic.
                int blendAlpha = Integer.parseInt(textureMinAlpha[blends.names.indexOf(choseBlendName)])
                        + (Integer.parseInt(textureMaxAlpha[blends.names.indexOf(choseBlendName)])
                                * blendProgress / 100);
                // The blend runs twice: the inner call's adjusted result becomes the texture that
                // the outer call blends over imageBitmapFlt again. imageBitmapTxt keeps the outer
                // call's unadjusted result.
                ivPhoto.setImageBitmap(applyTxtBitmap(applyTxtBitmap(BitmapController.createTransparentBitmap(
                        textureBitmap, blendAlpha))));
                currentBitmap = imageBitmapTxt;
            }

            Bitmap newBitmap = mGpuImageFilterTools.applyAdjustment(getContext(), currentBitmap,
                    AppController.getInAdjustsContracts(getContext()));
            ivPhoto.setImageBitmap(newBitmap);

            hideBottomBar(false);
        } else {
            numOfClick++;
            // Tapping a different filter resets its strength to 50 and the tap count to 1, so only
            // a repeated tap on the same position reaches 2.
            if (filterSelected != pos) {
                filterProgress = 50;
                numOfClick = 1;
                filterSelected = pos;
                hideBottomBar(false);
            }

            // The count drops back to 1 after opening the slider, so each further tap alternates
            // between applying the filter and reopening the slider. With 0 and 100 set as the
            // slider range, setUpSeekBar can build it.
            if (numOfClick == 2) {
                numOfClick = 1;
                sbMax = 100;
                sbMin = 0;

                setUpSeekBar(filterProgress);
                indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {}
                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {}
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
                    @Override
                    public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

                        // For entries matched against adjFilters, the existing adjuster moves the
                        // filter and the rendered GPUImage output is adjusted. Every other filter
                        // is rebuilt from the original on each slider move.
                        if (Arrays.asList(adjFilters).contains(filters.filters.get(pos))) {
                            mFilterAdjuster.adjust(progress);
                            mGPUImage.requestRender();
                            imageBitmapFlt = mGpuImageFilterTools.applyAdjustment(getContext(),
                                    mGPUImage.getBitmapWithFilterApplied(),
                                    AppController.getInAdjustsContracts(getContext()));
                        } else {
                            // This rounds to one decimal: progress 57 gives 0.57, which formats as
                            // "0.6". The format always uses a decimal point, whatever the default
                            // locale, so parsing it back does not fall to the full strength 1.0.
                            DecimalFormat oneDecimal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                            float fltValue;
                            try {
                                fltValue = Float.valueOf(oneDecimal.format(progressFloat / 100));
                            } catch (NumberFormatException e) {
                                fltValue = 1.0f;
                            }

                            // A new GPUImage on the original is built for every progress event, so
                            // each step starts from the unfiltered photo instead of stacking on
                            // the previous step.
                            mGPUImage = new GPUImage(getContext());
                            mGPUImage.setImage(imageBitmapOrg);
                            mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(getContext(),
                                    filters.filters.get(pos), fltValue, null));

                            // The vignette uses the level, colour and intensity left by the
                            // earlier applyFltBitmap call for this filter. The intensity is scaled
                            // by progress: an intensity of 80 at progress 50 gives 80 * 50 / 100 =
                            // 40.
                            if (filterWithVignette.contains(filters.names.get(pos)))
                                imageBitmapFlt = mGpuImageFilterTools.applyAdjustment(getContext(),
                                        BitmapController.applyVignette(mGPUImage.getBitmapWithFilterApplied(),
                                                vignetteLevel, vignetteColor, (vignetteIntensity * progress) / 100),
                                        AppController.getInAdjustsContracts(getContext()));
                            else
                                imageBitmapFlt = mGpuImageFilterTools.applyAdjustment(getContext(),
                                        mGPUImage.getBitmapWithFilterApplied(),
                                        AppController.getInAdjustsContracts(getContext()));
                        }

                        // When a texture is loaded, the newly filtered stage is blended again so
                        // the texture sits over the new filter result. Otherwise the filtered
                        // stage is shown directly.
                        if (textureBitmap == null) {
                            currentBitmap = imageBitmapFlt;
                        } else {
                            int blendAlpha = Integer.parseInt(textureMinAlpha[blends.names.indexOf(choseBlendName)])
                                    + (Integer.parseInt(textureMaxAlpha[blends.names.indexOf(choseBlendName)])
                                            * blendProgress / 100);
                            applyTxtBitmap(applyTxtBitmap(BitmapController.createTransparentBitmap(
                                    textureBitmap, blendAlpha)));
                            currentBitmap = imageBitmapTxt;
                        }

                        ivPhoto.setImageBitmap(currentBitmap);
                    }
                });

                // The bottom bar hides while the slider is up and comes back through the done
                // button or a filter change.
                hideBottomBar(true);
            } else {
                // A single tap records the filter type and name and rebuilds imageBitmapFlt. The
                // returned adjusted bitmap is not used here, because only the field it sets
                // matters.
                choseFilter = filters.filters.get(pos);
                choseFltName = filters.names.get(pos);
                applyFltBitmap();

                if (textureBitmap == null) {
                    currentBitmap = imageBitmapFlt;
                } else {
                    int blendAlpha = Integer.parseInt(textureMinAlpha[blends.names.indexOf(choseBlendName)])
                            + (Integer.parseInt(textureMaxAlpha[blends.names.indexOf(choseBlendName)])
                                    * blendProgress / 100);
                    applyTxtBitmap(applyTxtBitmap(BitmapController.createTransparentBitmap(
                                textureBitmap, blendAlpha)));
                    currentBitmap = imageBitmapTxt;
                }

                ivPhoto.setImageBitmap(currentBitmap);
            }
        }
    }

    /**
     * Rebuilds imageBitmapFlt from the original using choseFilter and choseFltName. It returns
     * that stage with the stored adjustments applied, while the field keeps the unadjusted result.
     */
    private Bitmap applyFltBitmap() {
        mGPUImage = new GPUImage(getActivity());
        mGPUImage.setImage(imageBitmapOrg);
        // The strength follows filterProgress: a filter picked from the list starts at 50, so at
        // 0.5, and after the slider's done button it keeps the strength chosen there.
        mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(getActivity(), choseFilter, filterProgress / 100f, null));

        if (filterWithVignette.contains(choseFltName)) {
            // The contract value is split on "x" into three fields: an integer level, a colour
            // string and an integer intensity. These are stored in fields that the filter slider
            // reuses.
            String[] value = mContractsUtils.vignetteContracts.get(choseFltName).split("x");
            vignetteLevel = Integer.parseInt(value[0]);
            vignetteColor = value[1];
            vignetteIntensity = Integer.parseInt(value[2]);

            imageBitmapFlt = BitmapController.applyVignette(mGPUImage.getBitmapWithFilterApplied(), vignetteLevel, vignetteColor, vignetteIntensity);
        } else {
            imageBitmapFlt = mGPUImage.getBitmapWithFilterApplied();
        }

        return mGpuImageFilterTools.applyAdjustment(getContext(), imageBitmapFlt,
                AppController.getInAdjustsContracts(getContext()));
    }

    /**
     * Builds the adjust strip. Its adapter items call back into addAdjustTo with their position.
     */
    private void showAdjustsMenu() {
        adjusts = GPUImageFilterTools.getAdjustList(getContext());
        mAdjustsAdapter = new RvAdjustsAdapter(getContext(), adjusts);
        rvMenu.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvMenu.setAdapter(mAdjustsAdapter);
    }

    /**
     * Opens the slider for one adjust. The slider's range and starting point come from the
     * adjust's min/max contract, its resource default and its current stored level.
     */
    public void addAdjustTo(int pos) {
        fltSeekbar = false;
        choseAdjust = adjusts.names.get(pos);

        // Takes a fresh snapshot of every adjust's current value, in the order of adjusts.names.
        oldAdjustValues = new ArrayList<>();
        for (int i = 0; i < adjusts.names.size(); i++)
            oldAdjustValues.add(DataHolderClass.getInstance().getAdjustContracts().get(adjusts.names.get(i)));

        // currLevelDefaultValue is the adjust's current level from the stored contracts.
        // adjustValue is its default from the adjust_default array, which must be ordered like
        // adjusts.names because both use pos.
        final float currLevelDefaultValue = mGpuImageFilterTools.getAdjustLevel(choseAdjust, AppController.getInAdjustsContracts(getContext()));
        final float adjustValue = Float.parseFloat(adjustDefault[pos]);

        // getMaxMin must run first: it sets adjustStart and adjustEnd for getPercentage and
        // sbMin/sbMax for setUpSeekBar.
        getMaxMin(choseAdjust, adjustValue);
        int seekbarProgress = getPercentage(currLevelDefaultValue, adjustValue, adjustStart, adjustEnd);
        mFilter = GPUImageFilterTools.createFilterForType(getContext(),
                adjusts.filters.get(pos), currLevelDefaultValue, null);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(getContext(), mFilter, adjustStart, adjustEnd);
        setUpSeekBar(seekbarProgress);

        indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {}
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {}
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // A progress of 0 drops the adjust from the applied list. Any other value adds it
                // once, so the list holds no duplicates.
                adjustProgress = progress;
                if (adjustProgress == 0)
                    DataHolderClass.getInstance().getAdjustsApplied().remove(choseAdjust);
                else {
                    if (!DataHolderClass.getInstance().getAdjustsApplied().contains(choseAdjust))
                        DataHolderClass.getInstance().getAdjustsApplied().add(choseAdjust);
                }

                if (mFilterAdjuster != null) {
                    // A centred adjust uses a slider from -50 to 50 while the adjuster expects 0
                    // to 100, so 50 is added: progress -20 becomes 30. A range that starts at its
                    // default passes progress through unchanged.
                    if (adjustValue > adjustStart)
                        mFilterAdjuster.adjust(progress + 50);
                    else
                        mFilterAdjuster.adjust(progress);
                }

                mGPUImage.requestRender();
                // The screen is rebuilt from currentBitmap with the stored adjust contracts on
                // every slider move, so the filter and texture stages are left untouched.
                ivPhoto.setImageBitmap(mGpuImageFilterTools.applyAdjustment(getContext(),
                        currentBitmap, AppController.getInAdjustsContracts(getContext())));
            }
        });

        hideBottomBar(true);
    }

    /**
     * Builds the texture strip from the JSON saved under "Texture Resources", with null at index 0
     * ahead of the stored items. It also builds the blend strip with the current blend
     * preselected.
     */
    private void showTexturesMenu() {
        ArrayList<RsResourcesItem> allBackgrounds = new Gson()
                .fromJson(mSharedPref.getString("Texture Resources", ""),
                        new TypeToken<ArrayList<RsResourcesItem>>() {}.getType());
        ArrayList<RsResourcesItem> allBackgroundsCopy = new ArrayList<>();
        allBackgroundsCopy.add(null);
        for (RsResourcesItem background : allBackgrounds)
            allBackgroundsCopy.add(background);

        rvMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mMenuWithoutTitleAdapter = new RvBackgroundsAdapter(getContext(), "Texture", allBackgroundsCopy, screenWidth);
        rvMenu.setAdapter(mMenuWithoutTitleAdapter);

        blends = GPUImageFilterTools.getBlendList();
        rvBlends.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mBlendsAdapter = new RvBlendsAdapter(getContext(), blends, blends.names.indexOf(choseBlendName), screenWidth);
        rvBlends.setAdapter(mBlendsAdapter);
    }

    /**
     * Applies or removes a texture. A selection of -3 removes it, -2 keeps the current blend, and
     * any other value indexes the blend list. A null txtPath keeps the texture already loaded.
     */
    public void addTexture(String txtPath, int selection) {
        // Removing the texture makes the filtered stage current again and closes the slider and
        // blend strip.
        if (selection == -3) {
            textureBitmap = null;
            currentBitmap = imageBitmapFlt;

            Bitmap newBitmap = mGpuImageFilterTools.applyAdjustment(getContext(), imageBitmapFlt,
                    AppController.getInAdjustsContracts(getContext()));
            ivPhoto.setImageBitmap(newBitmap);

            hideBottomBar(false);
        } else {
            sbMax = 100;
            sbMin = 0;
            rvBlends.setVisibility(View.VISIBLE);
            hideBottomBar(true);

            if (selection != -2) {
                choseBlend = blends.filters.get(selection);
                choseBlendName = blends.names.get(selection);
            }

            // A new texture is decoded to fit the screen width, like the photo itself.
            if (txtPath != null)
                textureBitmap = BitmapController.createFitBitmap(txtPath, screenWidth);

            // The min and max alpha arrays are indexed by the blend's position in blends.names, so
            // they must follow the blend list order.
            int blendAlpha = Integer.parseInt(textureMinAlpha[blends.names.indexOf(choseBlendName)])
                    + (Integer.parseInt(textureMaxAlpha[blends.names.indexOf(choseBlendName)])
                    * blendProgress / 100);
            ivPhoto.setImageBitmap(applyTxtBitmap(applyTxtBitmap(BitmapController.createTransparentBitmap(
                    textureBitmap, blendAlpha))));
            currentBitmap = imageBitmapTxt;

            // The slider reopens at the last blend progress. Each move recomputes the alpha and
            // re-blends, leaving the filter stage as it is.
            setUpSeekBar(blendProgress);
            indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {}
                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {}
                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    blendProgress = progress;
                    int blendAlpha = Integer.parseInt(textureMinAlpha[blends.names.indexOf(choseBlendName)])
                            + (Integer.parseInt(textureMaxAlpha[blends.names.indexOf(choseBlendName)])
                            * blendProgress / 100);
                    ivPhoto.setImageBitmap(applyTxtBitmap(applyTxtBitmap(BitmapController.createTransparentBitmap(
                            textureBitmap, blendAlpha))));
                    currentBitmap = imageBitmapTxt;

                    Log.d(TAG, "blendProgress " + blendProgress + " " + blendAlpha);
                }
            });
        }
    }

    /**
     * Blends the given texture over imageBitmapFlt with choseBlend at a fixed strength of 0.5. The
     * parameter shadows the textureBitmap field. It stores the unadjusted result in imageBitmapTxt
     * and returns it with the stored adjustments.
     */
    private Bitmap applyTxtBitmap(Bitmap textureBitmap) {
        mGPUImage = new GPUImage(getActivity());
        mGPUImage.setImage(imageBitmapFlt);
        mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(getActivity(),
                choseBlend, 0.5f, textureBitmap));
        imageBitmapTxt = mGPUImage.getBitmapWithFilterApplied();

        return mGpuImageFilterTools.applyAdjustment(getContext(), imageBitmapTxt,
                AppController.getInAdjustsContracts(getContext()));
    }

    /**
     * Adds an image sticker from a file path at the centre recorded by setBottomBar. It is added
     * only when the file exists, and a decode that runs out of memory leaves nothing added.
     */
    public void addImgSticker(String path) {
        // Reselecting the remembered tab restores the bottom bar state after the sticker picker.
        bottomBar.selectTabWithId(selectedTab);

        imgSticker = new ImageStickerView(getContext(), centreX, centreY);
        try {
            File file = new File(path);
            if (file.exists()) {
                Bitmap mSticker = BitmapFactory.decodeFile(file.getAbsolutePath());
                imgSticker.setBitmap(mSticker);
                imgSticker.setOperationListener(new ImageStickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Delete removes whichever image sticker is current, taking it out of both
                        // the list and the layout.
                        allStickerView.remove(currentImgSticker);
                        flImgSticker.removeView(currentImgSticker);
                    }

                    @Override
                    public void onEdit(ImageStickerView imgSticker) {
                        currentImgSticker.setInEdit(false);
                        currentImgSticker = imgSticker;
                        currentImgSticker.setInEdit(true);
                    }

                    @Override
                    public void onTop(ImageStickerView imgSticker) {
                        // A sticker already last in the list returns early. Any other sticker is
                        // moved to the end.
                        int position = allStickerView.indexOf(imgSticker);
                        if (position == allStickerView.size() - 1)
                            return;

                        ImageStickerView image = (ImageStickerView) allStickerView.remove(position);
                        allStickerView.add(allStickerView.size(), image);
                    }
                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                flImgSticker.addView(imgSticker, layoutParams);
                allStickerView.add(imgSticker);
                setCurrentImgStickerEdit(imgSticker);
            }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Makes one image sticker the only one in edit mode among the previous current sticker and the
     * new one. The argument must not be null.
     */
    private void setCurrentImgStickerEdit(ImageStickerView imgSticker) {
        if (currentImgSticker != null) {
            currentImgSticker.setInEdit(false);
        }
        currentImgSticker = imgSticker;
        imgSticker.setInEdit(true);
    }

    /**
     * Clears edit mode on the previous current sticker and on the argument, then makes the
     * argument current. Either may be null.
     */
    private void setCurrentImgStickerNonEdit(ImageStickerView imgSticker) {
        if (currentImgSticker != null) {
            currentImgSticker.setInEdit(false);
        }
        currentImgSticker = imgSticker;
        if (imgSticker != null) {
            imgSticker.setInEdit(false);
        }
    }

    /**
     * Adds a text sticker using the text and font that the text editor left in DataHolderClass.
     * The text is cleared afterwards so the next sticker does not reuse it.
     */
    public void addTextStickView() {
        bottomBar.selectTabWithId(selectedTab);

        textSticker = new TextStickerView(getContext(), null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textSticker.setLayoutParams(layoutParams);
        textSticker.setText(DataHolderClass.getInstance().getText());
        textSticker.setType(DataHolderClass.getInstance().getFont());
        textSticker.setOperationListener(new TextStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Log.d(TAG, "gradient " + currentTextSticker.getTag());
                // Delete removes whichever text sticker is current, taking it out of the shared
                // list and its own layout.
                allStickerView.remove(currentTextSticker);
                flTextSticker.removeView(currentTextSticker);
            }

            @Override
            public void onEdit(TextStickerView textSticker) {
                currentTextSticker.setInEdit(false);
                currentTextSticker = textSticker;
                currentTextSticker.setInEdit(true);
            }

            @Override
            public void onTop(TextStickerView textSticker) {

            }
        });
        allStickerView.add(textSticker);
        flTextSticker.addView(textSticker);
        setCurrentTextStickerEdit(textSticker);
        DataHolderClass.getInstance().setText(null);
        Log.d(TAG, "textSticker " + allStickerView.size());
    }

    /**
     * Makes one text sticker the only one in edit mode among the previous current sticker and the
     * new one. The argument must not be null.
     */
    private void setCurrentTextStickerEdit(TextStickerView textSticker) {
        if (currentTextSticker != null) {
            currentTextSticker.setInEdit(false);
        }
        currentTextSticker = textSticker;
        textSticker.setInEdit(true);
    }

    /**
     * Clears edit mode on the previous current text sticker and on the argument, then makes the
     * argument current. Either may be null.
     */
    private void setCurrentTextStickerNonEdit(TextStickerView textSticker) {
        if (currentTextSticker != null) {
            currentTextSticker.setInEdit(false);
        }
        currentTextSticker = textSticker;
        if (textSticker != null) {
            textSticker.setInEdit(false);
        }
    }

    /**
     * true shows the seek bar container in place of the bottom bar. false restores the bottom bar
     * and also hides the blend strip and the seek bar.
     */
    private void hideBottomBar(boolean state) {
        if (state) {
            rootView.findViewById(R.id.ll_seekbar_container)
                    .setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            rvBlends.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_seekbar_container)
                    .setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the seek bar with a new one built from sbMin and sbMax, so callers set those first.
     * Every caller then attaches its own listener to the new instance.
     */
    private void setUpSeekBar(float progress) {
        llSeekBarContainer.removeAllViews();

        indicatorSeekBar = new IndicatorSeekBar.Builder(getActivity())
                .setIndicatorStay(false)
                .setMin(sbMin)
                .setMax(sbMax)
                .setProgress(progress)
                .setLeftEndText(String.valueOf(sbMin))
                .setRightEndText(String.valueOf(sbMax))
                .setSeekBarType(4)
                .setTextSize(0)
                .setTextColor(getActivity().getResources().getColor(R.color.white))
                .setTickType(2)
                .setTickColor(getActivity().getResources().getColor(R.color.gray))
                .setTickSize(5)
                .setTickNum(11)
                .setBackgroundTrackSize(1)
                .setBackgroundTrackColor(getActivity().getResources().getColor(R.color.white))
                .setProgressTrackSize(1)
                .setProgressTrackColor(getActivity().getResources().getColor(R.color.white))
                .setThumbWidth(15)
                .setThumbColor(getActivity().getResources().getColor(R.color.colorAccent))
                .showIndicator(false)
                .setIndicatorType(1)
                .setIndicatorColor(getActivity().getResources().getColor(R.color.white))
                .build();

        llSeekBarContainer.addView(indicatorSeekBar);
    }

    // Maps an adjust level to the seek bar progress for the adjust's range
    private int getPercentage(float currentValue, float defaultValue, float startValue, float endValue) {
        // When the default lies above the range start, the slider is centred: current 1.5 with
        // start 0, end 2 and default 1 gives (0 - 1.5) * 100 / (0 - 2) - 50 = 25. A value equal to
        // the default gives 0.
        if (defaultValue > startValue) {
            if(currentValue == defaultValue) {
                return 0;
            } else if(currentValue > defaultValue) {
                return Math.round((startValue - currentValue) * 100 / (startValue - endValue) - 50);
            } else if(currentValue < defaultValue) {
                return Math.round((startValue - currentValue) * 100 / (startValue - endValue) - 50);
            }
        } else if (defaultValue == startValue) {
            return Math.round((startValue - currentValue) * 100 / (startValue - endValue));
        }
        return 0;
    }

    /**
     * Reads the adjust's "startxend" contract, so "0x2" gives start 0 and end 2. A default above
     * the start selects a centred -50..50 slider, and anything else a 0..100 slider.
     */
    private void getMaxMin(String choseAdjust, float defaultAdjustValue) {
        String[] adjustMinMax = mContractsUtils.adjustMinMaxContracts.get(choseAdjust).split("x");
        adjustStart = Float.parseFloat(adjustMinMax[0]);
        adjustEnd = Float.parseFloat(adjustMinMax[1]);

        if (defaultAdjustValue > adjustStart) {
            sbMin = -50;
            sbMax = 50;
        } else {
            sbMin = 0;
            sbMax = 100;
        }
    }

    /**
     * Restores the bottom bar to the tab that was last active.
     */
    public void setSelectedTab() {
        bottomBar.selectTabWithId(selectedTab);
    }

    /**
     * Starts the save task and re-enables the save button right away, since the task itself
     * disables nothing.
     */
    public void savePhoto(int width, int height) {
        new SavePhoto(width, height).execute();
        isSaveClicked = false;
    }

    private void setBanner() {
        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit));
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        mAdView.setBackgroundResource(R.color.colorPrimary);
        mAdView.loadAd(adRequest);
    }

    /**
     * The interstitial reloads after every close, so a fresh ad can be ready for the next save.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen re-enables saving after the ratio dialog or another screen.
        isSaveClicked = false;
        AppController.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_close:
                getActivity().onBackPressed();
                break;
            case R.id.tb_save:
                // isSaveClicked ignores repeated taps until savePhoto or onResume clears it.
                if (!isSaveClicked) {
                    isSaveClicked = true;

                    // In the multi-photo flow, a ratio dialog is opened with the first photo's
                    // pixel size, and its result comes back under request code 1. A single photo
                    // is saved at its own pixel size.
                    if (getActivity().getIntent().getStringExtra("selectedPhoto") == null) {
                        ArrayList<Integer> dimension = AppController.getImageDimensions(pathList.get(0));
                        Intent ratioDialog = new Intent(getContext(), AlertDialogActivity.class);
                        ratioDialog.putExtra("layoutName", "Choose Ratio");
                        ratioDialog.putExtra("layoutWidth", dimension.get(0));
                        ratioDialog.putExtra("layoutHeight", dimension.get(1));
                        startActivityForResult(ratioDialog, 1);
                    } else {
                        savePhoto(AppController.getImageDimensions(pathList.get(0)).get(0),
                            AppController.getImageDimensions(pathList.get(0)).get(1));
                    }
                }
                break;
            case R.id.iv_done:
                // Done closes whichever slider is open. For a filter it keeps the slider value as
                // the filter strength and rebuilds imageBitmapFlt from the original at that
                // strength.
                if (mAdjustsAdapter != null) {
                    mAdjustsAdapter.unSelectItem();
                }
                hideBottomBar(false);

                if (fltSeekbar) {
                    filterProgress = indicatorSeekBar.getProgress();
                    imageBitmapFlt = currentBitmap;
                    applyFltBitmap();
                } else {
                    // For an adjust, a final value of 0 makes sure the adjust is no longer in the
                    // applied list.
                    if (adjustProgress == 0) {
                        DataHolderClass.getInstance().getAdjustsApplied()
                                .remove(choseAdjust);
                    }
                }

                break;
        }
    }

    /**
     * Captures the edit frame with its stickers on the UI thread, then scales it, writes it as a
     * PNG and registers it in the background. The result is handed to the preview screen or back
     * to the caller.
     */
    private class SavePhoto extends AsyncTask<String, String, File> {
        private Bitmap btmDraw;
        private int width;
        private int height;

        public SavePhoto(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taking the stickers out of edit mode first keeps their edit state out of the
            // captured frame.
            setCurrentImgStickerNonEdit(imgSticker);
            setCurrentTextStickerNonEdit(textSticker);
            ((EditorActivity) getActivity()).loading(true);
            // The frame is captured here, on the UI thread that draws it.
            flImage.buildDrawingCache();
            flImage.setDrawingCacheEnabled(true);

            btmDraw = flImage.getDrawingCache();
        }

        @Override
        protected File doInBackground(String... strings) {
            File file;
            // The multi-photo flow saves into a Pictures folder named after the app. The
            // single-photo flow uses a tempImage folder under it.
            if (getActivity().getIntent().getStringExtra("selectedPhoto") == null) {
                file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), getString(R.string.app_name) + "/tempImage");
            }

            if (!file.exists()) {
                file.mkdirs();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String currentDateAndTime = sdf.format(new Date());
            // The file name is the app name without spaces plus a date-and-time stamp. A file with
            // that name from the same second is deleted first.
            String pictureName = getString(R.string.app_name).replace(" ", "")
                    + "-" + currentDateAndTime + ".png";
            File imageFile = new File(file, pictureName);

            if (imageFile.exists())
                imageFile.delete();

            // The capture is scaled to the requested size without filtering, for example to the
            // original photo's width and height.
            btmDraw = Bitmap.createScaledBitmap(btmDraw, width, height, false);

            // On a write failure the partial file is deleted and null is returned, so nothing is
            // registered with the media store or shown as saved.
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                int quality = 100;
                // PNG is lossless, so the quality value does not change the output.
                btmDraw.compress(Bitmap.CompressFormat.PNG, quality, outputStream);

                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                imageFile.delete();
                return null;
            } finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The media store row points at the file's absolute path. Its bucket id is the hash
            // code of the lowercased path.
            ContentValues values = new ContentValues();
            values.put("title", pictureName);
            values.put("description", getString(R.string.app_name) + " Application Android");
            values.put("datetaken", System.currentTimeMillis());
            values.put("bucket_id", imageFile.toString().toLowerCase(Locale.US).hashCode());
            values.put("bucket_display_name", imageFile.getName().toLowerCase(Locale.US));
            values.put("_data", imageFile.getAbsolutePath());
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            return imageFile;
        }

        @Override
        protected void onPostExecute(File imageFile) {
            super.onPostExecute(imageFile);

            ((EditorActivity) getActivity()).loading(false);
            // The cache is disabled only after a successful write. A null file just ends the
            // loading state.
            if (imageFile != null) {
                flImage.setDrawingCacheEnabled(false);

                // The multi-photo flow opens the preview and shows the interstitial if one has
                // loaded. The single-photo flow returns the file as an OK result and closes the
                // activity.
                if (getActivity().getIntent().getStringExtra("selectedPhoto") == null) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("savedImageFile", imageFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

                    if (mInterstitialAd.isLoaded())
                        mInterstitialAd.show();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("savedImageFile", imageFile);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        }
    }
}

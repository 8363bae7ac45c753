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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.AlertDialogActivity;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.activities.PreviewActivity;
import com.gardera.picsland.adapters.RvBgCategoryMenuAdapter;
import com.gardera.picsland.adapters.RvBgDetailMenuAdapter;
import com.gardera.picsland.adapters.RvColorsMenuAdapter;
import com.gardera.picsland.adapters.RvLayoutsAdapter;
import com.gardera.picsland.adapters.RvQuickMenuAdapter;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.AnimationsUtils;
import com.gardera.picsland.utils.ContractsUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

/**
 * Collage screen. The pattern's PhotoView cells live in flLayout, image stickers in flImgSticker
 * and text stickers in flTextSticker, all inside the square flImage, which is the area captured on
 * save. Each cell's tag is the index of its bitmap in bitmapFinalList.
 */
public class CollageFrag extends Fragment implements View.OnClickListener {
    /**
     * The runtime simple class name, sent as the screen name to analytics in onCreateView.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Takes no arguments. All setup happens in onCreateView, which reads the picked photos from
     * DataHolderClass, not from fragment arguments.
     */
    public static CollageFrag newInstance() {
        return new CollageFrag();
    }

    /**
     * The inflated fragment_collage layout. Every later findViewById goes through it, so any
     * method that uses it must run after onCreateView.
     */
    private View rootView;
    private SharedPreferences mSharedPref;
    private int screenWidth;
    private FrameLayout flImage;
    private FrameLayout flLayout;
    private FrameLayout flImgSticker;
    private FrameLayout flTextSticker;
    private View viewBackground;
    private View llAdjusts, flBackgrounds;
    /**
     * The cell tapped last, set by the cell click listener. chooseQuickMenuItem and
     * setPhotoClicked read its tag, so they need a cell to have been tapped first.
     */
    private PhotoView photoClicked = null;
    /**
     * Cells of the current pattern, in the depth-first order setPhotoViews finds them. The list is
     * cleared and refilled on every pattern change.
     */
    private ArrayList<PhotoView> photoViews = new ArrayList<>();
    /**
     * The image sticker added most recently. A background tap and the start of a save both take it
     * out of edit mode.
     */
    private ImageStickerView imgSticker;
    /**
     * The text sticker added most recently, used the same way as imgSticker.
     */
    private TextStickerView textSticker;
    /**
     * Centre of viewBackground in its parent's coordinates, computed after each pattern layout.
     * New stickers start here, and both values are 0 until a pattern has been laid out.
     */
    private int centreX, centreY;
    private RecyclerView rvLayouts;
    private RecyclerView rvQuickMenu;
    private RecyclerView rvBgMenu;
    private RecyclerView rvBgdMenu;
    private ImageView ivBackground;
    private IndicatorSeekBar sbBorderWidth;
    private IndicatorSeekBar sbRoundedCorner;
    private BottomBar bottomBar;
    private IndicatorSeekBar sbBlur, sbScale;
    private MaterialSpinner mspgType;
    private RvBgDetailMenuAdapter mBgDetailMenuAdapter;
    /**
     * The image sticker in edit mode. Its delete handle removes this view, and onEdit moves edit
     * mode from it to the touched sticker.
     */
    private ImageStickerView currentImgSticker;
    private TextStickerView currentTextSticker;
    /**
     * One bitmap per picked photo, indexed by each cell's Integer tag. It stays empty until the
     * first pattern layout fills it.
     */
    private ArrayList<Bitmap> bitmapFinalList = new ArrayList<>();
    /**
     * Paths of the picked photos. Only its size is used in this class, to pick the pattern set.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Keys of collagePatternsContracts, in that map's iteration order. The layouts adapter lists
     * them, and numeric pattern names index into this list.
     */
    private ArrayList<String> patternNames = new ArrayList<>();
    /**
     * Background categories decoded from the preferences cache. The category menu shows them after
     * the built-in entries.
     */
    private ArrayList<RsSubCategoriesItem> bgCategories = new ArrayList<>();
    /**
     * Resources of the category opened last, decoded from its "<category> Resources" cache entry.
     */
    private ArrayList<RsResourcesItem> bgResources = new ArrayList<>();
    /**
     * Order must match the spinner items "Linear", "Radial", "Sweep"; the selected position is
     * used as an index here.
     */
    private String[] directionsMenu = new String[]{"Linear", "Radial", "Sweep"};

    /**
     * Side of the square canvas in pixels. It is also sent to the ratio dialog as both width and
     * height.
     */
    private int layoutSize;
    /**
     * The last tab that opened a panel. The sticker and text tabs leave it unchanged, so the bar
     * can later be returned to it.
     */
    private int selectedTab = R.id.tab_layouts;
    /**
     * Read by the shader factory each time it builds a shader, not captured when a swatch is
     * picked. The spinner listener sets it.
     */
    private String gradientType = "Linear";
    /**
     * Either "Horizontal" or "Vertical". It only matters while gradientType is "Linear".
     */
    private String linearDirection = "Horizontal";
    /**
     * Created in setInterstitialAd during onCreateView. It is shown after a successful save, but
     * only if an ad has loaded by then.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Set by the save button and cleared in onResume, in savePhoto and at the end of SavePhoto.
     */
    private boolean isSaveClicked = false;

    /**
     * Only finds views and attaches listeners. It must run before initValue, which sizes flImage
     * and fills the lists through the views found here.
     */
    private void initView() {
        flImage = (FrameLayout) rootView.findViewById(R.id.fl_image);
        flLayout = (FrameLayout) rootView.findViewById(R.id.fl_layout);
        flImgSticker = (FrameLayout) rootView.findViewById(R.id.fl_img_sticker);
        flTextSticker = (FrameLayout) rootView.findViewById(R.id.fl_text_sticker);
        viewBackground = rootView.findViewById(R.id.view_background);
        llAdjusts = rootView.findViewById(R.id.ll_adjusts);
        flBackgrounds = rootView.findViewById(R.id.fl_backgrounds);
        rvLayouts = (RecyclerView) rootView.findViewById(R.id.rv_menu_layouts);
        rvQuickMenu = (RecyclerView) rootView.findViewById(R.id.rv_quick_menu);
        rvBgMenu = (RecyclerView) rootView.findViewById(R.id.rv_bg_menu);
        rvBgdMenu = (RecyclerView) rootView.findViewById(R.id.rv_bgd_menu);
        ivBackground = (ImageView) rootView.findViewById(R.id.iv_background);
        sbBorderWidth = (IndicatorSeekBar) rootView.findViewById(R.id.sb_border_width);
        sbRoundedCorner = (IndicatorSeekBar) rootView.findViewById(R.id.sb_rounded_corner);
        sbBlur = (IndicatorSeekBar) rootView.findViewById(R.id.sb_blur);
        sbScale = (IndicatorSeekBar) rootView.findViewById(R.id.sb_scale);
        mspgType = (MaterialSpinner) rootView.findViewById(R.id.sp_gType);
        // Same order as directionsMenu, because the spinner position is later used as an index
        // into that array.
        mspgType.setItems("Linear", "Radial", "Sweep");
        // Rounded cells clip to their outline, which needs Lollipop, so the control is hidden
        // below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.ll_rounded_corner).setVisibility(View.GONE);
        }
        // The fragment itself is the click listener for both toolbar buttons, and onClick
        // dispatches on the view id.
        rootView.findViewById(R.id.tb_close).setOnClickListener(this);
        rootView.findViewById(R.id.tb_save).setOnClickListener(this);

        bottomBar = (BottomBar) rootView.findViewById(R.id.bottomBar);
        // Tab 0 is the layouts tab, the one the screen opens on.
        bottomBar.setDefaultTabPosition(0);
        // Each tab the user selects goes through setBottomBar, which decides whether a panel opens
        // or the activity takes over.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                setBottomBar(tabId);
            }
        });
    }

    /**
     * Uses views found by initView, so it must run after it. It also fixes the canvas size before
     * any pattern is laid out.
     */
    private void initValue() {
        AnimationsUtils.initAnimationsValue(getActivity());

        // Index 0 of the list getScreenDisplay returns is used as the screen width throughout this
        // class.
        screenWidth = AppController.getScreenDisplay(getActivity()).get(0);
        // The same preferences file holds the cached background categories and the per-category
        // resources.
        mSharedPref = getActivity().getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        pathList = DataHolderClass.getInstance().getSelectedPhotos();

        // The canvas is a square as wide as the screen minus 10dp.
        layoutSize = screenWidth - AppController.dpToPx(getActivity(), 10);
        // For example, on a 1080px-wide screen where 10dp is 30px, the canvas is 1050 by 1050. The
        // change takes effect at the next layout pass.
        flImage.getLayoutParams().width = layoutSize;
        flImage.getLayoutParams().height = layoutSize;

        // The patterns offered are those for the number of picked photos; the first is shown.
        new ContractsUtils(pathList.size());
        // The constructed object is not kept. Only the static maps read afterwards are used.
        patternNames.addAll(ContractsUtils.collagePatternsContracts.keySet());
        rvLayouts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvLayouts.setAdapter(new RvLayoutsAdapter(getContext(), patternNames, 0));

        rvQuickMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The quick-menu names and their values are passed as two separate lists copied from the
        // same map.
        rvQuickMenu.setAdapter(new RvQuickMenuAdapter(getContext(), new ArrayList<>(ContractsUtils.quickMenuContracts.keySet()),
                new ArrayList<>(ContractsUtils.quickMenuContracts.values()), screenWidth));

        // Both sliders reshape every cell at once: the border is the margin around each cell,
        // so the space between two cells is twice its value.
        OnProgressChangedListener cellsListener = new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                setCellsShape();
            }
        };
        // One listener serves both sliders, since either change redraws all cells from both
        // current values.
        sbBorderWidth.setOnSeekChangeListener(cellsListener);
        sbRoundedCorner.setOnSeekChangeListener(cellsListener);

        // viewBackground lies under the cells, so it only receives taps that land in the gaps
        // between them.
        viewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background between the cells takes the stickers out of edit mode
                // and closes the quick menu.
                setCurrentImgStickerNonEdit(imgSticker);
                setCurrentTextStickerNonEdit(textSticker);
                // Reopens the panel of the last panel tab, which also hides the quick menu that a
                // cell tap opened.
                setBottomBar(selectedTab);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The fragment framework attaches the view
        // returned at the end.
        rootView = inflater.inflate(R.layout.fragment_collage, container, false);

        // initView, then initValue: the second uses the views the first finds.
        initView();
        initValue();

        ((CollageActivity) getActivity()).initPhotos();

        // Needs mSharedPref, which initValue sets.
        setBackgroundCategory();

        setBanner();
        setInterstitialAd();

        // Analytics run only when runAnalytics allows them, and TAG serves as the screen name.
        if (AppController.runAnalytics(getContext()))
            AppController.trackScreen(getActivity(), TAG);

        return rootView;
    }

    /**
     * Shows one panel of the bottom area and hides the others.
     */
    private void showMenu(View menu) {
        // For example, showMenu(llAdjusts) leaves only the adjust panel visible. A view that is
        // not one of these four hides all of them.
        for (View v : new View[]{rvLayouts, rvQuickMenu, llAdjusts, flBackgrounds})
            v.setVisibility(v == menu ? View.VISIBLE : View.GONE);
    }

    /**
     * The three panel tabs show their panel and record selectedTab. The stickers and text tabs
     * hand control to CollageActivity and leave selectedTab as it was.
     */
    private void setBottomBar(int tabId) {
        switch (tabId) {
            case R.id.tab_layouts:
                showMenu(rvLayouts);
                selectedTab = R.id.tab_layouts;
                break;
            case R.id.tab_adjusts:
                showMenu(llAdjusts);
                selectedTab = R.id.tab_adjusts;
                break;
            case R.id.tab_backgrounds:
                showMenu(flBackgrounds);
                // The backgrounds tab always opens on the category list, with the detail panel
                // closed.
                rvBgMenu.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_background_detail).setVisibility(View.GONE);
                selectedTab = R.id.tab_backgrounds;
                break;
            case R.id.tab_stickers:
                ((CollageActivity) getActivity()).showImgStickersList("Emojis");
                break;
            case R.id.tab_text:
                // A new text sticker starts at the centre with no rotation and scale 1.
                DataHolderClass.getInstance().setLayout_x(centreX);
                DataHolderClass.getInstance().setLayout_y(centreY);
                DataHolderClass.getInstance().setmRotateAngle(0);
                DataHolderClass.getInstance().setmScale(1);
                ((CollageActivity) getActivity()).showTextEditor();
                break;
        }
    }

    /**
     * Lays out the pattern named patternName, or, for a number such as the "0" InitPhotos passes,
     * the pattern at that position in the list. The cells take the bitmaps in order from index 0,
     * starting over when a pattern has more cells than photos.
     */
    public void addThisCollagePatternLayout(String patternName) {
        // The local list shares the holder's bitmaps, so edits made here survive a new pattern.
        if (bitmapFinalList.size() <= 0) {
            bitmapFinalList = DataHolderClass.getInstance().getBitmapsFinal();
        }
        // For example, "0" is not a key, so it is parsed and patternNames.get(0) is used. A name
        // that is neither a key nor a number makes parseInt throw NumberFormatException.
        if (!ContractsUtils.collagePatternsContracts.containsKey(patternName))
            patternName = patternNames.get(Integer.parseInt(patternName));

        // Old cells are removed before the new pattern is inflated, because inflate with a parent
        // attaches the new views into flLayout.
        flLayout.removeAllViews();
        getLayoutInflater().inflate(ContractsUtils.collagePatternsContracts.get(patternName), flLayout);
        photoViews.clear();
        // A static counter in BitmapController. It is reset before setPhotoViews walks the new
        // cells, so numbering starts again for each pattern.
        BitmapController.mPhotoViewIndex = 0;
        setPhotoViews(flLayout);
        // New cells take the current slider values, so border and corners carry over from one
        // pattern to the next.
        setCellsShape();

        // getX and getWidth are still 0 if viewBackground has not been laid out yet. In that case
        // the stickers start at the parent's origin.
        centreX = (int) (viewBackground.getX() + viewBackground.getWidth() / 2);
        centreY = (int) (viewBackground.getY() + viewBackground.getHeight() / 2);
    }

    /**
     * Binds every PhotoView under parentView, depth first, and makes it open the quick menu.
     */
    private void setPhotoViews(ViewGroup parentView) {
        // Walks the tree depth first. PhotoViews are collected, and any other ViewGroup is
        // searched further.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            // The PhotoView test comes before the ViewGroup test, so a cell is never searched for
            // nested cells.
            if (childView instanceof PhotoView) {
                BitmapController.configurePhotoView((PhotoView) childView, bitmapFinalList);
                photoViews.add((PhotoView) childView);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the cell and opens the quick menu in place of the current panel.
                        // selectedTab is unchanged, so a background tap can bring that panel back.
                        photoClicked = (PhotoView) v;
                        showMenu(rvQuickMenu);
                    }
                });
            } else if (childView instanceof ViewGroup) {
                setPhotoViews((ViewGroup) childView);
            }
        }
    }

    /**
     * Gives every cell the border and corner radius the two sliders hold, in pixels.
     */
    private void setCellsShape() {
        // Runs over photoViews, so it only reaches cells of the current pattern. Before Lollipop
        // only the margin is applied, which matches the rounded-corner control being hidden there.
        for (PhotoView photoView : photoViews) {
            AppController.setViewMargin(photoView, sbBorderWidth.getProgress());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The rounded rectangle background supplies the outline, and clipToOutline crops
                // the photo to it. A radius of 0 keeps square corners.
                photoView.setBackground(AppController.getRoundedRect(sbRoundedCorner.getProgress()));
                photoView.setClipToOutline(true);
            }
        }
    }

    /**
     * Acts on the photo of the cell last touched.
     */
    public void chooseQuickMenuItem(String menu) {
        // The tag holds an Integer index into bitmapFinalList. The cast unboxes it, and the bitmap
        // is read before any branch uses it.
        Bitmap bitmap = bitmapFinalList.get((int) photoClicked.getTag());
        switch (menu) {
            case "Filters":
                // The editor reads a file, so the cell's photo, as it is now, is written to the
                // cache. The edited copy comes back to changePhoto.
                File file = new File(getActivity().getCacheDir(), "selectedPhoto.png");
                try {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                intent.putExtra("selectedPhoto", file.getAbsolutePath());
                // Started from the activity with request code 1, so the result goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1);
                break;
            case "Replace":
                // The picker's tag "Replace" is the option that setPickedPhoto routes back to
                // setPhotoClicked.
                PicSelectorFrag.newInstance().show(getActivity().getSupportFragmentManager(), "Replace");
                break;
            case "Rotate L":
                // Each rotation is a quarter turn. Four taps of the same button bring the photo
                // back to its start.
                setPhotoClicked(BitmapController.RotateBitmap(bitmap, 90, "Left"));
                break;
            case "Rotate R":
                setPhotoClicked(BitmapController.RotateBitmap(bitmap, 90, "Right"));
                break;
            case "Flip H":
                // A flip builds a new bitmap, and setPhotoClicked stores it at the same index.
                setPhotoClicked(BitmapController.FlipBitmap(bitmap, "horizontal"));
                break;
            case "Flip V":
                setPhotoClicked(BitmapController.FlipBitmap(bitmap, "vertical"));
                break;
        }
    }

    /**
     * Replaces the touched cell's bitmap and shows it at once in that cell, and in any other cell
     * of the pattern that repeats the same photo.
     */
    private void setPhotoClicked(Bitmap bitmap) {
        // The index, not the cell, decides what changes. For example, if two cells carry tag 1,
        // both are rebound below.
        int index = (int) photoClicked.getTag();
        bitmapFinalList.set(index, bitmap);
        // Only cells of the current pattern are rebound. Other patterns read the updated list when
        // they are laid out.
        for (PhotoView photoView : photoViews)
            if ((int) photoView.getTag() == index) photoView.bindPhoto(bitmap);
    }

    public void changePhoto(File file) {
        // The edited file has the size of the photo sent to the editor, so it is decoded at full
        // size; the file is deleted once decoded.
        setPhotoClicked(BitmapController.createCollageBitmap(file, 0));
    }

    /**
     * Loads cached background categories and asks the API for each category's resources, but only
     * while online and only when isAllowRequest permits it for that name.
     */
    public void setBackgroundCategory() {
        // The cached JSON is stored under the key "Backgrounds SubCategories".
        bgCategories = new Gson().fromJson(mSharedPref.getString("Backgrounds SubCategories", ""),
                new TypeToken<ArrayList<RsSubCategoriesItem>>() {
                }.getType());
        // Gson gives null for a list not cached yet: the menu then holds the built-in entries.
        if (bgCategories == null) bgCategories = new ArrayList<>();

        // One request per cached category. Connectivity is checked again for each one.
        for (int i = 0; i < bgCategories.size(); i++) {
            if (ApiController.isNetworkOnline(getActivity()))
                if (ApiController.isAllowRequest(getActivity(), bgCategories.get(i).getName())) {
                    // The category's name and id are passed so each request is made per category.
                    ApiController.jsonResources(getActivity(), bgCategories.get(i).getName(), bgCategories.get(i).getId());
                }
        }
        // The built-in entries come from resources and are handed to the adapter together with the
        // cached categories.
        String[] stringBackgroundMenu = getResources().getStringArray(R.array.background_menu);

        rvBgMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvBgMenu.setAdapter(new RvBgCategoryMenuAdapter(getContext(), stringBackgroundMenu, bgCategories, screenWidth));

        // The back arrow only closes the detail panel. The category list under it stays visible.
        rootView.findViewById(R.id.iv_bgd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.ll_background_detail).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_background_detail).startAnimation(AnimationsUtils.SlideUpOut);
            }
        });
    }

    /**
     * Each call reconfigures the single detail panel for the chosen category. Listeners set here
     * replace those set on earlier calls.
     */
    public void setBackgroundDetailMenu(final String category) {
        // "White" applies at once and does not open the detail panel.
        if (!category.equals("White")) {
            rootView.findViewById(R.id.ll_background_detail).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_background_detail).startAnimation(AnimationsUtils.SlideUpIn);
        }
        // Gradient swatches use a 40dp row; other categories use 80dp.
        rvBgdMenu.getLayoutParams().height = AppController.dpToPx(getActivity(), category.equals("Gradients") ? 40 : 80);
        // Blur hides the swatch list and shows the blur controls; tapping the selector opens the
        // picker tagged "Blur".
        rootView.findViewById(R.id.ll_blur).setVisibility(category.equals("Blur") ? View.VISIBLE : View.GONE);
        rvBgdMenu.setVisibility(category.equals("Blur") ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.ll_gradients_bar).setVisibility(category.equals("Gradients") ? View.VISIBLE : View.GONE);

        // "White" hides the image layer and paints viewBackground plain white in one step.
        if (category.equals("White")) {
            ivBackground.setVisibility(View.GONE);
            viewBackground.setBackgroundColor(Color.WHITE);
        } else if (category.equals("Blur")) {
            rootView.findViewById(R.id.rl_blur_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicSelectorFrag.newInstance().show(getActivity().getSupportFragmentManager(), "Blur");
                }
            });
            // This listener and the scale listener are attached again each time Blur is opened.
            sbBlur.setOnSeekChangeListener(new OnProgressChangedListener() {
                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    // Blur is reapplied on every change, but only after a photo has been picked.
                    if (DataHolderClass.getInstance().getPickedPhoto() != null) {
                        setPickedPhoto(DataHolderClass.getInstance().getPickedPhoto(), "Blur");
                    }
                }
            });
            sbScale.setOnSeekChangeListener(new OnProgressChangedListener() {
                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    // Scale is 1 plus progress/100: progress 50 gives 1.5 on both axes.
                    ivBackground.setScaleX((float) 1 + progress / 100f);
                    ivBackground.setScaleY((float) 1 + progress / 100f);
                }
            });
        } else if (category.equals("Gradients")) {
            // The palette strings feed every gradient adapter built in this branch, including the
            // rebuilt ones below.
            final String[] stringGradientsPaletteMenu = getResources().getStringArray(R.array.gradients_palette);
            rvBgdMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // Built with the current type and direction, so the swatches show how each palette
            // will look.
            mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), category, stringGradientsPaletteMenu, gradientType, linearDirection);
            rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
            // For example, position 1 sets "Radial", hides the direction buttons and rebuilds the
            // swatch list as radial previews.
            mspgType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                    gradientType = directionsMenu[position];
                    // The horizontal and vertical choices only apply to linear gradients.
                    int visibility = gradientType.equals("Linear") ? View.VISIBLE : View.GONE;
                    rootView.findViewById(R.id.iv_gradientH).setVisibility(visibility);
                    rootView.findViewById(R.id.iv_gradientV).setVisibility(visibility);
                    mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), "Gradients", stringGradientsPaletteMenu, gradientType, linearDirection);
                    rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
                }
            });
            // One listener serves both buttons. Any id other than iv_gradientH counts as vertical.
            View.OnClickListener directionListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linearDirection = view.getId() == R.id.iv_gradientH ? "Horizontal" : "Vertical";
                    mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), "Gradients", stringGradientsPaletteMenu, gradientType, linearDirection);
                    rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
                }
            };
            rootView.findViewById(R.id.iv_gradientH).setOnClickListener(directionListener);
            rootView.findViewById(R.id.iv_gradientV).setOnClickListener(directionListener);
        } else if (category.equals("Colors")) {
            // The colour palette strings are handed to RvColorsMenuAdapter, which shows them in
            // the grid set up next.
            rvBgdMenu.setAdapter(new RvColorsMenuAdapter(getContext(), getResources().getStringArray(R.array.color_palette)));
            // Colours are shown as a horizontal grid three rows high.
            rvBgdMenu.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.HORIZONTAL, false));
        } else {
            // Each category's resources are cached under the key "<category> Resources".
            bgResources = new Gson().fromJson(mSharedPref.getString(category + " Resources", ""),
                    new TypeToken<ArrayList<RsResourcesItem>>() {
                    }.getType());
            rvBgdMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The adapter takes the list decoded just above, which is null when that category has
            // nothing cached yet.
            mBgDetailMenuAdapter = new RvBgDetailMenuAdapter(getContext(), category, bgResources, screenWidth);
            rvBgdMenu.setAdapter(mBgDetailMenuAdapter);
        }
    }

    /**
     * The category picks what is used: color for "Colors", colorList for "Gradients", and path for
     * every other category.
     */
    public void addThisBackground(String category, String path, String color, final int[] colorList) {
        // The image layer stays visible only for the "Backgrounds" category.
        if (!category.equals("Backgrounds"))
            ivBackground.setVisibility(View.GONE);
        switch (category) {
            case "Colors":
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on a string it cannot parse.
                viewBackground.setBackgroundColor(Color.parseColor(color));
                break;
            case "Gradients":
                // MIRROR reflects the colours past the gradient's ends instead of repeating or
                // clamping them.
                final Shader.TileMode tileMode = Shader.TileMode.MIRROR;
                // The shader is sized from viewBackground, with the current type and direction.
                ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        Shader shader = null;
                        if (gradientType.equals("Linear")) {
                            if (linearDirection.equals("Horizontal"))
                                shader = new LinearGradient(0, 0, viewBackground.getWidth(), 0, colorList, null, tileMode);
                            else
                                shader = new LinearGradient(0, 0, 0, viewBackground.getHeight(), colorList, null, tileMode);
                        } else if (gradientType.equals("Radial")) {
                            // The radius equals the whole width. For example, on a 1050px view the
                            // centre is at 525,525 and the colours reach 1050px out before
                            // mirroring.
                            shader = new RadialGradient(viewBackground.getWidth() / 2, viewBackground.getHeight() / 2, viewBackground.getWidth(), colorList, null, tileMode);
                        } else if (gradientType.equals("Sweep")) {
                            // SweepGradient takes no tile mode. It turns the colours once around
                            // the centre.
                            shader = new SweepGradient(viewBackground.getWidth() / 2, viewBackground.getHeight() / 2, colorList, null);
                        }
                        return shader;
                    }
                };
                // A rectangle-shaped PaintDrawable fills the whole view, and it asks the factory
                // for a shader sized to its bounds.
                PaintDrawable p = new PaintDrawable();
                p.setShape(new RectShape());
                p.setShaderFactory(shaderFactory);
                viewBackground.setBackgroundDrawable(p);
                break;
            default:
                try {
                    File file = new File(path);
                    // When the file exists the image layer is shown, whatever the category. A
                    // missing file leaves the canvas as the earlier step set it.
                    if (file.exists()) {
                        ivBackground.setVisibility(View.VISIBLE);
                        ivBackground.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }
                } catch (OutOfMemoryError e) {
                }
                break;
        }
    }

    /**
     * The option is the tag the picker was opened with: "Blur" or "Replace". Any other option does
     * nothing.
     */
    public void setPickedPhoto(Bitmap pickedPhoto, String option) {
        if (option.equals("Blur")) {
            ivBackground.setVisibility(View.VISIBLE);
            // Blur radius grows with the seek bar, from 10 at 0 to 25 at 100.
            Blurry.with(getActivity()).radius(10 + sbBlur.getProgress() * 15 / 100).from(BitmapController.createFitBitmap(pickedPhoto, screenWidth)).into(ivBackground);
        } else if (option.equals("Replace")) {
            // The picked photo takes the place of the tapped cell's bitmap at that cell's index.
            setPhotoClicked(pickedPhoto);
        }
    }

    public void addImgSticker(String path) {
        // The stickers tab does not set selectedTab, so this returns the bar to the last panel
        // tab.
        bottomBar.selectTabWithId(selectedTab);
        // Starts at the centre computed at the last pattern layout.
        imgSticker = new ImageStickerView(getContext(), centreX, centreY);
        try {
            File file = new File(path);
            if (file.exists()) {
                imgSticker.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                imgSticker.setOperationListener(new ImageStickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Removes the sticker now in edit mode, which is the one whose handles are
                        // shown.
                        flImgSticker.removeView(currentImgSticker);
                    }

                    @Override
                    public void onEdit(ImageStickerView stickerView) {
                        // Edit mode moves to the touched sticker, so only one image sticker shows
                        // its handles at a time.
                        currentImgSticker.setInEdit(false);
                        currentImgSticker = stickerView;
                        currentImgSticker.setInEdit(true);
                    }

                    @Override
                    public void onTop(ImageStickerView stickerView) {
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Sticker views stack in flImgSticker in the order they are added, so a newer
                // sticker is drawn above older ones.
                flImgSticker.addView(imgSticker, layoutParams);
                setCurrentImgStickerEdit(imgSticker);
            }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * The previous sticker leaves edit mode before the new one enters it, so at most one image
     * sticker is in edit mode.
     */
    private void setCurrentImgStickerEdit(ImageStickerView newSticker) {
        if (currentImgSticker != null)
            currentImgSticker.setInEdit(false);
        currentImgSticker = newSticker;
        currentImgSticker.setInEdit(true);
    }

    /**
     * The given sticker becomes current but stays out of edit mode. Null is allowed and leaves no
     * sticker current.
     */
    private void setCurrentImgStickerNonEdit(ImageStickerView newSticker) {
        if (currentImgSticker != null)
            currentImgSticker.setInEdit(false);
        currentImgSticker = newSticker;
        if (newSticker != null)
            currentImgSticker.setInEdit(false);
    }

    public void addTextStickView() {
        // Brings the bar back from the text tab to the last panel tab.
        bottomBar.selectTabWithId(selectedTab);
        textSticker = new TextStickerView(getContext(), null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textSticker.setLayoutParams(layoutParams);
        // Text and font are read from the shared holder; the text is cleared there once this
        // sticker has taken it.
        textSticker.setText(DataHolderClass.getInstance().getText());
        textSticker.setType(DataHolderClass.getInstance().getFont());
        textSticker.setOperationListener(new TextStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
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
        // Text stickers go into their own layer, so they stay above the image sticker layer as
        // laid out in flImage.
        flTextSticker.addView(textSticker);
        // The new text sticker becomes current and enters edit mode, and any earlier one leaves
        // it.
        setCurrentTextStickerEdit(textSticker);
        DataHolderClass.getInstance().setText(null);
    }

    /**
     * Same rule as setCurrentImgStickerEdit: at most one text sticker is in edit mode.
     */
    private void setCurrentTextStickerEdit(TextStickerView newSticker) {
        if (currentTextSticker != null)
            currentTextSticker.setInEdit(false);
        currentTextSticker = newSticker;
        currentTextSticker.setInEdit(true);
    }

    /**
     * Same rule as setCurrentImgStickerNonEdit, for text stickers, including the null case.
     */
    private void setCurrentTextStickerNonEdit(TextStickerView newSticker) {
        if (currentTextSticker != null)
            currentTextSticker.setInEdit(false);
        currentTextSticker = newSticker;
        if (newSticker != null)
            currentTextSticker.setInEdit(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_close:
                // Close behaves like the system back button.
                getActivity().onBackPressed();
                break;
            case R.id.tb_save:
                // isSaveClicked blocks a second tap from opening another ratio dialog.
                if (!isSaveClicked) {
                    isSaveClicked = true;
                    Intent i = new Intent(getContext(), AlertDialogActivity.class);
                    i.putExtra("layoutName", "Choose Ratio");
                    i.putExtra("layoutWidth", layoutSize);
                    i.putExtra("layoutHeight", layoutSize);
                    // Request code 1 matches the editor's, but this request starts from the
                    // fragment, so its result comes through the fragment's result path.
                    startActivityForResult(i, 1);
                }
                break;
        }
    }

    /**
     * Captures flImage to a PNG in the app's Pictures folder, registers it with MediaStore and
     * opens the preview. The loading indicator is shown for the whole task.
     */
    private class SavePhoto extends AsyncTask<String, String, File> {
        /**
         * btmDraw is the canvas capture taken in onPreExecute. width and height are the output
         * size in pixels.
         */
        private Bitmap btmDraw;
        private int width, height;

        public SavePhoto(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stickers leave edit mode so their handles are not captured.
            setCurrentImgStickerNonEdit(imgSticker);
            setCurrentTextStickerNonEdit(textSticker);
            ((CollageActivity) getActivity()).loading(true);
            // The drawing cache of flImage holds the background, the cells and both sticker
            // layers. It is taken here, on the UI thread.
            flImage.buildDrawingCache();
            flImage.setDrawingCacheEnabled(true);
            btmDraw = flImage.getDrawingCache();
        }

        @Override
        protected File doInBackground(String... physicalPath) {
            // A folder named after the app inside the public Pictures directory. It is created on
            // the first save.
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // The time is kept to the second, so two saves in the same second get the same name,
            // and the delete below makes the later one replace the earlier.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Names have the form "<app name without spaces>-<yyyyMMdd_HHmmss>.png".
            String finalPicName = getString(R.string.app_name).replace(" ", "") + "-" + timeStamp + ".png";
            File file = new File(myDir, finalPicName);
            if (file.exists()) {
                file.delete();
            }
            // The square capture is scaled to the chosen size without filtering. A non-square
            // ratio stretches the collage to fit.
            Bitmap bitmap = Bitmap.createScaledBitmap(btmDraw, width, height, false);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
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
                    // Covers a failure before the close inside try. A second close on a closed
                    // FileOutputStream does nothing.
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The MediaStore row makes the image visible in the gallery. The bucket id is the hash
            // of the full lowercased file path, and the bucket name is the lowercased file name.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, finalPicName);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, getString(R.string.app_name) + " Application Android");
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            values.put("_data", file.getAbsolutePath());
            // The insert runs on the background thread, before the file is handed back to
            // onPostExecute.
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            ((CollageActivity) getActivity()).loading(false);
            if (file != null) {
                flImage.setDrawingCacheEnabled(false);
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                // File is Serializable, so the saved file itself travels as the extra.
                intent.putExtra("savedImageFile", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                // The ad is skipped if none has loaded yet. Closing it triggers the next load.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            // Runs on both outcomes, so a failed save can be retried.
            isSaveClicked = false;
        }
    }

    /**
     * Entry point that takes the output size in pixels, which is passed to createScaledBitmap.
     */
    public void savePhoto(int width, int height) {
        new SavePhoto(width, height).execute();
        isSaveClicked = false;
    }

    public void setSelectedTab() {
        // Reselects on the bar the last tab that opened a panel.
        bottomBar.selectTabWithId(selectedTab);
    }

    private void setBanner() {
        // Initialises the Mobile Ads SDK with the banner string before the first ad request.
        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit));

        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        adView.setBackgroundResource(R.color.colorPrimary);
        // The banner loads once, when the view is created.
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void setInterstitialAd() {
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        // After each close a new ad is requested, so one can be ready for the next save.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first ad is requested as soon as the fragment is created.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        // Returning from the ratio dialog or the preview lands here.
        super.onResume();
        // Returning to this screen re-enables saving.
        isSaveClicked = false;
        // Hides any keyboard left open by the text editor.
        AppController.hideKeyboard(getActivity());
    }

    /**
     * Seek bar listener for the sliders that only act on a change of progress.
     */
    private abstract class OnProgressChangedListener implements IndicatorSeekBar.OnSeekBarChangeListener {
        @Override
        public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }
    }
}

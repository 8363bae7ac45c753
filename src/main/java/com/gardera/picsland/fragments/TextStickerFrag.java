/*
 * Runs a text-sticker editor in which typed text is previewed in an OutlineTextView and restyled
 * by six panels: font, flat color, gradient, bitmap pattern, shadow and outline. onCreateView
 * wires everything in a fixed order: it looks up the views, restores earlier choices from the
 * DataHolderClass singleton, then builds each panel's tabs, grids, spinners and listeners. The
 * listeners share style state through fields: gradient type, tile and direction, the mask style,
 * shadow offsets, radius and color, and outline width and color. Font and color picks go to
 * DataHolderClass at once. Pressing done copies the shader, text and shadow and outline settings
 * there too, then asks the host CollageActivity or EditorActivity to add the sticker.
 */
package com.gardera.picsland.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.adapters.GvColorsAdapter;
import com.gardera.picsland.adapters.GvFontsAdapter;
import com.gardera.picsland.adapters.GvGradientsAdapter;
import com.gardera.picsland.adapters.GvResourceDetailAdapter;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.controllers.BitmapController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.views.OutlineTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks for the six menu rows and the done and close toolbar buttons itself; every other
 * control gets its own anonymous listener.
 */
public class TextStickerFrag extends Fragment implements View.OnClickListener {

    // Fields
    private final String TAG = this.getClass().getSimpleName();

    // UI
    private View rootView;
    private EditText etInput;
    private OutlineTextView otvInput;
    private TabLayout tlFonts, tlColors, tlPatterns, tlShadow, tlOutline;
    private GridView gvFonts, gvColors, gvGradients, gvPatterns, gvShadowColors, gvOutlineColors;
    private MaterialSpinner msgType, msgStyle, msgTile, mspStyle, mspTile;
    private ColorPickerView colorPicker, shadowColorPicker, outlineColorPicker;
    private IndicatorSeekBar tvsBlurSeekBar, tvoWidthSeekBar;
    private ImageView sLeftPos, sRightPos, sUpPos, sDownPos;

    /**
     * Bitmap last built by applyPattern, scaled from the stored pattern file.
     */
    private Bitmap bmPattern;

    /**
     * Font most recently picked in the font grid; the same object is also given to
     * DataHolderClass.
     */
    private Typeface typeface;
    private GvFontsAdapter mFontsAdapter;
    private GvColorsAdapter mColorsAdapter;
    private GvGradientsAdapter mGradientsAdapter;
    private GvResourceDetailAdapter mPatternsAdapter;

    // Variable
    private String[] fonts;
    /**
     * Palette color strings read from R.array.color_palette. setColors, setShadow and setOutline
     * each reassign this one field to the same array, so every palette grid indexes identical
     * entries at click time.
     */
    private String[] colors;
    /**
     * Gradient definitions, each a space-separated list of color strings that applyGradient parses
     * one by one.
     */
    private String[] gradients;
    /**
     * Color strings of the last clicked gradient cell; it stays null until a cell is clicked, and
     * applyGradient shows a toast instead of drawing while it is null.
     */
    private String[] separated;
    /**
     * Title of the current font tab, also used as the asset subfolder under "Fonts/" that setFonts
     * lists and loads from.
     */
    private String selectedFontTab;
    /**
     * Menu rows and their panels are added in the same order (font, color, gradient, pattern,
     * shadow, outline), so the two lists line up index by index.
     */
    private ArrayList<LinearLayout> mainMenu = new ArrayList<>();
    private ArrayList<LinearLayout> wrappers = new ArrayList<>();

    /**
     * Pattern categories parsed from shared preferences; their names become the pattern tab titles
     * and the key prefixes that setPatterns reads.
     */
    private ArrayList<RsSubCategoriesItem> ptCategories = new ArrayList<>();
    private ArrayList<RsResourcesItem> ptResources = new ArrayList<>();

    /**
     * The spinner listeners index these three arrays by the selected position, while the spinners
     * themselves show the resource arrays set in initValue; both must list their entries in the
     * same order.
     */
    private String[] directionsMenu = {"Linear", "Radial", "Sweep"};
    private String[] tilesMenu = {"Clamp", "Mirror", "Repeat"};
    private String[] shapesFormMenu = {"Normal", "Emboss", "Deboss"};

    /**
     * gradientTile, gradientType and linearDirection are passed to GvGradientsAdapter for the grid
     * thumbnails, and applyGradient reads gradientType and linearDirection when it builds the text
     * shader.
     */
    private String gradientTile = "Clamp";
    private String gradientType = "Linear";
    /**
     * Mask style name shared by the gradient and pattern spinners and turned into a mask filter
     * through AppController.getMaskFilter.
     */
    private String style = "Normal";
    private String linearDirection = "Horizontal";
    /**
     * Path of the pattern file last given to applyPattern; the empty string means no pattern has
     * been chosen yet.
     */
    private String imgPatternPath = "";

    /**
     * Screen size from AppController.getScreenDisplay; the width sets pattern and thumbnail sizes,
     * and the height sets the shadow pad width.
     */
    private int screenWidth, screenHeight;

    private SharedPreferences mSharedPref;

    /**
     * Tile mode for the pattern shader, changed only by the pattern tile spinner.
     */
    private Shader.TileMode patternTile = Shader.TileMode.MIRROR;

    /**
     * Shadow offsets start at 4 and -4, and the arrow touch handlers keep them within -30 to 30;
     * the radius comes from the blur seek bar as progress / 2.
     */
    private int shadowX = 4, shadowY = -4, shadowRadius = 0, shadowColor = Color.parseColor("#7b7b7b");
    /**
     * Outline width comes from its seek bar as progress / 3; the color starts at a fixed red until
     * a palette cell or the picker changes it.
     */
    private int outlineWidth = 0, outlineColor = Color.parseColor("#b71c1c");

    /**
     * Set only by the blur and width seek bars, where a value above zero means on; the done button
     * copies them to DataHolderClass.
     */
    private boolean applyShadow, applyOutline;

    /**
     * Creates the fragment with no arguments, because all its state is built in onCreateView.
     */
    public static TextStickerFrag newInstance() {
        return new TextStickerFrag();
    }

    /**
     * Must run first in onCreateView, since every later setup step uses the fields looked up here.
     */
    private void initView() {
        etInput = (EditText) rootView.findViewById(R.id.et_input);
        otvInput = (OutlineTextView) rootView.findViewById(R.id.otv_input);
        tlFonts = (TabLayout) rootView.findViewById(R.id.tl_fonts);
        tlColors = (TabLayout) rootView.findViewById(R.id.tl_colors);
        tlPatterns = (TabLayout) rootView.findViewById(R.id.tl_patterns);
        tlShadow = (TabLayout) rootView.findViewById(R.id.tl_shadow_colors);
        tlOutline = (TabLayout) rootView.findViewById(R.id.tl_outline_colors);
        gvFonts = (GridView) rootView.findViewById(R.id.gv_fonts);
        gvColors = (GridView) rootView.findViewById(R.id.gv_color_palette);
        gvGradients = (GridView) rootView.findViewById(R.id.gv_gradients);
        gvPatterns = (GridView) rootView.findViewById(R.id.gv_patterns);
        gvShadowColors = (GridView) rootView.findViewById(R.id.gv_shadow_color_palette);
        gvOutlineColors = (GridView) rootView.findViewById(R.id.gv_outline_color_palette);
        msgType = (MaterialSpinner) rootView.findViewById(R.id.sp_gType);
        msgStyle = (MaterialSpinner) rootView.findViewById(R.id.sp_gStyle);
        msgTile = (MaterialSpinner) rootView.findViewById(R.id.sp_gTile);
        mspStyle = (MaterialSpinner) rootView.findViewById(R.id.sp_pStyle);
        mspTile = (MaterialSpinner) rootView.findViewById(R.id.sp_pTile);
        colorPicker = (ColorPickerView) rootView.findViewById(R.id.color_picker_view);
        shadowColorPicker = (ColorPickerView) rootView.findViewById(R.id.shadow_color_picker_view);
        outlineColorPicker = (ColorPickerView) rootView.findViewById(R.id.outline_color_picker_view);
        tvsBlurSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.sb_shadow_blur);
        tvoWidthSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.sb_outline_size);
        sLeftPos = (ImageView) rootView.findViewById(R.id.iv_shadow_left_pos);
        sRightPos = (ImageView) rootView.findViewById(R.id.iv_shadow_right_pos);
        sUpPos = (ImageView) rootView.findViewById(R.id.iv_shadow_up_pos);
        sDownPos = (ImageView) rootView.findViewById(R.id.iv_shadow_down_pos);
    }

    private void initValue() {
        // Opens the "Data Holder" preferences file, which setTabLayoutMenu and setPatterns later
        // read pattern JSON from.
        mSharedPref = this.getActivity().getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        screenWidth = AppController.getScreenDisplay(getActivity()).get(0);
        screenHeight = AppController.getScreenDisplay(getActivity()).get(1);

        // Each menu row routes to onClick, which shows the matching wrapper.
        mainMenu.add((LinearLayout) rootView.findViewById(R.id.menu_font));
        mainMenu.add((LinearLayout) rootView.findViewById(R.id.menu_color));
        mainMenu.add((LinearLayout) rootView.findViewById(R.id.menu_gradient));
        mainMenu.add((LinearLayout) rootView.findViewById(R.id.menu_pattern));
        mainMenu.add((LinearLayout) rootView.findViewById(R.id.menu_shadow));
        mainMenu.add((LinearLayout) rootView.findViewById(R.id.menu_outline));
        for (View v : mainMenu) v.setOnClickListener(this);
        wrappers.add((LinearLayout) rootView.findViewById(R.id.wrapper_font));
        wrappers.add((LinearLayout) rootView.findViewById(R.id.wrapper_color));
        wrappers.add((LinearLayout) rootView.findViewById(R.id.wrapper_gradient));
        wrappers.add((LinearLayout) rootView.findViewById(R.id.wrapper_pattern));
        wrappers.add((LinearLayout) rootView.findViewById(R.id.wrapper_shadow));
        wrappers.add((LinearLayout) rootView.findViewById(R.id.wrapper_outline));

        // Reopening the editor restores the font that was picked last, as kept by DataHolderClass.
        if (DataHolderClass.getInstance().getFont() != null)
            otvInput.setTypeface(DataHolderClass.getInstance().getFont());

        // Restores the earlier text together with its shader. The preview is set by hand because
        // setInputs has not yet added the TextWatcher, so this etInput.setText does not copy the
        // text over.
        if (DataHolderClass.getInstance().getText() != null) {
            otvInput.getPaint().setShader(DataHolderClass.getInstance().getTvShader());
            otvInput.setText(DataHolderClass.getInstance().getText());
            etInput.setText(DataHolderClass.getInstance().getText());
        }
        etInput.requestFocus();


        rootView.findViewById(R.id.tb_done).setOnClickListener(this);
        rootView.findViewById(R.id.tb_close).setOnClickListener(this);


        // The gradient spinners and the pattern spinners share the same form and tile resource
        // arrays.
        msgType.setItems(this.getActivity().getResources().getStringArray(R.array.directions_menu));
        msgStyle.setItems(this.getActivity().getResources().getStringArray(R.array.shape_forms_menu));
        msgTile.setItems(this.getActivity().getResources().getStringArray(R.array.tile_modes_menu));

        mspStyle.setItems(this.getActivity().getResources().getStringArray(R.array.shape_forms_menu));
        mspTile.setItems(this.getActivity().getResources().getStringArray(R.array.tile_modes_menu));
    }

    /**
     * The calls below must run in order: initValue needs the views from initView, setTabLayoutMenu
     * reads mSharedPref from initValue, and setFonts needs the selectedFontTab that
     * setTabLayoutMenu sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_text_sticker, container, false);
        initView();
        initValue();
        setInputs();
        setTabLayoutMenu();
        setFonts();
        setColors();
        setGradients();
        setShadow();
        setOutline();
        setBanner();

        // The screen is reported for analytics only when AppController.runAnalytics allows it.
        if (AppController.runAnalytics(getContext())) AppController.trackScreen(getActivity(), TAG);
        return rootView;
    }

    /**
     * Mirrors every edit into the preview: the whole EditText text is copied on each change and
     * the preview is resized to fit it.
     */
    private void setInputs() {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                otvInput.setText(etInput.getText().toString());
                otvInput.resizeText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the tab rows of the font, color, pattern, shadow and outline panels and their
     * selection listeners; every selection first hides the keyboard. The retry path can call this
     * method again after clearing all five rows, so it must keep adding every tab and listener
     * itself.
     */
    private void setTabLayoutMenu() {

        // Fonts
        String[] tabFonts = getResources().getStringArray(R.array.fonts_tab_menu);
        // The first font tab is the default folder for setFonts until another tab is selected.
        selectedFontTab = tabFonts[0];
        if (tabFonts.length > 0) {
            for (int i = 0; i < tabFonts.length; i++) {
                tlFonts.addTab(tlFonts.newTab().setText(tabFonts[i].toString()));
            }
        }
        // Picking a font tab reloads the font grid from that tab's asset folder.
        tlFonts.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppController.hideKeyboard(getActivity());
                selectedFontTab = tab.getText().toString();
                setFonts();

                // For these three tab titles the input hint becomes the sample word shown below;
                // any other tab uses "Sample".
                if (selectedFontTab.equals("الخط الديواني") || selectedFontTab.equals("الخط الكوفي") || selectedFontTab.equals("الخط البسيطة"))
                    etInput.setHint("نموذج");
                else
                    etInput.setHint("Sample");

                Log.d(TAG, "selectedFontTab " + selectedFontTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Colors
        String[] tabColors = getResources().getStringArray(R.array.colors_tab_menu);
        if (tabColors.length > 0) {
            for (int i = 0; i < tabColors.length; i++) {
                tlColors.addTab(tlColors.newTab().setText(tabColors[i].toString()));
            }
        }
        // The color tabs toggle between the palette grid and the custom picker by comparing the
        // tab title with string resources; a title matching neither leaves the panels unchanged.
        tlColors.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppController.hideKeyboard(getActivity());
                if (tab.getText().toString().equals(getString(R.string.BTN_COLOR_PALETTE))) {
                    gvColors.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_color_picker).setVisibility(View.GONE);

                } else if (tab.getText().toString().equals(getString(R.string.BTN_CUSTOM_COLOR))) {
                    gvColors.setVisibility(View.GONE);
                    rootView.findViewById(R.id.ll_color_picker).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Patterns
        String data = mSharedPref.getString("Backgrounds SubCategories", "");
        // An absent key yields an empty string, which Gson parses to null, and that case takes the
        // no-internet branch below.
        ptCategories = new Gson().fromJson(data, new TypeToken<ArrayList<RsSubCategoriesItem>>() {
        }.getType());
        if (ptCategories != null) {
            AppController.sendSubcategoryRequest(getContext(), ptCategories, null);

            // One second after the subcategory request, the grid is filled with the first
            // category's resources, if any categories exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ptCategories.size() > 0)
                        setPatterns(ptCategories.get(0).getName());
                }
            }, 1000);

            // One tab per stored category, in stored order and titled by name; selecting it passes
            // that name to setPatterns.
            if (ptCategories.size() > 0) {
                for (int i = 0; i < ptCategories.size(); i++) {
                    tlPatterns.addTab(tlPatterns.newTab().setText(ptCategories.get(i).getName().toString()));
                }
            }
        } else {
            // With no stored categories a no-internet panel is shown, and its retry button swaps
            // itself for a progress bar.
            rootView.findViewById(R.id.i_no_internet).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.findViewById(R.id.btn_retry).setVisibility(View.GONE);
                    rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                    // When online, a new category request is sent and, after two seconds, the
                    // panel is hidden and the tab rows are rebuilt. When offline, only the retry
                    // button comes back after the same two seconds.
                    if (ApiController.isNetworkOnline(getContext())) {
                        AppController.sendCategoryRequest(getContext());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(R.id.i_no_internet).setVisibility(View.GONE);
                                rootView.findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

                                // After a two-second wait the whole method runs again, so the
                                // pattern tabs are rebuilt from the categories stored by the new
                                // request. As it adds every tab and listener again, the old ones
                                // are removed first, and the font grid follows the first font tab
                                // it selects.
                                for (TabLayout tl : new TabLayout[]{tlFonts, tlColors, tlPatterns, tlShadow, tlOutline}) {
                                    tl.removeAllTabs();
                                    tl.clearOnTabSelectedListeners();
                                }
                                setTabLayoutMenu();
                                setFonts();
                            }
                        }, 2000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
            });
        }
        // This listener is added in both branches, so tabs created by a later rebuild also load
        // their category.
        tlPatterns.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppController.hideKeyboard(getActivity());
                setPatterns(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Shadow
        if (tabColors.length > 0) {
            for (int i = 0; i < tabColors.length + 1; i++) {
                if (i == 0)
                    tlShadow.addTab(tlShadow.newTab().setText("Adjusts"));
                else
                    tlShadow.addTab(tlShadow.newTab().setText(tabColors[i - 1].toString()));
            }
        }
        tlShadow.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppController.hideKeyboard(getActivity());
                // Titles are matched against literal English text, unlike the color row, which
                // compares against string resources; a title matching no case leaves all three
                // shadow panels as they are.
                switch (tab.getText().toString()) {
                    case "Adjusts":
                        rootView.findViewById(R.id.ll_shadow_adjusts).setVisibility(View.VISIBLE);
                        gvShadowColors.setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_shadow_color_picker).setVisibility(View.GONE);

                        break;
                    case "Color Palette":
                        rootView.findViewById(R.id.ll_shadow_adjusts).setVisibility(View.GONE);
                        gvShadowColors.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ll_shadow_color_picker).setVisibility(View.GONE);

                        break;
                    case "Custom Color":
                        rootView.findViewById(R.id.ll_shadow_adjusts).setVisibility(View.GONE);
                        gvShadowColors.setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_shadow_color_picker).setVisibility(View.VISIBLE);

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Outline
        if (tabColors.length > 0) {
            for (int i = 0; i < tabColors.length; i++) {
                tlOutline.addTab(tlOutline.newTab().setText(tabColors[i].toString()));
            }
        }
        tlOutline.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppController.hideKeyboard(getActivity());
                // Same literal-title switch as the shadow row, but without an adjusts panel,
                // because the outline width seek bar lives elsewhere.
                switch (tab.getText().toString()) {
                    case "Color Palette":
                        gvOutlineColors.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ll_outline_color_picker).setVisibility(View.GONE);

                        break;
                    case "Custom Color":
                        gvOutlineColors.setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_outline_color_picker).setVisibility(View.VISIBLE);

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Lists the font files in "Fonts/<selectedFontTab>" and sorts them without regard to case. The
     * sorted names are written back into the same array, which fits because the list has the same
     * length. If listing throws, fonts stays the empty array and the grid is empty.
     */
    private void setFonts() {
        fonts = new String[0];
        try {
            fonts = this.getActivity().getAssets().list("Fonts/" + selectedFontTab);
            List<String> listONames = new ArrayList<String>(Arrays.asList(fonts));
            Collections.sort(listONames, String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < listONames.size(); i++) {
                fonts[i] = listONames.get(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The adapter and the click handler share the sorted fonts array, so a clicked position
        // names the same file that cell shows.
        mFontsAdapter = new GvFontsAdapter(getContext(), selectedFontTab, fonts);
        gvFonts.setAdapter(mFontsAdapter);
        gvFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the typeface from the same folder the grid was listed from, stores it in
                // DataHolderClass for the host activity, and applies it to the preview.
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/" + selectedFontTab + "/" + fonts[position]);
                DataHolderClass.getInstance().setFont(typeface);

                AppController.hideKeyboard(getActivity());
                otvInput.setTypeface(typeface);
            }
        });
    }

    /**
     * Fills the text color palette. Both a grid click and the custom picker go through applyColor
     * and then store the parsed color in DataHolderClass.
     */
    private void setColors() {
        colors = new String[0];
        colors = getResources().getStringArray(R.array.color_palette);

        mColorsAdapter = new GvColorsAdapter(getContext(), colors);
        gvColors.setAdapter(mColorsAdapter);
        gvColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyColor(position, -1);
                DataHolderClass.getInstance().setColor(Color.parseColor(colors[position]));

            }
        });

        // The picker reports colors while dragging and again on final selection; both apply and
        // store the same way.
        colorPicker.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                applyColor(-1, selectedColor);
                DataHolderClass.getInstance().setColor(selectedColor);
            }
        });
        colorPicker.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                applyColor(-1, selectedColor);
                DataHolderClass.getInstance().setColor(selectedColor);
            }
        });

        Log.d(TAG, "colors = " + colors.length);
    }

    /**
     * A position of zero or more picks a palette entry, and a negative position uses
     * selectedColor. Either way the shader is removed so the flat color replaces any gradient or
     * pattern. The picker int is turned back into a color through its hex text: opaque red,
     * -65536, becomes "ffff0000" and parses as "#ffff0000". Setting the same text again redraws
     * the preview.
     */
    public void applyColor(int position, int selectedColor) {
        if (position >= 0) {
            AppController.hideKeyboard(getActivity());
            otvInput.getPaint().setShader(null);
            otvInput.setTextColor(Color.parseColor(colors[position].toString()));
            otvInput.setText(otvInput.getText().toString());
        } else {
            AppController.hideKeyboard(getActivity());
            otvInput.getPaint().setShader(null);
            otvInput.setTextColor(Color.parseColor("#" + Integer.toHexString(selectedColor)));
            otvInput.setText(otvInput.getText().toString());
        }
    }

    /**
     * Fills the gradient grid. Whenever the type, tile or direction changes, the adapter is
     * rebuilt so the thumbnails follow the new settings.
     */
    private void setGradients() {
        gradients = new String[0];
        gradients = getResources().getStringArray(R.array.gradients_palette);


        mGradientsAdapter = new GvGradientsAdapter(getContext(), gradients, gradientTile, gradientType, linearDirection);
        gvGradients.setAdapter(mGradientsAdapter);
        gvGradients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppController.hideKeyboard(getActivity());
                // Splits the clicked gradient into its colors, so "#ff0000 #0000ff" becomes two
                // entries. The stored color is then set to 0 because the text now uses a shader.
                separated = gradients[position].split(" ");
                applyGradient();
                DataHolderClass.getInstance().setColor(0);

            }
        });


        // Changing the type only redraws the thumbnails; the text keeps its current shader until a
        // gradient is clicked or a form is picked. The direction bar is shown only for Linear.
        msgType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                gradientType = directionsMenu[position];
                mGradientsAdapter = new GvGradientsAdapter(getContext(), gradients, gradientTile, gradientType, linearDirection);
                gvGradients.setAdapter(mGradientsAdapter);
                setVisibilityGBar();
            }
        });
        // Picking a form reapplies the current gradient with the new mask filter; with no gradient
        // chosen yet it only shows the toast.
        msgStyle.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                style = shapesFormMenu[position];
                applyGradient();
                setVisibilityGBar();
            }
        });
        // The tile choice is passed only to the thumbnail adapter.
        msgTile.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                gradientTile = tilesMenu[position];

                mGradientsAdapter = new GvGradientsAdapter(getContext(), gradients, gradientTile, gradientType, linearDirection);
                gvGradients.setAdapter(mGradientsAdapter);
                setVisibilityGBar();
            }
        });


        // The horizontal and vertical buttons change only the direction used for Linear gradients
        // and redraw the thumbnails.
        rootView.findViewById(R.id.iv_gradientH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearDirection = "Horizontal";
                mGradientsAdapter = new GvGradientsAdapter(getContext(), gradients, gradientTile, gradientType, linearDirection);
                gvGradients.setAdapter(mGradientsAdapter);
            }
        });
        rootView.findViewById(R.id.iv_gradientV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearDirection = "Vertical";
                mGradientsAdapter = new GvGradientsAdapter(getContext(), gradients, gradientTile, gradientType, linearDirection);
                gvGradients.setAdapter(mGradientsAdapter);
            }
        });
    }

    /**
     * Rebuilds the text shader from the stored colors, sized by the preview's current dimensions.
     * The shadow layer is cleared first, and the tile mode is always MIRROR. Integer division sets
     * the centers: on a 600 by 200 preview, Radial is centered at (300, 100) with a radius of 600.
     * If no type and direction pair matches, mShader stays null and any shader is removed.
     */
    private void applyGradient() {
        if (separated != null) {
            otvInput.getPaint().clearShadowLayer();

            Shader.TileMode tileMode = Shader.TileMode.MIRROR;
            int[] gColors = new int[separated.length];
            for (int i = 0; i < separated.length; i++)
                gColors[i] = Color.parseColor(separated[i]);

            Shader mShader = null;
            if (gradientType == "Linear") {
                if (linearDirection == "Horizontal")
                    mShader = new LinearGradient(0, 0, otvInput.getMeasuredWidth(), 0, gColors, null, tileMode);
                else if (linearDirection == "Vertical")
                    mShader = new LinearGradient(0, 0, 0, otvInput.getHeight(), gColors, null, tileMode);
            } else if (gradientType == "Radial")
                mShader = new RadialGradient(otvInput.getWidth() / 2, otvInput.getHeight() / 2, otvInput.getWidth(), gColors, null, tileMode);
            else if (gradientType == "Sweep")
                mShader = new SweepGradient(otvInput.getWidth() / 2, otvInput.getHeight() / 2, gColors, null);

            // The mask filter from the shared style goes on the same paint, and the text is set
            // again from etInput to redraw with the new shader.
            otvInput.getPaint().setMaskFilter(AppController.getMaskFilter(style));
            otvInput.getPaint().setShader(mShader);
            otvInput.setText(etInput.getText().toString());
        } else
            Toast.makeText(getContext(), "Please Select Gradient First", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "gradientType " + gradientType);
    }

    /**
     * INVISIBLE rather than GONE keeps the direction bar's space, so the layout below it does not
     * shift when the type changes.
     */
    private void setVisibilityGBar() {
        if (gradientType == "Linear")
            rootView.findViewById(R.id.ll_gLinear).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.ll_gLinear).setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the resources of one pattern category from the JSON stored under "<name> Resources"
     * and rebuilds the pattern grid. The two pattern spinner listeners are set again on each call,
     * replacing the previous ones.
     */
    private void setPatterns(String nameOfCategory) {
        String data = mSharedPref.getString(nameOfCategory + " Resources", "");
        ptResources = new Gson().fromJson(data, new TypeToken<ArrayList<RsResourcesItem>>() {
        }.getType());
        Log.d(TAG, "ptCategories " + nameOfCategory + " " + ptResources);

        mPatternsAdapter = new GvResourceDetailAdapter(getContext(), ptResources, screenWidth);
        gvPatterns.setAdapter(mPatternsAdapter);
        gvPatterns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppController.hideKeyboard(getActivity());

                // Strips the category folder from the resource path to get the file name; the
                // folder is the lowercased category name with spaces turned into underscores. For
                // "Wood Grain", "images/resources/backgrounds/wood_grain/a.jpg" becomes "a.jpg".
                String fileName = ptResources.get(position).getPath().replaceAll("images/resources/backgrounds/" + nameOfCategory.toLowerCase().replaceAll(" ", "_") + "/", "");
                // Defaults to the full-size URL. Known network qualities switch to a resize URL
                // bounded at 1000, 1200 or 1500, and any other quality string keeps the full size.
                String SizeUrl = getString(R.string.base_url) + ptResources.get(position).getPath();
                switch (ApiController.getNetworkQuality(getContext())) {
                    case "POOR":
                        SizeUrl = getString(R.string.base_url) + "resize/" + ptResources.get(position).getPath() + "/1000/1000";
                        break;
                    case "MODERATE":
                        SizeUrl = getString(R.string.base_url) + "resize/" + ptResources.get(position).getPath() + "/1200/1200";
                        break;
                    case "GOOD":
                        SizeUrl = getString(R.string.base_url) + "resize/" + ptResources.get(position).getPath() + "/1500/1500";
                        break;
                    case "UNKNOWN":
                        SizeUrl = getString(R.string.base_url) + "resize/" + ptResources.get(position).getPath() + "/1500/1500";
                        break;
                }
                // The download is handed to whichever host activity type is running; the stored
                // color is set to 0 because a pattern replaces the flat color.
                if (getActivity() instanceof CollageActivity) {
                    ((CollageActivity) getActivity()).downloadFile("Backgrounds", nameOfCategory, fileName, SizeUrl, ptResources.get(position).getId());
                } else if (getActivity() instanceof EditorActivity) {
                    ((EditorActivity) getActivity()).downloadFile("Backgrounds", nameOfCategory, fileName, SizeUrl, ptResources.get(position).getId());
                }
                DataHolderClass.getInstance().setColor(0);
            }
        });
        // Picking a form or a tile reapplies the last pattern; passing null keeps the stored path.
        mspStyle.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                style = shapesFormMenu[position];
                applyPattern(null);

            }
        });
        mspTile.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                switch (tilesMenu[position]) {
                    case "Clamp":
                        patternTile = Shader.TileMode.CLAMP;
                        break;
                    case "Mirror":
                        patternTile = Shader.TileMode.MIRROR;
                        break;
                    case "Repeat":
                        patternTile = Shader.TileMode.REPEAT;
                        break;
                }
                applyPattern(null);
            }
        });
    }

    /**
     * Applies a bitmap pattern as the text shader. A non-null path replaces the stored one, and
     * null reuses it. With no path stored, only a toast is shown.
     */
    public void applyPattern(String patternPath) {
        if (patternPath != null)
            imgPatternPath = patternPath;

        if (imgPatternPath != "") {
            otvInput.getPaint().clearShadowLayer();
            // The bitmap is fitted to a tenth of the screen width, so 1080 pixels gives 108.
            // patternTile and a fixed MIRROR mode are then passed to BitmapController.setPattern.
            bmPattern = BitmapController.createFitBitmap(imgPatternPath, screenWidth / 10);
            BitmapController.setPattern(otvInput, bmPattern, patternTile, Shader.TileMode.MIRROR, AppController.getMaskFilter(style));
            otvInput.setText(etInput.getText().toString());
            // The mask filter is stored in DataHolderClass as well as set on the preview paint.
            DataHolderClass.getInstance().setMaskFilter(AppController.getMaskFilter(style));
            otvInput.getPaint().setMaskFilter(AppController.getMaskFilter(style));
        } else
            Toast.makeText(getContext(), "Please Select Pattern First", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setShadow() {
        // Sizes the shadow direction pad from the screen height: 1920 pixels with 140 dp equal to
        // 420 pixels gives 960 - 420 = 540.
        rootView.findViewById(R.id.srl_shadow_pos_wrapper).getLayoutParams().width = (screenHeight / 2) - AppController.dpToPx(getContext(), 140);

        // Color
        colors = new String[0];
        colors = getResources().getStringArray(R.array.color_palette);

        mColorsAdapter = new GvColorsAdapter(getContext(), colors);
        gvShadowColors.setAdapter(mColorsAdapter);
        // Shadow palette and picker clicks change only the shadow color; they do not turn the
        // shadow on or off.
        gvShadowColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shadowColor = Color.parseColor(colors[position].toString());
                otvInput.setShadowColor(shadowColor);
            }
        });

        shadowColorPicker.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                shadowColor = Color.parseColor("#" + Integer.toHexString(selectedColor));
                otvInput.setShadowColor(shadowColor);
            }
        });
        shadowColorPicker.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                shadowColor = Color.parseColor("#" + Integer.toHexString(selectedColor));
                otvInput.setShadowColor(shadowColor);
            }
        });
        tvsBlurSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // The radius is half the progress, rounded down, so 7 gives 3 and 1 gives 0; only
                // a radius above zero turns the shadow flag on. The current outline flag is passed
                // again so the outline keeps its state.
                shadowRadius = progress / 2;
                if (shadowRadius > 0)
                    applyShadow = true;
                else applyShadow = false;

                otvInput.applyOutline(applyOutline);
                otvInput.applyShadow(applyShadow);
                otvInput.setShadowRadius(shadowRadius);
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

        // Every touch event, including each move while the arrow is held, shifts the shadow one
        // step within -30 to 30 and shows the shadow. Returning true keeps the events coming.
        // applyShadow is not changed here, so the flag saved on done still depends only on the
        // blur seek bar.
        sLeftPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                otvInput.applyShadow(true);
                if (shadowX > -30) {
                    shadowX -= 1;
                    otvInput.setShadowPosX(shadowX);
                }
                return true;
            }
        });
        sRightPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                otvInput.applyShadow(true);
                if (shadowX < 30) {
                    shadowX += 1;
                    otvInput.setShadowPosX(shadowX);
                }
                return true;
            }
        });
        sUpPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                otvInput.applyShadow(true);
                if (shadowY > -30) {
                    shadowY -= 1;
                    otvInput.setShadowPosY(shadowY);
                }
                return true;
            }
        });
        sDownPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                otvInput.applyShadow(true);
                if (shadowY < 30) {
                    shadowY += 1;
                    otvInput.setShadowPosY(shadowY);
                }
                return true;
            }
        });
    }

    /**
     * Sets up the outline color palette, picker and width seek bar. Each color change passes the
     * current shadow flag and outline width again, so the shadow state and the width stay as they
     * were.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setOutline() {
        colors = new String[0];
        colors = getResources().getStringArray(R.array.color_palette);

        mColorsAdapter = new GvColorsAdapter(getContext(), colors);
        gvOutlineColors.setAdapter(mColorsAdapter);
        gvOutlineColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                otvInput.applyShadow(applyShadow);
                outlineColor = Color.parseColor(colors[position].toString());
                otvInput.setOutlineColor(outlineColor);
                otvInput.setOutlineWidth(outlineWidth);
            }
        });
        outlineColorPicker.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                otvInput.applyShadow(applyShadow);
                outlineColor = Color.parseColor("#" + Integer.toHexString(selectedColor));
                otvInput.setOutlineColor(outlineColor);
                otvInput.setOutlineWidth(outlineWidth);
            }
        });
        outlineColorPicker.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                otvInput.applyShadow(applyShadow);
                outlineColor = Color.parseColor("#" + Integer.toHexString(selectedColor));
                otvInput.setOutlineColor(outlineColor);
                otvInput.setOutlineWidth(outlineWidth);
            }
        });
        tvoWidthSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // The width is a third of the progress, rounded down, so 10 gives 3 and 0 to 2
                // give 0; only a width above zero turns the outline flag on.
                outlineWidth = progress / 3;
                if (outlineWidth > 0)
                    applyOutline = true;
                else applyOutline = false;

                otvInput.applyOutline(applyOutline);
                otvInput.applyShadow(applyShadow);
                otvInput.setOutlineWidth(outlineWidth);
                otvInput.setOutlineColor(outlineColor);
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
    }

    /**
     * Every click hides the keyboard and highlights the pressed menu row in mainMenu before the id
     * switch runs.
     */
    @Override
    public void onClick(View v) {
        AppController.hideKeyboard(getActivity());
        AppController.setSelectedMenuItem(getContext(), mainMenu, v);
        switch (v.getId()) {
            // The six menu ids each show their own panel through
            // AppController.showSelectedWrapper.
            case R.id.menu_color:
                AppController.showSelectedWrapper(wrappers, rootView.findViewById(R.id.wrapper_color));
                break;
            case R.id.menu_font:
                AppController.showSelectedWrapper(wrappers, rootView.findViewById(R.id.wrapper_font));
                break;
            case R.id.menu_gradient:
                AppController.showSelectedWrapper(wrappers, rootView.findViewById(R.id.wrapper_gradient));
                break;
            case R.id.menu_outline:
                AppController.showSelectedWrapper(wrappers, rootView.findViewById(R.id.wrapper_outline));
                break;
            case R.id.menu_pattern:
                AppController.showSelectedWrapper(wrappers, rootView.findViewById(R.id.wrapper_pattern));
                break;
            case R.id.menu_shadow:
                AppController.showSelectedWrapper(wrappers, rootView.findViewById(R.id.wrapper_shadow));
                break;
            // Closing goes through the activity's back handling.
            case R.id.tb_close:
                getActivity().onBackPressed();
                break;
            case R.id.tb_done:
                // Done requires some preview text. The shader stored here is null after a flat
                // color pick. The font and color were already stored when they were picked.
                if (!otvInput.getText().toString().isEmpty()) {
                    DataHolderClass.getInstance().setTvShader(otvInput.getPaint().getShader());
                    DataHolderClass.getInstance().setText(otvInput.getText().toString().trim());

                    // Both flags are stored every time, so a shadow or outline of an earlier text
                    // does not carry over to this one.
                    DataHolderClass.getInstance().setApplyShadow(applyShadow);
                    // Radius, offsets and shadow color are written only when the shadow is on, and
                    // the outline values only when the outline is on.
                    if (applyShadow) {
                        DataHolderClass.getInstance().setShadowRadius(shadowRadius);
                        DataHolderClass.getInstance().setShadowX(shadowX);
                        DataHolderClass.getInstance().setShadowY(shadowY);
                        DataHolderClass.getInstance().setShadowColor(shadowColor);
                    }
                    DataHolderClass.getInstance().setApplyOutline(applyOutline);
                    if (applyOutline) {
                        DataHolderClass.getInstance().setOutlineWidth(outlineWidth);
                        DataHolderClass.getInstance().setOutlineColor(outlineColor);
                    }

                    if (getActivity() instanceof CollageActivity)
                        ((CollageActivity) getActivity()).addTextSticker(true);
                    else if (getActivity() instanceof EditorActivity)
                        ((EditorActivity) getActivity()).addTextSticker(true);
                } else
                    Toast.makeText(getContext(), "you should add text first", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Initializes the mobile ads library with the banner unit string and loads one banner request
     * into the layout's AdView.
     */
    private void setBanner() {

        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit));

        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setBackgroundResource(R.color.colorPrimary);
        adView.loadAd(adRequest);
    }

}

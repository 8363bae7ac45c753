/*
 * Fragment that shows stickers stored as JSON in the "Data Holder" preferences: a category list
 * under "Stickers SubCategories" and each category's items under "<name> Resources". A horizontal
 * menu shows one thumbnail per category, a grid lists the chosen category's stickers, and a second
 * grid shows search results matched by file name across all categories. Tapping a sticker strips
 * the path down to its file name, builds a URL from base_url and hands both to the host
 * EditorActivity's or CollageActivity's downloadFile. onCreateView must run initView first,
 * because every other step uses the views and mSharedPref it sets.
 */
package com.gardera.picsland.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.adapters.GvResourceDetailAdapter;
import com.gardera.picsland.adapters.RvStickersMenuAdapter;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.modeles.SearchStickersItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ImageStickerFrag extends Fragment implements View.OnClickListener {
    /**
     * Simple class name, sent as the screen name when analytics tracking is on.
     */
    private final String TAG = getClass().getSimpleName();

    private TextView tvAuthor;
    private RecyclerView rvStickers;
    private GridView gvStickers, gvSearch;
    private EditText etSearch;
    private View rootView;
    private int screenWidth;
    private String authorUrl;
    private SharedPreferences mSharedPref;
    /**
     * Current search text, updated by the text watcher and read by showImgStickersSearch.
     */
    private String searchTag = "";
    /**
     * Replaced on every showImgStickersList call. The category grid's click handler reads this
     * field when a tap happens, not the list it was built with.
     */
    private ArrayList<RsResourcesItem> stickerList = new ArrayList<>();
    /**
     * Category list parsed from preferences in showImgStickersMenu; the author lookup and the
     * search both iterate it.
     */
    private ArrayList<RsSubCategoriesItem> stCategories = new ArrayList<>();
    private SearchStickersItem mSearchStickersItem;
    private GvResourceDetailAdapter mStickersAdapter;
    private RvStickersMenuAdapter mStickersMenuAdapter;
    /**
     * Rebuilt on each search; the search grid's click handler indexes into it by position.
     */
    private ArrayList<SearchStickersItem> searchList = new ArrayList<>();

    public static ImageStickerFrag newInstance() {
        return new ImageStickerFrag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_sticker, container, false);

        // initView must come first: the menu, search and banner steps all use views and
        // preferences it assigns.
        initView();
        showImgStickersMenu();
        setEtSearch();
        setBanner();

        // Screen tracking runs only when AppController.runAnalytics allows it for this context.
        if (AppController.runAnalytics(getContext()))
            AppController.trackScreen(getActivity(), TAG);
        return rootView;
    }

    private void initView(){

        tvAuthor = (TextView) rootView.findViewById(R.id.tv_author);
        rvStickers = (RecyclerView) rootView.findViewById(R.id.rv_menu_stickers);
        gvStickers = (GridView) rootView.findViewById(R.id.gv_stickers);
        gvSearch = (GridView) rootView.findViewById(R.id.gv_search);
        etSearch = (EditText) rootView.findViewById(R.id.et_search);

        // Private preferences file holding the JSON for sticker categories and resources.
        mSharedPref = getActivity().getSharedPreferences("Data Holder", Context.MODE_PRIVATE);

        // First value from AppController.getScreenDisplay, passed to every adapter as screenWidth.
        screenWidth = AppController.getScreenDisplay(getActivity()).get(0);

        rootView.findViewById(R.id.tb_close).setOnClickListener(this);
        rootView.findViewById(R.id.tb_search).setOnClickListener(this);
        rootView.findViewById(R.id.tb_back).setOnClickListener(this);
        rootView.findViewById(R.id.tb_clear).setOnClickListener(this);

    }

    /**
     * Builds the horizontal category menu. Every category needs a stored, non-empty resource list,
     * because its first sticker is used as the menu thumbnail.
     */
    private void showImgStickersMenu() {

        stCategories = new Gson().fromJson(mSharedPref.getString("Stickers SubCategories", ""),
                new TypeToken<ArrayList<RsSubCategoriesItem>>(){}.getType());
        ArrayList<String> stickerMenuResPlaceHolder = new ArrayList<>();
        for (int i = 0; i < stCategories.size();i++) {
            // Called in menu-only mode just to reload stickerList for this category; it leaves
            // stickerList holding the last category's items.
            showImgStickersList(true, stCategories.get(i).getName());
            stickerMenuResPlaceHolder.add(stickerList.get(0).getPath());
        }
        mStickersMenuAdapter = new RvStickersMenuAdapter(getContext(), stickerMenuResPlaceHolder, stCategories, screenWidth);
        rvStickers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvStickers.setAdapter(mStickersMenuAdapter);
    }

    /**
     * With isMenuOnly true, only stickerList is reloaded. Otherwise it also fills the grid, wires
     * tap-to-download and shows the author credit. Either way, it leaves search mode if that is
     * open.
     */
    public void showImgStickersList(boolean isMenuOnly, final String subcategory) {

        stickerList = new ArrayList<>();
        stickerList = new Gson().fromJson(mSharedPref.getString(subcategory + " Resources",""),
                new TypeToken<ArrayList<RsResourcesItem>>(){}.getType());
        if (!isMenuOnly) {
            mStickersAdapter = new GvResourceDetailAdapter(getContext(), stickerList, screenWidth);
            gvStickers.setAdapter(mStickersAdapter);
            gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Strips the category folder prefix to get the file name. Example: category
                    // "Party Hats" with path "images/resources/stickers/party_hats/hat1.png" gives
                    // "hat1.png". The prefix is passed to replaceAll as a regex.
                    String path = stickerList.get(position).getPath().replaceAll("images/resources/stickers/" +
                            subcategory.toLowerCase().replaceAll(" ", "_") + "/", "");
                    // The download URL uses the full relative path, not the stripped name.
                    String stickerUrl = getString(R.string.base_url) + stickerList.get(position).getPath();
                    // The download is handed to whichever of the two host activities is attached;
                    // with any other host the tap does nothing.
                    if (getActivity() instanceof EditorActivity)
                        ((EditorActivity) getActivity()).downloadFile("Stickers", subcategory, path, stickerUrl, stickerList.get(position).getId());
                    else if (getActivity() instanceof CollageActivity)
                        ((CollageActivity) getActivity()).downloadFile("Stickers", subcategory, path, stickerUrl, stickerList.get(position).getId());
                }
            });

            // Finds the first category whose name equals subcategory and shows its credit line;
            // the break stops at that first match.
            for (int i = 0; i < stCategories.size(); i++)
                if (stCategories.get(i).getName().equals(subcategory)) {
                    String coveredDesignByText = getString(R.string.APD_DESIGNED_BY) + " " + stCategories.get(i).getAuthor();
                    // The link span covers only the author's name within the credit text, found by
                    // its first occurrence.
                    int start = coveredDesignByText.indexOf(stCategories.get(i).getAuthor());
                    int end = start + stCategories.get(i).getAuthor().length();

                    SpannableString spannableString = new SpannableString(coveredDesignByText);
                    spannableString.setSpan(new AppController.LinkSpan(getContext(), stCategories.get(i).getLink()), start, end, 0);
                    tvAuthor.setText(spannableString);
                    tvAuthor.setMovementMethod(new LinkMovementMethod());

                    break;
                }

            // "Emojis" also highlights the first menu item, but only once the menu adapter exists;
            // during the initial menu build it is still null.
            if ("Emojis".equals(subcategory) && mStickersMenuAdapter != null)
            {
                mStickersMenuAdapter.selectFirstItem();
            }
        }

        // Picking a category while the search panel is shown switches back to the main menu.
        if (rootView.findViewById(R.id.rl_search_menu).getVisibility() == View.VISIBLE)
            onBackClicked();
    }

    private void setEtSearch () {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                searchTag = etSearch.getText().toString();
                // Search runs live only for two or more characters, and the clear button is shown
                // only then. Shorter text just hides the button and leaves the current results.
                if (searchTag.length() > 1)
                {
                    showImgStickersSearch();
                    rootView.findViewById(R.id.tb_clear).setVisibility(View.VISIBLE);
                }
                else
                    rootView.findViewById(R.id.tb_clear).setVisibility(View.GONE);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // The keyboard search action runs the search at any length. An empty tag matches
                // every sticker, because contains("") is true. Returning true consumes the action.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    showImgStickersSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the search grid instead of the category grid and rebuilds the results from preferences
     * on every call, so results follow the stored data.
     */
    public void showImgStickersSearch() {
        gvStickers.setVisibility(View.GONE);
        gvSearch.setVisibility(View.VISIBLE);
        searchList = new ArrayList<>();

        for (int i = 0; i < stCategories.size(); i++) {
            ArrayList<RsResourcesItem> srRess = new Gson().fromJson(mSharedPref.getString(stCategories.get(i).getName() + " Resources", ""),
                    new TypeToken<ArrayList<RsResourcesItem>>(){}.getType());
            // Each sticker is wrapped with its category name so a later tap can rebuild both the
            // stripped file name and the download call.
            for (int j = 0; j < srRess.size(); j++)
            {
                mSearchStickersItem = new SearchStickersItem(stCategories.get(i).getName(), srRess.get(j));
                String searchedString = mSearchStickersItem.getRsStickers().getPath().replaceAll("images/resources/stickers/" +
                        stCategories.get(i).getName().toLowerCase().replaceAll(" ", "_") + "/", "");

                // Case-insensitive substring match against the file name only; the folder prefix
                // is stripped first so it never matches.
                if (searchedString.toLowerCase().contains(searchTag.toLowerCase()))
                {
                    searchList.add(mSearchStickersItem);
                }
            }

        }
        // This constructor overload takes the width before the list and is used for search items,
        // not category resources.
        mStickersAdapter = new GvResourceDetailAdapter(getContext(), screenWidth, searchList);
        gvSearch.setAdapter(mStickersAdapter);
        gvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = searchList.get(position).getRsStickers().getPath().replaceAll("images/resources/stickers/" +
                        searchList.get(position).getSubcategory().toLowerCase().replaceAll(" ", "_") + "/", "");
                String stickerUrl = getString(R.string.base_url) + searchList.get(position).getRsStickers().getPath();
                if (getActivity() instanceof EditorActivity)
                    ((EditorActivity) getActivity()).downloadFile("Stickers", searchList.get(position).getSubcategory(), path, stickerUrl, searchList.get(position).getRsStickers().getId());
                else if (getActivity() instanceof CollageActivity)
                    ((CollageActivity) getActivity()).downloadFile("Stickers", searchList.get(position).getSubcategory(), path, stickerUrl, searchList.get(position).getRsStickers().getId());
                // Hides the keyboard after a search result is tapped, so the canvas behind is
                // visible again.
                AppController.hideKeyboard(getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tb_close:
                getActivity().onBackPressed();
                break;
            // Swaps the header to search mode and hides the category menu; the category grid stays
            // until a search runs.
            case R.id.tb_search:
                rootView.findViewById(R.id.rl_main_menu).setVisibility(View.GONE);
                rootView.findViewById(R.id.rl_search_menu).setVisibility(View.VISIBLE);
                rvStickers.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.tb_back:
                onBackClicked();
                break;
            case R.id.tv_author:
                AppController.openUrl(getContext(), authorUrl);
                break;
            // Clearing the text fires afterTextChanged, which hides the clear button again because
            // the length is now 0.
            case R.id.tb_clear:
                etSearch.setText("");
                break;
        }
    }

    /**
     * Restores the main menu, the category menu and grid, and hides the search views.
     */
    public void onBackClicked() {

        rootView.findViewById(R.id.rl_main_menu).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_search_menu).setVisibility(View.GONE);
        rvStickers.setVisibility(View.VISIBLE);
        gvStickers.setVisibility(View.VISIBLE);
        gvSearch.setVisibility(View.GONE);
        etSearch.setVisibility(View.GONE);
        // Resetting the text fires the watcher, which hides the clear button without running a
        // search.
        etSearch.setText("");
    }

    /**
     * Initialises Mobile Ads with the banner_ad_unit string, then loads a default request into the
     * layout's AdView.
     */
    private void setBanner() {
        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit));
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setBackgroundResource(R.color.colorPrimary);
        mAdView.loadAd(adRequest);
    }
}

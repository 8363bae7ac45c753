/*
 * Shows the subcategories of one category as a list. The category name is read from the "Data
 * Holder" preferences under "selectedTag", and its subcategory list is read as JSON stored under
 * that name plus " SubCategories". onCreateView calls initView and then initValue, because
 * initValue writes to the views that initView looks up. If nothing usable is cached, the fragment
 * sends a request when online and rereads the cache after a delay; when offline, it closes the
 * host activity. setResources, reached from both paths, asks for each subcategory's resources and
 * binds the list.
 */
package com.gardera.picsland.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.StoreActivity;
import com.gardera.picsland.adapters.RvResourcesAdapter;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stone.vega.library.VegaLayoutManager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class ResourceFrag extends Fragment {

    /**
     * Holds the runtime simple class name, which is passed to trackScreen as the screen name.
     */
    private final String TAG = getClass().getSimpleName();

    private TextView tbTitle;
    private ImageView tbBack;
    private RecyclerView recyclerView;

    private RvResourcesAdapter mRvResourcesAdapter;

    /**
     * This empty list is replaced in initValue by Gson's result, which can be null, so
     * setResources is only called after a non-null check.
     */
    private ArrayList<RsSubCategoriesItem> rsCategories = new ArrayList<>();

    private View rootView;
    private SharedPreferences mSharedPref;
    /**
     * Element 1 of the list from AppController.getScreenDisplay, handed unchanged to the adapter.
     */
    private int screenHeight;
    private String category;
    /**
     * The Handler holds the delayed cache reread, so onDestroyView can cancel it through this same
     * instance.
     */
    private Handler mHandler = new Handler();

    /**
     * Takes no arguments, because the fragment gets its category from shared preferences rather
     * than from a Bundle.
     */
    public static ResourceFrag newInstance() {
        return new ResourceFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_resource, container, false);

        initView();
        initValue();

        // Track Screen
        if (AppController.runAnalytics(getContext()))
            AppController.trackScreen(getActivity(), TAG);

        return rootView;
    }

    private void initView() {
        // Initializing the layout elements
        tbTitle = rootView.findViewById(R.id.toolbar_title);
        tbBack = rootView.findViewById(R.id.toolbar_back);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    private void initValue() {
        // Getting screen properties
        screenHeight = AppController.getScreenDisplay(getActivity()).get(1);

        // Getting data from the local storage
        mSharedPref = getActivity().getSharedPreferences("Data Holder", Context.MODE_PRIVATE);

        // Setting toolbar views
        category = mSharedPref.getString("selectedTag", "");
        // When no tag was ever saved, category is the empty default, so the title is blank and the
        // JSON key becomes just " SubCategories".
        tbTitle.setText(category);
        tbTitle.setTypeface(AppController.getTypeface(getContext()));
        tbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StoreActivity) getActivity()).hideFragment("Resources");
            }
        });

        // Getting resources categories from the local storage
        rsCategories = new Gson().fromJson(mSharedPref.getString(category + " SubCategories", ""),
                new TypeToken<ArrayList<RsSubCategoriesItem>>(){}.getType());

        if (rsCategories == null) { // If no categories found

            if (ApiController.isNetworkOnline(getContext())) { // If network provided send request

                // The progress bar is only shown on this path and is hidden again in the delayed
                // callback.
                rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                AppController.sendCategoryRequest(getContext());

                // The request result is not awaited. The cache is read again once, after a fixed
                // 2000 ms; with nothing stored by then the list stays empty. onDestroyView drops
                // this callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is hidden whether or not the reread finds data.
                        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        rsCategories = new Gson().fromJson(mSharedPref.getString(category + " SubCategories", ""),
                                new TypeToken<ArrayList<RsSubCategoriesItem>>(){}.getType());
                        if (rsCategories != null)
                            setResources();
                    }
                }, 2000L);
            } else { // If no network, show msg & terminate activity
                // Offline with no cache there is nothing to show, so the host activity is closed
                // and a toast gives the reason.
                getActivity().finish();
                Toasty.normal(getContext(), getString(R.string.msg_no_internet),
                        getResources().getDrawable(R.drawable.ic_cloud_off_white)).show();
            }
        } else { // Categories found in the local storage

            setResources();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on this handler, so the delayed
        // reread cannot touch rootView after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setResources() {

        // Send request to get images based on the category & subcategory
        for (int i = 0; i < rsCategories.size(); i++) {
            // Each subcategory gets a request only when online and when isAllowRequest allows its
            // name. For example, with three subcategories and one refused, two requests go out.
            // The list below is bound either way, even offline.
            if (ApiController.isNetworkOnline(getActivity()) &&
                    ApiController.isAllowRequest(getActivity(), rsCategories.get(i).getName())) {
                ApiController.jsonResources(getActivity(), rsCategories.get(i).getName(), rsCategories.get(i).getId());
            }
        }

        // Setting recyclerView view
        mRvResourcesAdapter = new RvResourcesAdapter(getContext(), rsCategories, screenHeight);
        recyclerView.setLayoutManager(new VegaLayoutManager());
        recyclerView.setAdapter(mRvResourcesAdapter);
    }
}

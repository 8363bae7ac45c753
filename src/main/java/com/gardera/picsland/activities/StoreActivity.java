/*
 * Hosts the store screens as up to three stacked fragment containers (main, resources and detail),
 * and their visibility, not the fragment back stack, decides what Back does. The launching
 * intent's "fragment" extra picks the first container. showResourceDetail stores the chosen
 * subcategory in shared preferences and slides the detail pane in. onBackPressed and hideFragment
 * call each other to close panes from the top down, cancelling any detail download first.
 * Permission and settings results are passed on so the detail fragment can start its download once
 * storage write access is granted.
 */
package com.gardera.picsland.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gardera.picsland.R;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.fragments.ResourceDetailFrag;
import com.gardera.picsland.fragments.ResourceFrag;
import com.gardera.picsland.interfaces.PermissionCallback;
import com.gardera.picsland.utils.AnimationsUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class StoreActivity extends AppCompatActivity implements View.OnClickListener, PermissionCallback {

    private final String TAG = this.getClass().getSimpleName();

    private SharedPreferences.Editor spEditor;
    private ResourceDetailFrag rsDetailFrag;
    private FragmentManager fm = getSupportFragmentManager();
    private String selectedFrag;
    private Fragment fragment;

    /**
     * Must run before any pane is shown, because it loads the shared animation objects used by the
     * show and hide calls and creates the preferences editor that showResourceDetail writes to.
     */
    private void initValue() {
        AnimationsUtils.initAnimationsValue(getApplicationContext());

        AnimationsUtils.PushUpIn.start();

        SharedPreferences settings = getSharedPreferences("Data Holder", MODE_PRIVATE);
        spEditor = settings.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        initValue();
        initFragments();
        setBanner();
    }

    private void initFragments() {
        // Expects "Main" or "Resources"; any other value shows no pane.
        selectedFrag = getIntent().getStringExtra("fragment");

        if (selectedFrag.equals("Main")) {
            addFragment(fragment, false, R.id.main_frag);
            findViewById(R.id.main_frag).setVisibility(View.VISIBLE);
        } else if (selectedFrag.equals("Resources")) {
            fragment = ResourceFrag.newInstance();
            addFragment(fragment, false, R.id.resource_frag);
            findViewById(R.id.resource_frag).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call in this class passes addToBackstack false, so each call first clears the whole
     * back stack and then replaces the container's fragment. executePendingTransactions makes the
     * new fragment findable by id at once, which onBackPressed and onPermissionGranted rely on
     * when they look it up.
     */
    protected void addFragment(Fragment fragment, boolean addToBackstack, int id) {
        FragmentTransaction ft = fm.beginTransaction();
        if (addToBackstack) {
            ft.addToBackStack(null);
        } else {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.replace(id, fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * With "Resources", the activity finishes when resources was the starting pane, because
     * onBackPressed then falls through to its last branch; otherwise the pane only slides out.
     */
    public void hideFragment(String frag) {
        switch (frag) {
            case "Main":
                findViewById(R.id.resource_frag).setVisibility(View.GONE);
                onBackPressed();
                break;
            case "Resources":
                if (selectedFrag.equals("Resources")){
                    onBackPressed();
                }else{
                    findViewById(R.id.resource_frag).setVisibility(View.GONE);
                    findViewById(R.id.resource_frag).startAnimation(AnimationsUtils.SlideRightOut);
                }
                break;
            case "Detail":
                findViewById(R.id.detail_frag).setVisibility(View.GONE);
                findViewById(R.id.detail_frag).startAnimation(AnimationsUtils.SlideRightOut);
                break;
        }
    }

    public void showResourceDetail(String subcategory) {
        //Set up selected subcategory to detail frag
        spEditor.putString("selectedSubcategory", subcategory);
        // commit writes synchronously, so the subcategory is stored before the detail fragment is
        // created below.
        spEditor.commit();

        fragment = ResourceDetailFrag.newInstance();
        addFragment(fragment, false, R.id.detail_frag);
        findViewById(R.id.detail_frag).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_frag).startAnimation(AnimationsUtils.SlideRightIn);
    }

    @Override
    public void onBackPressed() {
        // Checked from the topmost pane down: detail first, then resources (only when it was not
        // the starting pane); otherwise the activity handles Back itself and leaves with a slide
        // animation.
        if (findViewById(R.id.detail_frag).getVisibility() == View.VISIBLE) {
            rsDetailFrag = (ResourceDetailFrag) fm.findFragmentById(R.id.detail_frag);
            // Stops any download in progress before the pane is hidden.
            rsDetailFrag.cancelDownload();
            hideFragment("Detail");
        } else if (findViewById(R.id.resource_frag).getVisibility() == View.VISIBLE && !selectedFrag.equals("Resources")) {
            hideFragment("Resources");
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void setBanner() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit));
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, together with the storage write
        // permission this screen needs for downloads.
        AppController.onSettingsResult(this, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionGranted() {
        // Called once storage write permission is granted; the detail container must hold a
        // ResourceDetailFrag at this point.
        rsDetailFrag = (ResourceDetailFrag) fm.findFragmentById(R.id.detail_frag);
        rsDetailFrag.startDownload();
    }
}

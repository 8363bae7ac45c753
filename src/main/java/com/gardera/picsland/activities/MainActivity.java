package com.gardera.picsland.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.adapters.VpBannerInfiniteAdapter;
import com.gardera.picsland.api.ApiClient;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.ApiListsItem;
import com.gardera.picsland.api.modeles.VpBannersItem;
import com.gardera.picsland.api.services.ApiCall;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.ContractsUtils;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the three modes (editor, collage, freestyle), the saved creations, the store tags
 * and the app banners. The tapped mode is kept under "selectedBtn" for the screens that follow.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private ViewPager vpBanners;
    private LinearLayout llTags;
    private SharedPreferences.Editor spEditor;

    private void initView() {
        vpBanners = (ViewPager) findViewById(R.id.vp_banners);
        llTags = (LinearLayout) findViewById(R.id.ll_tags);

        findViewById(R.id.cv_editor).setOnClickListener(this);
        findViewById(R.id.cv_collage).setOnClickListener(this);
        findViewById(R.id.cv_freestyle).setOnClickListener(this);
        findViewById(R.id.cv_creations).setOnClickListener(this);
    }

    private void initValue() {
        SharedPreferences settings = getSharedPreferences("Data Holder", MODE_PRIVATE);
        spEditor = settings.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        initValue();
        setTags();
        setBanners();

        // The Backgrounds and Stickers subcategories are cached for the other screens; each
        // category keeps its own throttle.
        if (ApiController.isNetworkOnline(this)) AppController.sendCategoryRequest(this);

        //Analytics
        if (AppController.runAnalytics(this)) AppController.trackScreen(getApplicationContext(), TAG);
    }

    /**
     * One tag per resourceContracts entry, in its order. The value is the label, an underscore and
     * the colour, so the label is the part before "_" and the colour the last seven characters.
     */
    private void setTags() {
        new ContractsUtils(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (Map.Entry<Integer, String> entry : ContractsUtils.resourceContracts.entrySet()) {
            final String label = entry.getValue().split("_")[0];
            String colour = entry.getValue().substring(entry.getValue().length() - 7);

            View vTag = inflater.inflate(R.layout.item_tag, llTags, false);
            ((ImageView) vTag.findViewById(R.id.iv_tag)).setImageResource(entry.getKey());
            TextView tvTag = (TextView) vTag.findViewById(R.id.tv_tag);
            tvTag.setText(label);
            tvTag.setBackgroundColor(Color.parseColor(colour));

            vTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStore(label);
                }
            });
            llTags.addView(vTag);
        }
    }

    /**
     * Asks the content server for the apps; the pager shows up only when the list comes back
     * non-empty.
     */
    private void setBanners() {
        Call<ApiListsItem> call = ApiClient.getApiClient(getString(R.string.base_url))
                .create(ApiCall.class)
                .getMyApplications(ApiController.getApiKey());
        call.enqueue(new Callback<ApiListsItem>() {
            @Override
            public void onResponse(Call<ApiListsItem> call, Response<ApiListsItem> response) {
                if (response.body() != null && response.body().getApps() != null
                        && !response.body().getApps().isEmpty()) {
                    List<VpBannersItem> apps = response.body().getApps();
                    vpBanners.setAdapter(new VpBannerInfiniteAdapter(MainActivity.this, apps));
                    // The adapter reports Integer.MAX_VALUE pages, so starting in the middle lets
                    // the user page both ways.
                    vpBanners.setCurrentItem(Integer.MAX_VALUE / 2, false);
                    vpBanners.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ApiListsItem> call, Throwable t) {
                Log.d(TAG, "failed api response = " + t + " " + call.request());
            }
        });
    }

    /**
     * The store reads the category from "selectedTag"; commit writes it before the store starts.
     */
    private void showStore(String tag) {
        spEditor.putString("selectedTag", tag);
        spEditor.commit();

        Intent mIntent = new Intent(this, StoreActivity.class);
        mIntent.putExtra("fragment", "Resources");
        startActivity(mIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_editor:
            case R.id.cv_collage:
            case R.id.cv_freestyle:
                // The editor and collage screens compare "selectedBtn" with these card ids. Each
                // mode starts from an empty pick.
                spEditor.putInt("selectedBtn", view.getId());
                spEditor.commit();
                DataHolderClass.getInstance().getSelectedPhotos().clear();

                startActivity(new Intent(this, PicSelectorActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.cv_creations:
                startActivity(new Intent(this, CreationActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}

/*
 * Serves promotional banner cards to a ViewPager that reports an almost endless page count. Each
 * new page takes the next banner from a shuffled list through a shared cursor, wrapping at the
 * end, and loads the banner's icon and cover from the base URL. Building a page also reports reach
 * and impression for that banner through ApiController, each gated by network state and
 * isAllowRequest. Tapping the install label opens the banner's link and reports the click.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.picsland.R;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.VpBannersItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.Collections;
import java.util.List;

public class VpBannerInfiniteAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds only the page inflated last; each call to instantiateItem overwrites it and returns it
     * as the page's key object.
     */
    private View viewLayout;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private List<VpBannersItem> items;
    /**
     * The cursor is shared by all pages, so which banner a page shows depends on the order pages
     * are built, not on their position; a page built again after being destroyed may show a
     * different banner.
     */
    private int index = 0;

    public VpBannerInfiniteAdapter(Context mContext, List<VpBannersItem> items) {
        this.mContext = mContext;
        // Collections.shuffle reorders the given list in place, so the caller's list takes the new
        // order too.
        Collections.shuffle(items);
        this.items = items;
        this.inflater = LayoutInflater.from(mContext);
        this.appSharedPrefs = mContext.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        viewLayout = inflater.inflate(R.layout.item_banner_card, view, false);

        CardView card = viewLayout.findViewById(R.id.card);
        card.setBackgroundResource(R.color.white);

        // Banner shown on this page
        final VpBannersItem item = items.get(index);

        TextView textv = viewLayout.findViewById(R.id.card_title);
        textv.setText(item.getTitle());
        textv = viewLayout.findViewById(R.id.card_desc);
        textv.setText(item.getDescription());

        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.HIGH);
        ImageView ivIcon = viewLayout.findViewById(R.id.card_icon);
        ProgressBar ivProgressbar = viewLayout.findViewById(R.id.ic_progressbar);
        new GlideImageLoader(ivIcon, ivProgressbar).load(mContext.getResources().getString(R.string.base_url) + item.getIcon(), requestOptions);

        ivIcon = viewLayout.findViewById(R.id.card_cover);
        ivProgressbar = viewLayout.findViewById(R.id.iv_progressbar);
        new GlideImageLoader(ivIcon, ivProgressbar).load(mContext.getResources().getString(R.string.base_url) + item.getCover(), requestOptions);
        // Scaling the cover up by 10% enlarges it beyond its bounds so the card's edges frame it.
        ivIcon.setScaleX(1.1f);
        ivIcon.setScaleY(1.1f);


        TextView install = viewLayout.findViewById(R.id.card_install);
        // Cycle through the banners endlessly
        if (index >= items.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.openUrl(mContext, item.getLink());

                // In the statics URL, the three boolean segments mark the event type: the install
                // click sets the third, reach sets the first and impression sets the second.
                String url = "api/applications/statics/API_KEY_PLACEHOLDER/" + item.getId() + "/false/false/true";
                ApiController.callUrl(mContext, url, null, 0);
            }
        });

        addAppReach(item.getId());
        addAppImpression(item.getId());

        // The page is inserted as the container's first child.
        view.addView(viewLayout, 0);
        Log.d("vb", "clickedvb " + index + " " + items.get(index).getLink());
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity of the view and the key is
        // enough to match them.
        return view.equals(object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A near-endless count lets the user keep paging forward, and the cursor cycles the same
        // banners.
        return Integer.MAX_VALUE;
    }

    /**
     * Here appId is the banner id.
     */
    private void addAppReach(int appId) {
        // No reach report is sent when offline or when ApiController.isAllowRequest refuses the
        // "AppReach" tag. The tag and 24 are passed with the URL to callUrl.
        if (ApiController.isNetworkOnline(mContext)) {
            if (ApiController.isAllowRequest(mContext, "AppReach")) {
                String url = "api/applications/statics/API_KEY_PLACEHOLDER/" + appId + "/true/false/false";

                ApiController.callUrl(mContext, url, "AppReach", 24
                );
            }
        }
    }

    /**
     * This works like addAppReach, but under the "AppImpression" tag, with 4 as the number and the
     * impression flag set in the URL.
     */
    private void addAppImpression(int appId) {
        if (ApiController.isNetworkOnline(mContext)) {
            if (ApiController.isAllowRequest(mContext, "AppImpression")) {

                String url = "api/applications/statics/API_KEY_PLACEHOLDER/" + appId + "/false/true/false";

                ApiController.callUrl(mContext, url, "AppImpression", 4
                );
            }
        }
    }
}

/*
 * Grid adapter that shows resource thumbnails from either a list of RsResourcesItem or a list of
 * search results, depending on which constructor built it. Each cell asks the server's resize
 * endpoint for a square image a quarter of the screen wide. It loads that image through
 * GlideImageLoader, which also drives the cell's progress bar.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.picsland.R;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.modeles.SearchStickersItem;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.ArrayList;

public class GvResourceDetailAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RsResourcesItem> images;
    private ArrayList<SearchStickersItem> searchItems;
    private int screenWidth;


    /**
     * Only one of the two lists is set per instance; getCount, getItem and getItemId check images
     * first, then searchItems.
     */
    public GvResourceDetailAdapter(Context context, ArrayList<RsResourcesItem> images, int screenWidth) {
        mContext = context;
        this.images = images;
        this.screenWidth = screenWidth;
    }

    public GvResourceDetailAdapter(Context context, int screenWidth, ArrayList<SearchStickersItem> searchItems) {
        mContext = context;
        this.searchItems = searchItems;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        if (images != null) {
            return images.size();
        } else if (searchItems != null) {
            return searchItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (images != null) {
            return images.get(i);
        } else if (searchItems != null) {
            return searchItems.get(i);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int i) {
        // Goes through String.valueOf so the id is parsed as a long whatever type getId returns;
        // with neither list it returns 0.
        return Long.parseLong(String.valueOf(images != null ? images.get(i).getId() : searchItems != null ? searchItems.get(i).getRsStickers().getId() : Integer.valueOf(0)));
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        v = View.inflate(mContext, R.layout.item_resource_detail, null);

        GlideImageLoader imageLoader;

        //Views
        ImageView ivImage = (ImageView) v.findViewById(R.id.iv_image);
        // Fits four thumbnails across the screen: a width of 1080 gives 270, so the URL ends in
        // "/270/270".
        int size = screenWidth / 4;
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.iv_progressbar);
        // Failed loads show the broken-image drawable, and HIGH priority asks Glide to fetch these
        // ahead of lower-priority requests.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_broken_image_grey_600)
                .priority(Priority.HIGH);

        if (images != null) {
            String url = mContext.getString(R.string.base_url) + "resize/" + images.get(i).getPath() + "/" + size + "/" + size;
            imageLoader = new GlideImageLoader(ivImage, progressBar);
            imageLoader.load(url, options);

            // Only the first item's path is checked, so either every cell in the list gets the
            // sticker padding or none does.
            if (images.get(0).getPath().contains("Stickers")) {
                ivImage.setPadding(10, 10, 10, 10);
            }
        } else if (searchItems != null) {
            String url = mContext.getString(R.string.base_url) + "resize/" + searchItems.get(i).getRsStickers().getPath() + "/" + size + "/" + size;
            imageLoader = new GlideImageLoader(ivImage, progressBar);
            imageLoader.load(url, options);
            // Search results always get the padding.
            ivImage.setPadding(10, 10, 10, 10);
        }

        return v;
    }

}

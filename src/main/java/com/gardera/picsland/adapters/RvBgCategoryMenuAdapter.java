/*
 * Lists background categories: the fixed categories come first and are followed by the server
 * subcategories in items. Positions below categories.length index categories and categoryIcons in
 * parallel, and the icon is loaded from a bundled asset named after the key. Higher positions
 * subtract categories.length to reach items. A subcategory of type "Free" shows a server thumbnail
 * and its name, and any other type shows a blank tile. When the host is a CollageActivity, a click
 * opens the detail menu for the chosen key or subcategory name.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.ArrayList;

public class RvBgCategoryMenuAdapter extends RecyclerView.Adapter<RvBgCategoryMenuAdapter.ViewHolderCollagePattern> {

    private Context mContext;
    private String[] categories;
    /**
     * Parallel to categories by index. The key names the asset file and is what a click passes on,
     * so categories may hold at most these four entries.
     */
    private String[] categoryIcons = {"White", "Blur", "Colors", "Gradients",};
    private int screenWidth;
    private ArrayList<RsSubCategoriesItem> items;

    public RvBgCategoryMenuAdapter(Context mContext, String[] categories, ArrayList<RsSubCategoriesItem> items, int screenWidth) {
        this.mContext = mContext;
        this.categories = categories;
        this.items = items;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_with_title, parent, false);
        return new ViewHolderCollagePattern(view);
    }

    @Override
    public void onBindViewHolder(RvBgCategoryMenuAdapter.ViewHolderCollagePattern viewHolder, final int position) {
        // Get elements from your dataset at this position and replace the contents of the view
        // with that element
        if (position < categories.length) {
            String mImageUrl = "file:///android_asset/Backgrounds/" + categoryIcons[position] + ".png";
            Glide.with(mContext).load(Uri.parse(mImageUrl)).into(viewHolder.imageView);
            viewHolder.imageView.setBackgroundColor(Color.WHITE);
            viewHolder.textView.setText(categories[position]);
        } else {
            // Subcategories follow the fixed entries; with four categories, position 5 reads
            // items.get(1).
            if (items.get(position - categories.length).getType().equals("Free")) {
                viewHolder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                viewHolder.ivProgressBar.setVisibility(View.VISIBLE);
                // A sixth of the screen width, e.g. 720 px gives a 120 px square request.
                int widthHeight = screenWidth / 6;
                String mImageUrl = mContext.getString(R.string.base_url) + "resize/"
                        + items.get(position - categories.length).getCover() + "/" + widthHeight + "/" + widthHeight;
                RequestOptions options = new RequestOptions()
                        .priority(Priority.HIGH);

                GlideImageLoader glideImageLoader = new GlideImageLoader(viewHolder.imageView, viewHolder.ivProgressBar);
                glideImageLoader.load(mImageUrl, options);
                viewHolder.textView.setText(items.get(position - categories.length).getName());
            } else {
                // Other types get a blank tile, also when the holder showed another row before.
                Glide.with(mContext).clear(viewHolder.imageView);
                viewHolder.ivProgressBar.setVisibility(View.GONE);
                viewHolder.textView.setText("");
            }
        }
        viewHolder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                // Hosts other than CollageActivity get no reaction to clicks.
                if (mContext instanceof CollageActivity) {
                    // Fixed categories pass the icon key rather than the displayed label, while
                    // subcategories pass their name.
                    if (clickedPosition < categories.length) {
                        ((CollageActivity) mContext).showBackgroundDetailMenu(categoryIcons[clickedPosition]);
                    } else {
                        ((CollageActivity) mContext).showBackgroundDetailMenu(items.get(clickedPosition -
                                categories.length).getName());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null categories array gives an empty list; otherwise items must be non-null.
        if (categories != null) {
            return categories.length + items.size();
        } else {
            return 0;
        }
    }

    /**
     * Forwards a click on the item view with the current layout position to the listener set by
     * the latest bind.
     */
    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageView imageView;
        ProgressBar ivProgressBar;

        private ItemClickListener itemClickListener;

        public ViewHolderCollagePattern(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            textView = view.findViewById(R.id.tv_name);
            ivProgressBar = view.findViewById(R.id.iv_progressbar);

            // Add on OnClickListener
            view.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // call onItemClick() implementation on click
            itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }
}

/*
 * Lists store sub-category items as cover cards a third of the screen height tall. Each cover is
 * fetched from the base_url string plus the item's cover path. A tap opens
 * StoreActivity.showResourceDetail with the item's name. Only rows whose item type is "Free" are
 * filled in and clickable. Because holders are recycled, the other branch removes the image, texts
 * and listener a previous free item may have left. The context must be a StoreActivity for taps to
 * do anything.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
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
import com.gardera.picsland.activities.StoreActivity;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.List;

public class RvResourcesAdapter extends RecyclerView.Adapter<RvResourcesAdapter.ViewHolderResources> {

    private Context mContext;
    private List<RsSubCategoriesItem> items;
    private int screenHeight;

    public RvResourcesAdapter(Context mContext, List<RsSubCategoriesItem> items, int screenHeight) {

        this.mContext = mContext;
        this.items = items;
        this.screenHeight = screenHeight;

    }

    @NonNull
    @Override
    public ViewHolderResources onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_resource, viewGroup, false);
        return new ViewHolderResources(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderResources viewHolderResources, final int position) {

        // The comparison is exact and case-sensitive. For any other type the row is left blank
        // and a tap does nothing, also when the holder showed a free item before.
        if (!items.get(position).getType().equals("Free")) {
            // Glide's clear cancels any pending request into ivCover and removes its image. A late
            // response for the item this holder showed before therefore cannot fill the blank row.
            Glide.with(mContext).clear(viewHolderResources.ivCover);
            viewHolderResources.tvTitle.setText("");
            viewHolderResources.tvSubtitle.setText("");
            // With no listener, onClick's null check turns the tap into a no-op.
            viewHolderResources.setItemClickListener(null);
            return;
        }

        // HIGH priority asks Glide to run these cover requests ahead of normal-priority ones.
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH);

        // A new loader is built on each bind, tied to this holder's cover view and progress bar.
        GlideImageLoader imageLoader = new GlideImageLoader(viewHolderResources.ivCover, viewHolderResources.ivProgressBar);

        // The two strings are joined with no separator added. The base_url resource and the cover
        // path must together form the full address, with the slash on one side.
        imageLoader.load(mContext.getResources().getString(R.string.base_url) + items.get(position).getCover(), options);

        // Example: screenHeight 1920 gives a card 640 px tall; integer division truncates.
        viewHolderResources.card.getLayoutParams().height = screenHeight / 3;
        viewHolderResources.tvTitle.setText(items.get(position).getName());
        // The typeface is applied on every bind so a recycled view always shows it.
        viewHolderResources.tvTitle.setTypeface(AppController.getTypeface(mContext));

        // On this branch the type is always "Free", so the subtitle always reads that.
        viewHolderResources.tvSubtitle.setText(items.get(position).getType());
        viewHolderResources.tvSubtitle.setTypeface(AppController.getTypeface(mContext));

        viewHolderResources.tvShow.setTypeface(AppController.getTypeface(mContext));

        viewHolderResources.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // The click-time layout position picks the item, and only its name is passed on.
                if (mContext instanceof StoreActivity) {
                    ((StoreActivity) mContext).showResourceDetail(items.get(pos).getName());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than a NullPointerException.
        return items != null ? items.size() : 0;
    }

    static class ViewHolderResources extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemClickListener itemClickListener;
        CardView card;
        ImageView ivCover;
        TextView tvTitle, tvSubtitle, tvShow;
        ProgressBar ivProgressBar;

        public ViewHolderResources(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            tvShow = itemView.findViewById(R.id.tv_show);
            ivProgressBar = itemView.findViewById(R.id.iv_progressbar);

            itemView.setOnClickListener(this);

        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // The null check is needed because non-free rows set the listener to null.
            if (itemClickListener != null) itemClickListener.onItemClick(v, getLayoutPosition());
        }

    }
}

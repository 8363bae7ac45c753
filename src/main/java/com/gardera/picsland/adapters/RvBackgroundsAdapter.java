/*
 * Shows a horizontal row of background thumbnails, where a null list entry stands for a "none"
 * tile. Binding loads a square thumbnail, a sixth of the screen width on each side, from the
 * server's resize path, and marks the selected row with an overlay and inner padding. A click on
 * the null entry calls addBlendTo(-3) on the host. A click on any other entry passes a bare file
 * name and the full-size URL to downloadFile. The click handler casts the context to
 * EditorActivity, so the adapter must be hosted by one.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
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
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.ArrayList;

public class RvBackgroundsAdapter extends RecyclerView.Adapter<RvBackgroundsAdapter.ViewHolder> {

    private String subcategory;
    private ArrayList<RsResourcesItem> images;
    private int screenWidth;
    /**
     * Position of the marked row; it starts at 0, so the first entry is marked before any click.
     */
    private int selectedItem = 0;

    private Context mContext;

    public RvBackgroundsAdapter(Context mContext, String title, ArrayList<RsResourcesItem> images, int screenWidth) {
        this.mContext = mContext;
        this.subcategory = title;
        this.images = images;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_without_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RvBackgroundsAdapter.ViewHolder holder, final int position) {
        if (images.get(position) == null) {
            holder.tvNone.setVisibility(View.VISIBLE);
            // A recycled holder drops the thumbnail and progress bar of the row it showed before.
            Glide.with(mContext).clear(holder.ivImage);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.tvNone.setVisibility(View.GONE);

            // Integer edge length in pixels; for a 1080 px wide screen this gives 180, so the URL
            // ends in "/180/180".
            int widthHeight = screenWidth / 6;
            String mImageUrl = mContext.getString(R.string.base_url) + "resize/"
                    + images.get(position).getPath() + "/" + widthHeight + "/" + widthHeight;

            RequestOptions options = new RequestOptions().priority(Priority.HIGH);

            GlideImageLoader glideImageLoader = new GlideImageLoader(holder.ivImage, holder.progressBar);
            glideImageLoader.load(mImageUrl, options);
        }

        // Both branches set visibility and padding, so a recycled holder never keeps the mark of
        // the row it showed before.
        if (selectedItem == position) {
            holder.vSelected.setVisibility(View.VISIBLE);
            holder.ivImage.setPadding(5, 5, 5, 5);
        } else {
            holder.vSelected.setVisibility(View.GONE);
            holder.ivImage.setPadding(0, 0, 0, 0);
        }

        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                if (images.get(clickedPosition) == null) {
                    ((EditorActivity) mContext).addBlendTo(-3);
                } else {
                    // Strips the folder prefix built from the lowercased subcategory with spaces
                    // turned to underscores; for "Dark Sky", the path
                    // "images/resources/backgrounds/dark_sky/a.jpg" gives "a.jpg".
                    String fileName = images.get(clickedPosition).getPath().replaceAll("images/resources/backgrounds/" + subcategory.toLowerCase().replaceAll(" ", "_") + "/", "");
                    // The download uses the full-size path, without the resize segment that the
                    // thumbnail uses.
                    String mImageUrl = mContext.getString(R.string.base_url) + images.get(clickedPosition).getPath();
                    ((EditorActivity) mContext).downloadFile("Backgrounds", subcategory, fileName, mImageUrl, images.get(clickedPosition).getId());
                }
                // The old row is refreshed before selectedItem is overwritten, then the new one,
                // so only one row shows the mark.
                notifyItemChanged(selectedItem);
                selectedItem = clickedPosition;
                notifyItemChanged(selectedItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too, since they are shown as the "none" tile.
        return images.size();
    }

    /**
     * Listens on the whole item view and reports the current layout position to whichever listener
     * the latest bind set.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View vSelected;
        ImageView ivImage;
        ProgressBar progressBar;
        TextView tvNone;

        private ItemClickListener itemClickListener;

        public ViewHolder(View view) {
            super(view);

            vSelected = view.findViewById(R.id.v_selected);
            ivImage = view.findViewById(R.id.iv_image);
            progressBar = view.findViewById(R.id.iv_progressbar);
            tvNone = view.findViewById(R.id.tv_none);

            // Add onClickListener
            view.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        /**
         * The position comes from getLayoutPosition at click time, so the listener uses
         * clickedPosition, not the position captured at bind.
         */
        @Override
        public void onClick(View v) {
            // call onItemClick() implementation on click
            itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }
}

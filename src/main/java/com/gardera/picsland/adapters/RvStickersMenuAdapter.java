/*
 * Shows a row of sticker categories as square tiles, each with a name, a remote icon and a marker
 * on the selected tile. The icon list and the category list are read by the same position, and the
 * icon list sets the row count. A click passes the category name to the hosting editor or collage
 * screen and moves the selection marker. selectFirstItem resets the selection from outside.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.ArrayList;

/**
 * Holds the tile data and which position is selected; selectedItem starts at 0, so the first tile
 * is marked before any click.
 */
public class RvStickersMenuAdapter extends RecyclerView.Adapter<RvStickersMenuAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<String> stickerIcon;
    private ArrayList<RsSubCategoriesItem> items;
    private int selectedItem = 0;
    private int screenWidth;

    public RvStickersMenuAdapter(Context mContext, ArrayList<String> stickerIcon, ArrayList<RsSubCategoriesItem> items, int screenWidth) {
        this.mContext = mContext;
        this.stickerIcon = stickerIcon;
        this.items = items;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stickers_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TypedValue tv = new TypedValue();

        // Size the item as a square with the action bar height
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
            holder.rlRoot.getLayoutParams().width = actionBarHeight;
            holder.rlRoot.getLayoutParams().height = actionBarHeight;
        }

        // items is read at the same position as stickerIcon, so it needs at least as many entries
        // as stickerIcon, which sets getItemCount.
        holder.tvName.setText(items.get(position).getName());
        holder.ivIcon.setPadding(10, 10, 10, -5);

        String url = mContext.getString(R.string.base_url) + stickerIcon.get(position);
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.HIGH);
        new GlideImageLoader(holder.ivIcon, holder.ivProgressBar).load(url, requestOptions);

        // Rows are recycled, so the marker must be set both ways on every bind, or a reused row
        // would keep an old marker.
        if (selectedItem == position)
            holder.vSelected.setVisibility(View.VISIBLE);
        else
            holder.vSelected.setVisibility(View.GONE);

        // A new listener replaces the holder's old one on each bind, so a reused holder never
        // reports through a stale row.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Any other context only moves the selection marker.
                if (mContext instanceof CollageActivity) {
                    ((CollageActivity) mContext).showImgStickersList(items.get(position).getName());
                } else if (mContext instanceof EditorActivity) {
                    ((EditorActivity) mContext).showImgStickersList(items.get(position).getName());
                }
                // The old row is refreshed before selectedItem changes so it rebinds with its
                // marker hidden. For example, with 2 selected and a click on 5, row 2 is redrawn,
                // selectedItem becomes 5, and row 5 is redrawn with the marker shown.
                notifyItemChanged(selectedItem);
                selectedItem = position;
                notifyItemChanged(selectedItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerIcon.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rlRoot;
        ImageView ivIcon;
        TextView tvName;
        View vSelected;
        ProgressBar ivProgressBar;
        ItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            rlRoot = itemView.findViewById(R.id.rl_root);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            vSelected = itemView.findViewById(R.id.v_selected);
            ivProgressBar = itemView.findViewById(R.id.iv_progressbar);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes the row's current layout position, which the adapter uses to look up the
            // category.
            itemClickListener.onItemClick(view, getLayoutPosition());
        }
    }

    /**
     * Marks the first tile and rebinds every row, so the previous marker is cleared wherever it
     * was.
     */
    public void selectFirstItem() {
        selectedItem = 0;
        notifyDataSetChanged();
    }
}

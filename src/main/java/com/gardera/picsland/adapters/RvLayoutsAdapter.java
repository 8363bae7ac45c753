/*
 * Lists collage layout thumbnails read from the app's assets under Layouts/. One row can be marked
 * as selected, and a tap tells CollageActivity to apply that layout name and moves the mark there.
 * selectedItem is the shared state: onBindViewHolder shows vSelected only on the row whose
 * position equals it, and the click handler replaces it. unSelectItem sets it to -1, which matches
 * no row. Each change redraws all rows with notifyDataSetChanged, so the old mark is hidden and
 * the new one shown.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.interfaces.ItemClickListener;

import java.util.ArrayList;

public class RvLayoutsAdapter extends RecyclerView.Adapter<RvLayoutsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> items;
    private int selectedItem;

    public RvLayoutsAdapter(Context mContext, ArrayList<String> items, int selectedItem) {

        this.mContext = mContext;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_without_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String filePath = "file:///android_asset/Layouts/" + items.get(position)+".png";

        Glide.with(mContext).load(Uri.parse(filePath)).into(holder.ivImage);
        // These values are applied on every bind so recycled holders all look the same. setPadding
        // takes raw pixels, so the 10 below is not scaled by screen density.
        holder.ivImage.setPadding(0, 0, 0, 0);
        holder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.rlRoot.setPadding(10, 10, 10, 10);

        // The constructor's selectedItem may be any index. A value outside 0..size-1, such as -1,
        // leaves every row unmarked.
        if (selectedItem == position) {
            holder.vSelected.setVisibility(View.VISIBLE);
        } else {
            holder.vSelected.setVisibility(View.GONE);
        }

        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // When the context is not a CollageActivity, neither the layout nor the selection
                // changes.
                if (mContext instanceof CollageActivity) {
                    ((CollageActivity) mContext).addThisCollagePatternLayout(items.get(pos));
                    selectedItem = pos;
                    notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // items must not be null here, unlike the null-checked counts in the other adapters.
        return items.size();
    }

    /**
     * Lets the owner clear the mark, for example after another menu takes over, without changing
     * the layout already applied.
     */
    public void unSelectItem() {
        selectedItem = -1;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rlRoot;
        ItemClickListener itemClickListener;
        View vSelected;
        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            rlRoot = itemView.findViewById(R.id.rl_root);
            vSelected = itemView.findViewById(R.id.v_selected);
            ivImage = itemView.findViewById(R.id.iv_image);

            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // pos is the current layout position, which is both the index into items and the new
            // selectedItem.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }
}

/*
 * Adapter for a RecyclerView of filter thumbnails, with a name label under each. Each bind gives
 * the holder a click listener, and the holder reports its layout position when tapped. The adapter
 * converts that position into a filter index for EditorActivity. It then repaints both the old and
 * the new selected rows. The selectedItem field is the only state that changes between binds.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.interfaces.ItemClickListener;

import java.util.ArrayList;

/**
 * Filter thumbnails. Item 0 is the unfiltered picture and item i shows filter names.get(i - 1), so
 * a tap passes position - 1 to the editor and the first item (-1) removes the filter. The tapped
 * item's name is shown in the accent colour.
 */
public class RvFiltersAdapter extends RecyclerView.Adapter<RvFiltersAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> names;
    /**
     * Holds the unfiltered picture first, so names needs at least thumbnails.size() - 1 entries;
     * the item count comes from this list.
     */
    private ArrayList<Bitmap> thumbnails;
    /**
     * The unfiltered picture is selected on first display.
     */
    private int selectedItem = 0;

    /**
     * title names the menu ("Filters"); the items do not show it.
     */
    public RvFiltersAdapter(Context context, ArrayList<String> names, ArrayList<Bitmap> thumbnails, String title) {
        mContext = context;
        this.names = names;
        this.thumbnails = thumbnails;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_with_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ivImage.setImageBitmap(thumbnails.get(position));
        // For example, position 2 shows names.get(1).
        holder.tvName.setText(position == 0 ? "Original" : names.get(position - 1));
        if (selectedItem == position) {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // A new listener is set on every bind, so a recycled holder never keeps an old one. It
        // uses the position the holder reports at tap time, not the bound position.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                // In any other host the tap does nothing, and the highlight stays where it was.
                if (mContext instanceof EditorActivity) {
                    ((EditorActivity) mContext).switchFilterTo(clickedPosition - 1);
                    // The old row is repainted before selectedItem moves, then the new one. For
                    // example, tapping item 3 while item 0 is selected sends 2 to the editor and
                    // rebinds rows 0 and 3.
                    notifyItemChanged(selectedItem);
                    selectedItem = clickedPosition;
                    notifyItemChanged(selectedItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivImage;
        TextView tvName;

        private ItemClickListener itemClickListener;

        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_image);
            tvName = view.findViewById(R.id.tv_name);

            view.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }
}

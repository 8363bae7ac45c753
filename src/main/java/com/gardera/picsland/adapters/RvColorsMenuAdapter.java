/*
 * Shows one color swatch per string in the colors array and, on a tap, passes that string to the
 * hosting CollageActivity as a "Colors" background. Each bound holder paints its view with the
 * parsed color and sets its height from AppController.dpToPx(mContext, 28). A click on the item
 * view goes through the holder's ItemClickListener, which onBindViewHolder replaces on every bind.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.interfaces.ItemClickListener;

public class RvColorsMenuAdapter extends RecyclerView.Adapter<RvColorsMenuAdapter.ViewHolderCollagePattern> {

    private Context mContext;
    private String[] colors;

    public RvColorsMenuAdapter(Context mContext, String[] colors) {

        this.mContext = mContext;
        this.colors = colors;

    }

    @NonNull
    @Override
    public ViewHolderCollagePattern onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_colors_rect, viewGroup, false);
        return new ViewHolderCollagePattern(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCollagePattern viewHolderCollagePattern, final int position) {

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // entry must be a valid color string such as "#RRGGBB", or binding that row fails.
        viewHolderCollagePattern.vColor.setBackgroundColor(Color.parseColor(colors[position]));
        viewHolderCollagePattern.vColor.getLayoutParams().height = AppController.dpToPx(mContext, 28);

        // The listener reads colors[position] captured at bind time, not the pos passed at click
        // time, so it sends the color this holder was last bound with.
        viewHolderCollagePattern.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // If the context is any other type, the tap is silently ignored.
                if (mContext instanceof CollageActivity) {
                    ((CollageActivity) mContext).addThisBackground("Colors", null, colors[position], null);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list rather than a NullPointerException.
        return colors != null ? colors.length : 0;
    }

    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemClickListener itemClickListener;
        View vColor, vColorSelected;

        public ViewHolderCollagePattern(@NonNull View itemView) {
            super(itemView);

            vColor = itemView.findViewById(R.id.v_color);

            itemView.setOnClickListener(this);

        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // The listener is set in every onBindViewHolder call, so it is in place once the row
            // has been bound.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }

    }
}

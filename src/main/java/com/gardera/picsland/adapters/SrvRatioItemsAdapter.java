/*
 * Lays out one section's ratio choices as cards about a third of the screen wide, each holding a
 * shape scaled to its width-by-height ratio. The section title picks the icon: an empty title maps
 * three fixed names to their own icons, and any other title uses one asset named after the title
 * for every card. A click parses the card's dimensions again and hands the width and height to the
 * picture selector screen. Names and dimensions are parallel lists read by position.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.PicSelectorActivity;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.interfaces.ItemClickListener;

import java.util.ArrayList;

// Adapter for the items inside a ratio section
public class SrvRatioItemsAdapter extends RecyclerView.Adapter<SrvRatioItemsAdapter.ItemViewHolder> {
    private Context context;
    private ArrayList<String> itemNames;
    private ArrayList<String> itemDimensions;
    private int screenWidth;
    private String title;

    public SrvRatioItemsAdapter(Context context, String title, ArrayList<String> itemNames, ArrayList<String> itemDimensions, int screenWidth) {
        this.context = context;
        this.itemNames = itemNames;
        this.itemDimensions = itemDimensions;
        this.screenWidth = screenWidth;
        this.title = title;

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratios, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Three cards fit across the screen, less a 14 dp margin each, which matches the 3-column
        // grid set up by SrvRatioSectionAdapter.
        int width = screenWidth / 3 - AppController.dpToPx(context, 14);
        holder.rootView.getLayoutParams().width = width;

        holder.itemLabel.setText(itemNames.get(position));

        // Each dimension entry must be two integers joined by "x", such as "16x9"; any other form
        // makes parseInt or the array index throw.
        String[] arr = itemDimensions.get(position).split("x");
        int dWidth = Integer.parseInt(arr[0]);
        int dHeight = Integer.parseInt(arr[1]);

        // Fit the ratio shape inside a square of the item width
        int sWidth = width;
        int sHeight = width;
        // A wide ratio keeps full width and shrinks the height; for example, "16x9" with width 300
        // gives 300 by (9/16)*300 = 168.75, truncated to 168. A tall ratio such as "9x16" gives
        // 168 by 300, and an equal ratio keeps the 300 by 300 square.
        if (dWidth > dHeight) {
            sHeight = (int) (((double) dHeight / (double) dWidth) * width);
        } else if (dWidth < dHeight) {
            sHeight = width;
            sWidth = (int) (((double) dWidth / (double) dHeight) * width);
        }

        holder.rlShape.getLayoutParams().width = sWidth;
        holder.rlShape.getLayoutParams().height = sHeight;

        // With an empty title and a name outside the three listed, iconUrl stays null and no icon
        // is loaded.
        String iconUrl = null;
        if (title.equals("")) {
            if (itemNames.get(position).equals("Profile Photo")) {
                iconUrl = "file:///android_asset/Ratios/Profile.png";
            } else if (itemNames.get(position).equals("Story Photo")) {
                iconUrl = "file:///android_asset/Ratios/Story.png";
            } else if (itemNames.get(position).equals("Custom Size")) {
                holder.rlShape.setBackgroundColor(context.getResources().getColor(R.color.white));
                iconUrl = "file:///android_asset/Ratios/Custom.png";
            }
        } else {
            holder.rlShape.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            iconUrl = "file:///android_asset/Ratios/" + title + ".png";
        }

        if (iconUrl != null) {
            Glide.with(context)
                    .load(Uri.parse(iconUrl))
                    .into(holder.ivIcon);
            // SRC_IN keeps only the icon's opaque shape and paints it light gray, whatever colors
            // the asset holds.
            holder.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN);
        }

        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dimensions are parsed again at the clicked position, so the values sent are
                // those of the tapped card and not of the row first bound.
                String[] arr = itemDimensions.get(position).split("x");
                int width = Integer.parseInt(arr[0]);
                int height = Integer.parseInt(arr[1]);
                Log.d("sadp", "layoutWidth " + position + " " + width + "x" + height);

                // Only PicSelectorActivity receives the ratio; in any other context the click is
                // only logged.
                if (context instanceof PicSelectorActivity) {
                    ((PicSelectorActivity) context).setSelectedRatio(width, height);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // itemNames sets the count, so itemDimensions needs at least as many entries.
        return itemNames.size();
    }

    // View holder for item row
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView rootView;
        private TextView itemLabel;
        private ImageView ivIcon;
        private RelativeLayout rlShape;
        ItemClickListener itemClickListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            itemLabel = itemView.findViewById(R.id.tv_item);
            rlShape = itemView.findViewById(R.id.rl_shape);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(view, getLayoutPosition());
        }
    }
}

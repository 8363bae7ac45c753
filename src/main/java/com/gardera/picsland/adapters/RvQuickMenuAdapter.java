/*
 * Renders quick menu entries as icon-and-label cells, each one seventh of the screen width. A tap
 * passes the tapped entry's name to CollageActivity.chooseQuickMenuItem. mNames and mIcons are
 * parallel lists indexed by position. The count comes from mNames, so mIcons must be at least as
 * long. The name string serves both as the visible label and as the key the activity receives.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.interfaces.ItemClickListener;

import java.util.List;

public class RvQuickMenuAdapter extends RecyclerView.Adapter<RvQuickMenuAdapter.ViewHolderCollagePattern> {

    private Context mContext;
    private List<String> mNames;
    private List<Integer> mIcons;
    private int screenWidth;

    public RvQuickMenuAdapter(Context mContext, List<String> mNames, List<Integer> icons, int screenWidth) {

        this.mContext = mContext;
        this.mNames = mNames;
        this.mIcons = icons;
        this.screenWidth = screenWidth;

    }

    @NonNull
    @Override
    public ViewHolderCollagePattern onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_quick_menu, viewGroup, false);
        return new ViewHolderCollagePattern(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCollagePattern viewHolderCollagePattern, final int position) {

        // Example: screenWidth 1080 gives 154 px per cell. Integer division drops the remainder,
        // so seven cells span 1078 px.
        int newWidth = screenWidth / 7;
        viewHolderCollagePattern.llRoot.getLayoutParams().width = newWidth;

        // Each mIcons entry must be a drawable resource id.
        viewHolderCollagePattern.ivIcon.setImageResource(mIcons.get(position));
        // SRC_IN keeps each icon's alpha shape but replaces its colors with white, so all icons
        // share one tint whatever their own colors.
        viewHolderCollagePattern.ivIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
        viewHolderCollagePattern.tvName.setText(mNames.get(position));


        viewHolderCollagePattern.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The name is looked up with the click-time position, not the captured bind
                // position.
                if (mContext instanceof CollageActivity) {
                    ((CollageActivity) mContext).chooseQuickMenuItem(mNames.get(pos));

                }

                // This runs whatever the context type and rebinds every visible row after each
                // tap.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null name list gives an empty menu; mIcons is not consulted for the count.
        return mNames != null ? mNames.size() : 0;
    }

    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemClickListener itemClickListener;
        RelativeLayout llRoot;
        ImageView ivIcon;
        TextView tvName;

        public ViewHolderCollagePattern(@NonNull View itemView) {
            super(itemView);

            llRoot = itemView.findViewById(R.id.ll_root);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);


            itemView.setOnClickListener(this);

        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // The listener is set on every bind, so it is present once the row has been shown.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }

    }
}

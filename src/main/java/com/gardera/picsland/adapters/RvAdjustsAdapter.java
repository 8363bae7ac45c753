/*
 * RecyclerView adapter for the editor's list of adjustment tools, showing each tool's name with an
 * icon loaded from the app's assets. It tracks one selected position. Tapping an item tells
 * EditorActivity to apply that adjustment, records the position and rebinds every row so only that
 * item is tinted with the accent colour. unSelectItem clears the mark.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GPUImageFilterTools;

public class RvAdjustsAdapter extends RecyclerView.Adapter<RvAdjustsAdapter.ViewHolder> {
    private Context mContext;
    private GPUImageFilterTools.FilterList adjusts;
    /**
     * -1 means no item is selected, since no position matches it.
     */
    private int selectedItem = -1;

    public RvAdjustsAdapter(Context context, GPUImageFilterTools.FilterList adjusts) {
        mContext = context;
        this.adjusts = adjusts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.item_adjusts, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(adjusts.names.get(position));
        String url = "file:///android_asset/" + "Adjusts" + "/" + adjusts.names.get(position) + ".png";
        holder.ivIcon.setPadding(15, 15, 15, -5);

        Glide.with(mContext)
                .load(Uri.parse(url))
                .into(holder.ivIcon);

        // The colour filter and text colour are set in both branches because recycled holders keep
        // their previous tint.
        if (selectedItem == position) {
            holder.ivIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.ivIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.black), PorterDuff.Mode.SRC_IN);
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Set on every bind so the holder's click reaches this adapter; the position passed in
        // comes from getLayoutPosition at click time, not from the bound position.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only an EditorActivity context gets the callback; the selection changes either
                // way.
                if (mContext instanceof EditorActivity) {
                    ((EditorActivity) mContext).addAdjustTo(position);
                }
                selectedItem = position;

                // A full refresh removes the tint from the previously selected item as well.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return adjusts.names.size();
    }

    public void unSelectItem() {
        selectedItem = -1;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivIcon;
        TextView tvName;
        ItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // The layout position is read at click time, so it stays correct after items move.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }
}

/*
 * Shows blend filter names as a row of text cells, each a fifth of the screen wide, with the
 * selected cell in the accent colour. When the host is an EditorActivity, a click applies that
 * blend through addBlendTo and moves the highlight to the clicked cell.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.activities.EditorActivity;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GPUImageFilterTools;

public class RvBlendsAdapter extends RecyclerView.Adapter<RvBlendsAdapter.ViewHolder> {

    private Context mContext;
    private GPUImageFilterTools.FilterList blends;
    /**
     * selectedItem starts at the position the caller passes in, so a blend chosen earlier is
     * highlighted again.
     */
    private int selectedItem, screenWidth;

    public RvBlendsAdapter(Context context, GPUImageFilterTools.FilterList blends, int position, int screenWidth) {
        mContext = context;
        this.blends = blends;
        this.selectedItem = position;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RvBlendsAdapter.ViewHolder holder, final int position) {
        // For a 1080 px screen each cell is 216 px wide.
        holder.llRoot.getLayoutParams().width = screenWidth /5;
        holder.tvTitle.setText(blends.names.get(position));
        // Both branches set the colour, so a recycled holder drops the highlight of its earlier
        // row.
        if (selectedItem == position) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                // With any other host the click does nothing, not even moving the highlight.
                if (mContext instanceof EditorActivity) {
                    ((EditorActivity) mContext).addBlendTo(clickedPosition);
                    // The old cell is refreshed before selectedItem changes, then the new one.
                    notifyItemChanged(selectedItem);
                    selectedItem = clickedPosition;
                    notifyItemChanged(selectedItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell per blend name.
        return blends.names.size();
    }

    /**
     * Reports clicks on the whole item with the current layout position to the listener set at the
     * latest bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llRoot;
        TextView tvTitle;

        private ItemClickListener itemClickListener;

        public ViewHolder(View view) {
            super(view);
            llRoot = view.findViewById(R.id.ll_root);
            tvTitle = view.findViewById(R.id.tv_title);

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

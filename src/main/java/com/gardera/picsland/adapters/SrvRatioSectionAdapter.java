/*
 * Builds a vertical list of ratio sections. Each row shows an optional title above a nested list
 * of that section's ratio cards. On every bind, a row gets a fresh layout manager of the
 * adapter-wide type and a fresh SrvRatioItemsAdapter built from that section's title, names and
 * dimensions, with the screen width passed along for card sizing.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.enums.RecyclerViewType;
import com.gardera.picsland.modeles.RatiosItem;

import java.util.ArrayList;

// Adapter for the main Recycler View
public class SrvRatioSectionAdapter extends RecyclerView.Adapter<SrvRatioSectionAdapter.SectionViewHolder> {
    private Context context;
    /**
     * One layout type is used for the nested list of every section.
     */
    private RecyclerViewType recyclerViewType;
    private ArrayList<RatiosItem> ratioItems;
    private int screenWidth;

    public SrvRatioSectionAdapter(Context context, RecyclerViewType recyclerViewType, ArrayList<RatiosItem> ratioItems, int screenWidth) {
        this.context = context;
        this.recyclerViewType = recyclerViewType;
        this.ratioItems = ratioItems;
        this.screenWidth = screenWidth;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ratios, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        RatiosItem section = ratioItems.get(position);
        holder.tvTitle.setText(section.getTitle());

        // An empty title hides the header, and the same empty title is what makes
        // SrvRatioItemsAdapter use its fixed Profile, Story and Custom icons.
        if (section.getTitle().equals("")) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
        }

        // Fixed size means changes to the items do not resize the nested list. Turning off nested
        // scrolling leaves scrolling to the outer list, so the inner list does not take the
        // gesture.
        holder.itemRecyclerView.setHasFixedSize(true);
        holder.itemRecyclerView.setNestedScrollingEnabled(false);
        switch (recyclerViewType) {
            case GRID:
                // Three columns matches the screenWidth / 3 card width worked out in
                // SrvRatioItemsAdapter.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                holder.itemRecyclerView.setLayoutManager(gridLayoutManager);
                break;
            case LINEAR_VERTICAL:
                LinearLayoutManager llmVertical = new LinearLayoutManager
                        (context, LinearLayoutManager.VERTICAL, false);
                holder.itemRecyclerView.setLayoutManager(llmVertical);
                break;
            case LINEAR_HORIZONTAL:
                LinearLayoutManager llmHorizontal = new LinearLayoutManager
                        (context, LinearLayoutManager.HORIZONTAL, false);
                holder.itemRecyclerView.setLayoutManager(llmHorizontal);
                break;
        }
        // A recycled row gets a new items adapter each time, so it never shows a previous
        // section's cards.
        SrvRatioItemsAdapter itemsAdapter =
                new SrvRatioItemsAdapter(context, section.getTitle(), section.getNames(), section.getDimensions(), screenWidth);
        holder.itemRecyclerView.setAdapter(itemsAdapter);
    }

    // Get the no: of sections
    @Override
    public int getItemCount() {
        return ratioItems.size();
    }

    // View holder for a section
    class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView itemRecyclerView;
        private TextView showAllButton;
        private TextView tvTitle;

        public SectionViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            itemRecyclerView = (RecyclerView) view.findViewById(R.id.item_recycler_view);
        }
    }
}

/*
 * Adapts an array of colour strings to a grid: the count and items come straight from the array,
 * and each cell is painted from the string at its position.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardera.picsland.R;

/**
 * One solid swatch per colour string ("#RRGGBB" or "#AARRGGBB") for a GridView. Taps are handled
 * by the grid's own item click listener.
 */
public class GvColorsAdapter extends BaseAdapter {

    private Context mContext;
    private String[] colors;

    public GvColorsAdapter(Context context, String[] colors) {
        mContext = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only a missing cell is inflated; a recycled one is reused.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_colors_rect, viewGroup, false);
        }
        // Set on every bind because a recycled cell still shows its earlier colour;
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        view.findViewById(R.id.v_color).setBackgroundColor(Color.parseColor(colors[position]));
        return view;
    }
}

package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardera.picsland.R;

/**
 * One cell per font file in assets/Fonts/&lt;fontFolder&gt;/, showing a sample word in that font.
 * Taps are handled by the grid's own item click listener.
 */
public class GvFontsAdapter extends BaseAdapter {

    private Context mContext;
    private String fontFolder;
    private String[] fonts;

    public GvFontsAdapter(Context context, String fontFolder, String[] fonts) {
        mContext = context;
        this.fontFolder = fontFolder;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int i) {
        return fonts[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_text_menu, viewGroup, false);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("Sample");
        // The path matches the one TextStickerFrag loads on a tap.
        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Fonts/" + fontFolder + "/" + fonts[position]));
        return view;
    }
}

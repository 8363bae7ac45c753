/*
 * Grid adapter that shows one thumbnail per Photo, loaded by path with Glide. When built with
 * fromActivity true, it marks each photo found in the shared selected-photos list with a badge
 * showing how many times that photo was picked. setPhotos swaps the list without notifying the
 * grid.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardera.picsland.R;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.holders.Photo;

import java.util.ArrayList;
import java.util.Collections;

public class GvGalleryAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<Photo> mPhotos;
    private LayoutInflater inflater;
    private boolean fromActivity;

    public GvGalleryAdapter(Context context, ArrayList<Photo> photos, boolean fromActivity){
        mContext = context;
        mPhotos = photos;
        this.fromActivity = fromActivity;
    }

    public void setPhotos(ArrayList<Photo> photos){
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0:mPhotos.size();
    }

    @Override
    public Object getItem(int i) {
        // With no list, returns Integer 0 instead of a Photo.
        return mPhotos == null ? Integer.valueOf(0) : mPhotos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh item view on each call and ignores the recycled view.
        final View v = View.inflate(mContext, R.layout.item_photo, null);

        //Views
        ImageView ivPhoto = (ImageView)v.findViewById(R.id.iv_photo);
        RelativeLayout rlChecked = (RelativeLayout)v.findViewById(R.id.rl_checked);
        TextView tvCount = (TextView)v.findViewById(R.id.tv_count);

        Glide.with(mContext).load(mPhotos.get(i).getPhotoPath()).into(ivPhoto);

        if(fromActivity){
            ArrayList<String> selectedPhotos = DataHolderClass.getInstance().getSelectedPhotos();
            // When the shared list is null, the checkmark and count keep their layout defaults.
            if (selectedPhotos != null){
                if (selectedPhotos.contains(mPhotos.get(i).getPhotoPath())){
                    // Counts repeat selections: with selected paths [a, b, a], photo a shows "2".
                    int frequency = Collections.frequency(selectedPhotos, mPhotos.get(i).getPhotoPath());
                    rlChecked.setVisibility(View.VISIBLE);
                    tvCount.setVisibility(View.VISIBLE);
                    tvCount.setText(""+frequency);
                }
                else {
                    rlChecked.setVisibility(View.GONE);
                    tvCount.setVisibility(View.GONE);
                    tvCount.setText("0");
                }
            }
        }
        else {
            // Grids not opened from the activity never show selection marks.
            rlChecked.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
        }

        return v;
    }
}

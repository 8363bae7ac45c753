/*
 * Displays saved creations as cards, each half the screen width with a height that keeps its
 * bitmap's aspect ratio. A tap opens the matching path through CreationActivity.showPhoto.
 * imgBitmaps drives the item count and the images, while imgPaths supplies the path for the tapped
 * index. The two lists must therefore be in the same order, and imgPaths must be at least as long.
 * The click handler casts the context without a check, so it must be a CreationActivity.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.CreationActivity;
import com.gardera.picsland.interfaces.ItemClickListener;

import java.util.ArrayList;

public class RvCreationsAdapter extends RecyclerView.Adapter<RvCreationsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> imgPaths;
    private ArrayList<Bitmap> imgBitmaps;
    private int screenWidth;

    public RvCreationsAdapter(Context mContext, ArrayList<String> imgPaths, ArrayList<Bitmap> imgBitmaps, int screenWidth) {

        this.mContext = mContext;
        this.imgPaths = imgPaths;
        this.imgBitmaps = imgBitmaps;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creations, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Example: screenWidth 1080 gives newWidth 540. A 1000x1500 bitmap then gives
        // 540*1500/1000 = 810. Multiplying before dividing keeps integer precision, and the result
        // is truncated. A bitmap of width 0 would divide by zero.
        int newWidth = screenWidth / 2;
        int newHeight = (newWidth * imgBitmaps.get(position).getHeight()) / imgBitmaps.get(position).getWidth();

        // Layout params are overwritten on every bind, so a recycled holder never keeps the size
        // of a previous bitmap.
        holder.cvRoot.getLayoutParams().width = newWidth;
        holder.cvRoot.getLayoutParams().height = newHeight;

        // Glide loads the in-memory Bitmap directly, with no file read from imgPaths.
        Glide.with(mContext).load(imgBitmaps.get(position)).into(holder.ivImage);

        // The handler uses the click-time layout position, not the captured bind position, to pick
        // the path.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                ((CreationActivity) mContext).showPhoto(imgPaths.get(pos));
                Log.d("adp", "imgPathsPos " + pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from imgBitmaps; a null list gives zero items.
        return imgBitmaps != null ? imgBitmaps.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemClickListener itemClickListener;
        CardView cvRoot;
        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);

            cvRoot = itemView.findViewById(R.id.cv_root);
            ivImage = itemView.findViewById(R.id.iv_image);

            itemView.setOnClickListener(this);

        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition reflects the row's current place in the layout when it is clicked.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }

    }
}

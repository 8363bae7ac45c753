/*
 * Fills the detail menu for one background category in one of two modes, chosen by the constructor
 * used. Image mode takes a list of resources. Gradient mode takes strings of space-separated
 * colour values plus a gradient type and a linear direction. The subcategory "Gradients" selects
 * the layout, the views the holder looks up and the binding path. A gradient cell gets a drawable
 * whose shader factory parses its colours and builds a linear, radial or sweep shader when the
 * drawable is sized. The fields separated and colors are shared: each shader build overwrites
 * them, and a gradient click acts only after a build has filled separated. An image click
 * downloads a resized copy whose size depends on the network quality.
 */
package com.gardera.picsland.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.picsland.R;
import com.gardera.picsland.activities.CollageActivity;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.interfaces.ItemClickListener;
import com.gardera.picsland.utils.GlideImageLoader;

import java.util.ArrayList;

public class RvBgDetailMenuAdapter extends RecyclerView.Adapter<RvBgDetailMenuAdapter.ViewHolderCollagePattern> {

    /**
     * Compared to "Gradients" when views are created, bound and looked up, so it must be non-null.
     */
    public String subcategory;
    /**
     * The gradient constructor leaves this empty, and getItemCount and the click handler rely on
     * that to tell the modes apart.
     */
    private ArrayList<RsResourcesItem> images = new ArrayList<>();
    private int screenWidth = 0;
    private Context mContext;
    /**
     * CLAMP repeats the end colours beyond the gradient's bounds.
     */
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    /**
     * separated starts empty, so clicks in image mode skip the gradient branch; gradients stays
     * null in image mode.
     */
    private String[] gradients, separated = {};
    private int[] colors = {};
    private String gradientType, linearDirection;

    public RvBgDetailMenuAdapter(Context context, String title, ArrayList<RsResourcesItem> images, int screenWidth) {
        mContext = context;
        this.subcategory = title;
        this.images = images;
        this.screenWidth = screenWidth;
    }

    public RvBgDetailMenuAdapter(Context context, String title, String[] gradients, String gradientType, String linearDirection) {
        mContext = context;
        this.subcategory = title;
        this.gradients = gradients;
        this.gradientType = gradientType;
        this.linearDirection = linearDirection;
    }

    @Override
    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view;
        if (subcategory.equals("Gradients")) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gradients, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_without_title, parent, false);
        }

        return new ViewHolderCollagePattern(view, subcategory);
    }

    @Override
    public void onBindViewHolder(RvBgDetailMenuAdapter.ViewHolderCollagePattern holder, final int position) {
        // Get elements from your dataset at this position and replace the contents of the view
        // with that element
        if (subcategory.equals("Gradients")) {
            // Each gradient cell is given a fixed width of 60 dp through its layout params.
            holder.rlBg.getLayoutParams().width = AppController.dpToPx(mContext, 60);
            holder.rlBg.setVisibility(View.VISIBLE);

            // The drawable calls resize with its bounds; the shader below reads the cell's own
            // width and height instead of these arguments.
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    Shader shader = null;

                    separated = new String[]{};
                    // An entry such as "#FF0000 #0000FF" yields two colours; Color.parseColor
                    // throws IllegalArgumentException on a value it cannot parse.
                    separated = gradients[position].split(" ");

                    colors = new int[]{};
                    colors = new int[separated.length];
                    for (int i = 0; i < separated.length; i++) {
                        colors[i] = Color.parseColor(separated[i]);
                    }

                    // A type or direction matching no branch leaves shader null.
                    if (gradientType == "Linear") {
                        if (linearDirection == "Horizontal") {
                            shader = new LinearGradient(0, 0, holder.rlBg.getWidth(), 0,
                                    colors, null, tileMode);
                        } else if (linearDirection == "Vertical") {
                            shader = new LinearGradient(0, 0, 0, holder.rlBg.getHeight(),
                                    colors, null, tileMode);
                        }
                    } else if (gradientType == "Radial") {
                        // The centre is the middle of the cell and the radius is the full width;
                        // in a 60 px cell the left and right edges are 30 px out, only halfway
                        // through the colours.
                        shader = new RadialGradient(holder.rlBg.getWidth()/2, holder.rlBg.getHeight()/2,
                                holder.rlBg.getWidth(), colors, null, tileMode);
                    } else if (gradientType == "Sweep") {
                        // A sweep takes no tile mode; its colours run once around the centre.
                        shader = new SweepGradient(holder.rlBg.getWidth()/2, holder.rlBg.getHeight()/2,
                                colors, null);
                    }

                    return shader;
                }
            };
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(shaderFactory);

            holder.rlBg.setBackgroundDrawable(paint);
        } else {
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            holder.ivProgressBar.setVisibility(View.VISIBLE);
            // A quarter of the screen width, larger than a category tile; 1080 px gives 270.
            int widthHeight = screenWidth / 4;
            String mImageUrl = mContext.getString(R.string.base_url) + "resize/" +
                    images.get(position).getPath() + "/" + widthHeight + "/" + widthHeight;

            RequestOptions options = new RequestOptions().priority(Priority.HIGH);

            GlideImageLoader glideImageLoader = new GlideImageLoader(holder.imageView, holder.ivProgressBar);
            glideImageLoader.load(mImageUrl, options);
        }
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                if (mContext instanceof CollageActivity) {
                    // Reparses gradients at the position captured at bind, not at clickedPosition.
                    if (separated.length > 0) {
                        separated = new String[]{};
                        separated = gradients[position].split(" ");

                        colors = new int[]{};
                        colors = new int[separated.length];
                        for (int i = 0; i < separated.length; i++) {
                            colors[i] = Color.parseColor(separated[i]);
                        }

                        ((CollageActivity) mContext).addThisBackground("Gradients", null, null, colors);
                    }
                    // The file name comes from clickedPosition, while the URLs below use the
                    // position captured at bind.
                    if (images.size() > 0) {
                        String fileName = images.get(clickedPosition).getPath().replaceAll("images/resources/backgrounds/" + subcategory.toLowerCase().replaceAll(" ", "_") + "/", "");
                        // This full-size URL is kept when the network quality matches none of the
                        // cases below.
                        String mImageUrl = mContext.getString(R.string.base_url) + images.get(position).getPath();

                        // Pick the download resolution from the current network quality
                        switch (ApiController.getNetworkQuality(mContext)) {
                            case "POOR":
                                mImageUrl = mContext.getString(R.string.base_url) + "resize/" + images.get(position).getPath() + "/" + 1000 + "/" + 1000;
                                break;
                            case "MODERATE":
                                mImageUrl = mContext.getString(R.string.base_url) + "resize/" + images.get(position).getPath() + "/" + 1200 + "/" + 1200;
                                break;
                            case "GOOD":
                                mImageUrl = mContext.getString(R.string.base_url) + "resize/" + images.get(position).getPath() + "/" + 1500 + "/" + 1500;
                                break;
                            case "UNKNOWN":
                                mImageUrl = mContext.getString(R.string.base_url) + "resize/" + images.get(position).getPath() + "/" + 1500 + "/" + 1500;
                                break;
                        }
                        ((CollageActivity) mContext).downloadFile("Backgrounds", subcategory, fileName, mImageUrl, images.get(clickedPosition).getId());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A non-empty images list wins; otherwise the gradient count is used, and 0 when both are
        // absent.
        return images.size() > 0 ? images.size() : (gradients != null ? gradients.length : 0);
    }

    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rlBg;
        ImageView imageView;
        ProgressBar ivProgressBar;

        private ItemClickListener itemClickListener;

        /**
         * Only the views of the chosen layout are looked up and the rest stay null, so binding
         * must use the same subcategory.
         */
        public ViewHolderCollagePattern(View view, String subcategory) {
            super(view);
            if (subcategory.equals("Gradients")) {
                rlBg = view.findViewById(R.id.rl_gradient);
            } else {
                imageView = view.findViewById(R.id.iv_image);
                ivProgressBar = view.findViewById(R.id.iv_progressbar);
            }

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

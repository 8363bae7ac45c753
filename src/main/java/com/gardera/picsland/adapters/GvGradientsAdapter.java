/*
 * Grid adapter that paints one gradient swatch per string entry, each entry being a
 * space-separated list of colour strings. The constructor fixes the gradient type, linear
 * direction and tile mode for every item. getView gives each item a PaintDrawable whose shader
 * factory parses that entry's colours and builds a linear, radial or sweep shader sized from the
 * layout whenever the drawable is resized.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.gardera.picsland.R;
import com.gardera.picsland.controllers.BitmapController;

public class GvGradientsAdapter extends BaseAdapter {

    private Context mContext;
    private BitmapController mBitmapController;
    private String[] gradients;
    private int[] colors = {};
    private String[] separated;
    private Shader.TileMode tileMode;
    private RelativeLayout relativeLayout;
    private String gradientType;
    private String linearDirectiion;

    public GvGradientsAdapter(Context context, String[] gradients, String tileMode, String gradientType, String linearDirectiion) {
        mContext = context;
        this.gradients = gradients;
        this.gradientType = gradientType;
        this.linearDirectiion = linearDirectiion;

        // Maps "Clamp", "Mirror" or "Repeat" to the Shader tile mode; any other string leaves it
        // null.
        switch (tileMode) {
            case "Clamp":
                this.tileMode = Shader.TileMode.CLAMP;
                break;
            case "Mirror":
                this.tileMode = Shader.TileMode.MIRROR;
                break;
            case "Repeat":
                this.tileMode = Shader.TileMode.REPEAT;
                break;
        }

    }

    @Override
    public int getCount() {
        return gradients.length;
    }

    @Override
    public Object getItem(int i) {
        return gradients[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is the entry's character count, e.g. "#FF0000 #0000FF" gives 15.
        return gradients[i].length();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View v = View.inflate(mContext, R.layout.item_gradients, null);

        relativeLayout = (RelativeLayout) v.findViewById(R.id.rl_gradient);

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                separated = new String[0];
                // "#FF0000 #0000FF" splits into two tokens and gives a two-colour array; each
                // token must be in a format Color.parseColor accepts.
                separated = gradients[position].split(" ");
                colors = new int[0];
                colors = new int[separated.length];

                for (int x = 0; x < separated.length; x++) {
                    colors[x] = Color.parseColor(separated[x]);
                }

                Shader shader = null;

                // When no type or direction matches, the shader stays null.
                if ("Linear".equals(gradientType)){
                    if ("Horizontal".equals(linearDirectiion)){
                        shader = new LinearGradient(0, 0, relativeLayout.getWidth(), 0, colors, null, tileMode);
                    }
                    else if ("Vertical".equals(linearDirectiion)){
                        shader = new LinearGradient(0, 0, 0, relativeLayout.getHeight(), colors, null, tileMode);
                    }
                }
                else if ("Radial".equals(gradientType)){
                    // Centred on the layout, with a radius equal to its full width: a 200x100
                    // layout gives centre (100, 50) and radius 200.
                    shader = new RadialGradient(relativeLayout.getWidth()/2, relativeLayout.getHeight()/2, relativeLayout.getWidth(), colors, null, tileMode);
                }
                else if ("Sweep".equals(gradientType)){
                    // Sweep gradients take no tile mode.
                    shader = new SweepGradient(relativeLayout.getWidth()/2, relativeLayout.getHeight()/2, colors, null);
                }

                return shader;
            }
        };

        PaintDrawable p = new PaintDrawable();
        // A plain rectangle lets the shader fill the whole background.
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        relativeLayout.setBackgroundDrawable(p);

        return v;
    }




}

/* Small working replacement for IndicatorSeekBar (warkiz): a framework SeekBar with a minimum, without ticks, end texts or indicator. */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar running from min to max, where min may be negative. From a layout it reads
 * android:max and android:progress, with min 0; in code it comes from the Builder. The minimum is
 * the framework's own (API 26), so getProgress and the listener see values in min..max.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private IndicatorSeekBar(Context context) {
        super(context);
    }

    /**
     * There are no ticks, so onSectionChanged is never called and thumbPosOnTick is -1.
     */
    public void setOnSeekChangeListener(final OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this, -1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public interface OnSeekBarChangeListener {

        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    /**
     * Range, progress and the track and thumb colours are applied; the setters for texts, ticks,
     * indicator and sizes are accepted and change nothing.
     */
    public static class Builder {
        private Context mContext;
        private int mMin, mMax, mBackgroundTrackColor, mProgressTrackColor, mThumbColor;
        private float mProgress;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMin(int min) {
            mMin = min;
            return this;
        }

        public Builder setMax(int max) {
            mMax = max;
            return this;
        }

        public Builder setProgress(float progress) {
            mProgress = progress;
            return this;
        }

        public Builder setBackgroundTrackColor(int color) {
            mBackgroundTrackColor = color;
            return this;
        }

        public Builder setProgressTrackColor(int color) {
            mProgressTrackColor = color;
            return this;
        }

        public Builder setThumbColor(int color) {
            mThumbColor = color;
            return this;
        }

        public Builder setIndicatorStay(boolean stay) {
            return this;
        }

        public Builder setLeftEndText(String text) {
            return this;
        }

        public Builder setRightEndText(String text) {
            return this;
        }

        public Builder setSeekBarType(int type) {
            return this;
        }

        public Builder setTextSize(int size) {
            return this;
        }

        public Builder setTextColor(int color) {
            return this;
        }

        public Builder setTickType(int type) {
            return this;
        }

        public Builder setTickColor(int color) {
            return this;
        }

        public Builder setTickSize(int size) {
            return this;
        }

        public Builder setTickNum(int num) {
            return this;
        }

        public Builder setBackgroundTrackSize(int size) {
            return this;
        }

        public Builder setProgressTrackSize(int size) {
            return this;
        }

        public Builder setThumbWidth(int width) {
            return this;
        }

        public Builder showIndicator(boolean show) {
            return this;
        }

        public Builder setIndicatorType(int type) {
            return this;
        }

        public Builder setIndicatorColor(int color) {
            return this;
        }

        public IndicatorSeekBar build() {
            IndicatorSeekBar seekBar = new IndicatorSeekBar(mContext);
            seekBar.setMin(mMin);
            seekBar.setMax(mMax);
            seekBar.setProgress(Math.round(mProgress));

            // The framework track is a layer list: the background layer under the progress layer.
            LayerDrawable track = (LayerDrawable) seekBar.getProgressDrawable();
            track.findDrawableByLayerId(android.R.id.background)
                    .setColorFilter(mBackgroundTrackColor, PorterDuff.Mode.SRC_IN);
            track.findDrawableByLayerId(android.R.id.progress)
                    .setColorFilter(mProgressTrackColor, PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(mThumbColor, PorterDuff.Mode.SRC_IN);
            return seekBar;
        }
    }
}

/*
 * Stand-in for the chart library's SeriesItem (not served by any registry reached here): one arc
 * of a DecoView, with its colour, range, starting position, line width, interpolator and whether
 * it is drawn as a point.
 */
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

public class SeriesItem {
    private final Builder mBuilder;

    private SeriesItem(Builder builder) {
        mBuilder = builder;
    }

    public int getColor() {
        return mBuilder.mColor;
    }

    public float getMinValue() {
        return mBuilder.mMinValue;
    }

    public float getMaxValue() {
        return mBuilder.mMaxValue;
    }

    public float getInitialValue() {
        return mBuilder.mInitialValue;
    }

    public float getLineWidth() {
        return mBuilder.mLineWidth;
    }

    public Interpolator getInterpolator() {
        return mBuilder.mInterpolator;
    }

    public boolean getDrawAsPoint() {
        return mBuilder.mDrawAsPoint;
    }

    public static class Builder {
        private final int mColor;
        private float mMinValue = 0;
        private float mMaxValue = 100;
        private float mInitialValue = 0;
        private float mLineWidth = 30;
        private Interpolator mInterpolator;
        private boolean mDrawAsPoint;

        public Builder(int color) {
            mColor = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            mMinValue = minValue;
            mMaxValue = maxValue;
            mInitialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            mLineWidth = lineWidth;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public Builder setDrawAsPoint(boolean drawAsPoint) {
            mDrawAsPoint = drawAsPoint;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}

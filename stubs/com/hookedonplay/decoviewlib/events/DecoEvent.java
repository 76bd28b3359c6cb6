/*
 * Stand-in for the chart library's DecoEvent (not served by any registry reached here): moves the
 * series at an index to a position over a duration, with an optional interpolator and a listener
 * told when the move starts and ends.
 */
package com.hookedonplay.decoviewlib.events;

import android.view.animation.Interpolator;

public class DecoEvent {
    private final Builder mBuilder;

    private DecoEvent(Builder builder) {
        mBuilder = builder;
    }

    public float getEndPosition() {
        return mBuilder.mEndPosition;
    }

    public int getIndex() {
        return mBuilder.mIndex;
    }

    public long getDuration() {
        return mBuilder.mDuration;
    }

    public Interpolator getInterpolator() {
        return mBuilder.mInterpolator;
    }

    public ExecuteEventListener getListener() {
        return mBuilder.mListener;
    }

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    public static class Builder {
        private final float mEndPosition;
        private int mIndex;
        private long mDuration = 1000;
        private Interpolator mInterpolator;
        private ExecuteEventListener mListener;

        public Builder(float endPosition) {
            mEndPosition = endPosition;
        }

        public Builder setIndex(int index) {
            mIndex = index;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            mListener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}

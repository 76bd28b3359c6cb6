/*
 * Stand-in for the chart library's DecoView (not served by any registry reached here): a small
 * working view that draws each series as an arc (or a point at the arc's end) over the configured
 * angles, filled to its current position within its range. An event moves its series to the
 * event's position over the event's duration and tells its listener when the move starts and ends;
 * a move that a newer event on the same series replaces never reports its end.
 */
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<Series> mSeries = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mTotalAngle = 360;
    private int mRotateAngle;

    private static class Series {
        final SeriesItem item;
        float position;
        ValueAnimator animator;

        Series(SeriesItem item) {
            this.item = item;
            position = item.getInitialValue();
        }
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureAngles(int totalAngle, int rotateAngle) {
        mTotalAngle = totalAngle;
        mRotateAngle = rotateAngle;
        invalidate();
    }

    public void deleteAll() {
        for (Series series : mSeries) {
            if (series.animator != null)
                series.animator.cancel();
        }
        mSeries.clear();
        invalidate();
    }

    public int addSeries(SeriesItem item) {
        mSeries.add(new Series(item));
        invalidate();
        return mSeries.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        final Series series = mSeries.get(event.getIndex());
        if (series.animator != null)
            series.animator.cancel();

        ValueAnimator animator = ValueAnimator.ofFloat(series.position, event.getEndPosition());
        animator.setDuration(event.getDuration());
        animator.setInterpolator(event.getInterpolator() != null
                ? event.getInterpolator() : series.item.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                series.position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (event.getListener() != null)
                    event.getListener().onEventStart(event);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && event.getListener() != null)
                    event.getListener().onEventEnd(event);
            }
        });
        series.animator = animator;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (Series series : mSeries)
            inset = Math.max(inset, series.item.getLineWidth() / 2);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2 - inset;
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        mBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float startAngle = 270 - mTotalAngle / 2f + mRotateAngle;

        for (Series series : mSeries) {
            SeriesItem item = series.item;
            float sweep = mTotalAngle * (series.position - item.getMinValue())
                    / (item.getMaxValue() - item.getMinValue());
            mPaint.setColor(item.getColor());

            if (item.getDrawAsPoint()) {
                double angle = Math.toRadians(startAngle + sweep);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX + radius * (float) Math.cos(angle),
                        centerY + radius * (float) Math.sin(angle), item.getLineWidth() / 2, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(item.getLineWidth());
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawArc(mBounds, startAngle, sweep, false, mPaint);
            }
        }
    }
}

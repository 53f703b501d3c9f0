/*
 * Stand-in for rey5137 material's ProgressView (see app/Dialog): draws its progress as a bar, or
 * as an arc where the view is about as tall as it is wide; while indeterminate and started, the
 * bar or arc sweeps until stopped.
 */
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgressMode = MODE_INDETERMINATE;
    private float mProgress;
    private boolean mRunning;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF3F51B5);
    }

    public int getProgressMode() {
        return mProgressMode;
    }

    public void setProgressMode(int mode) {
        mProgressMode = mode;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    /** Takes a fraction from 0 to 1; values outside are clamped. */
    public void setProgress(float percent) {
        mProgress = Math.min(1f, Math.max(0f, percent));
        invalidate();
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean sweeping = mProgressMode == MODE_INDETERMINATE && mRunning;
        float shown = sweeping ? (System.currentTimeMillis() % 1000) / 1000f : mProgress;
        int width = getWidth(), height = getHeight();
        if (height * 2 > width) {
            float stroke = Math.max(2f, width / 10f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mBounds.set(stroke, stroke, width - stroke, height - stroke);
            canvas.drawArc(mBounds, sweeping ? 360 * shown - 90 : -90, sweeping ? 90 : 360 * shown, false, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, width * shown, height, mPaint);
        }
        if (sweeping)
            postInvalidateDelayed(30);
    }
}

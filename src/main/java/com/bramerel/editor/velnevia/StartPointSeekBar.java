/*
 * Maps a whole value in min..max to an x between insets of one thumb radius on each side, and maps
 * an x back to a value. It draws a track, a fill from the start point to the thumb, and a round
 * thumb. setRange and setProgress clamp the value silently. Only touches go through moveTo, which
 * reports a value only when it differs from the last one. Both listener kinds get the same start,
 * change and stop calls, Listener first and then OnSeekBarChangeListener.
 */
package com.bramerel.editor.velnevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * A horizontal seek bar over a range of whole values whose filled part runs from a start point
 * (0, or the nearer end when 0 lies outside the range) to the thumb, so a range such as -50..50
 * reads as "less" to the left and "more" to the right. A touch reports start, each new value and
 * stop to both listener kinds; setProgress moves the thumb without reporting.
 */
public class StartPointSeekBar extends View {

    private long min = 0;
    private long max = 100;
    /**
     * Always kept within min..max: setProgress clamps it, and valueAt clamps the fraction it
     * builds from.
     */
    private long progress;
    private Listener listener;
    private OnSeekBarChangeListener changeListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels. It also insets both ends of the track, so the thumb fits
     * whole at min and at max.
     */
    private final float thumbRadius;

    public interface Listener {
        void onStartTrackingTouch(StartPointSeekBar seekBar);

        void onValueChanged(StartPointSeekBar seekBar, long progress);

        void onStopTrackingTouch(StartPointSeekBar seekBar);
    }

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(StartPointSeekBar seekBar);

        void onProgressChanged(StartPointSeekBar seekBar, long progress);

        void onStopTrackingTouch(StartPointSeekBar seekBar);
    }

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.place_holder_even));
        trackPaint.setStrokeWidth(3 * density);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
        fillPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.color_text_toolbar));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Sets the range; the value is kept inside it. */
    public void setRange(long min, long max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current value into the new range without a listener call; for example, a
        // value of 80 becomes 50 under the range -50..50.
        setProgress(progress);
    }

    /** Moves the thumb to value (kept inside the range) without telling the listeners. */
    public void setProgress(long value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    private float xOf(long value) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // Linear map: with the range -50..50, the value 0 gives a fraction of 50/100, so it lands
        // in the middle of the inset track.
        return left + width * (value - min) / (float) (max - min);
    }

    private long valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // The fraction is clamped to 0..1, so touches past either end pin the value to min or max.
        // A zero or negative usable width maps every x to min.
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - left) / width));
        // The value is rounded to the nearest whole step; for example, a fraction of 0.255 over
        // -50..50 gives round(25.5) = 26, which is -24.
        return min + Math.round(fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb's diameter plus the vertical padding; resolveSize lets
        // the parent's spec limit it.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(xOf(min), y, xOf(max), y, trackPaint);
        // The start point is 0 clamped into the range: 10..90 starts at 10 and -90..-10 at -10.
        // The fill runs leftward when the value is below the start.
        long start = Math.max(min, Math.min(max, 0));
        canvas.drawLine(xOf(start), y, xOf(progress), y, fillPaint);
        canvas.drawCircle(xOf(progress), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent such as a scrolling container from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift applies its position before the stop call. A cancel leaves the value
                // where the last move put it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) moveTo(event.getX());
                if (listener != null) listener.onStopTrackingTouch(this);
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                return true;
        }
        return true;
    }

    private void moveTo(float x) {
        long value = valueAt(x);
        // Repeated values are dropped, so listeners hear each distinct value once and redraws are
        // skipped.
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) listener.onValueChanged(this, progress);
        if (changeListener != null) changeListener.onProgressChanged(this, progress);
    }
}

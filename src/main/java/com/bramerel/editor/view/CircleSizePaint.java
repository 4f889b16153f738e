/*
 * Draws a white circle centred in the view with the current diameter, alpha and edge softness,
 * only while show is set. Each setter stores its value and requests a redraw.
 */
package com.bramerel.editor.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A preview of the brush: a circle of the brush's size, opacity and hardness, while shown. */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;
    private int hardness = 100;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** Diameter in pixels. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setAlphaPaint(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    /** 100 gives a sharp edge, 0 the softest. */
    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        // The radius is at least 1 pixel, so a size of 0 or 1 still draws a dot.
        float radius = Math.max(1, size / 2f);
        // The blur is a share of the radius; for example, size 50 with hardness 60 gives radius 25
        // and blur 25*40/100 = 10. Hardness 100 gives 0, and the mask is then removed for a sharp
        // edge.
        float blur = radius * (100 - hardness) / 100f;
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}

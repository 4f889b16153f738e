package com.bramerel.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text watermark in the bottom right corner of the edited image, which fills the editor's
 * watermark container. A tap on the text runs the editor's callback; touches elsewhere go to the
 * views below. Once cleared it stays off; the editor passes that on when it builds a new one.
 */
public class WaterMarkView extends View {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float positionX;
    private final float positionY;
    private final RectF textBounds = new RectF();
    private final Runnable onClick;
    private boolean removed;
    private boolean shown;

    /**
     * base is the image drawn at (imageLeft, imageTop) with the given scale; the text sits inside
     * its bottom right corner, half a text size in from both edges.
     */
    public WaterMarkView(Context context, Bitmap base, float imageLeft, float imageTop, float scale, boolean removed,
                         String text, float textSize, Typeface typeface, Runnable onClick) {
        super(context);
        this.text = text;
        this.removed = removed;
        this.onClick = onClick;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setShadowLayer(textSize / 8, 0, 0, Color.BLACK);
        float margin = textSize / 2;
        positionX = imageLeft + base.getWidth() * scale - textPaint.measureText(text) - margin;
        positionY = imageTop + base.getHeight() * scale - margin;
        textBounds.set(positionX, positionY + textPaint.ascent(), positionX + textPaint.measureText(text),
                positionY + textPaint.descent());
    }

    /** Shows the watermark, unless it has been cleared. */
    public void show() {
        setWatermarkShown(true);
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Takes the watermark off for good. */
    public void clear() {
        removed = true;
        invalidate();
    }

    public void setWatermarkShown(boolean shown) {
        this.shown = shown;
        invalidate();
    }

    public void setVisible(boolean visible) {
        setWatermarkShown(visible);
    }

    public void refresh() {
        invalidate();
    }

    /** Whether the watermark is off the image, and so off the saved picture. */
    public boolean isHidden() {
        return removed || !shown;
    }

    public String getWaterMarkText() {
        return text;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isHidden()) {
            canvas.drawText(text, positionX, positionY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isHidden() || !textBounds.contains(event.getX(), event.getY())) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onClick != null) {
            onClick.run();
        }
        return true;
    }
}

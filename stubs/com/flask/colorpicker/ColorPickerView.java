// Working replacement for the QuadFlask colour picker (not served here): called members only.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A wheel of colour dots: hue round the circle, saturation from the centre out; a tap picks a dot. */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Colour of the dot nearest to (x, y) on a wheel of the given radius centred at (cx, cy). */
    public int colorAt(float x, float y, float cx, float cy, float radius) {
        float dx = x - cx, dy = y - cy;
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / radius * (density - 1)));
        int dots = Math.max(1, ring * 6);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float hue = (Math.round((angle + 360f) % 360f / 360f * dots) % dots) * 360f / dots;
        return Color.HSVToColor(new float[]{hue, ring / (float) (density - 1), 1f});
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        float dot = radius / density / 2f;
        for (int ring = 0; ring < density; ring++) {
            float r = radius * ring / (density - 1);
            int dots = Math.max(1, ring * 6);
            for (int i = 0; i < dots; i++) {
                double a = Math.toRadians(i * 360.0 / dots);
                float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
                paint.setColor(colorAt(x, y, cx, cy, radius));
                canvas.drawCircle(x, y, dot, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, 0, dot * 4, dot * 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here a colour is picked only when the finger lifts. The library's picker follows the
        // finger on down and move as well, and notifies its listener on lift.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            selectedColor = colorAt(event.getX(), event.getY(), cx, cy, Math.min(cx, cy) * 0.9f);
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
            invalidate();
        }
        return true;
    }
}

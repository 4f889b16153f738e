package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * An image sticker. While selected it is framed, with a handle on each corner: delete (top left),
 * flip (top right), edit (bottom left) and zoom (bottom right, dragged to scale and turn it).
 */
public class StickerView extends DecorateView {

    /** Told when the user asks to edit the sticker with its edit handle. */
    public interface EditModeListener {
        void onEditMode(StickerView view);
    }

    private static final int NONE = -1, DELETE = 0, FLIP = 1, EDIT = 2, ZOOM = 3;

    public Bitmap bitmap;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The sticker's placement; its matrix maps the bitmap onto this view. */
    public StickerData transformState = new StickerData();
    public String tag;
    public String key;
    public EditModeListener editModeListener;
    private final Bitmap[] icons;
    private final float handleSize;
    private boolean placed;
    private int handle = NONE;
    private float lastX, lastY;

    /** With a null matrix the sticker is centred in its container when that is laid out. */
    public StickerView(Context context, Bitmap bitmap, Matrix matrix, Bitmap deleteIcon, Bitmap zoomIcon,
                       String tag, String key, int flipIconRes, int editIconRes) {
        super(context);
        this.bitmap = bitmap;
        this.tag = tag;
        this.key = key;
        icons = new Bitmap[]{deleteIcon, BitmapFactory.decodeResource(getResources(), flipIconRes),
                BitmapFactory.decodeResource(getResources(), editIconRes), zoomIcon};
        handleSize = 30 * getResources().getDisplayMetrics().density;
        if (matrix != null) {
            transformState.matrix.set(matrix);
            placed = true;
        }
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    public StickerData getStickerData() {
        return transformState;
    }

    public Bitmap getSavedStickerBitmap() {
        return bitmap;
    }

    @Override
    public BaseData getData() {
        return transformState;
    }

    @Override
    public void getContentBounds(RectF bounds) {
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            // Half the shorter side of the container at most, in its middle.
            float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            transformState.matrix.setScale(scale, scale);
            transformState.matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    /** The corners of the bitmap on this view: top left, top right, bottom left, bottom right. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        transformState.matrix.mapPoints(points);
        return points;
    }

    private int handleAt(float x, float y) {
        float[] points = corners();
        for (int i = 0; i < 4; i++) {
            if (Math.abs(points[2 * i] - x) <= handleSize / 2 && Math.abs(points[2 * i + 1] - y) <= handleSize / 2) {
                return i;
            }
        }
        return NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handle = viewSelected ? handleAt(event.getX(), event.getY()) : NONE;
            lastX = event.getX();
            lastY = event.getY();
        }
        if (handle == NONE) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && handle == ZOOM) {
            float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            transformState.matrix.mapPoints(center);
            // The corner follows the finger: scaled and turned about the centre.
            float scale = (float) (Math.hypot(event.getX() - center[0], event.getY() - center[1])
                    / Math.hypot(lastX - center[0], lastY - center[1]));
            float angle = (float) Math.toDegrees(Math.atan2(event.getY() - center[1], event.getX() - center[0])
                    - Math.atan2(lastY - center[1], lastX - center[0]));
            transformState.matrix.postScale(scale, scale, center[0], center[1]);
            transformState.matrix.postRotate(angle, center[0], center[1]);
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (handle == DELETE) {
                ((ViewGroup) getParent()).removeView(this);
            } else if (handle == FLIP) {
                transformState.matrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                invalidate();
            } else if (handle == EDIT && editModeListener != null) {
                editModeListener.onEditMode(this);
            }
            handle = NONE;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, transformState.matrix, paint);
        if (!viewSelected) {
            return;
        }
        float[] p = corners();
        canvas.drawLine(p[0], p[1], p[2], p[3], framePaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], framePaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], framePaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], framePaint);
        RectF dst = new RectF();
        for (int i = 0; i < 4; i++) {
            if (icons[i] != null) {
                dst.set(p[2 * i] - handleSize / 2, p[2 * i + 1] - handleSize / 2, p[2 * i] + handleSize / 2, p[2 * i + 1] + handleSize / 2);
                canvas.drawBitmap(icons[i], null, dst, null);
            }
        }
    }
}

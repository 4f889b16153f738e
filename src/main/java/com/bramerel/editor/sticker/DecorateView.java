package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;

import app.collage.rotate.RotationDetector;

/**
 * A sticker over the photo, text or image. It fills its container and draws its content under
 * the matrix of its data. One finger drags it, two fingers scale and rotate it. A touch that misses
 * it goes on to the views below.
 */
public abstract class DecorateView extends View {

    /** Told when the user selects a sticker, so that the others can be deselected. */
    public interface SelectionListener {
        void onSelected(DecorateView view);
    }

    /** Told when the finger leaves a sticker, with the data that the touch may have moved. */
    public interface TouchUpListener {
        void onTouchUp(BaseData data);
    }

    public SelectionListener selectionListener;
    public TouchUpListener touchUpListener;
    public boolean viewSelected;
    /** The outline of a selected sticker. */
    protected final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RotationDetector rotationDetector = new RotationDetector(null);
    private boolean wasSelected;
    private boolean moved;
    private float lastX, lastY, lastDistance, lastTurn;
    private final float touchSlop;

    public DecorateView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public abstract BaseData getData();

    /** The content's bounds in its own coordinates, before the matrix. */
    public abstract void getContentBounds(RectF bounds);

    public void setTextAndStickerSelectedListner(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    /** Places the sticker under a copy of the matrix. */
    public void setMatrix(MyMatrix matrix) {
        getData().getMatrix().set(matrix);
        invalidate();
    }

    /** Reports the end of a touch that may have moved the sticker. */
    protected void notifyTouchUp() {
        if (touchUpListener != null) {
            touchUpListener.onTouchUp(getData());
        }
    }

    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        invalidate();
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    /** Whether the point of the view lies on the content. */
    public boolean isOnContent(float x, float y) {
        Matrix inverse = new Matrix();
        getData().getMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        RectF bounds = new RectF();
        getContentBounds(bounds);
        return bounds.contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix matrix = getData().getMatrix();
        rotationDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnContent(event.getX(), event.getY())) {
                    return false;
                }
                wasSelected = viewSelected;
                moved = false;
                if (!viewSelected) {
                    setViewSelected(true);
                    if (selectionListener != null) {
                        selectionListener.onSelected(this);
                    }
                }
                startDrag(event, 0);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastTurn = rotationDetector.getAngle();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    if (lastDistance > 0) {
                        matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    }
                    // The detector's angle turns the other way round from the matrix.
                    matrix.postRotate(lastTurn - rotationDetector.getAngle(), midX, midY);
                    lastDistance = distance;
                    lastTurn = rotationDetector.getAngle();
                    moved = true;
                } else {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        matrix.postTranslate(dx, dy);
                        startDrag(event, 0);
                        moved = true;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays.
                startDrag(event, event.getActionIndex() == 0 ? 1 : 0);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on a sticker that was already selected is its click.
                if (!moved && wasSelected) {
                    performClick();
                }
                notifyTouchUp();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event, int index) {
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}

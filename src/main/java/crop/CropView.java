/*
 * Draws the scaled photo with a dimmed surround and a white crop frame, and turns drags into frame
 * moves or corner resizes. The frame is kept in view coordinates inside the image rect, and the
 * get*Pos methods divide by scale to give photo pixels. setMode resets the frame to the largest
 * centred rect of the chosen ratio. onTouchEvent decides on ACTION_DOWN whether the gesture
 * resizes a corner or moves the frame, then applies it on each ACTION_MOVE.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo fitted into maxWidth x maxHeight with a crop frame on it. Mode 0 is free; modes 1 to
 * 10 hold the frame to 1:1, 4:3, 3:4, 16:9, 9:16, 3:2, 2:3, 5:4, 4:5 and 2:1. Dragging a corner
 * resizes the frame, dragging inside moves it. The positions are in the photo's pixels.
 */
public class CropView extends View {
    /**
     * Each pair is width then height. Index 0 is a placeholder for free mode and is never divided.
     */
    private static final float[][] RATIOS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}, {3, 2}, {2, 3},
            {5, 4}, {4, 5}, {2, 1}};

    private final Bitmap bitmap;
    /**
     * Fit factor: a 4000x3000 photo in 1000x1000 gives min(0.25, 0.333) = 0.25, so the image rect
     * is 1000x750.
     */
    private final float scale;
    private final boolean grid;
    private final RectF image;
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * 24 dp, used both as the touch radius around a corner and as the smallest side a resize
     * allows.
     */
    private final float handle;
    private int mode;
    /**
     * -1 means the current gesture moves the frame; 0 to 3 are top-left, top-right, bottom-right
     * and bottom-left.
     */
    private int corner = -1;
    private float lastX;
    private float lastY;

    /** path is read when no bitmap is given; flag 1 draws the thirds grid in the frame. */
    public CropView(Context context, String path, int maxWidth, int maxHeight, Bitmap bitmap, int flag) {
        super(context);
        this.bitmap = bitmap != null ? bitmap : BitmapFactory.decodeFile(path);
        this.grid = flag == 1;
        scale = Math.min(maxWidth / (float) this.bitmap.getWidth(), maxHeight / (float) this.bitmap.getHeight());
        image = new RectF(0, 0, this.bitmap.getWidth() * scale, this.bitmap.getHeight() * scale);
        handle = 24 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
        frame.set(image);
    }

    public void setMode(int mode) {
        this.mode = mode;
        frame.set(image);
        if (mode > 0) {
            float ratio = RATIOS[mode][0] / RATIOS[mode][1];
            // A 16:9 frame on a 1000x750 image: w = min(1000, 750 * 1.78 = 1333) = 1000, h =
            // 562.5, centred vertically.
            float w = Math.min(image.width(), image.height() * ratio);
            float h = w / ratio;
            frame.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
        }
        invalidate();
    }

    public int getLeftPos() {
        // Rounds to the nearest photo pixel. Right and bottom are also capped at the bitmap size,
        // because rounding can overshoot by one.
        return Math.round(frame.left / scale);
    }

    public int getTopPos() {
        return Math.round(frame.top / scale);
    }

    public int getRightPos() {
        return Math.min(bitmap.getWidth(), Math.round(frame.right / scale));
    }

    public int getBottomPos() {
        return Math.min(bitmap.getHeight(), Math.round(frame.bottom / scale));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is exactly the image rect's size, so view coordinates and the image rect share
        // the origin 0,0.
        setMeasuredDimension(Math.round(image.width()), Math.round(image.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        Path shade = new Path();
        // With even-odd fill, the two rects shade only the area between the image edge and the
        // frame.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(image, Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
        if (grid) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            corner = -1;
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
            for (int i = 0; i < 4; i++) {
                // Each corner within reach overwrites the last, so when several are close enough
                // the highest index wins.
                if (Math.hypot(x - corners[i][0], y - corners[i][1]) < handle) {
                    corner = i;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (corner >= 0) {
                resize(x, y);
            } else if (frame.contains(lastX, lastY)) {
                // Clamps the step so the frame stays inside the image: with frame.left at 10 and
                // image.left at 0, a drag of -30 is cut to -10.
                float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, x - lastX));
                float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, y - lastY));
                frame.offset(dx, dy);
            }
            invalidate();
        }
        // Also stored on ACTION_DOWN, so the first move's step is measured from the touch-down
        // point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged corner, the opposite one staying; a fixed ratio follows the width. */
    private void resize(float x, float y) {
        float fixedX = corner == 0 || corner == 3 ? frame.right : frame.left;
        float fixedY = corner == 0 || corner == 1 ? frame.bottom : frame.top;
        x = Math.max(image.left, Math.min(image.right, x));
        y = Math.max(image.top, Math.min(image.bottom, y));
        // Both sides start at least handle long, so the frame stays large enough to grab.
        float w = Math.max(handle, Math.abs(x - fixedX));
        float h = Math.max(handle, Math.abs(y - fixedY));
        if (mode > 0) {
            h = w * RATIOS[mode][1] / RATIOS[mode][0];
            // Only the height is checked against the room beyond the fixed corner: corners 2 and 3
            // grow downwards, corners 0 and 1 upwards.
            float room = corner >= 2 ? image.bottom - fixedY : fixedY - image.top;
            if (h > room) {
                h = room;
                w = h * RATIOS[mode][0] / RATIOS[mode][1];
            }
        }
        float left = corner == 0 || corner == 3 ? fixedX - w : fixedX;
        float top = corner == 0 || corner == 1 ? fixedY - h : fixedY;
        frame.set(left, top, left + w, top + h);
    }
}

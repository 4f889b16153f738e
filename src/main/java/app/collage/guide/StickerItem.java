package app.collage.guide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import app.collage.layout.CollageLayout;
import app.icons.Icon;

/**
 * One photo of a collage. In a grid it fills a cell of the template: a polygon, or the box of a
 * shape from Icon.icons, inset by the spacing and rounded by the corner effect; the photo covers
 * the cell and can be panned and zoomed inside it. In a scrapbook it is a free photo in a frame,
 * moved, turned and scaled with its handles. Points are in content coordinates; the matrix, the
 * bounds and the hit areas are in view coordinates, which add the content's offset.
 */
public class StickerItem {
    /** Maps the photo onto the view. */
    public Matrix matrix = new Matrix();
    /** The cell's corners; the dividers move these very objects. */
    public PointF[] points;
    /** The inset cell (grid) in view coordinates: the selection frame and the pinch pivot. */
    public RectF bounds = new RectF();
    /** Where a tap selects this cell (grid). */
    public Rect touchRect = new Rect();
    /** What a redraw of this photo covers. */
    public RectF drawBounds = new RectF();

    private Bitmap bitmap;
    private int offsetX;
    private int offsetY;
    private int contentWidth;
    private int contentHeight;
    private final boolean freeMode;
    /** The index of the cell's shape in Icon.icons, or -1 for a polygon cell. */
    private final int maskId;
    private final Bitmap topHandle;
    private final Bitmap bottomHandle;
    private final float handleSize;
    private float spacing;
    /** Quarter turns of the photo in its cell. */
    private int turns;
    /** The photo's scale when it was placed (scrapbook). */
    private float initialScale = 1;
    private NinePatchDrawable frame;
    private final Rect framePadding = new Rect();
    /** The polygon's bounds in view coordinates, which the photo covers. */
    private final RectF cell = new RectF();
    private final Path path = new Path();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** A cell cut to the shape Icon.icons[maskId]. */
    public StickerItem(PointF[] shape, Bitmap bitmap, int[] params, int offsetX, int offsetY, boolean freeMode, int index,
                       boolean flag, Bitmap topHandle, Bitmap bottomHandle, int viewWidth, boolean layoutType, int maskId,
                       int width, int height, boolean gridLocked) {
        this.freeMode = freeMode;
        this.maskId = maskId;
        this.topHandle = topHandle;
        this.bottomHandle = bottomHandle;
        handleSize = viewWidth / 14f;
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        this.bitmap = bitmap;
        updateShape(shape, params, offsetX, offsetY, freeMode, index, width, height, gridLocked);
        resetTransform(gridLocked);
    }

    /** A cell cut to a polygon of the template. */
    public StickerItem(PointF[] shape, Bitmap bitmap, int[] shapeParams, int offsetX, int offsetY, boolean freeMode, int index,
                       boolean flag, Bitmap topHandle, Bitmap bottomHandle, int viewWidth, int scaleMode, boolean layoutType,
                       int width, int height, boolean gridLocked) {
        this(shape, bitmap, shapeParams, offsetX, offsetY, freeMode, index, flag, topHandle, bottomHandle, viewWidth,
                layoutType, -1, width, height, gridLocked);
    }

    /**
     * Takes the cell of a new template size. A grid photo keeps its place in the cell until the
     * caller refits it; a scrapbook photo keeps its place relative to the content.
     */
    public void updateShape(PointF[] shape, int[] params, int offsetX, int offsetY, boolean freeMode, int index,
                            int width, int height, boolean locked) {
        if (freeMode && points != null) {
            float[] centre = getCenter();
            matrix.postTranslate(offsetX + (centre[0] - this.offsetX) * width / contentWidth - centre[0],
                    offsetY + (centre[1] - this.offsetY) * height / contentHeight - centre[1]);
        }
        points = shape;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        contentWidth = width;
        contentHeight = height;
        updatePath(false, locked);
        updateBounds(false, locked);
    }

    public void setPoints(PointF[] points, boolean locked) {
        this.points = points;
        updatePath(false, locked);
        updateBounds(false, locked);
    }

    public void setSpacing(float spacing, int width, int height) {
        this.spacing = spacing;
    }

    public void setCornerEffect(CornerPathEffect effect) {
        maskPaint.setPathEffect(effect);
        outlinePaint.setPathEffect(effect);
        clearPaint.setPathEffect(effect);
    }

    /** The cell's polygon moved in by the spacing, each edge along its normal. */
    public void updatePath(boolean flag, boolean locked) {
        path.reset();
        int n = points.length;
        float area = 0;
        for (int i = 0; i < n; i++) {
            area += points[i].x * points[(i + 1) % n].y - points[(i + 1) % n].x * points[i].y;
        }
        float inward = area > 0 ? 1 : -1;
        for (int i = 0; i < n; i++) {
            PointF previous = points[(i + n - 1) % n], point = points[i], next = points[(i + 1) % n];
            // The two neighbouring edges, shifted inwards by the spacing, meet at the new corner.
            float[] e1 = shiftedEdge(previous, point, inward);
            float[] e2 = shiftedEdge(point, next, inward);
            float cross = e1[2] * e2[3] - e1[3] * e2[2];
            float x, y;
            if (Math.abs(cross) < 1e-6f) {
                x = e2[0];
                y = e2[1];
            } else {
                float t = ((e2[0] - e1[0]) * e2[3] - (e2[1] - e1[1]) * e2[2]) / cross;
                x = e1[0] + t * e1[2];
                y = e1[1] + t * e1[3];
            }
            if (i == 0) {
                path.moveTo(x + offsetX, y + offsetY);
            } else {
                path.lineTo(x + offsetX, y + offsetY);
            }
        }
        path.close();
    }

    /** The edge from a to b moved inwards by the spacing: a point on it and its direction. */
    private float[] shiftedEdge(PointF a, PointF b, float inward) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float length = Math.max(1e-6f, (float) Math.hypot(dx, dy));
        float nx = -dy / length * inward, ny = dx / length * inward;
        return new float[]{a.x + nx * spacing, a.y + ny * spacing, dx, dy};
    }

    /** The cell's bounds, hit area and redraw area; a grid photo is kept covering its cell. */
    public void updateBounds(boolean flag, boolean locked) {
        cell.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (PointF point : points) {
            cell.union(point.x + offsetX, point.y + offsetY);
        }
        path.computeBounds(bounds, true);
        cell.roundOut(touchRect);
        drawBounds.set(cell);
        drawBounds.inset(-Icon.strokeWidth - 1, -Icon.strokeWidth - 1);
        if (!freeMode && bitmap != null) {
            cover();
        }
    }

    public float getMinSide() {
        return Math.min(cell.width(), cell.height());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A grid photo keeps its place when the new bitmap has the old one's size (a filtered copy)
     * and is fitted to the cell otherwise, or when refit is set. A scrapbook photo keeps its
     * centre and width.
     */
    public void setBitmap(Bitmap bitmap, boolean refit, boolean locked) {
        Bitmap old = this.bitmap;
        this.bitmap = bitmap;
        if (freeMode) {
            float[] centre = getCenter();
            float ratio = (float) old.getWidth() / bitmap.getWidth();
            matrix.preScale(ratio, ratio);
            initialScale *= ratio;
            float[] moved = getCenter();
            matrix.postTranslate(centre[0] - moved[0], centre[1] - moved[1]);
        } else if (refit || old == null || old.getWidth() != bitmap.getWidth() || old.getHeight() != bitmap.getHeight()) {
            fit();
        }
    }

    /**
     * 0 puts the photo upright, 1 fits it to its cell again (a scrapbook photo is put upright), 2
     * turns it a quarter clockwise. Returns the photo's turn in degrees.
     */
    public int rotate(int code, boolean locked) {
        if (freeMode) {
            if (code == 2) {
                rotateBy(90);
            } else {
                float[] values = new float[9];
                matrix.getValues(values);
                rotateBy((float) -Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
            }
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round((float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
        }
        if (code == 0) {
            turns = 0;
        } else if (code == 2) {
            turns = (turns + 1) % 4;
        }
        fit();
        return turns * 90;
    }

    /** The photo back where it was placed: upright, fitted to its cell or its starting box. */
    public void resetTransform(boolean locked) {
        turns = 0;
        if (freeMode) {
            initialScale = Math.min(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight()) * CollageLayout.ratio;
            matrix.setScale(initialScale, initialScale);
            matrix.postTranslate(cell.centerX() - bitmap.getWidth() * initialScale / 2, cell.centerY() - bitmap.getHeight() * initialScale / 2);
        } else {
            fit();
        }
    }

    /** Fills the cell with the photo at its quarter turn, centred and cropped. */
    private void fit() {
        float width = turns % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        float height = turns % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        float scale = Math.max(cell.width() / width, cell.height() / height);
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(turns * 90);
        matrix.postScale(scale, scale);
        matrix.postTranslate(cell.centerX(), cell.centerY());
    }

    /** Scales the photo up and moves it so that it still covers its cell. */
    private void cover() {
        RectF photo = mappedPhoto();
        float grow = Math.max(cell.width() / photo.width(), cell.height() / photo.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, photo.centerX(), photo.centerY());
            photo = mappedPhoto();
        }
        float dx = photo.left > cell.left ? cell.left - photo.left : photo.right < cell.right ? cell.right - photo.right : 0;
        float dy = photo.top > cell.top ? cell.top - photo.top : photo.bottom < cell.bottom ? cell.bottom - photo.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    private RectF mappedPhoto() {
        RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(photo);
        return photo;
    }

    /** Pans a grid photo inside its cell, or moves a scrapbook photo. */
    public void translate(float dx, float dy, boolean locked) {
        matrix.postTranslate(dx, dy);
        if (!freeMode) {
            cover();
        }
    }

    /** Scales a scrapbook photo about its centre. */
    public void scale(float sx, float sy) {
        float[] centre = getCenter();
        scaleAround(sx, sy, centre[0], centre[1]);
    }

    public void scaleAround(float sx, float sy, float px, float py) {
        matrix.postScale(sx, sy, px, py);
        if (!freeMode) {
            cover();
        }
    }

    public void rotateBy(float degrees) {
        float[] centre = getCenter();
        matrix.postRotate(degrees, centre[0], centre[1]);
    }

    /** The photo's size against its placed size. */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]) / initialScale;
    }

    /** The photo's centre in the view. */
    public float[] getCenter() {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        return centre;
    }

    public void getMatrixValues(float[] values) {
        matrix.getValues(values);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /** The turn-and-scale handle sits on the photo's bottom right corner. */
    public boolean isOnRotateHandle(float x, float y) {
        float[] corner = corner(bitmap.getWidth(), bitmap.getHeight());
        return Math.hypot(x - corner[0], y - corner[1]) <= handleSize / 2;
    }

    /** The second handle sits on the photo's top left corner. */
    public boolean isOnScaleHandle(float x, float y) {
        float[] corner = corner(0, 0);
        return Math.hypot(x - corner[0], y - corner[1]) <= handleSize / 2;
    }

    private float[] corner(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    public void setFrameDrawable(NinePatchDrawable frame) {
        this.frame = frame;
        resetFrame();
    }

    /** Takes the frame's padding again: the frame reaches that far beyond the photo. */
    public void resetFrame() {
        if (frame != null) {
            frame.getPadding(framePadding);
        }
    }

    /**
     * Draws the photo cut to its cell. The main cell, drawn last, first clears a gap of the spacing
     * around itself in the layer below.
     */
    public void drawGrid(Canvas canvas, int width, int height, int layerSaveCount, boolean isMain, boolean export, boolean singlePhoto) {
        RectF box = new RectF(cell);
        box.inset(spacing, spacing);
        if (isMain) {
            clearPaint.setStrokeWidth(2 * spacing);
            if (maskId >= 0) {
                Icon.icons[maskId].draw(canvas, box.width() + 2 * spacing, box.height() + 2 * spacing, box.left - spacing, box.top - spacing, true);
            } else {
                canvas.drawPath(path, clearPaint);
            }
        }
        int count = canvas.saveLayer(drawBounds, null);
        if (maskId >= 0) {
            Icon.icons[maskId].draw(canvas, box.width(), box.height(), box.left, box.top, false);
        } else {
            canvas.drawPath(path, maskPaint);
        }
        canvas.drawBitmap(bitmap, matrix, photoPaint);
        canvas.restoreToCount(count);
        if (Icon.strokeWidth > 0) {
            if (maskId >= 0) {
                Icon.icons[maskId].drawStroke(canvas, box.width(), box.height(), box.left, box.top, false);
            } else {
                outlinePaint.setColor(Icon.strokeColor);
                outlinePaint.setStrokeWidth(Icon.strokeWidth);
                canvas.drawPath(path, outlinePaint);
            }
        }
    }

    /**
     * Draws the scrapbook photo in its frame; a selected one gets its outline and handles, and
     * lines through its middle while its turn is snapped to a right angle.
     */
    public void drawFree(Canvas canvas, int width, int height, boolean selected, boolean snapped) {
        float scale = matrix.mapRadius(1);
        if (frame != null) {
            // The frame keeps its own thickness whatever the photo's scale.
            canvas.save();
            canvas.concat(matrix);
            canvas.scale(1 / scale, 1 / scale);
            frame.setBounds(-framePadding.left, -framePadding.top, Math.round(bitmap.getWidth() * scale) + framePadding.right,
                    Math.round(bitmap.getHeight() * scale) + framePadding.bottom);
            frame.draw(canvas);
            canvas.restore();
        }
        canvas.drawBitmap(bitmap, matrix, handlePaint);
        drawBounds.set(mappedPhoto());
        if (!selected) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] outline = {0, 0, w, 0, w, 0, w, h, w, h, 0, h, 0, h, 0, 0};
        matrix.mapPoints(outline);
        outlinePaint.setPathEffect(null);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(handleSize / 20);
        canvas.drawLines(outline, outlinePaint);
        if (snapped) {
            float[] cross = {0, h / 2, w, h / 2, w / 2, 0, w / 2, h};
            matrix.mapPoints(cross);
            canvas.drawLines(cross, outlinePaint);
        }
        drawHandle(canvas, topHandle, corner(0, 0));
        drawHandle(canvas, bottomHandle, corner(w, h));
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float[] at) {
        if (handle != null) {
            float half = handleSize / 2;
            canvas.drawBitmap(handle, null, new RectF(at[0] - half, at[1] - half, at[0] + half, at[1] + half), handlePaint);
        }
    }
}

package app.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.bramerel.editor.sticker.StickerView;

import util.MatrixUtils;

/**
 * Edits a layer bitmap the size of the sticker's saved bitmap. It erases or restores along a
 * finger path, draws through the sticker's own matrix, and keeps a bounded stack of snapshots for
 * undo.
 */
public class EraserView extends View {

    public interface EraserCallback {
        public void onMatrixChanged();
    }

    public interface UndoRedoListener {
        public void onUndoEnabled();

        public void onUndoDisabled();

        public void onRedoEnabled();

        public void onRedoDisabled();
    }

    /** Tỉ lệ co giãn hiện tại (dùng trong gesture zoom) */
    public float scaleFactor;

    /** Độ trong suốt dùng khi vẽ layer lên màn hình */
    public int bitmapAlpha;

    /** Bitmap của layer đang được chỉnh sửa */
    public Bitmap layerBitmap;

    /** Canvas để vẽ nội dung lên layerBitmap */
    public Canvas layerCanvas;

    /** Paint dùng để xóa trong layer */
    public Paint erasePaint;

    /** Paint SRC_IN dùng để vẽ lại sticker gốc trong vùng path (mode 3) */
    public Paint xferPaint;

    /** Paint vẽ cursor (vòng tròn) mô tả vùng tẩy */
    public Paint cursorPaint;

    /** Path ghi lại vùng người dùng đã tẩy */
    public Path eraserPath;

    /** Inverse của matrix sticker — dùng để chuyển touch sang không gian layer */
    public Matrix inverseMatrix;

    /** Danh sách Bitmap dùng cho Undo */
    public List<Bitmap> undoStack;
    /** Danh sách Bitmap dùng cho Redo */
    public List<Bitmap> redoStack;

    /** pipMatrix dùng cho PIP zoom/pan */
    public Matrix pipMatrix;

    /** Bản sao pipMatrix gốc để restore */
    public Matrix pipMatrixBackup;

    /** initialMatrix lưu unchanged matrix để reset */
    public Matrix initialMatrix;

    /** Bitmap sticker gốc (không bị xóa) */
    public Bitmap stickerBitmap;

    /** Ma trận transform của StickerView */
    public Matrix drawMatrix;

    /** Callback khi ma trận thay đổi */
    public EraserCallback callbackListener;

    /** Listener cho Undo/Redo */
    public UndoRedoListener undoRedoListener;

    /** Ghi lại vị trí chạm dùng để vẽ cursor */
    public float[] touchPoint;

    /** Phát hiện zoom bằng 2 ngón */
    public ScaleGestureDetector scaleDetector;

    /** Phát hiện pan, tap, double tap */
    public GestureDetector gestureDetector;

    public float focusX = 0f;
    public float focusY = 0f;

    /** Khi true, ignore touch drawing (zoom/pan với 2 ngón) */
    public boolean multiTouch = false;

    /** Khi true, đang ở pan mode (mode == 4) */
    public boolean panMode;

    /** Đang thực sự tẩy hay không */
    public boolean drawing;

    /** Đánh dấu cần lưu Bitmap vào stack (sau khi lift tay) */
    public boolean pendingSave;

    // Các tham số eraser
    public float hardness;
    public float eraserSize;
    public float defaultStrokeWidth;

    /** mode hiện tại (2 = tẩy, 3 = khôi phục từ sticker gốc) */
    public int mode;

    public EraserView(Context context, StickerView stickerView) {
        super(context);

        // This holds the sticker's matrix object itself, not a copy, so pan, zoom and
        // restoreMatrices move the sticker in StickerView as well.
        drawMatrix = stickerView.transformState.matrix;
        Bitmap srcBmp = stickerView.getSavedStickerBitmap();
        stickerBitmap = srcBmp;

        eraserPath = new Path();
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();

        inverseMatrix = new Matrix();

        hardness = 50f;
        eraserSize = 50f;

        pendingSave = false;
        bitmapAlpha = 255;
        mode = 2;
        drawing = false;

        // Index 0 of both stacks is the unedited base. Undo is enabled only when there is more
        // than one entry, and trimming removes index 1, so the base is kept.
        pushBitmap(srcBmp);

        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        initialMatrix = new Matrix();
        initialMatrix.set(drawMatrix);

        // The layer has the same size as the sticker, so layer pixels and sticker pixels share
        // coordinates, and an alpha channel, so erased pixels turn transparent even when the
        // sticker has none. This width/height/config form gives a mutable bitmap, which the
        // Canvas needs.
        layerBitmap = Bitmap.createBitmap(
                srcBmp.getWidth(),
                srcBmp.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        layerCanvas = new Canvas(layerBitmap);

        // This is 2dp converted to pixels, e.g. 6px at density 3. drawEraserCursor divides it by
        // the matrix scale.
        defaultStrokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                getResources().getDisplayMetrics()
        );
    }

    /** Cập nhật trạng thái nút Redo */
    public final void notifyRedoState() {
        // nếu redoStack > undoStack → vẫn còn action để redo
        if (undoStack.size() < redoStack.size()) {
            // Expects undoRedoListener to be set. Both stacks grow together on save, so equal
            // sizes mean nothing has been undone.
            undoRedoListener.onRedoEnabled();
        } else {
            undoRedoListener.onRedoDisabled();
        }
    }

    public final void pushBitmap(Bitmap current) {
        // The same snapshot goes onto both stacks so their entries share indices. redo() relies on
        // that pairing.
        undoStack.add(Bitmap.createBitmap(current));
        redoStack.add(Bitmap.createBitmap(current));
    }

    /** Cập nhật trạng thái nút Undo */
    public final void notifyStageChanged() {
        if (undoRedoListener == null) {
            return;
        }
        // One entry means only the base is left, so there is nothing to undo.
        if (undoStack.size() > 1) {
            undoRedoListener.onUndoEnabled();
        } else {
            undoRedoListener.onUndoDisabled();
        }
    }

    /** Vẽ vòng tròn cursor tại vị trí chạm khi đang tẩy */
    public final void drawEraserCursor() {
        // Skipped on the save frame so the red ring is not baked into the pushed snapshot. Also
        // skipped while two fingers are down.
        if (pendingSave || touchPoint == null || multiTouch || !drawing) {
            return;
        }
        // The ring is drawn in layer space under drawMatrix, so dividing by its scale keeps the
        // outline near 2dp on screen. For example, 6px at scale 2 becomes 3 layer pixels.
        float strokeW = defaultStrokeWidth / MatrixUtils.getScale(drawMatrix);
        cursorPaint.setStrokeWidth(strokeW);
        float cx = touchPoint[0];
        float cy = touchPoint[1];
        float radius = eraserSize / 2f;
        layerCanvas.drawCircle(cx, cy, radius, cursorPaint);
    }

    public void resetPaints() {
        erasePaint = new Paint();
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        erasePaint.setStrokeWidth(eraserSize);

        // BlurMaskFilter rejects a radius of zero or less, so full hardness or a zero size uses no
        // mask.
        if (hardness >= 100f || eraserSize <= 0f) {
            erasePaint.setMaskFilter(null);
        } else if (hardness <= 0f) {
            // This gives the same result as the general formula at hardness 0 (size 50 gives 45),
            // and it also covers negative hardness.
            float blurRadius = eraserSize * 1.8f / 2f;
            BlurMaskFilter mask = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            erasePaint.setMaskFilter(mask);
        } else {
            // Blur grows as hardness drops. Size 50 with hardness 50 gives 50 * 50 * 1.8 / 200 =
            // 22.5.
            float blurRadius = eraserSize * (100f - hardness) * 1.8f / 200f;
            BlurMaskFilter mask = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            erasePaint.setMaskFilter(mask);
        }

        cursorPaint = new Paint();
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /** Redo: thêm 1 layer vào undo từ redoStack */
    public void redo() {
        int ptr = undoStack.size();
        // redoStack still holds the entry that undo() removed at this index. Call this only while
        // redo is enabled; otherwise get throws IndexOutOfBoundsException.
        Bitmap redoSource = redoStack.get(ptr);
        undoStack.add(redoSource);

        notifyStageChanged();
        notifyRedoState();
        invalidate();
    }

    /** Khôi phục ma trận ban đầu của sticker và PIP */
    public void restoreMatrices() {
        drawMatrix.set(initialMatrix);
        invalidate();

        if (pipMatrix != null) {
            pipMatrix.set(pipMatrixBackup);
        }
        if (callbackListener != null) {
            callbackListener.onMatrixChanged();
        }
    }

    /** Getter: trả về alpha hiện tại của layer */
    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    /** Getter: trả về giá trị hardness */
    public int getHardness() {
        // Truncates to int. The setters take int, so values set through them come back unchanged.
        return (int) hardness;
    }

    /** Getter: trả về kích thước eraser */
    public int getSizeEraser() {
        return (int) eraserSize;
    }

    /** Getter: Bitmap trên cùng của undoStack */
    public Bitmap getSourceBitmap() {
        int ptr = undoStack.size();
        // Returns the base bitmap when nothing has been saved.
        return undoStack.get(ptr - 1);
    }

    /** Undo: xóa 1 layer cuối cùng khỏi undoStack */
    public void undo() {
        int ptr = undoStack.size();
        // Leaves redoStack intact so redo() can read the removed entry back.
        undoStack.remove(ptr - 1);

        notifyStageChanged();
        notifyRedoState();
        invalidate();
    }

    @Override public void onDraw(Canvas canvas) {
        // The inverse is refreshed every frame, and onTouchEvent maps touches with the one from
        // the latest draw.
        drawMatrix.invert(inverseMatrix);
        // Everything below is drawn in sticker bitmap coordinates, from this view's own origin.
        canvas.concat(drawMatrix);

        // Xác định paint phù hợp cho từng mode
        if (mode == 2) {
            // mode=2: tẩy theo path (DST_OUT)
            // erasePaint is created lazily on the first mode 2 draw.
            if (erasePaint == null) {
                resetPaints();
            }
            // Mode 3 clears this xfermode, so it has to be set back before erasing.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The layer is rebuilt each frame from the top snapshot plus the live path. This
            // applies a stroke once instead of stacking it over earlier frames.
            layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            int topIndex = undoStack.size();
            Bitmap lastLayer = undoStack.get(topIndex - 1);
            layerCanvas.drawBitmap(lastLayer, 0f, 0f, null);

            // Vẽ path tẩy
            layerCanvas.drawPath(eraserPath, erasePaint);
            drawEraserCursor();
        } else if (mode == 3) {
            // mode=3: khôi phục vùng path từ sticker gốc
            erasePaint.setXfermode(null);
            layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // With no xfermode, the path lands as an opaque mask, soft-edged when a blur is set.
            layerCanvas.drawPath(eraserPath, erasePaint);

            // SRC_IN keeps sticker pixels only inside that mask.
            layerCanvas.drawBitmap(stickerBitmap, 0f, 0f, xferPaint);
            int topIndex = undoStack.size();
            Bitmap lastLayer = undoStack.get(topIndex - 1);
            // The snapshot is drawn over with normal blending, so restored pixels show only where
            // the snapshot is transparent.
            layerCanvas.drawBitmap(lastLayer, 0f, 0f, null);

            drawEraserCursor();
        }

        if (pendingSave) {
            // Runs on the frame after ACTION_UP, when layerBitmap holds the top snapshot plus the
            // finished stroke. A new stroke drops the undone steps, so redo cannot bring them back.
            redoStack.subList(undoStack.size(), redoStack.size()).clear();
            undoStack.add(Bitmap.createBitmap(layerBitmap));
            redoStack.add(Bitmap.createBitmap(layerBitmap));

            // Caps history at 12 entries. Index 1 goes so that the base at 0 survives, which
            // leaves at most 11 undo steps.
            if (undoStack.size() > 12) {
                undoStack.remove(1);
                redoStack.remove(1);
            }

            eraserPath.reset();
            // The layer is emptied, so this frame shows the new top snapshot instead.
            layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            notifyStageChanged();
            notifyRedoState();
        }

        Paint drawLayerPaint = new Paint();
        drawLayerPaint.setAlpha(bitmapAlpha);

        Bitmap showBitmap;
        if (pendingSave) {
            // Reset here so the next frame draws the layer again.
            pendingSave = false;
            int topIndex = undoStack.size();
            showBitmap = undoStack.get(topIndex - 1);
        } else {
            showBitmap = layerBitmap;
        }
        canvas.drawBitmap(showBitmap, 0f, 0f, drawLayerPaint);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // Two fingers only zoom. Their midpoint is the pivot ScaleListener uses, and multiTouch
        // stays set until the next DOWN or UP, so the finger left after a pinch adds no path.
        if (event.getPointerCount() == 2) {
            multiTouch = true;
            float sumX = event.getX(0) + event.getX(1);
            float sumY = event.getY(0) + event.getY(1);
            focusX = sumX / 2f;
            focusY = sumY / 2f;
            return true;
        }

        // Pan mode feeds only the gesture detector and never adds to the path.
        if (panMode) {
            gestureDetector.onTouchEvent(event);
            return true;
        }

        touchPoint = new float[]{event.getX(), event.getY()};
        // Screen position to layer pixels, using the inverse from the last draw.
        inverseMatrix.mapPoints(touchPoint);

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pendingSave = false;
            multiTouch = false;
        } else if (action == MotionEvent.ACTION_MOVE && !multiTouch) {
            drawing = true;
            // DOWN adds no point, so the path starts at the first MOVE.
            if (eraserPath.isEmpty()) {
                eraserPath.moveTo(touchPoint[0], touchPoint[1]);
            }
            eraserPath.lineTo(touchPoint[0], touchPoint[1]);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // A tap without MOVE still makes the next draw push a snapshot equal to the top.
            pendingSave = true;
            drawing = false;
            multiTouch = false;
            invalidate();
        }
        return true;
    }

    /** Đặt alpha của layer */
    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        resetPaints();
    }

    /** Đăng ký callback khi ma trận thay đổi */
    public void setCallbackListener(EraserCallback listener) {
        this.callbackListener = listener;
    }

    /** Mỗi khi thay đổi, reset paint */
    public void setHardnessEraser(int value) {
        hardness = value;
        resetPaints();
    }

    /**
     * Đặt mode:
     * mode=2 → tẩy
     * mode=3 → khôi phục từ sticker gốc
     * mode=4 → pan mode (không vẽ, giữ mode hiện tại)
     */
    public void setMode(int newMode) {
        // Mode 4 leaves mode untouched, so drawing resumes in the previous mode after panning.
        if (newMode == 4) {
            panMode = true;
        } else {
            panMode = false;
            mode = newMode;
        }
    }

    /** Gán pipMatrix cho PIP zoom/pan */
    public void setPipMatrix(Matrix matrix) {
        pipMatrix = matrix;
        // Copy kept for restoreMatrices. pipMatrix itself is shared and moved by the gesture
        // listeners.
        pipMatrixBackup = new Matrix();
        pipMatrixBackup.set(matrix);
    }

    /** Đặt kích thước eraser */
    public void setSizeEraser(int value) {
        eraserSize = value;
        resetPaints();
    }

    /** Đăng ký listener để cập nhật enable/disable nút Undo & Redo */
    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        undoRedoListener = listener;
        // Both buttons start disabled. The listener must not be null.
        undoRedoListener.onUndoDisabled();
        undoRedoListener.onRedoDisabled();
    }

    // ===== Lớp GestureListener xử lý Pan =====
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(
                MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY
        ) {
            // Scroll distances are previous minus current position, so they are negated. The PIP
            // matrix gets the same move to stay in step.
            drawMatrix.postTranslate(-distanceX, -distanceY);

            if (pipMatrix != null) {
                pipMatrix.postTranslate(-distanceX, -distanceY);
            }
            invalidate();

            if (callbackListener != null) {
                callbackListener.onMatrixChanged();
            }
            return true;
        }
    }

    // ===== Lớp ScaleListener xử lý pinch zoom =====
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // This is the ratio since the previous scale event, so each postScale compounds onto
            // the matrix.
            scaleFactor = detector.getScaleFactor();
            drawMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

            if (pipMatrix != null) {
                pipMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            }
            invalidate();

            if (callbackListener != null) {
                callbackListener.onMatrixChanged();
            }
            return true;
        }
    }
}

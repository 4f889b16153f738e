package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import app.ui.picker.StickerAdapter;
import com.bramerel.editor.sticker.StickerData;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.helper.util.FileLocator;
import app.ads2.StickerFrameFragment;
import shop.AssetPickListener;
import w2.StickerFrameHelper;
import sticker.StickerSelectionHelper;
import app.collage.rotate.RotationDetector;
import loading.ImageLoader;
import media.ImageUtils;
import app.text.TextRenderer;
import task.AsyncTaskBase;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    public Button[] menuButtons;
    public FrameLayout stickerContainer;
    public FrameLayout decorContainer;
    public StickerSelectionHelper selectionHelper;
    public int lastPosition;
    public StickerFrameFragment frameFragment;
    public StickerAdapter stickerAdapter;
    public StickerAdapter frameAdapter;
    public AsyncTaskBase editState;
    public boolean isSaving;
    public ImageLoader imageLoader;
    public int currentMode;
    public Bitmap maskBitmap;
    public CircleSizePaint circleSizePaint;
    public Bitmap maskBitmap2;
    public Bitmap backupBitmap;
    public LinearLayout menuLayout;
    public FrameLayout watermarkViewContainer;
    public LinearLayout toolsLayout;
    public LinearLayout optionsLayout;
    public Bitmap displayBitmap;
    public ImageButton menuButton;
    public LinearLayout listLayout;
    public RelativeLayout rootLayout;
    public Matrix imageMatrix;
    public Matrix baseMatrix;
    public Matrix maskMatrix;
    public BlurEraserView editorView;
    public boolean blurActive;
    public Animation animOut;
    public Animation animIn;
    public Animation animShow;
    public Animation fadeAnimation;
    public StickerFrameHelper controls;
    public int MODE_SAVE = 4;
    public int MODE_SHARE = 5;
    public int MODE_SHARE_FROM_CAMERA = 3;
    public FragmentActivity activity = this;
    public Context appContext = this;
    public int maxCount = 2;
    public Matrix initialMatrix = new Matrix();
    public Matrix previousMatrix = new Matrix();
    public int containerHeight = 0;
    public int containerWidth = 0;
    public int selectedIndex2 = -1;
    public int textFragmentContainerId = foto.arte.selfie.camera.filter.beauty.R.id.pip_text_view_fragment_container;
    public int selectedPosition = -1;
    public boolean isFirstShow = true;

    /**
     * Editor canvas view. With no frame selected (selectedIndex2 == -1) it draws the photo alone.
     * Otherwise it draws the photo clipped to maskBitmap, with maskBitmap2 on top. It also renders
     * that composition plus stickers into an output bitmap.
     */
    public class BlurEraserView extends View {
        public float availableHeight;
        public float maxHeight;
        public float lastTouchX;
        public float lastTouchY;
        public float imageLeft;
        public float imageTop;
        public float scaledHeight;
        public float scaledWidth;
        public float fitScale;
        public int maxSize = 1280;
        public RectF imageBounds = new RectF();
        public RectF clipRect = new RectF();
        public int activePointerId = -1;
        public RectF originalBounds = new RectF();
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] maskCenterBuffer = new float[2];
        public RectF clipRect2 = new RectF();
        public boolean drawEnabled = true;
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerBuffer = new float[2];
        public PointF centerPoint = new PointF();
        public Path outlinePath2 = new Path();
        public Path clipPath = new Path();
        public boolean dragging = false;
        public RectF imageBounds2 = new RectF();
        /**
         * Border paint.
         */
        public Paint borderPaint = new Paint();
        public float dragDx = 0.0F;
        public float dragDy = 0.0F;
        public Matrix savedMatrix = new Matrix();
        public Path outlinePath = new Path();
        public Path edgePath = new Path();
        public float containerWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public RotationDetector rotationGesture;

        /**
         * On gesture listener.
         */
        public class EditorGestureListener extends GestureDetector.SimpleOnGestureListener {
            public EditorGestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Apply the translation to the image matrix
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);

                // Update the image bounds and invalidate the view
                refreshImageBounds(BlurEraserView.this);
                invalidate();

                return true;
            }
        }

        public BlurEraserView(Context context) {
            super(context);

            /**
             * xfermode will draw non transparent pixels only of second bitmap.
             */
            blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Snapshot taken at construction. Later changes to the activity's containerWidth are
            // not seen by fitsVertically or the saveImage scale.
            containerWidth = FrameEditorActivity.this.containerWidth;

            // backupBitmap must already be set: the constructor reads its size below and throws if
            // it is null.
            updateBounds();

            initMatrices();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new EditorGestureListener());
            imageWidth = backupBitmap.getWidth();
            imageHeight = backupBitmap.getHeight();

            rotationGesture = new RotationDetector(rotationListener);
            imageBounds2.set(0, 0, imageWidth, imageHeight);

            // Dash length and stroke width follow the container width, with 5 as fallback
            float density = FrameEditorActivity.this.containerWidth / 40f;
            if (density <= 0) density = 5f;
            float strokeWidth = density / 6f;
            if (strokeWidth <= 0) strokeWidth = 5f;

            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setPathEffect(new DashPathEffect(new float[]{density, density}, 0));
            borderPaint.setStyle(Paint.Style.STROKE);

            initGuidePaths();

        }

        public static float getDragDx(BlurEraserView view) {
            return view.dragDx;
        }

        public static float getDragDy(BlurEraserView view) {
            return view.dragDy;
        }

        public static void refreshImageBounds(BlurEraserView view) {
            view.updateImageBounds();
        }

        public static Uri saveImageOf(BlurEraserView view) {
            return view.saveImage();
        }

        public static float getMaxHeight(BlurEraserView view) {
            return view.maxHeight;
        }

        // Function to update the bounds of the image
        public final void updateImageBounds() {
            // Update the bounds of the image with original width and height
            imageBounds.set(0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
            // imageBounds holds the on-screen rectangle, while clipRect stays in bitmap pixels.
            imageMatrix.mapRect(imageBounds);

            clipRect.set(0, 0, backupBitmap.getWidth() ,
                    backupBitmap.getHeight());
            // Stickers follow the new image transform so they stay attached to the photo.
            updateStickerMatrices(getTransformMatrix());
        }

        public final void drawContent(Canvas canvas) {
            if (selectedIndex2 != -1) {
                clipRect2.set(0, 0, FrameEditorActivity.this.containerWidth, containerHeight);

                // Save the canvas and draw the mask bitmap
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // The offscreen layer is needed because SRC_IN keeps only the photo pixels
                    // that land on non-transparent mask pixels in this layer. Drawn straight onto
                    // the canvas, the photo would be clipped against whatever was already drawn
                    // there instead.
                    int saveCount = canvas.saveLayer(clipRect2, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);

                    if (backupBitmap != null && !backupBitmap.isRecycled()) {
                        // displayBitmap is used only when it is live and maxCount is 0 or 2. Any
                        // other maxCount, or a null or recycled displayBitmap, falls back to
                        // backupBitmap.
                        Bitmap bitmapToDraw = (displayBitmap != null && !displayBitmap.isRecycled())
                                ? (maxCount == 0 || maxCount == 2 ? displayBitmap : backupBitmap)
                                : backupBitmap;
                        canvas.drawBitmap(bitmapToDraw, imageMatrix, blendPaint);
                    }

                    canvas.restoreToCount(saveCount);
                }

                // The frame overlay is drawn after the masked layer is merged, so it always sits
                // above the photo. It uses baseMatrix, not imageMatrix, so panning the photo does
                // not move it.
                if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {
                    canvas.drawBitmap(maskBitmap2, baseMatrix, bitmapPaint);
                }
            } else if (backupBitmap != null && !backupBitmap.isRecycled()) {
                Bitmap bitmapToDraw = (displayBitmap != null && !displayBitmap.isRecycled())
                        ? (maxCount == 0 || maxCount == 2 ? displayBitmap : backupBitmap)
                        : backupBitmap;
                canvas.drawBitmap(bitmapToDraw, imageMatrix, bitmapPaint);
            }

            // Dashed outlines show only while dragging. transform(matrix, dst) writes into the
            // second path, so outlinePath and edgePath stay in untransformed image coordinates.
            if (dragging) {
                // Apply the image matrix transformations to the paths
                outlinePath.transform(imageMatrix, outlinePath2);
                edgePath.transform(imageMatrix, clipPath);

                // Draw the paths with the specified border paint
                canvas.drawPath(outlinePath2, borderPaint);
                canvas.drawPath(clipPath, borderPaint);
            }
        }

        // Function to get the center of the image
        public PointF getCenterOfImage() {
            if (centerPoint == null) centerPoint = new PointF();
            if (centerBuffer == null) centerBuffer = new float[2];

            centerBuffer[0] = imageWidth / 2f;
            centerBuffer[1] = imageHeight / 2f;

            // This is the live imageMatrix, not a copy; mapPoints reads it without changing it.
            Matrix tempMatrix = imageMatrix;
            tempMatrix.mapPoints(centerBuffer);
            centerPoint.set(centerBuffer[0], centerBuffer[1]);

            // The same PointF is reused, so the next call overwrites a previously returned value.
            return centerPoint;
        }

        // Function to get the center of the mask
        public float[] getCenterOfMask() {
            // Requires a non-null maskBitmap. The returned array is shared and overwritten on each
            // call.
            maskCenterBuffer[0] = maskBitmap.getWidth() / 2f;
            maskCenterBuffer[1] = maskBitmap.getHeight() / 2f;

            maskMatrix.mapPoints(maskCenterBuffer);
            return maskCenterBuffer;
        }

        public float getOffsetX() {
            return imageLeft;
        }

        public float getOffsetY() {
            return imageTop;
        }

        public float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);

            float skewX = values[Matrix.MSKEW_X];

            // This is the the x scale factor.
            float xScale = values[Matrix.MSCALE_X];

            // Uniform scale cancels out in atan2, so only rotation remains, rounded to whole
            // degrees. Example: MSCALE_X 1 and MSKEW_X -1 give -45.
            return Math.round(Math.atan2(skewX, xScale) * (180 / Math.PI));
        }

        // Function to check if the bitmap fits vertically
        public boolean fitsVertically(Bitmap bitmap) {
            // containerWidth is a float here, so this is not integer division. Example: width 1080
            // and a 2000x3000 bitmap give ratio 0.54 and height 1620; the bitmap fits only if
            // availableHeight >= 1620.
            float scaleRatio = containerWidth / bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight() * scaleRatio;

            return availableHeight >= bitmapHeight;
        }

        public void resetMatrix() {
            // Returns the image to savedMatrix and refreshes bounds and stickers.
            imageMatrix.set(savedMatrix);
            updateImageBounds();
            invalidate();
        }

        public void saveTransformedBitmap(Matrix imageMatrix2) {
            Bitmap bitmap = Bitmap.createBitmap(backupBitmap, 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight(), imageMatrix2, true);

            applyBitmap(FrameEditorActivity.this, bitmap);
        }

        public final Uri saveImage() {
            int outputSize = FileLocator.getImageSize(FrameEditorActivity.this.appContext, maxSize);
            float offsetX;
            float offsetY;
            float outputScale;
            Bitmap bitmap;
            Canvas canvas;
            Matrix matrix;
            if (selectedIndex2 == -1) {
                float bitmapWidth = backupBitmap.getWidth();
                float bitmapHeight = backupBitmap.getHeight();
                float scale;
                // The photo is fit to containerWidth when its scaled height fits availableHeight;
                // otherwise it is fit to availableHeight and centred horizontally.
                if (fitsVertically(backupBitmap)) {
                    scale = containerWidth / backupBitmap.getWidth();
                    // Truncated to whole pixels in this branch only.
                    offsetX = (int) ((FrameEditorActivity.this.containerWidth - scaledWidth) / 2.0F);
                } else {
                    scale = availableHeight / backupBitmap.getHeight();
                    offsetX = FrameEditorActivity.this.containerWidth / 2.0F - backupBitmap.getWidth() * scale / 2.0F;
                }
                // Centres the photo in containerHeight plus the activity's vertical offset.
                offsetY = (containerHeight + getVerticalOffset(FrameEditorActivity.this)) / 2.0F
                        - backupBitmap.getHeight() * scale / 2.0F;
                int scaledW = (int) (bitmapWidth * scale);
                int scaledH = (int) (bitmapHeight * scale);
                // Worked example: scaledW 1080, scaledH 1620, outputSize 1280 gives outputScale ≈
                // 0.79 and a 853x1280 output. The longer side always becomes outputSize.
                outputScale = (float) outputSize / Math.max(scaledH, scaledW);
                int targetW = (int) (scaledW * outputScale);
                int targetH = (int) (scaledH * outputScale);
                // If a target side truncates to 0, the on-screen scaled size is used for that side
                // instead.
                bitmap = Bitmap.createBitmap(targetW > 0 ? targetW : scaledW, targetH > 0 ? targetH : scaledH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
            } else {
                // In frame mode the output starts at the image's on-screen top-left.
                offsetX = imageLeft;
                offsetY = imageTop;
                float bitmapWidth = maskBitmap2.getWidth();
                float bitmapHeight = maskBitmap2.getHeight();
                float scale;
                if (fitsVertically(maskBitmap2)) {
                    // Fits maskBitmap2 inside scaledWidth x scaledHeight without distorting it.
                    scale = Math.min(scaledWidth / bitmapWidth, scaledHeight / bitmapHeight);
                } else {
                    scale = fitScale;
                }
                int scaledW = (int) (bitmapWidth * scale);
                int scaledH = (int) (bitmapHeight * scale);
                outputScale = (float) outputSize / Math.max(scaledH, scaledW);
                int targetW = (int) (scaledW * outputScale);
                int targetH = (int) (scaledH * outputScale);
                bitmap = Bitmap.createBitmap(targetW > 0 ? targetW : scaledW, targetH > 0 ? targetH : scaledH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
            }
            // Order matters: translate first, then scale, so a view point maps to ((x - offsetX) *
            // outputScale, (y - offsetY) * outputScale). The top-left of the rendered area lands
            // at 0,0 of the output bitmap.
            matrix.reset();
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(outputScale, outputScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            // setMatrix replaces rather than concatenates, so each sticker rebuilds its own matrix
            // with the same offset and scale. restore brings back the base matrix for the
            // watermark drawn below.
            canvas.save();
            boolean isTransparent = false;
            for (int index = 0; index < stickerContainer.getChildCount(); index++) {
                Matrix childMatrix = new Matrix();
                View child = stickerContainer.getChildAt(index);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    childMatrix.set(stickerData.getMatrix());
                    childMatrix.postTranslate(-offsetX, -offsetY);
                    childMatrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(childMatrix);
                    Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.left, stickerData.top, stickerView.paint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) child).getTextData();
                    // A text sticker whose matrix is unset is drawn with only the output offset
                    // and scale.
                    if (!textData.isMatrixUnset()) {
                        childMatrix.set(textData.getMatrix());
                    }
                    childMatrix.postTranslate(-offsetX, -offsetY);
                    childMatrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(childMatrix);
                    // Text layout uses the activity container width, the same width used on
                    // screen.
                    TextRenderer.draw(canvas, textData, FrameEditorActivity.this.containerWidth);
                }
            }
            canvas.restore();
            // The watermark is drawn in view coordinates under the base output matrix, so it is
            // offset and scaled like the photo.
            if (getWaterMarkView(FrameEditorActivity.this) != null
                    && !getWaterMarkView(FrameEditorActivity.this).isHidden()) {
                canvas.drawText(getWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
                        getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        getWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }
            String timestamp = String.valueOf(System.currentTimeMillis());
            String fileName;
            // Any transparency in the drawn layers requires PNG output
            if (editorView.bitmapPaint.getAlpha() >= 255 && editorView.maskPaint.getAlpha() >= 255) {
                fileName = timestamp + ".jpg";
            } else {
                fileName = timestamp + ".png";
                isTransparent = true;
            }
            Uri uri = ImageUtils.saveBitmap(FrameEditorActivity.this, bitmap, fileName,
                    "/" + FrameEditorActivity.this.getString(foto.arte.selfie.camera.filter.beauty.R.string.directory),
                    isTransparent);
            // The bitmap is recycled here; only the returned Uri outlives this call.
            bitmap.recycle();
            return uri;
        }

        /**
         * Same geometry as saveImage, but only image stickers are drawn: no text stickers and no
         * watermark. The caller owns the returned bitmap.
         */
        public Bitmap createResultBitmap() {
            int outputSize = FileLocator.getImageSize(FrameEditorActivity.this.appContext, maxSize);
            float offsetX;
            float offsetY;
            float outputScale;
            Bitmap bitmap;
            Canvas canvas;
            Matrix matrix;
            if (selectedIndex2 == -1) {
                float bitmapWidth = backupBitmap.getWidth();
                float bitmapHeight = backupBitmap.getHeight();
                float scale;
                if (fitsVertically(backupBitmap)) {
                    scale = containerWidth / backupBitmap.getWidth();
                    offsetX = (int) ((FrameEditorActivity.this.containerWidth - scaledWidth) / 2.0F);
                } else {
                    scale = availableHeight / backupBitmap.getHeight();
                    offsetX = FrameEditorActivity.this.containerWidth / 2.0F - backupBitmap.getWidth() * scale / 2.0F;
                }
                offsetY = (containerHeight + getVerticalOffset(FrameEditorActivity.this)) / 2.0F
                        - backupBitmap.getHeight() * scale / 2.0F;
                int scaledW = (int) (bitmapWidth * scale);
                int scaledH = (int) (bitmapHeight * scale);
                outputScale = (float) outputSize / Math.max(scaledH, scaledW);
                int targetW = (int) (scaledW * outputScale);
                int targetH = (int) (scaledH * outputScale);
                bitmap = Bitmap.createBitmap(targetW > 0 ? targetW : scaledW, targetH > 0 ? targetH : scaledH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
            } else {
                offsetX = imageLeft;
                offsetY = imageTop;
                float bitmapWidth = maskBitmap2.getWidth();
                float bitmapHeight = maskBitmap2.getHeight();
                float scale;
                if (fitsVertically(maskBitmap2)) {
                    scale = Math.min(scaledWidth / bitmapWidth, scaledHeight / bitmapHeight);
                } else {
                    scale = fitScale;
                }
                int scaledW = (int) (bitmapWidth * scale);
                int scaledH = (int) (bitmapHeight * scale);
                outputScale = (float) outputSize / Math.max(scaledH, scaledW);
                int targetW = (int) (scaledW * outputScale);
                int targetH = (int) (scaledH * outputScale);
                bitmap = Bitmap.createBitmap(targetW > 0 ? targetW : scaledW, targetH > 0 ? targetH : scaledH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(outputScale, outputScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            canvas.save();
            for (int index = 0; index < stickerContainer.getChildCount(); index++) {
                Matrix childMatrix = new Matrix();
                View child = stickerContainer.getChildAt(index);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    childMatrix.set(stickerData.getMatrix());
                    childMatrix.postTranslate(-offsetX, -offsetY);
                    childMatrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(childMatrix);
                    Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.left, stickerData.top, stickerView.paint);
                    }
                }
            }
            canvas.restore();
            return bitmap;
        }
    }

}

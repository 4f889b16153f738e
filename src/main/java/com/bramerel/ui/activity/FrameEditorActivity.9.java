package com.bramerel.ui.activity;

import item.ItemAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import blur.BlurParams;
import blur.BlurProcessor;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.editor.view.WaterMarkView;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.ui.model.Parameter;
import app.ads2.FilterFragment;
import app.ads2.FullFilterFragment;
import app.collage.rotate.RotationDetector;
import java.util.List;
import loading.ImageLoader;
import app.ui.picker.ImageLabelAdapter;
import app.ui.picker.StickerAdapter;
import task.AsyncTaskBase;
import shop.AssetPickListener;
import w2.StickerFrameHelper;
import sticker.StickerItem;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
   public AsyncTaskBase editState;
   public Bitmap displayBitmap;
   public int containerHeight = 0;
   public int containerWidth = 0;
   public List<StickerItem> frameItems;
   public boolean isReady = true;
   public StickerFrameHelper controls;

   public boolean isSaving;
   public LinearLayout headerLayout;
   public LinearLayout bottomLayout;
   public RelativeLayout rootLayout;
   public LinearLayout colorPanelLayout;
   public int selectedButtonId;
   public FrameLayout decorContainer;
   public TextView titleText;
   public Button[] buttons;
   public StickerAdapter frameSelector;
   public LinearLayoutManager frameLayoutManager;
   public BlurEraserView blurView;
   public RecyclerView effectRecycler;
   public ItemAdapter effectAdapter;
   public RecyclerView menuRecycler;
   public ImageLabelAdapter menuAdapter;
   public ImageLoader adapterHelper;
   public CircleSizePaint brushSizePaint;
   public WaterMarkView waterMarkView;
   public FrameLayout watermarkViewContainer;
   public Parameter parameter;
   public LinearLayout adjustTab;
   public View overlayView2;
   public LinearLayout alphaPanel;
   public FullFilterFragment effectFragment2;
   public int maxCount=2;
   public int alpha = 255;
   public float baseZoom;
   public StickerAdapter frameAdapter;
   public FilterFragment effectProcessor;
   public Bitmap resultBitmap;
   public int frameIndex2;
   /**
    * -1 means no selection: initMatrices fits the bitmap on its own and touch dragging is
    * declined.
    */
   public int selectedIndex2 = -1;
   public Bitmap pendingBitmap;
   public Bitmap backupBitmap;
   public Bitmap maskBitmap;
   public Bitmap maskBitmap2;
   public Animation animIn,animOut,animShow,fadeAnimation;
   public Bundle savedState;
   public int containerId = foto.arte.selfie.camera.filter.beauty.R.id.pip_text_view_fragment_container;



   public FragmentActivity activity = this;
   public Context appContext =this;

   public Matrix imageMatrix;
   public Matrix baseMatrix;
   public Matrix maskMatrix;
   public int actionSave = 4;
   public int actionShare = 5;
   public int actionShareFallback = 3;



   /**
    * This view moves imageMatrix under touch, while baseMatrix and maskMatrix place the bitmap and
    * the mask. Every change is passed to the stickers through updateStickerMatrices.
    */
   public class BlurEraserView extends View {
      public float fitScale;
      public float availableHeight;
      public float imageLeft;
      public float imageTop;


      public float maxWidth;
      public float maxHeight;
      public RectF imageBounds = new RectF();
      public float defaultScale;

      public float lastTouchX;
      public float lastTouchY;
      public RectF clipRect = new RectF();

      public int activePointerId = -1;
      public RectF imageBounds2 = new RectF();

      /**
       * Flag 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG.
       */
      public Paint bitmapPaint = new Paint(3);
      public Paint linePaint = new Paint(3);

      public boolean isDrawable = true;

      public float[] center_point = new float[2];
      public PointF center_mid_point = new PointF();
      public boolean pressed = false;
      public RectF rect = new RectF();
      public int offsetY = 0;
      public int maxSize = 1280;
      public float frameWidth;
      public float imageHeight;
      public float imageWidth;


      public float lastX;
      public float lastY;


      public ScaleGestureDetector scaleDetector;
      public GestureDetector gestureDetector;
      public RotationDetector rotationGesture;
      public int blurLevel = 0;
      public RectF originalBounds = new RectF();


      public float dragDx, dragDy;
      public Matrix savedMatrix = new Matrix();
      public float rotation = 0.0F;
      public Path path3 = new Path();
      public Path path4 = new Path();

      /**
       * Only right and bottom are clamped to the image; left and top are used as given. Example:
       * with imageWidth 1000, left 200 and right 1200, right becomes 1000 and the width is 800.
       */
      public void cropBitmap(int left, int top, int right, int bottom) {
         Bitmap origin = backupBitmap;

         if (right > imageWidth) {
            right = (int) imageWidth;
         }

         if (bottom > imageHeight) {
            bottom = (int) imageHeight;
         }

         int width = right - left;
         int height = bottom - top;

         // A crop with zero or negative width or height leaves every field unchanged.
         if (width > 0 && height > 0) {
            backupBitmap = Bitmap.createBitmap(origin, left, top, width, height);

            displayBitmap = backupBitmap;
            FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).setSourceBitmap(backupBitmap);

            // The parameter is reapplied only when either field is nonzero; the overlay effect
            // below is applied every time.
            if (FrameEditorActivity.getParameter(FrameEditorActivity.this).primaryAdjust != 0 || FrameEditorActivity.getParameter(FrameEditorActivity.this).secondaryAdjust != 0) {
               FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).applyParameter(FrameEditorActivity.getParameter(FrameEditorActivity.this));
            }

            FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).applyOverlayEffect(FrameEditorActivity.getSelectedTab(FrameEditorActivity.this), FrameEditorActivity.getParameter(FrameEditorActivity.this));
            blurView.bitmapPaint.setAlpha(FrameEditorActivity.getAlpha(FrameEditorActivity.this));

            // Bitmap.createBitmap can return origin itself when the region is the whole bitmap, so
            // recycling without this check would free the bitmap now being displayed.
            if (origin != backupBitmap) {
               origin.recycle();
            }

            // Sizes are read again from the cropped bitmap before the bounds, guides and layout
            // are rebuilt from them.
            imageHeight = backupBitmap.getHeight();
            imageWidth = backupBitmap.getWidth();
            originalBounds.set(0.0F, 0.0F, imageWidth, imageHeight);


            updateBounds();
            initGuidePaths();
            setScaleMatrix(0);
         }
      }



      public void fitMatrix(Matrix matrix, float width, float height) {
         matrix.reset();
         // Taking the larger ratio makes the image cover the whole area, so one side overflows and
         // its offset goes negative. Example: an area of 1080 by 1600 and a 500 by 500 bitmap give
         // scale 3.2, a 1600 square, and left = imageLeft - 260.
         float scale = Math.max(maxHeight / width, maxWidth / height);
         float left = imageLeft + (maxHeight - width * scale) / 2F;
         float top = imageTop + (maxWidth - height * scale) / 2F;
         matrix.postScale(scale, scale);
         matrix.postTranslate(left, top);
      }


      /**
       * Does nothing until backupBitmap is set. Otherwise it rebuilds the scale, origin and all
       * three matrices from the container size and pushes the result to the stickers.
       */
      public void initMatrices() {
         if (backupBitmap != null) {
            updateBounds();
            offsetY = 0;
            frameWidth = FrameEditorActivity.this.containerWidth;
            float max;
            float dw;
            float dh;

            if (maskBitmap == null) {
               dw = backupBitmap.getWidth();
               dh = backupBitmap.getHeight();
            } else {
               dw = maskBitmap.getWidth();
               dh = maskBitmap.getHeight();
            }

            float ww = backupBitmap.getWidth();
            float wh = backupBitmap.getHeight();
            // This is the scale at which the bitmap covers the mask, as a center crop. Example: a
            // 600 by 800 mask over a 1200 by 1200 bitmap gives max(0.5, 0.667) = 0.667.
            max = Math.max(dw / ww, dh / wh);

            float m;
            // A nonzero count is subtracted directly as pixels; only zero falls back to the header
            // height dimension.
            if (FrameEditorActivity.getMaxCount(FrameEditorActivity.this) == 0) {
               m = getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.header_height);
            }
            else {
               m = FrameEditorActivity.getMaxCount(FrameEditorActivity.this);
            }
            availableHeight = FrameEditorActivity.this.containerHeight
                    - getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.frame_editor_padding_bitmap)
                    - FrameEditorActivity.getScaleFactor(FrameEditorActivity.this)
                    - getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.header_height) - m;


            boolean vertical;
            int width;
            int height;
            if (maskBitmap2 == null) {
               vertical = fitsVertically(backupBitmap);
               width = backupBitmap.getWidth();
               height = backupBitmap.getHeight();
            } else {
               vertical = fitsVertically(maskBitmap2);
               width = maskBitmap2.getWidth();
               height = maskBitmap2.getHeight();
            }

            if (vertical) {
               defaultScale = frameWidth / width;
               // updateBounds has just set maxHeight to containerWidth, so this left offset is
               // always 0.
               imageLeft = (int)((FrameEditorActivity.this.containerWidth - maxHeight) / 2F);
            } else {
               defaultScale = (availableHeight) / height;
               imageLeft = FrameEditorActivity.this.containerWidth / 2F - (width * defaultScale / 2F);
            }

            // The image is centred on half of containerHeight plus getScaleFactor, not on the
            // container alone.
            imageTop = (FrameEditorActivity.this.containerHeight + FrameEditorActivity.getScaleFactor(FrameEditorActivity.this)) / 2F - height * defaultScale / 2F ;
            if (FrameEditorActivity.this.selectedIndex2 == -1) {
               if (FrameEditorActivity.this.imageMatrix == null) {
                  FrameEditorActivity.this.imageMatrix = new Matrix();
               }

               FrameEditorActivity.this.imageMatrix.reset();
               if (fitsVertically(FrameEditorActivity.this.backupBitmap)) {
                  fitScale = frameWidth / FrameEditorActivity.this.backupBitmap.getWidth();
                  // lastY receives the horizontal offset and lastX the vertical one, matching the
                  // postTranslate(lastY, lastX) call below.
                  lastY = (int)((FrameEditorActivity.this.containerWidth - maxHeight) / 2F);
               } else {
                  fitScale = (availableHeight) / FrameEditorActivity.this.backupBitmap.getHeight();
                  lastY = FrameEditorActivity.this.containerWidth / 2F - FrameEditorActivity.this.backupBitmap.getWidth() * fitScale / 2F;
               }

               float centerY = (FrameEditorActivity.this.containerHeight
                       + FrameEditorActivity.getScaleFactor(FrameEditorActivity.this)) / 2F;
               float bitmapHeight = FrameEditorActivity.this.backupBitmap.getHeight();
               lastX = centerY - bitmapHeight * fitScale / 2F;
               FrameEditorActivity.this.imageMatrix.postScale(fitScale, fitScale);
               FrameEditorActivity.this.imageMatrix.postTranslate(lastY, lastX);
            }
            else {
               fitScale = defaultScale;
               if (FrameEditorActivity.this.imageMatrix == null) {
                  FrameEditorActivity.this.imageMatrix = new Matrix();
               }

               FrameEditorActivity.this.imageMatrix.reset();
               FrameEditorActivity.this.imageMatrix.postScale(max, max);
            }

            // Offset để CENTER_CROP mask
            float dx = -(ww * max - dw) / 2F;
            // dx and dy are half of the overflow, so the covered bitmap stays centred on the mask.
            // With the numbers above, the scaled bitmap is 800 square, dx = -(800 - 600) / 2 =
            // -100 and dy = 0.
            float dy = -(max * wh - dh) / 2F;

            // Thiết lập baseMatrix: scale + dịch chuyển
            FrameEditorActivity.this.baseMatrix = new Matrix();
            FrameEditorActivity.this.baseMatrix.reset();
            FrameEditorActivity.this.baseMatrix.postScale(defaultScale, defaultScale);
            FrameEditorActivity.this.baseMatrix.postTranslate(imageLeft, imageTop);

            // Thiết lập maskMatrix: áp dụng tương tự để mask khớp layout
            FrameEditorActivity.this.maskMatrix = new Matrix();
            FrameEditorActivity.this.maskMatrix.reset();
            FrameEditorActivity.this.maskMatrix.postScale(defaultScale, defaultScale);
            if (FrameEditorActivity.this.selectedIndex2 != -1) {
               // Post operations apply in call order, so with a selection the image matrix becomes
               // the cover scale, then defaultScale, then a translation to the mask origin plus dx
               // and dy.
               FrameEditorActivity.this.imageMatrix.postScale(
                       defaultScale,
                       defaultScale
               );
            }
            float maskTx = imageLeft ;
            float maskTy = imageTop ;

            FrameEditorActivity.this.maskMatrix.postTranslate(maskTx, maskTy);
            if (FrameEditorActivity.this.selectedIndex2 != -1) {
               FrameEditorActivity.this.imageMatrix.postTranslate(
                       maskTx + dx,
                       maskTy + dy
               );

               // This is the mask rectangle in screen coordinates, which onTouchEvent uses to
               // decide whether a drag may start. This branch reads maskBitmap, so any selection
               // other than -1 needs a mask loaded.
               this.imageBounds2.set(0.0F, 0.0F,
                       (float) FrameEditorActivity.this.maskBitmap.getWidth(),
                       (float) FrameEditorActivity.this.maskBitmap.getHeight());
               FrameEditorActivity.this.maskMatrix.mapRect(this.imageBounds2);
            }

            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getTransformMatrix());
         }
      }



      public final void initGuidePaths() {
         path3.reset();
         path4.reset();

         // These are guide lines through the image center that reach a fifth of the image beyond
         // each edge. Example: a 1000 by 500 image gives a vertical line at x 500 from y -100 to
         // 600.
         path3.moveTo(imageWidth / 2.0F, 0.0F - imageHeight / 5.0F);
         path3.lineTo(imageWidth / 2.0F, imageHeight * 6.0F / 5.0F);
         path4.moveTo(0.0F - imageWidth / 5.0F, imageHeight / 2.0F);
         path4.lineTo(imageWidth * 6.0F / 5.0F, imageHeight / 2.0F);
      }

      public void saveMatrix() {
         savedMatrix.set(imageMatrix);
      }

      @Override
      public void onDraw(Canvas canvas) {
         drawContent(canvas);
      }

      @Override
      public boolean onTouchEvent(MotionEvent ev) {
         scaleDetector.onTouchEvent(ev);
         gestureDetector.onTouchEvent(ev);

         // While the adjust panel shows on the first pass, every event is consumed here. Rotation
         // and dragging are skipped, and only the two-finger midpoint is recorded.
         if (FrameEditorActivity.isAdjustPanelVisible(FrameEditorActivity.this) && FrameEditorActivity.isFirstPass(FrameEditorActivity.this)) {
            if (ev.getPointerCount() == 2) {
               // 2 ngón: lưu midpoint
               this.dragDx = (ev.getX(0) + ev.getX(1)) / 2f;
               this.dragDy = (ev.getY(0) + ev.getY(1)) / 2f;
            }
            return true; // xử lý xong, không để rơi vào code vẽ
         }

         rotationGesture.onTouchEvent(ev);


         final int action = ev.getAction() & MotionEvent.ACTION_MASK;
         if(FrameEditorActivity.this.selectedIndex2 == -1)
         {
            // With no selection the view declines the event after the detectors have seen it.
            // Returning false on ACTION_DOWN also means it gets no later events of that gesture.
            return false;
         }
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               final float x = ev.getX();
               final float y = ev.getY();
               lastTouchX = x;
               lastTouchY = y;
               activePointerId = ev.getPointerId(0);
               // Chỉ cho kéo ảnh khi chạm bên trong vùng mask
               if (x >= imageBounds2.left && x <= imageBounds2.right
                       && y >= imageBounds2.top && y <= imageBounds2.bottom) {
                  isDrawable = false;
               } else {
                  isDrawable = true;
               }
               break;
            case MotionEvent.ACTION_MOVE:
               // Moves in a gesture that began outside the mask are declined, so the stickers are
               // not updated either.
               if (isDrawable) {
                  return false;
               }
               int pointerIndex = ev.findPointerIndex(activePointerId);
               final float x2 = ev.getX(pointerIndex);
               final float y2 = ev.getY(pointerIndex);

               // The image moves by the change since the previous event, so the moves add up to
               // the total finger travel.
               imageMatrix.postTranslate(x2 - lastTouchX, y2 - lastTouchY);

               updateImageBounds();
               lastTouchX = x2;
               lastTouchY = y2;
               invalidate();
               break;
            case MotionEvent.ACTION_UP:

               activePointerId = -1;
               pressed = false;

               break;
            case MotionEvent.ACTION_CANCEL:

               activePointerId = -1;
               pressed = false;

               break;
            case MotionEvent.ACTION_POINTER_UP:

               rotation = 0;
               pressed = false;
               final int pointerIndex1 = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
               final int pointerId = ev.getPointerId(pointerIndex1);

               // When the tracked finger lifts, tracking moves to the other finger and the last
               // position is reset to it, so the next move does not jump. The other index is
               // always 0 or 1, so this assumes two pointers.
               if (pointerId == activePointerId) {
                  final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                  lastTouchX = ev.getX(newPointerIndex);
                  lastTouchY = ev.getY(newPointerIndex);
                  activePointerId = ev.getPointerId(newPointerIndex);

               }
               break;
         }

         FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getTransformMatrix());
         postInvalidate();
         return true;
      }


      public void updateBounds() {
         // maxHeight takes the container width and maxWidth the container height minus baseZoom;
         // fitMatrix and initMatrices read them in this swapped sense.
         maxHeight = FrameEditorActivity.this.containerWidth;
         maxWidth = FrameEditorActivity.this.containerHeight -  baseZoom;
         initGuidePaths();
      }

      /**
       * The bitmap must be non-null. Unlike the two setters below, this one clears displayBitmap
       * and does not call startRender.
       */
      public void setBlurEraserBitmap(Bitmap bitmap) {
         displayBitmap = null;
         backupBitmap = bitmap;
         FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).setSourceBitmap(backupBitmap);
         imageHeight = backupBitmap.getHeight();
         imageWidth = backupBitmap.getWidth();
         setScaleMatrix(0);
      }

      public void setBrushesBitmap(Bitmap bitmap) {
         backupBitmap = bitmap;
         FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).setSourceBitmap(backupBitmap);
         FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).startRender();
         imageHeight = backupBitmap.getHeight();
         imageWidth = backupBitmap.getWidth();
         setScaleMatrix(0);
      }

      public void setDispersionBitmap(Bitmap bitmap) {
         backupBitmap = bitmap;
         FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).setSourceBitmap(backupBitmap);
         FrameEditorActivity.getStickerAdapter(FrameEditorActivity.this).startRender();
         imageHeight = backupBitmap.getHeight();
         imageWidth = backupBitmap.getWidth();
         setScaleMatrix(0);
      }

      public void setScaleMatrix(int mode) {
         getCenterOfImage();
         Matrix matrix = new Matrix();

         if (mode == 0) // reset
         {
            // offsetY is read here before initMatrices sets it back to 0, so this call must stay
            // ahead of initMatrices.
            if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
            {
               FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).rotate(-offsetY);
            }
            initMatrices();
            FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).refresh();
         } else if (mode == 1) // fit
         {
            // Fit mode reads maskBitmap, so it needs a mask to be loaded.
            fitMatrix(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());

         } else if (mode == 3) // rotate left
         {
            // offsetY keeps the total rotation in degrees, while the sticker view turns by the
            // opposite sign of each step.
            offsetY -= 90;
            // The pivot is the bitmap's bottom-right corner, not its center.
            matrix.postRotate(-90.0F, backupBitmap.getWidth(), backupBitmap.getHeight());
            saveTransformedBitmap(matrix);
            if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
            {
               FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).rotate(90.0F);
            }

         } else if (mode == 2) // rotate right
         {
            offsetY += 90;
            matrix.postRotate(90.0F, backupBitmap.getWidth(), backupBitmap.getHeight());
            saveTransformedBitmap(matrix);
            if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
            {
               FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).rotate(-90.0F);
            }

         } else if (mode == 4) // flip horizontal
         {
            matrix.postScale(-1.0F, 1.0F, backupBitmap.getWidth(), backupBitmap.getHeight());
            saveTransformedBitmap(matrix);
            if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
            {
               FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).flip();
            }
         } else if (mode == 5) // flip vertical
         {
            matrix.postScale(1.0F, -1.0F, backupBitmap.getWidth(), backupBitmap.getHeight());
            saveTransformedBitmap(matrix);
            if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
            {
               FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).flip();
            }

         }
         // Every mode ends here by updating the stickers and redrawing, including values outside 0
         // to 5.
         FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getTransformMatrix());
         postInvalidate();
      }

      public class EditorGestureListener extends GestureDetector.SimpleOnGestureListener {
         public EditorGestureListener() {}

         @Override
         public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
         }

         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous position minus the current one, so they are
            // negated to move the image with the finger.
            imageMatrix.postTranslate(-distanceX, -distanceY);

            BlurEraserView.updateBoundsFromOwner(BlurEraserView.this);
            BlurEraserView.this.invalidate();
            return true;
         }

      }

      public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
         public ScaleListener() {}

         @Override
         public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor(); // Lấy tỉ lệ thu phóng

            if (FrameEditorActivity.isAdjustPanelVisible(FrameEditorActivity.this) && FrameEditorActivity.isFirstPass(FrameEditorActivity.this)) {
               // In the adjust panel the zoom pivots on the view pivot instead of the mask center.
               float centerX = BlurEraserView.getPivotX(BlurEraserView.this);
               float centerY = BlurEraserView.getPivotY(BlurEraserView.this);
               imageMatrix.postScale(scale, scale, centerX, centerY);

            } else {
               if (detector.isInProgress()) {
                  float[] center2 = getCenterOfMask();
                  // The factor is the change since the last scale event, so the clamp limits one
                  // step, not the total zoom.
                  float clampedScale = Math.max(0.1f, Math.min(scale, 5.0f));
                  imageMatrix.postScale(clampedScale, clampedScale, center2[0], center2[1]);

               } else {
                  float[] center2 = getCenterOfMask();
                  float clampedScale = Math.max(0.1f, Math.min(scale, 5.0f));
                  imageMatrix.postScale(clampedScale, clampedScale, center2[0], center2[1]);
               }
            }


            BlurEraserView.updateBoundsFromOwner(BlurEraserView.this);
            BlurEraserView.this.invalidate();
            return true;
         }
      }


      public void applyParameter(Parameter parameter) {
         FrameEditorActivity.setParameter(FrameEditorActivity.this, new Parameter(parameter));
      }

      public void setBlurBitmap(int level) {
         // Negative levels count as 0. The blur runs only when the level changes and always starts
         // from backupBitmap, so backupBitmap stays the unblurred source and displayBitmap takes
         // the result.
         if (level < 0) {
            level = 0;
         }
         if (blurLevel != level) {
            BlurParams blurParams = new BlurParams();
            blurParams.width = backupBitmap.getWidth();
            blurParams.height = backupBitmap.getHeight();
            blurParams.radius = level;
            displayBitmap = BlurProcessor.blur(appContext, backupBitmap, blurParams);
            this.blurLevel = level;
            this.postInvalidate();
         }
      }

   }

   public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
      @Override
      public void onChildViewAdded(View parent, View child) {
         // Every added child is cast to DecorateView, so the container must hold only DecorateView
         // children or this throws ClassCastException.
         DecorateView textStickerView = (DecorateView) child;
         textStickerView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {

            @Override
            public void onTouchUp(BaseData baseData) {
               // On touch-up the sticker data takes the transform that is current at that moment.
               baseData.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
            }
         });
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {
      }
   }

}

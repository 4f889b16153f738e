package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;
import com.safedk.android.utils.Logger;
import task.AsyncTaskBase;
import app.eraser.EraserView;
import foto.arte.selfie.camera.filter.beauty.R;
import app.ads2.BlurFragment;
import app.ads2.FilterFragment;
import shop.AssetPickListener;
import w2.StickerFrameHelper;
import sticker.StickerSelectionHelper;
import item.ItemAdapter;
import app.ui.picker.StickerAdapter;
import app.ui.picker.SwatchAdapter;
import app.collage.rotate.RotationDetector;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    public Button[] buttons;
    public FrameLayout stickerContainer;
    public FrameLayout watermarkViewContainer;
    public StickerFrameHelper controls;
    public float adHeight;
    public ViewFlipper viewFlipper;
    public ItemAdapter adjustPanel;
    public FilterFragment effectProcessor;
    public StickerAdapter frameAdapter;
    public AsyncTaskBase editState;
    public BlurFragment backgroundFragment;
    public float imageScale;
    public Parameter parameter;
    public SeekBar alphaSeekBar;
    public int selectedIndex;
    public Bitmap maskBitmap;
    public Bitmap maskBitmap2;
    public Bitmap backupBitmap;
    public LinearLayout bottomLayout;
    public FrameLayout decorContainer;
    public LinearLayout colorPanelLayout;
    public LinearLayout bottomBar;
    public Bitmap displayBitmap;
    public LinearLayout headerLayout;
    public RelativeLayout eraserEditLayout;
    public LinearLayout alphaPanel;
    public RelativeLayout rootLayout;
    public LinearLayout bottomBar2;
    public Matrix imageMatrix;
    public SwatchAdapter swatchAdapter;
    public Bundle extras;
    public SeekBar adjustSeekBar;
    public LinearLayoutManager colorLayoutManager;
    public EraserView eraserView;
    public LinearLayoutManager frameLayoutManager;
    public StickerView activeStickerView;
    public RecyclerView watermarkRecycler;
    public RelativeLayout bottomBar3;
    public LinearLayout blurLayout;
    public boolean ready;
    public BlurEraserView editorView;
    public RelativeLayout actionBar;
    public boolean initialized;
    public Animation animIn;
    public SeekBar brushSizeSeekBar;
    public boolean saved;
    public SeekBar motionAngleSeekBar;
    public boolean modified;
    public Animation animOut;
    public SeekBar blurSeekBar;
    public View overlayView2;
    public Animation animShow;
    public SeekBar focalHorizontalSeekBar;
    public Bitmap pendingBitmap;
    public StickerSelectionHelper controlListener;
    public SeekBar focalVerticalSeekBar;
    /**
     * These codes are compared with the action passed to SaveTask, so callers must pass exactly
     * these values.
     */
    public  int actionSave=4;
    public  int actionShare=5;
    public  int actionShareFallback=3;
    public FragmentActivity activity = this;
    public Context appContext = this;
    public int layoutMode = 2;
    public Matrix drawMatrix = new Matrix();
    public int selectedIndex2 = -1;
    public int containerId = R.id.pip_text_view_fragment_container;
    public boolean active = true;
    public int alpha = 255;
    public boolean cutEnabled = false;
    public boolean eraserMode = false;
    public boolean eraseMode = false;
    public boolean alphaVisible = false;
    public boolean blurMode = false;
    public boolean firstPass = true;
    public int lastSelectedIndex = -1;
    public boolean processing = false;
    public boolean closing = false;

    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {


            case R.id.btn_sticker_focal_zoom:
                this.bottomBar.setVisibility(View.GONE);
                this.actionBar.setVisibility(View.VISIBLE);
                this.focalHorizontalSeekBar.setProgress(this.activeStickerView.getFocalZoomHorizontal());
                this.focalVerticalSeekBar.setProgress(this.activeStickerView.getFocalZoomVertical());
                return;
            case R.id.btn_focal_zoom_sticker_done:
                this.bottomBar.setVisibility(View.VISIBLE);
                this.actionBar.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_motion_blur:
                this.bottomBar.setVisibility(View.GONE);
                this.bottomBar3.setVisibility(View.VISIBLE);
                // The cast truncates the blur distance toward zero before it becomes seek bar
                // progress.
                int blurSize = (int) (1.0f * this.activeStickerView.getMotionBlurDistance());
                this.brushSizeSeekBar.setProgress(blurSize);
                this.brushSizeSeekBar.setMax(100);
                int blurAngle = (int) (1.0f * this.activeStickerView.getMotionBlurAngle());
                this.motionAngleSeekBar.setProgress(blurAngle);
                this.motionAngleSeekBar.setMax(100);
                return;
            case R.id.btn_motion_blur_sticker_done:
                this.bottomBar.setVisibility(View.VISIBLE);
                this.bottomBar3.setVisibility(View.GONE);
                return;

            case R.id.btn_frame_hair_color_none:
                // "None" restores the sticker's own defaultColorBitmap.
                this.activeStickerView.setColorBitmap(this.activeStickerView.defaultColorBitmap);
                return;
            case R.id.btn_frame_hair_color_back:
                hideHairColorPanel();
                return;

            case R.id.btn_sticker_blur:
                showBlurPanel();
                return;
            case R.id.btn_blur_sticker_done:
                hideBlurPanel();
                return;
            case R.id.btn_sticker_transparent:
                showAlphaControls();
                return;
            case R.id.btn_transparent_sticker_done:
                hideTransparentPanel();
                return;
            case R.id.btn_sticker_eraser:
                startEraser();
                return;
            case R.id.btn_eraser_sticker_done:
                finishEraser(true);
                return;
            case R.id.btn_sticker_skew:
                startSkew();
                return;
            case R.id.apply_skew:
                finishSkew(true);
                return;
            case R.id.resetSkew:
                this.adjustPanel.reset();
                return;

            case R.id.btn_frame_hair_color:
                showHairColorPanel();
                return;

            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                return;

            case R.id.btn_eraser_redo:
                this.eraserView.redo();
                return;
            default:
                return;
        }
    }



    public final void hideBlurPanel() {
        this.blurMode = false;
        this.bottomBar.setVisibility(View.VISIBLE);
        this.blurLayout.setVisibility(View.GONE);
    }

    public final void hideTransparentPanel() {
        this.alphaVisible = false;
        this.bottomBar.setVisibility(View.VISIBLE);
        this.alphaPanel.setVisibility(View.GONE);
    }


    public final void showBlurPanel() {
        this.blurMode = true;
        this.bottomBar.setVisibility(View.GONE);
        this.blurLayout.setVisibility(View.VISIBLE);
        this.blurSeekBar.setProgress(FileLocator.toProgress(this.activeStickerView.getBlurSticker()));
    }

    public final void startEraser() {
        this.eraserMode = true;
        this.eraserView = null;
        // Each eraser session gets a new EraserView bound to the current sticker and the shared
        // imageMatrix.
        this.eraserView = new EraserView(this, this.activeStickerView);
        this.eraserView.setBitmapAlpha(this.activeStickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        this.eraserView.setPipMatrix(this.imageMatrix);
        this.eraserView.setCallbackListener(() -> invalidateCurrentView());
        // Eraser settings are restored 50 ms later rather than inline.
        this.eraserView.postDelayed(() -> restoreEraserSettings(), 50L);
        this.decorContainer.addView(this.eraserView);
        showEraserPanel();
        this.eraserEditLayout.setVisibility(View.VISIBLE);
        this.eraserEditLayout.bringToFront();
        this.bottomBar.setVisibility(View.INVISIBLE);
        if (!this.firstPass) {
            applyFirstPassState();
        }
    }

    public final void finishEraser(boolean z) {
        // Returns early when no eraser is open, so repeated calls do nothing.
        if (this.eraserView == null) {
            return;
        }
        // With true, the erased bitmap replaces the sticker and its transform is reset. With
        // false, the edit is dropped. Matrices and alpha are restored in both cases.
        if (z) {
            this.activeStickerView.setBitmapSticker(this.eraserView.getSourceBitmap());
            this.activeStickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        this.eraserView.restoreMatrices();
        refreshStickers();
        this.activeStickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.decorContainer.removeView(this.eraserView);
        this.eraserView = null;
        this.eraserEditLayout.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        if (!this.firstPass) {
            hideWaterMark();
        }
    }

    public final void startSkew() {
        this.cutEnabled = true;
        this.adjustPanel = new ItemAdapter(this, this.activeStickerView, this.activeStickerView.getSavedStickerBitmap());
        // Hides the sticker while the skew overlay draws its editable copy.
        this.activeStickerView.setBitmapAlpha(0);
        this.decorContainer.addView(this.adjustPanel);
        this.headerLayout.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.INVISIBLE);
    }

    public final void finishSkew(boolean z) {
        // Returns early when no skew session is open, so repeated calls do nothing.
        if (this.adjustPanel == null) {
            return;
        }
        if (z) {
            this.activeStickerView.setStickerSource(this.adjustPanel.getSourceBitmap());
            this.activeStickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        // Always restores full opacity, not whatever alpha the sticker had before startSkew.
        this.activeStickerView.setBitmapAlpha(255);
        this.decorContainer.removeView(this.adjustPanel);
        this.adjustPanel = null;
        this.headerLayout.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.cutEnabled = false;
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoration can run before these fields are set, so each helper and container is created
        // or looked up only when still null.
        if (this.controls == null) {
            this.controls = new StickerFrameHelper();
        }

        if (this.controlListener == null) {
            this.controlListener = new StickerSelectionHelper();
        }
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            // Brought to front so stickers draw above the editor view, which reloadImage inserts
            // at index 0.
            this.stickerContainer.bringToFront();
        }
        if (this.watermarkViewContainer == null) {
            this.watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            this.watermarkViewContainer.bringToFront();
        }
        if (this.controls != null) {
            this.controls.restoreState(this.activity, savedInstanceState, this.stickerContainer, this.containerId, null);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state is written into the same bundle that onRestoreInstanceState hands to
        // controls.restoreState.
        if (this.controls != null) {
            this.controls.saveState(outState, this.stickerContainer, null);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.editState != null) {
            // Passing true also allows the running background work to be interrupted, not just
            // queued work to be skipped.
            this.editState.cancel(true);
        }
    }

    public final void reloadImage(Bitmap source) {
        // Both backupBitmap and displayBitmap are fresh copies from Bitmap.createBitmap, so later
        // edits leave the caller's bitmap untouched.
        setSourceBitmaps(source);

        if (effectProcessor != null) {
            effectProcessor.setSourceBitmap(backupBitmap);
            // The adjust parameters are reapplied only when one of them is nonzero. The overlay
            // effect is always reapplied for lastSelectedIndex.
            if (this.parameter.primaryAdjust != 0 || this.parameter.secondaryAdjust != 0) {
                effectProcessor.applyParameter(this.parameter);
            }
            effectProcessor.applyOverlayEffect(lastSelectedIndex, this.parameter);
        }

        this.rootLayout.removeView(this.editorView);
        this.editorView = new BlurEraserView(this.activity);
        // -2 is WRAP_CONTENT. Rule 13 with -1 is CENTER_IN_PARENT set to true.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13, -1);
        // The new view starts with the current alpha, so opacity survives a reload.
        this.editorView.bitmapPaint.setAlpha(this.alpha);
        // Index 0 puts the editor view beneath every other child of rootLayout.
        this.rootLayout.addView(this.editorView, 0, layoutParams);
        refreshLayout();
    }

    public final void deselectAllStickers() {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View childAt = this.stickerContainer.getChildAt(i);
                // Only StickerView children are deselected. Other child views are skipped.
                if (childAt != null && (childAt instanceof StickerView)) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
    }

    public final void initMenuButtons() {
        // Nine slots, filled in this fixed order of menu buttons.
        this.buttons = new Button[9];
        this.buttons[0] = (Button) findViewById(R.id.button_frame_overlay);
        this.buttons[1] = (Button) findViewById(R.id.button_pip);
        this.buttons[2] = (Button) findViewById(R.id.button_pip_layout);
        this.buttons[3] = (Button) findViewById(R.id.button_pip_sticker);
        this.buttons[4] = (Button) findViewById(R.id.button_pip_blender);
        this.buttons[5] = (Button) findViewById(R.id.button_pip_blur);
        this.buttons[6] = (Button) findViewById(R.id.button_pip_watermark);
        this.buttons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        this.buttons[8] = (Button) findViewById(R.id.button_overlay);
    }

    public final void setSourceBitmaps(Bitmap bitmap) {
        backupBitmap = Bitmap.createBitmap(bitmap);
        displayBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void setImageBitmaps(int i, Bitmap bitmap, Bitmap bitmap2) {
        // A negative index is clamped to 0 before it is stored.
        if (i < 0) {
            i = 0;
        }
        // If either bitmap is null, both masks are cleared and selectedIndex2 goes back to -1.
        if (bitmap == null || bitmap2 == null) {
            this.maskBitmap2 = null;
            this.maskBitmap = null;
            this.selectedIndex2 = -1;
            if (this.editorView != null) {
                this.editorView.initMatrices();
                this.editorView.invalidate();
                return;
            }
            return;
        }
        this.selectedIndex2 = i;
        // Earlier masks are recycled before being replaced, so the activity owns the bitmaps it is
        // given. Callers must not use the previous ones afterwards.
        if (this.maskBitmap2 != null) {
            this.maskBitmap2.recycle();
        }
        // The first bitmap argument becomes maskBitmap2 and the second becomes maskBitmap.
        this.maskBitmap2 = bitmap;
        if (this.maskBitmap != null) {
            this.maskBitmap.recycle();
        }
        this.maskBitmap = bitmap2;
        if (this.editorView != null) {
            this.editorView.initMatrices();
            this.editorView.invalidate();
        }
        FileLocator.refreshMedia(this.appContext);
    }

    public final void showHairColorPanel() {
        this.eraseMode = true;
        this.bottomBar.setVisibility(View.GONE);
        this.bottomBar2.setVisibility(View.VISIBLE);
    }

    public final void hideHairColorPanel() {
        this.eraseMode = false;
        this.bottomBar.setVisibility(View.VISIBLE);
        this.bottomBar2.setVisibility(View.GONE);
    }



















    public class BlurEraserView extends View {
        public float imageHeight;
        public float availableHeight;
        public float imageLeft;
        public float imageTop;
        public float maxWidth;
        public float maxHeight;
        public float defaultScale;
        public float fitScale;
        public float lastTouchX;
        public float lastTouchY;
        public float dragDx;
        public int maxSize = 1280;
        public RectF imageBounds = new RectF();
        public RectF clipRect = new RectF();
        public int activePointerId = -1;
        public RectF imageBounds2 = new RectF();
        /**
         * Flag 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG for smoother scaled drawing.
         */
        public Paint bitmapPaint = new Paint(3);
        public Paint blendPaint = new Paint(3);
        public float[] maskCenterBuffer = new float[2];
        public RectF clipRect2 = new RectF();
        public boolean drawEnabled = true;
        public Paint maskPaint = new Paint(3);
        public float[] centerBuffer = new float[2];
        public PointF centerPoint = new PointF();
        public Path edgePath = new Path();
        public Path outlinePath = new Path();
        public boolean dragging = false;
        public RectF originalBounds = new RectF();
        public float baseRotation = 0.0f;
        /**
         * Snap tolerance in degrees, used by every right-angle check in rotationListener.
         */
        public float snapTolerance = 4.0f;
        public RotationDetector.OnRotationListener rotationListener = new RotationDetector.OnRotationListener(){
            @Override
            public void onRotation(RotationDetector rotationDetector) {
                float angle = rotationDetector.getAngle();
                float baseimageRotation= getRotationDegrees ( outerActivity().imageMatrix);

                // Flags a snap when the rotation comes within the tolerance of a right angle.
                if(baseimageRotation == 0 || baseimageRotation == 90 || baseimageRotation == 180 || baseimageRotation == -180 ||baseimageRotation == -90){
                    // While the image sits at a right angle and the gesture is still within
                    // snapTolerance of the last applied angle, this returns before rotating and
                    // before updating baseRotation. For example, with baseRotation 0 and angle -3
                    // nothing turns. Once the gap reaches 4 degrees, the whole accumulated delta
                    // is applied in one step.
                    if (Math.abs(baseRotation - angle) < snapTolerance) {
                        dragging = true;
                        return;
                    }
                }

                // Each check below compares the matrix angle, minus the pending delta, against one
                // right angle, using the same snapTolerance.
                if (Math.abs((baseimageRotation - (baseRotation - angle))) < snapTolerance) {
                    dragging = true;
                }
                if (Math.abs((90 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                if (Math.abs((180 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                if (Math.abs((-180 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                // The else pairs only with this -90 check, so the final value of dragging is
                // decided here.
                if (Math.abs((-90 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                else{
                    dragging = false;
                }
                // The image centre is the pivot, so the image turns in place instead of around the
                // view origin.
                PointF center = getCenterOfImage();

                // Rotates by the change since the previous event, not by the absolute gesture
                // angle. With baseRotation 10 and angle 4, the matrix turns 6 degrees about the
                // image centre.
                outerActivity().imageMatrix.postRotate(baseRotation - angle, center.x, center.y);

                // Stores the angle just applied, so the next event's delta starts from here.
                baseRotation = angle;
                invalidate();
            }
        };
        public Paint borderPaint = new Paint();
        public int blurLevel = 0;
        public int offsetY = 0;
        public float imageWidth = 0.0f;
        public float containerWidth = 0.0f;
        public Matrix savedMatrix = new Matrix();
        public Path outlinePath2 = new Path();
        public Path clipPath = new Path();
        public float dragDy;
        public ScaleGestureDetector scaleGestureDetector;
        public GestureDetector gestureDetector;
        public  float lastX;
        public float lastY;
        public RotationDetector rotationGesture;
    }

    public class SaveTask extends AsyncTaskBase<Object, Object, Object> {
        public int action = 0;
        public Uri imageUri=null;
        public SaveTask() {
        }

        // Starts the activity only when an intent is given, logging the call.
        public static void startActivitySafely(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            // A null intent is dropped without starting anything.
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        @Override
        public Object doInBackground(Object... objArr) {
            if (objArr != null) {
                // Only the first argument is read, as the action code. Without arguments, action
                // stays 0, which matches none of actionSave, actionShare or actionShareFallback,
                // so onPostExecute only dismisses the dialog.
                this.action = ((Integer) objArr[0]).intValue();
            }


            this.imageUri = BlurEraserView.exportFromOwner(FrameEditorActivity.this.editorView);

            return null;
        }

        @Override
        public void onPreExecute() {
            getFrameMaker(FrameEditorActivity.this).show();
        }

        @Override
        public void onPostExecute(Object obj) {
            getFrameMaker(FrameEditorActivity.this).dismiss();


            // A save finishes the activity after the toast. The two share actions leave the editor
            // open.
            if (this.action == FrameEditorActivity.this.actionSave) {
                super.onPostExecute(obj);
                // Gravity 17 is CENTER, and duration 1 is Toast.LENGTH_LONG.
                Toast makeText = Toast.makeText(FrameEditorActivity.this.appContext, String.format(FrameEditorActivity.this.getString(R.string.save_image_message), new Object[]{FrameEditorActivity.this.getString(R.string.directory)}), 1);
                makeText.setGravity(17, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
                makeText.show();
                FrameEditorActivity.this.finish();
            } else if (this.action == FrameEditorActivity.this.actionShare) {
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/*");
                    // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION. On API 24 and later it lets
                    // the receiving app read the exported content URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(1);
                    }
                    intent.putExtra("android.intent.extra.STREAM", this.imageUri);
                    intent.putExtra("android.intent.extra.TEXT",
                            FrameEditorActivity.this.getString(R.string.hashtag_twitter) +
                                    " ");
                    // Limiting the intent to this package makes startActivity throw when that app
                    // is missing. The catch below then shows a notice and falls back to the
                    // chooser.
                    intent.setPackage("com.instagram.android");

                    startActivitySafely(FrameEditorActivity.this, intent);
                } catch (Exception e) {
                    Toast makeText2 = Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), 1);
                    makeText2.setGravity(17, makeText2.getXOffset() / 2, makeText2.getYOffset() / 2);
                    makeText2.show();
                    FrameEditorActivity.this.shareViaChooser(this.imageUri);
                }
            } else if (this.action == FrameEditorActivity.this.actionShareFallback) {
                FrameEditorActivity.this.shareViaChooser(this.imageUri);
            }
        }
    }

    public class ApplyBlurTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voidArr) {
            // Rendering runs off the UI thread. The dialog shown in onPreExecute is dismissed in
            // onPostExecute.
            return FrameEditorActivity.this.editorView.renderBitmap();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getFrameMaker(FrameEditorActivity.this).show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getFrameMaker(FrameEditorActivity.this).dismiss();
            // All stickers are removed before the rendered bitmap replaces the editor content.
            FrameEditorActivity.this.stickerContainer.removeAllViews();

            // The editor is refreshed only when sticker views remain, and the active sticker is
            // cleared either way.
            if (!getStickerViews(FrameEditorActivity.this).isEmpty()) {
                refreshEditor(FrameEditorActivity.this);
            }
            setStickerView(FrameEditorActivity.this, null);
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
        }
    }
}

package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.WaterMarkView;
import com.bramerel.frame.ads.AdHelper;
import com.bramerel.helper.util.FileLocator;
import com.safedk.android.utils.Logger;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;

import image.ImagePicker;

import collage.ui.IntentLauncher;

import item.ItemAdapter;
import loading.ImageLoader;
import common.NetworkUtil;
import premium.PremiumHelper;
import image.UriResolver;

import app.eraser.EraserView;

import r4.ItemCache;

import app.ui.picker.ImageLabelAdapter;
import app.ui.picker.SwatchAdapter;

import app.ads2.BlurEffectFragment;
import app.ads2.BlurFragment;
import app.ads2.BrushFragment;
import app.ads2.CropFragment;
import app.ads2.EraserFragment;
import app.ads2.FrameImageFragment;
import app.ads2.FullFilterFragment;
import app.ads2.GlitchFragment;
import app.ads2.PipFragment;
import app.ads2.StickerEditorFragment;
import app.ads2.StickerFrameFragment;

import shop.AssetPickListener;
import w2.StickerFrameHelper;
import sticker.StickerItem;
import sticker.StickerSelectionHelper;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    public static final int[] selectedIconRes;
    public ImagePicker imagePicker;
    public FrameLayout stickerContainer;
    public Bitmap cachedBitmap;
    public StickerEditorFragment effectFragment;
    public StickerFrameHelper controls;
    public float baseZoom;
    public ViewFlipper viewFlipper;
    public jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    public StickerView stickerView;
    public int selectedButtonId;
    public StickerFrameFragment options;
    public ItemAdapter adjustPanel;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment effectFragment2;
    public GlitchFragment brushFragment;
    public BlurEffectFragment adjustFragment;
    public HorizontalScrollView footerScrollView;
    public PipFragment bottomFragment;
    public BrushFragment blendFragment;
    public String pendingName;
    public EraserFragment motionFragment;
    public WaterMarkView waterMarkView;
    public boolean isSaving;
    public BlurFragment backgroundFragment;
    public ImageLoader imageLoaderHolder;
    public CropFragment cropFragment;
    public float adHeight;
    public int frameIndex2;
    public TextView titleText2;
    public ImageLabelAdapter frameAdapter2;
    public TextView subtitleText;
    public Bitmap maskBitmap;
    public Bitmap maskBitmap2;
    public Bitmap backupBitmap;
    public LinearLayout colorPanelLayout;
    public LinearLayout bottomLayout;
    public LinearLayout bottomBar;
    public Bitmap displayBitmap;
    public ImageButton eraserCutButton;
    public RelativeLayout rootLayout;
    public int frameIndex;
    public Matrix imageMatrix;
    public SwatchAdapter swatchAdapter;
    public Bundle savedState;
    public SeekBar alphaSeekBar;
    public LinearLayoutManager frameLayoutManager;
    public EraserView eraserView;
    public StickerView activeStickerView;
    public RecyclerView watermarkRecycler;
    public boolean eraserActive;
    public BlurEraserView editorView;
    public boolean blurActive;
    public boolean brushMode;
    public StickerSelectionHelper controlListener;
    public int actionShare = 4;
    public int actionShareFallback = 5;
    public int actionSave = 3;
    public FragmentActivity activity = this;
    public Context appContext = this;
    public Matrix drawMatrix = new Matrix();
    public int containerHeight = 0;
    public int containerWidth = 0;
    public int containerId = R.id.pip_text_view_fragment_container;
    public boolean hasUnsavedChanges = false;
    public boolean cutEnabled = false;
    public boolean eraserMode = false;
    public boolean eraseMode = false;
    public boolean alphaVisible = false;
    public boolean blurMode = false;
    public boolean firstPass = true;
    public List<StickerItem> frameItems2 = new ArrayList<>();
    public List<StickerItem> savedFrameItems = new ArrayList<>();
    public boolean isDirty = false;
    public int lastSelectedIndex = -1;

    /**
     * Every tap first ends any eraser session and clears the active sticker's selection, so a tool
     * never opens on top of a half-finished erase.
     */
    public void myClickHandler(View aView) {
        finishEraser(false);
        if (activeStickerView != null)
            activeStickerView.setViewSelected(false);

        int id = aView.getId();
        // Tapping the button whose panel is already open collapses the flipper to child 9, the
        // resting state that onBackPressed also returns to, and clears the selection.
        if (this.selectedButtonId == id) {
            switchTab(9);
            selectedButtonId = -1;
            return;
        }
        // Buttons that return here remember their id so a second tap can collapse the panel; those
        // that set -1 open no flipper panel of their own.
        if (this.selectedButtonId != id) {
            if (id == R.id.button_frame_overlay) {
                switchTab(9);
                selectedButtonId = -1;
                showFrameImageFragment();

                return;
            } else if (id == R.id.button_overlay) {
                switchTab(8);
                this.selectedButtonId = id;
                return;
            } else if (id == R.id.button_pip_sticker) {
                this.setImageBitmaps(0, null, null);
                switchTab(3);
                this.selectedButtonId = id;
                IntentLauncher.launchTarget(this, "Frame-Sticker");
                editorView.saveMatrix();
                return;
            } else if (id == R.id.button_pip_text) {
                this.switchTab(9);
                if (controls != null)
                    controls.attach(activity, stickerContainer, containerId);

                this.selectedButtonId = -1;
                IntentLauncher.launchTarget(this, "Frame-Text");
                return;
            } else if (id == R.id.button_pip_adj) {
                this.switchTab(9);
                commitEdit();
                this.selectedButtonId = -1;
                IntentLauncher.launchTarget(this, "Frame-Adjustment");
                return;
            } else if (id == R.id.button_pip) {
                switchTab(1);
                selectedButtonId = id;
                IntentLauncher.launchTarget(this, "Frame-FrameBtn");
                return;
            } else if (id == R.id.button_save_pip_image) {
                // Once firstPass is false the pending-changes flag is ignored and save goes
                // straight to requestSave. Otherwise a press with pending changes only resets the
                // matrix, removes sticker views and enters the saving state, then returns without
                // requesting a save.
                if (!firstPass) {
                    hasUnsavedChanges = false;
                }
                if (hasUnsavedChanges) {
                    editorView.resetMatrix();
                    hasUnsavedChanges = false;

                    removeStickerViews();
                    setSavingState(true);

                    return;
                }

                this.requestSave(actionSave);
            } else if (id == R.id.button_cancel_pip_image) {
                // Same rule as save: after the first pass, cancel always exits; during it, pending
                // changes are rolled back instead of leaving.
                if (firstPass == false) {
                    hasUnsavedChanges = false;
                }
                if (hasUnsavedChanges) {
                    editorView.resetMatrix();
                    resetEditState();
                } else {
                    exitEditor();
                }
            } else if (id == R.id.button_pip_layout) {
                this.switchTab(2);
                this.selectedButtonId = id;
                IntentLauncher.launchTarget(this, "Frame-Tool");
                return;
            } else if (id == R.id.button_straighten_rotate_left) {
                // setScaleMatrix codes as used here: 3 rotates left, 2 rotates right, 5 flips
                // horizontally, 4 flips vertically.
                this.editorView.setScaleMatrix(3);
            } else if (id == R.id.button_straighten_rotate_right) {
                this.editorView.setScaleMatrix(2);
            } else if (id == R.id.button_straighten_flip_horizontal) {
                this.editorView.setScaleMatrix(5);
            } else if (id == R.id.button_straighten_flip_vertical) {
                this.editorView.setScaleMatrix(4);
            } else if (id == R.id.button_pip_crop) {
                switchTab(9);
                showCropFragment();
                this.selectedButtonId = -1;
                IntentLauncher.launchTarget(this, "Frame-Crop");
                return;
            } else if (id == R.id.button_pip_blur) {
                applyBlurEffect();
            } else if (id == R.id.button_pip_brush) {
                showBrushFragment();
            } else if (id == R.id.button_pip_blender) {
                this.switchTab(4);
                this.selectedButtonId = id;
                return;
            } else if (id == R.id.btn_sticker_shop) {
                // 2311 is the request code that onActivityResult handles for the sticker shop
                // result.
                openShop(2311);
                return;
            } else if (id == R.id.button_pip_cut) {
                this.switchTab(9);
                this.selectedButtonId = -1;
                // Request code 9 comes back to onActivityResult, which offers the cut flow for the
                // picked image.
                pickImageFromGallery(9);
                return;
            } else if (id == R.id.button_pip_dispersion) {
                this.switchTab(9);
                this.selectedButtonId = -1;
                return;
            } else if (id == R.id.button_pip_motion) {
                returnToMainMode();
                return;
            } else if (id == R.id.button_pip_watermark) {
                switchTab(6);
                this.selectedButtonId = id;
            } else if (id == R.id.button_pip_pip) {
                showPipEffect();
            } else if (id == R.id.button_pip_glitch) {
                showGlitchEffect();
            } else if (id == R.id.button_pip_color) {
                applyColorSplash();
            } else if (id == R.id.button_pip_blur_effect) {
                showEffectFragment();
            } else if (id == R.id.btn_sticker_echo) {
                showEchoFragment();
            } else if (this.effectFragment2 != null && this.effectFragment2.isVisible()) {
                this.effectFragment2.myClickHandler(aView);
                return;
            }
        }
    }

    /**
     * Only the size of the source is used; its pixels are not copied. The result is filled with
     * opaque black (ARGB 0xFF000000).
     */
    public Bitmap createBlankBitmap(Bitmap b) {
        Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas aCanvas = new Canvas(b2);
        aCanvas.drawColor(-16777216);
        return b2;
    }

    public final void animateToolbars() {
        // Jump the footer down by its own height with zero duration, then slide it and the flipper
        // back to translation 0 over 200 ms.
        footerScrollView.animate()
            .translationY(footerScrollView.getHeight())
            .setDuration(0)
            .start();
        footerScrollView.animate()
            .translationY(0)
            .setDuration(200)
            .start();
        viewFlipper.animate()
            .translationY(0)
            .setDuration(200)
            .start();
    }

    public final void initScreenAndAds() {
        imageLoaderHolder = new ImageLoader(this);

        // 140 dp converted to pixels, e.g. a density of 2.0 gives 280 px.
        baseZoom = 140 * getResources().getDisplayMetrics().density;

        WindowManager wm = getWindowManager();
        // The class targets API 13, where Display.getSize is available; the else branch uses the
        // older width/height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            containerWidth = size.x;
            containerHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            containerWidth = display.getWidth();
            containerHeight = display.getHeight();
        }
        rootLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        // Offline, the banner slot is collapsed to zero height and adHeight is 0 so no space is
        // reserved for an ad.
        if (NetworkUtil.isNetworkAvailable()) {
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }

        // Premium users never see the banner even when online; others get one only when online.
        if (PremiumHelper.isPremium(appContext)) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_frame_sponsored);
            frameLayout.setVisibility(View.GONE);
        } else if (NetworkUtil.isNetworkAvailable()) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_frame_sponsored);
            AdHelper.showBanner(this, frameLayout, 1);
        }
    }

    public final void hideWaterMark() {
        // The watermark is hidden only while a save is in progress.
        if (isSaving && (waterMarkView != null))
            waterMarkView.setWatermarkShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int orientation;
        int num;
        String effect;
        if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                effect = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (options != null) {
                        // The pack index is read before reloadPacks, so the same pack is
                        // reselected by position after the list changes.
                        num = options.getPackIndex(effect);
                        options.reloadPacks();
                        options.selectPack(num);
                    }
                } else {
                    // Without a finished download, a non-empty sticker name selects its pack by
                    // name; null or empty is ignored.
                    if (effect != null && !effect.equals("")) {
                        if (options != null) {
                            options.selectPackByName(effect);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            int imageOrientation = getImageOrientation(data.getData());
            ImagePicker picker = new ImagePicker(this);
            picker.setCallback(new ImagePicker.ImagePickerCallback() {

                // A null intent is dropped instead of being started.
                public void startActivityForResultLogged(FragmentActivity target, Intent intent, int request) {
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
                    if (intent == null) {
                        return;
                    }
                    target.startActivityForResult(intent, request);
                }

                @Override
                public void onImagePicked() {
                    // The cut screen returns under request code 10, handled below by reading its
                    // output file.
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.filePath);
                    intent.putExtra("orientationImage", imageOrientation);
                    intent.putExtra("from", -2);
                    startActivityForResultLogged(FrameEditorActivity.this, intent, 10);

                }

                @Override
                public void onLoadStarted() {
                    imageLoaderHolder.show();
                }

                @Override
                public void onLoadFinished() {
                    imageLoaderHolder.hide();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            FileInputStream fis = null;
            try {
                // The cut screen's result is read from an app-private file; if it is missing,
                // nothing is shown.
                fis = openFileInput("tmp191119");
                Bitmap image = BitmapFactory.decodeStream(fis);
                showBitmap(image, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(data, 1);
            }
        } else if (requestCode == 216 && resultCode == Activity.RESULT_OK) {
            num = 0;
            effect = UriResolver.getPath(this, data.getData());
            try {
                orientation = FileLocator.getOrientation(effect);
            } catch (IOException e) {
                // If the orientation cannot be read, 0 is used, so the image is applied as
                // decoded.
                orientation = num;
                e.printStackTrace();
            }
            Bitmap image = FileLocator.applyOrientation(BitmapFactory.decodeFile(effect), effect, orientation);

            setSourceBitmaps(image);
            if (stickerView != null)
                bindStickerView(stickerView);

            // A newly picked picture clears any selected swatch (-1) and rebuilds the editor
            // matrices before the image is displayed.
            if (frameAdapter2 != null)
                frameAdapter2.setSelectedPosition(-1);
            if (editorView != null) {
                editorView.initMatrices();
                editorView.invalidate();
            }
            setTransparentMode(true);
            setDisplayBitmap(image);
        } else if (requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The fragment is looked up by tag each time, and the result is applied only while
                // it is visible.
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment != null && frameImageFragment.isVisible()) {
                    if (data.getBooleanExtra("is_download_completed", false)) {
                        frameImageFragment.reloadItems();
                    }

                    effect = data.getStringExtra("is_use_sticker");
                    if (effect != null && !effect.equals("")) {
                        frameImageFragment.selectItem(effect);
                    }
                }
            }
        } else if (requestCode == 2313 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("is_download_completed", false)) {
                    // A completed download replaces the whole background list before the named
                    // item is selected.
                    frameItems2 = loadBackgroundItems();
                }

                effect = data.getStringExtra("is_use_sticker");
                if (effect != null && !effect.equals("")) {
                    selectItemByName(effect);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the first pass, each back press closes just one open sub-mode, in this priority
        // order, and goes no further.
        if (firstPass == false) {
            hasUnsavedChanges = false;

            if (cutEnabled) {
                if (adjustPanel != null) {
                    finishSkew(false);
                }
                return;
            } else if (eraserMode) {
                eraserMode = false;
                if (eraserView != null) {
                    finishEraser(false);
                }
                return;
            } else if (eraseMode) {
                eraseMode = false;
                hideHairColorPanel();
                return;
            } else if (alphaVisible) {
                alphaVisible = false;
                hideTransparentPanel();
                return;
            } else if (blurMode) {
                blurMode = false;
                hideBlurPanel();
                return;
            }
        }

        // With pending changes, back rolls back the matrix and closes the first open mode, or
        // resets editing state if none is open.
        if (hasUnsavedChanges) {
            editorView.resetMatrix();
            if (eraserMode) {
                eraserMode = false;
                finishEraser(false);
            } else if (cutEnabled)
                finishSkew(false);
            else if (eraseMode) {
                eraseMode = false;
                hideHairColorPanel();
            } else if (alphaVisible) {
                alphaVisible = false;
                hideTransparentPanel();
            } else if (blurMode) {
                blurMode = false;
                hideBlurPanel();
            } else {
                resetEditState();
            }
        } else {
            // The helpers are created on demand so the chain below can ask them whether they
            // consumed the press.
            if (controlListener == null)
                controlListener = new StickerSelectionHelper();
            if (controls == null)
                controls = new StickerFrameHelper();

            // Only the first visible panel in this order is closed per press; the editor is left
            // only when nothing is open.
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.dismissCrop();
            } else if (motionFragment != null && motionFragment.isVisible()) {
                motionFragment.dismissEditor();
            } else if (bottomFragment != null && bottomFragment.isVisible()) {
                bottomFragment.hideEditor();
            } else if (brushFragment != null && brushFragment.isVisible()) {
                brushFragment.dismissEditor();
            } else if (frameImageFragment != null && frameImageFragment.isVisible()) {
                frameImageFragment.notifyClosed();
            } else if (backgroundFragment != null && backgroundFragment.isVisible()) {
                backgroundFragment.closePanel();
            } else if (controls != null && controls.handleBackPress(activity)) {

            } else if (adjustFragment != null && adjustFragment.isVisible()) {
                adjustFragment.goBack();
            } else if (blendFragment != null && blendFragment.isVisible()) {
                blendFragment.cancelBrush();
            } else if (effectFragment != null && effectFragment.isVisible()) {
                effectFragment.closeEditor();
            } else if (effectFragment2 != null && effectFragment2.isVisible()) {
                // A filter that cannot be applied is just hidden; otherwise it is cancelled.
                if (!effectFragment2.canApply()) {
                    setEffectVisible(false);
                } else if (effectFragment2 != null && effectFragment2.isVisible()) {
                    effectFragment2.cancelEffect();
                }
            } else if (viewFlipper.getDisplayedChild() != 9) {
                switchTab(9);
                selectedButtonId = -1;
            } else if (controls != null && controls.dismissPanel(activity)) {

            } else if (controlListener != null && controlListener.clearSelection()) {

            } else if (controls != null && stickerContainer != null && StickerFrameHelper.isLayoutVisible(stickerContainer)) {

                // The sticker layout stays; only the bottom bar is hidden if shown.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            } else {
                exitEditor();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags must be set before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        // Runs after setContentView because it looks up views in the layout.
        initScreenAndAds();
        initEraserViews();
        readIntentArguments();
        bindMotionBlurAndFocalZoomSeekBars();
        initBrushViews();


        loadInitialImage();

        initPipViews();

        initBlurViews();

        initStickerViews();

        List<StickerItem> list = ItemCache.items;
        // Overlay controls are built only when the shared cache holds at least one item; null or
        // empty skips them.
        eraserActive = list != null && list.size() > 0;

        if (eraserActive) {
            initOverlayControls();
        }

        initFilterViews();
        initWatermarkViews();
        initFrameViews(savedInstanceState);

        restoreState();
    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled to release their pixel memory when the activity is destroyed.
        if (maskBitmap != null)
            maskBitmap.recycle();
        this.maskBitmap = null;
        if (maskBitmap2 != null)
            maskBitmap2.recycle();
        this.maskBitmap2 = null;
        if (backupBitmap != null)
            backupBitmap.recycle();
        this.backupBitmap = null;

        if (cachedBitmap != null)
            cachedBitmap.recycle();
        super.onDestroy();
    }
}

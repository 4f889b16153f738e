package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.picker.ImageLabelAdapter;
import bitmaputil.BitmapLoader;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;
import foto.arte.selfie.camera.filter.beauty.R;
import app.ads2.FrameImageFragment;
import utils.LayoutUtils;
import shop.AssetPickListener;
import w2.StickerFrameHelper;
import sticker.StickerItem;
import sticker.StickerSelectionHelper;
import collage.ui.WatermarkProvider;
import java.util.ArrayList;
import java.util.List;

/**
 * This annotation only silences lint for API 13 calls. It adds no runtime version check.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    public FrameLayout stickerContainer;
    public FrameLayout watermarkViewContainer;
    public StickerFrameHelper controls;
    public ViewFlipper viewFlipper;
    public StickerView stickerView;
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    public View addTextWatermarkView;
    public View overlayView;
    public HorizontalScrollView footerScrollView;
    public List<StickerItem> frameItems;
    public Bitmap deleteIcon;
    public int currentPosition;
    public Bitmap resultBitmap;
    public Parameter parameter;
    public SeekBar sizeSeekBar;
    public LinearLayout bottomPanel;
    public SeekBar hardnessSeekBar;
    public int editMode;
    public TextView titleText;
    public TextView titleText2;
    public ImageLabelAdapter frameAdapter2;
    public TextView subtitleText;
    public Bitmap originalBitmap;
    public RecyclerView listRecycler;
    public CircleSizePaint brushSizePaint;
    public Bitmap overlayBitmap;
    public ImageButton backButton;
    public Bitmap backupBitmap;
    public FrameLayout containerLayout;
    public LinearLayout colorPanelLayout;
    public FrameLayout decorContainer;
    public LinearLayout bottomLayout;
    public LinearLayout bottomBar;
    public LinearLayout adjustTab;
    public Bitmap displayBitmap;
    public LinearLayout headerLayout;
    public ImageButton eraserCutButton;
    public RelativeLayout eraserEditLayout;
    public LinearLayout alphaPanel;
    public ImageButton modeRestoreButton;
    public ImageButton flipButton;
    public RelativeLayout rootLayout;
    public LinearLayout bottomBar2;
    public int frameIndex;
    public SeekBar alphaSeekBar;
    public LinearLayoutManager colorLayoutManager;
    public StickerView activeStickerView;
    public RecyclerView watermarkRecycler;
    public RelativeLayout motionBlurLayout;
    public View noneView;
    public LinearLayout blurLayout;
    public BlurEraserView editorView;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionDistanceSeekBar;
    public SeekBar motionAngleSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar focalHorizontalSeekBar;
    public StickerSelectionHelper controlListener;
    public SeekBar focalVerticalSeekBar;
    public int actionSave = 4;
    public int actionShare = 5;
    public int actionShareFallback = 3;
    /**
     * Both fields alias this activity. Helpers and adapters receive them in place of this.
     */
    public FragmentActivity activity = this;
    public Context appContext = this;
    public int maxCount = 2;
    public Matrix drawMatrix = new Matrix();
    /**
     * The same container id is raised to the top in initFrameViews and passed to restoreFrames.
     */
    public int containerId = R.id.pip_text_view_fragment_container;
    public boolean enabled = true;
    public List<String> assetNames = new ArrayList<>();
    public boolean hasUnsavedChanges = false;
    public boolean isDirty = false;
    public boolean isProcessing = false;
    public int lastSelectedIndex = -1;
    public ArrayList<View> stickerViews = new ArrayList<>();

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to stickerContainer must be a DecorateView, or this cast throws
            // ClassCastException as soon as the child is added.
            DecorateView droppableView = (DecorateView) child;
            droppableView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(BaseData currentView) {
                    // The transform matrix is read at touch-up time, so each release applies
                    // whatever matrix is current then, not the one from when the child was added.
                    currentView.applyMatrix(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * All four seek bars share seekBarChangeListener, which has to tell them apart by the SeekBar
     * it receives.
     */
    public final void bindMotionBlurAndFocalZoomSeekBars() {
        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);

        FileLocator.styleSeekBar(this, motionDistanceSeekBar);
        motionDistanceSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        motionAngleSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);

        FileLocator.styleSeekBar(this, motionAngleSeekBar);
        motionAngleSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        focalHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);

        FileLocator.styleSeekBar(this, focalHorizontalSeekBar);
        focalHorizontalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        focalVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);

        FileLocator.styleSeekBar(this, focalVerticalSeekBar);
        focalVerticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    // Collects the text stickers first, then removes them from the container.
    public final void removeStickerViews() {
        this.stickerViews.clear();
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View view = this.stickerContainer.getChildAt(i);
            if (view instanceof TextStickerView) {
                this.stickerViews.add(view);
            }
        }
        // Each collected view is removed at most once, since a view can appear only once among a
        // parent's children.
        for (int j = 0; j < this.stickerViews.size(); j++) {
            View v1 = (View) this.stickerViews.get(j);
            for (int k = 0; k < this.stickerContainer.getChildCount(); k++) {
                if (v1 == this.stickerContainer.getChildAt(k)) {
                    this.stickerContainer.removeView(v1);
                }
            }
        }
    }

    public final void resetEditState() {
        clearStickerSelection();
        setupPipMode(false);
        hasUnsavedChanges = false;
        // The tab switch and the reset of selectedButtonId happen only when the flipper is not
        // already on child 9. Otherwise selectedButtonId keeps its value.
        if (this.viewFlipper.getDisplayedChild() != 9) {
            switchTab(9);
            this.selectedButtonId = -1;
        }
        // isShown is true only if the bar and all of its ancestors are visible, so a bar hidden by
        // a parent leaves the sticker selected.
        if (this.bottomBar.isShown() && this.activeStickerView != null) {
            this.activeStickerView.setViewSelected(false);
        }
    }

    public final void initFrameViews(Bundle savedInstanceState) {
        FrameLayout mLytSticker = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);

        ViewGroup.LayoutParams params = mLytSticker.getLayoutParams();
        params.height = LayoutUtils.getContentHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLytSticker.setLayoutParams(params);

        // bringToFront calls stack in call order, so each later one ends above the earlier ones.
        // This ordering leaves the fragment container at containerId on top, then the collage
        // decoration, header, footer, decoration line and flipper beneath.
        viewFlipper.bringToFront();

        findViewById(R.id.rlt_pip_decoration_line).bringToFront();

        footerScrollView = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // The footer height is only known after layout, so it is read in a global layout callback
        // rather than here, where it would still be 0.
        footerScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16. Older devices need
                        // the deprecated removeGlobalOnLayoutListener. Removing the listener makes
                        // the body run once, not on every layout pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getToolbarScroll(FrameEditorActivity.this).getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            getToolbarScroll(FrameEditorActivity.this).getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        setMaxCount(FrameEditorActivity.this, getToolbarScroll(
                                FrameEditorActivity.this).getHeight());
                    }
                });

        footerScrollView.bringToFront();

        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();

        findViewById(containerId).bringToFront();

        controls = new StickerFrameHelper();
        controlListener = new StickerSelectionHelper();

        // Frames and selection are rebuilt only when the activity is being recreated. On a fresh
        // start the sticker container stays as inflated.
        if (savedInstanceState != null) {
            if (controls != null) {
                controls.restoreFrames(activity, stickerContainer, containerId);
            }
            if (controlListener != null) {
                controlListener.restoreSelection(activity, stickerContainer);
            }
        }

        bottomPanel = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        titleText = (TextView) findViewById(R.id.txt_frame_transparent_frame);

        SeekBar skbForeground = (SeekBar) findViewById(R.id.skb_pip_foreground);
        skbForeground.setOnSeekBarChangeListener(seekBarChangeListener);

        FileLocator.styleSeekBar(this, skbForeground);

        SeekBar skbBackground = (SeekBar) findViewById(R.id.skb_pip_background);
        skbBackground.setOnSeekBarChangeListener(seekBarChangeListener);

        FileLocator.styleSeekBar(this, skbBackground);

        SeekBar mBlurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        mBlurSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        FileLocator.styleSeekBar(this, mBlurSeekBar);

        TextView mBlurTextView = (TextView) findViewById(R.id.pip_blur_text_view);

        parameter = new Parameter();
        // Posting delays refreshAll to a later main-thread message, so it runs after this method,
        // initPanels and updateStickerButtonVisibility have all finished.
        new Handler(Looper.getMainLooper()).post(() -> refreshAll());
        initPanels();
        updateStickerButtonVisibility();
    }

    public final void showFrameBitmap(Bitmap bitmap, int action) {
        if (bitmap == null) {
            setImageBitmaps(action, null, null);
            setTransparentMode(true);
            showEmptyFrame();
        } else {
            // A non-null bitmap turns transparent mode off and is applied as the frame. A null
            // bitmap clears the image pair, turns transparent mode on and shows the empty frame.
            setImageBitmaps(action, bitmap, createBlankBitmap(bitmap));
            setTransparentMode(false);
            applyFrameBitmap(bitmap);
        }
    }

    /**
     * Leaves at most one StickerView selected among the container's children. The given view is
     * selected after the loop, so it need not be a child yet. onAssetPicked relies on this by
     * selecting before adding. A null argument throws.
     */
    public void selectStickerView(StickerView stickerView) {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View childView = this.stickerContainer.getChildAt(i);
                if (childView != null && (childView instanceof StickerView)) {
                    ((StickerView) childView).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    public final void initEraserViews() {
        this.containerLayout = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        this.decorContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        this.bottomBar = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        this.eraserEditLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        this.alphaPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        this.headerLayout = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        this.blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.bottomBar2 = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        this.titleText2 = (TextView) findViewById(R.id.tvSizeCount);
        this.subtitleText = (TextView) findViewById(R.id.tvHardnessCount);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        this.hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);

        FileLocator.styleSeekBar(this, sizeSeekBar);
        FileLocator.styleSeekBar(this, hardnessSeekBar);
        // These are the starting brush size and hardness, set before bindSeekBars runs.
        this.sizeSeekBar.setProgress(25);
        this.hardnessSeekBar.setProgress(75);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.brushSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        this.brushSizePaint.setShow(false);
        this.backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        this.colorPanelLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        this.bottomLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        this.adjustTab = (LinearLayout) findViewById(R.id.layout_zoom);
        this.flipButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        this.eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        this.eraserCutButton.setSelected(true);
        this.modeRestoreButton = (ImageButton) findViewById(R.id.btn_redraw_cut);

        bindSeekBars();
        bindToolbarClicks();

        FileLocator.styleSeekBar(this, alphaSeekBar);
        FileLocator.styleSeekBar(this, blurSeekBar);
    }

    public final void setFrameOverlayMode() {
        // The button id is set before the tab switch.
        selectedButtonId = R.id.button_frame_overlay;
        switchTab(0);
    }

    @Override
    public void onAssetPicked(StickerItem sticker, int action) {
        // The delete and zoom icons are decoded once and shared by every sticker created
        // afterwards.
        if (deleteIcon == null)
            deleteIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_delete);
        if (resultBitmap == null)
            resultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_zoom);
        // Type 0 loads from sticker.path and type 2 from sticker.key. Any other type uses the
        // item's own bitmap. Only the type 2 view keeps the key.
        if (sticker.getType() == 0) {
            Bitmap bitmapSticker = BitmapLoader.loadFromPath(this,
                    sticker.path, -1);
            if (bitmapSticker == null) {
                Toast.makeText(this,
                        this.getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            } else {
                this.stickerView = new StickerView(this,
                        bitmapSticker,
                        null,
                        deleteIcon,
                        resultBitmap,
                        sticker.tag,
                        null,
                        R.drawable.ic_flip, R.drawable.ic_addition);
                this.stickerView
                        .setTextAndStickerSelectedListner(StickerSelectionHelper.createSelectionListener(stickerContainer));
                this.stickerView
                        .setStickerViewEditModeListener(this.stickerEditModeListener);
                selectStickerView(this.stickerView);
                this.stickerContainer.addView(this.stickerView);
                applySelectedSticker(this.stickerView);
            }
        } else if (sticker.getType() == 2) {
            Bitmap StickerBitmap = BitmapLoader.loadFromKey(
                    sticker.key,
                    -1);
            if (StickerBitmap == null) {
                Toast.makeText(this,
                        this.getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            } else {
                this.stickerView = new StickerView(this,
                        StickerBitmap,
                        null,
                        deleteIcon,
                        resultBitmap,
                        sticker.tag,
                        sticker.key,
                        R.drawable.ic_flip, R.drawable.ic_addition);
                this.stickerView
                        .setTextAndStickerSelectedListner(StickerSelectionHelper.createSelectionListener(stickerContainer));
                this.stickerView
                        .setStickerViewEditModeListener(this.stickerEditModeListener);
                // For type 2, the new sticker is not selected while editMode is -1 or -2. Existing
                // selections are then left as they were.
                if (this.editMode != -1 && this.editMode != -2) {
                    selectStickerView(this.stickerView);
                }
                this.stickerContainer.addView(this.stickerView);
                applySelectedSticker(this.stickerView);
            }
        } else {
            Bitmap StickerBitmap = sticker.getBitmap();
            if (StickerBitmap == null) {
                Toast.makeText(this,
                        this.getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            } else {
                this.stickerView = new StickerView(this,
                        StickerBitmap,
                        null,
                        deleteIcon,
                        resultBitmap,
                        sticker.tag,
                        null,
                        R.drawable.ic_flip, R.drawable.ic_addition);
                this.stickerView
                        .setTextAndStickerSelectedListner(StickerSelectionHelper
                                .createSelectionListener(stickerContainer));
                this.stickerView
                        .setStickerViewEditModeListener(this.stickerEditModeListener);
                selectStickerView(this.stickerView);
                this.stickerContainer.addView(this.stickerView);
                applySelectedSticker(this.stickerView);
            }
        }
        // This runs even when loading failed and only a toast was shown, so a failed add still
        // marks the editor as changed and enters sticker mode.
        hasUnsavedChanges = true;
        enterStickerMode();
    }

    public final void initStickerViews() {
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        // The hierarchy listener only sees children added after this call, so this must run before
        // any sticker is added for touch-up handling to be attached.
        stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());

        watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        watermarkViewContainer.bringToFront();
    }

    public final void initWatermarkViews() {
        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        // 0 is the horizontal orientation constant, and false keeps the item order left to right.
        colorLayoutManager = new LinearLayoutManager(this, 0, false);
        noneView = (View) findViewById(R.id.imvNone);
        overlayView = (View) findViewById(R.id.watermarkView);
        watermarkRecycler = (RecyclerView) findViewById(R.id.recyclerView_Watermark);

        watermarkRecycler.setLayoutManager(colorLayoutManager);
        frameItems = WatermarkProvider.getDefaultWatermarks(activity);
        initWatermarkList();
    }

    public final void returnToMainMode() {
        switchTab(9);
        // Returning to the main tab also clears the selected button id and hides the alpha
        // controls.
        this.selectedButtonId = -1;
        hideAlphaControls();
    }

    public final void setupPatternList(List<StickerItem> items, boolean stickerMode) {
        LinearLayout patternContainer = (LinearLayout)
                findViewById(R.id.pattern_container);
        // The sticker-mode list uses a different item layout and is the only one given asset name
        // labels.
        int layoutRes = stickerMode ? R.layout.item_frame_03 : R.layout.item_frame_02;
        this.frameAdapter2 = new ImageLabelAdapter(items, activity, stickerMode, layoutRes);
        if (stickerMode) {
            this.frameAdapter2.setLabels(assetNames);
        }
        this.frameAdapter2
                .setOnItemClickListener((item, position) -> onStickerChosen(stickerMode, item, position));
        this.frameAdapter2
                .setSelectionListener((oldPos, newPos) -> updateStickerSelection(oldPos, newPos));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
                R.anim.layout_animation_fall_down);
        this.listRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        this.listRecycler.setLayoutManager(linearLayoutManager);
        this.listRecycler.setLayoutAnimation(controller);
        this.listRecycler.setAdapter(this.frameAdapter2);
        this.listRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    public final void showPipStickerMode() {
        // The editor view is reset before the tab switch, so the PIP sticker tab opens on a fresh
        // state.
        this.editorView.reset();
        switchTab(3);
        this.selectedButtonId = R.id.button_pip_sticker;
    }

    public final void setupOverlayList(List<StickerItem> items, boolean stickerMode) {
    }

    public final void showFrameImageFragment() {
        final FrameImageFragment.FrameCallback listener = new FrameImageFragment.FrameCallback() {
            // Each toggle removes whatever fragment getImageFragment returns for this activity.
            @Override
            public void onToggled(boolean b) {
                getSupportFragmentManager().beginTransaction().remove(
                        getImageFragment(FrameEditorActivity.this)).commit();
            }
        };
        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        // Looking up by tag reuses a fragment that already exists, for example one restored after
        // recreation. In that case no transaction is made and only its listener and image are
        // refreshed.
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            // displayBitmap is shown only when it is present, not recycled and maxCount is 0 or 2.
            // Every other case falls back to backupBitmap, which may itself be null.
            if (displayBitmap != null && !displayBitmap.isRecycled()) {
                if (maxCount == 0 || maxCount == 2) {
                    frameImageFragment.setImage(displayBitmap);
                } else {
                    frameImageFragment.setImage(backupBitmap);
                }
            } else {
                frameImageFragment.setImage(backupBitmap);
            }
            frameImageFragment.setListener(listener);
            frameImageFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss avoids an IllegalStateException if this runs after the
            // activity state has been saved. The cost is that the add can be lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment").commitAllowingStateLoss();
            // The early return keeps the new fragment from going through the reuse path below,
            // which would set its listener and image a second time.
            return;
        }
        frameImageFragment.setListener(listener);
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            if (maxCount == 0 || maxCount == 2) {
                frameImageFragment.setImage(displayBitmap);
            } else {
                frameImageFragment.setImage(backupBitmap);
            }
        } else {
            frameImageFragment.setImage(backupBitmap);
        }
    }
}

package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.editor.view.WaterMarkView;
import com.bramerel.frame.ads.AdHelper;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import shop.AssetPickListener;
import sticker.StickerItem;
import app.eraser.EraserView;
import app.ads2.BlurEffectFragment;
import app.ads2.FilterFragment;
import app.ads2.FrameImageFragment;
import app.ads2.FullFilterFragment;
import app.ads2.GlitchFragment;
import app.ads2.PipFragment;
import app.ads2.StickerEditorFragment;
import media.ImageUtils;
import app.ui.picker.ImageLabelAdapter;
import app.ui.picker.StickerAdapter;
import app.ui.picker.SwatchAdapter;
import common.DimenUtil;
import common.EditorHelper;
import common.Navigator;

/**
 * Editor screen that hosts the frame, filter, sticker and eraser tools and receives asset picks
 * through AssetPickListener.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    public FrameLayout stickerLayout;
    public jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    public BlurEffectFragment blurFragment;
    public ImageView loadingIndicator;
    public ViewFlipper viewFlipper;
    public jp.co.cyberagent.android.gpuimage.GPUImage previousGpuImage;
    public StickerView selectedSticker;
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment fullFilterFragment;
    public PipFragment pipFragment;
    public FilterFragment filterFragment;
    public View overlayView;
    public GlitchFragment glitchFragment;
    public ImageLabelAdapter frameAdapter;
    public HorizontalScrollView toolbarScroll;
    public StickerEditorFragment stickerEditorFragment;
    public ImageLabelAdapter patternAdapter;
    public String imagePath;
    public WaterMarkView waterMarkView;
    public boolean edited;
    public EditorHelper editorHelper;
    public float offsetY;
    public int panelHeight;
    public Bitmap sourceBitmap;
    public int sourceFlag;
    public Bitmap resultBitmap;
    public Parameter parameter;
    public SeekBar sizeSeekBar;
    public LinearLayout optionsLayout;
    public SeekBar hardnessSeekBar;
    public TextView titleText;
    public TextView sizeText;
    public StickerAdapter backgroundAdapter;
    public TextView hardnessText;
    public RecyclerView backgroundRecycler;
    public CircleSizePaint brushSizePaint;
    public RecyclerView stickerRecycler;
    public ImageButton backButton;
    public Bitmap originalBitmap;
    public FrameLayout mainContainer;
    public LinearLayout eraseModeLayout;
    public FrameLayout effectContainer;
    public LinearLayout restoreModeLayout;
    public LinearLayout stickerToolbar;
    public LinearLayout extraModeLayout;
    public Bitmap frameBitmap;
    public LinearLayout blurLayout;
    public ImageButton eraseModeButton;
    public RelativeLayout rootLayout;
    public ImageButton restoreModeButton;
    public LinearLayout alphaPanel;
    public ImageButton extraModeButton;
    public RelativeLayout editorLayout;
    public LinearLayout bottomLayout;
    public int maxImageSize;
    public Matrix imageMatrix;
    public SwatchAdapter swatchAdapter;
    public Bundle extras;
    public SeekBar alphaSeekBar;
    public LinearLayoutManager layoutManager;
    public EraserView eraserView;
    public StickerView currentSticker;
    public RecyclerView frameRecycler;
    public RelativeLayout actionBar;
    public LinearLayout colorPanelLayout;
    public boolean toolbarCollapsed;
    public EditorView editorView;
    public RelativeLayout eraserEditLayout;
    public boolean cutAvailable;
    public SeekBar blurSeekBar;
    public SeekBar angleSeekBar;
    public boolean tempImageLoaded;
    public SeekBar opacitySeekBar;
    public SeekBar verticalSeekBar;
    public Bitmap pendingBitmap;
    public SeekBar horizontalSeekBar;
    /**
     * Set during construction, so it is always this activity.
     */
    public Context appContext = this;
    public int maxCount = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    public int currentIndex = 0;
    public boolean autoOpen = true;
    /**
     * Starts fully opaque on the 0 to 255 alpha scale.
     */
    public int alpha = 255;
    public List<String> assetGroups = new ArrayList<>();
    public boolean eraseMode = false;
    public boolean alphaVisible = false;
    public boolean eraserMode = false;
    public boolean firstPass = true;
    public List<StickerItem> categoryItems = new ArrayList<>();
    public int lastSelectedIndex = -1;
    public boolean cropMode = false;
    public boolean autoLoad = true;
    public ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * These static access methods let listener classes read and write private state; each setter
     * returns the value it stored.
     */
    public static StickerView accessSetSelectedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.selectedSticker = sticker;
        return sticker;
    }

    public static StickerView.StickerListener accessStickerListener(FrameEditorActivity activity) {
        return activity.stickerListener;
    }

    public static jp.co.cyberagent.android.gpuimage.GPUImage accessGpuImage(FrameEditorActivity activity) {
        return activity.gpuImage;
    }

    public static boolean accessFirstPass(FrameEditorActivity activity) {
        return activity.firstPass;
    }

    public static int accessAlpha(FrameEditorActivity activity) {
        return activity.alpha;
    }

    /**
     * bringToFront moves the container last among its siblings, so it draws above them.
     */
    private void bringEffectContainerToFront() {
        findViewById(foto.arte.selfie.camera.filter.beauty.R.id.pip_effect_fragment_container).bringToFront();
    }

    public static int accessSetAlpha(FrameEditorActivity activity, int value) {
        activity.alpha = value;
        return value;
    }

    /**
     * Navigator is notified before finish() so it runs while the activity is still alive.
     */
    private void closeEditor() {
        Navigator.onEditorClosed(this);
        finish();
    }

    public static Parameter accessParameter(FrameEditorActivity activity) {
        return activity.parameter;
    }

    /**
     * The editor closes only from the interstitial callback, not when the dialog is dismissed.
     */
    private void onCancelDialog(DialogInterface dialog, int which) {
        AdHelper.showInterstitial(this, this::closeEditor);
    }

    public static Parameter accessSetParameter(FrameEditorActivity activity, Parameter parameter) {
        activity.parameter = parameter;
        return parameter;
    }

    /**
     * With isCategory set, position indexes assetGroups, so it must come from the list built by
     * loadBackgroundItems, which adds each cover and its group name together and keeps both lists
     * in the same order.
     */
    private void onAssetPicked(boolean isCategory, StickerItem item, int position) {
        if (isCategory) {
            setWatermarkItems(categoryItems = loadCategoryItems(assetGroups.get(position), item.getType()), false);
        } else {
            onPickSticker(item, position);
        }
    }

    public static FilterFragment accessFilterFragment(FrameEditorActivity activity) {
        return activity.filterFragment;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not currently laid out, and those
     * rows are skipped here.
     */
    private void updateSelectionMarks(int oldPosition, int newPosition) {
        StickerAdapter.ViewHolder oldHolder =
                (StickerAdapter.ViewHolder) backgroundRecycler.findViewHolderForAdapterPosition(oldPosition);
        if (oldHolder != null) {
            oldHolder.selectionMark.setVisibility(View.INVISIBLE);
        }
        StickerAdapter.ViewHolder newHolder =
                (StickerAdapter.ViewHolder) backgroundRecycler.findViewHolderForAdapterPosition(newPosition);
        if (newHolder != null) {
            newHolder.selectionMark.setVisibility(View.VISIBLE);
        }
    }

    public static int accessLastSelectedIndex(FrameEditorActivity activity) {
        return activity.lastSelectedIndex;
    }

    /**
     * Picking the frame that is already selected does nothing. Position 0 clears frameBitmap and
     * hides the layout; any other position hands the item's bitmap to filterFragment. The new
     * position is stored last.
     */
    private void onFrameSelected(LinearLayout layout, StickerItem item, int position) {
        if (frameAdapter.getSelected() != position) {
            int visibility;
            if (position == 0) {
                // Position 0 means "no frame"
                frameBitmap = null;
                if (editorView != null) {
                    editorView.postInvalidate();
                }
                visibility = View.GONE;
            } else {
                filterFragment.showFrame(true, item.bitmap);
                filterFragment.refresh();
                visibility = View.VISIBLE;
            }
            layout.setVisibility(visibility);
            frameAdapter.setSelected(position);
        }
    }

    public static int accessSetLastSelectedIndex(FrameEditorActivity activity, int index) {
        activity.lastSelectedIndex = index;
        return index;
    }

    private void onWatermarkCleared(StickerAdapter adapter, View view) {
        adapter.setSelectedPosition(-1);
        waterMarkView.clear();
    }

    public static WaterMarkView accessWaterMarkView(FrameEditorActivity activity) {
        return activity.waterMarkView;
    }

    private void invalidateEditorView() {
        if (editorView != null) {
            editorView.invalidate();
        }
    }

    public static void accessUpdateBackground(FrameEditorActivity activity, Bitmap bitmap) {
        activity.updateBackground(bitmap);
    }

    /**
     * Restores the saved size and hardness, defaulting to 50, and selects erase mode.
     * currentSticker and its bitmap must be set before this runs.
     */
    private void resetEraserControls() {
        eraseModeButton.setSelected(true);
        extraModeButton.setSelected(false);
        restoreModeButton.setSelected(false);
        int size = DimenUtil.getInt(this, "sizeEraserSticker", 50);
        int hardness = DimenUtil.getInt(this, "hardnessEraser", 50);
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        // The upper bound is width / 5 in integer division: a 1000 px wide sticker gives 200, one
        // under 5 px wide gives 0.
        eraserView.setSizeEraser((int) mapProgress(size, 0.0F, currentSticker.bitmap.getWidth() / 5));
        eraserView.setHardnessEraser(hardness);
    }

    public static int accessPanelHeight(FrameEditorActivity activity) {
        return activity.panelHeight;
    }

    private void applyLoadedBitmap(Bitmap bitmap) {
        applySourceBitmap(bitmap, true);
    }

    public static int accessSetPanelHeight(FrameEditorActivity activity, int height) {
        activity.panelHeight = height;
        return height;
    }

    private void onShopClick(View view) {
        openShop(2313);
    }

    public static float accessOffsetY(FrameEditorActivity activity) {
        return activity.offsetY;
    }

    private void onBackgroundListClick(View view) {
        setWatermarkItems(loadBackgroundItems(), true);
    }

    public static SeekBar accessBlurSeekBar(FrameEditorActivity activity) {
        return activity.blurSeekBar;
    }

    private void onStickerListClick(View view) {
        setStickerItems(loadFrameAssetItems(), true);
    }

    public static EditorHelper accessEditorHelper(FrameEditorActivity activity) {
        return activity.editorHelper;
    }

    private void resetPanels() {
        invalidateCurrentView();
        refreshAll();
    }

    public static ArrayList accessStickerViews(FrameEditorActivity activity) {
        return activity.stickerViews;
    }

    private void showPendingBitmap(int position) {
        updateBackground(pendingBitmap);
        setImageBitmaps(position, null, null);
        updatePreview(true);
    }

    public static void accessRefreshEditor(FrameEditorActivity activity) {
        activity.refreshEditor();
    }

    /**
     * Runs on the worker thread started by onPickSticker. Only types 3 (asset path) and 0 (file
     * path) are decoded; any other type leaves pendingBitmap as it was, so the previous bitmap is
     * shown again. A failed decode leaves null.
     */
    private void loadItemBitmap(StickerItem item, int position) {
        if (item.getType() == 3) {
            pendingBitmap = decodeAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            pendingBitmap = BitmapFactory.decodeFile(item.getPath());
        }
        // The decoded bitmap is handed to the main looper because showPendingBitmap updates views,
        // which must happen on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> showPendingBitmap(position));
    }

    public static HorizontalScrollView accessToolbarScroll(FrameEditorActivity activity) {
        return activity.toolbarScroll;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public static EraserView accessEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    /**
     * Exactly one of the three mode buttons ends up selected. The buttons still update when
     * eraserView is null; only the mode change is skipped.
     */
    private void onEraseModeClick(View view) {
        EraserView eraser = this.eraserView;
        if (eraser != null) {
            eraser.setMode(2);
        }
        eraseModeButton.setSelected(true);
        restoreModeButton.setSelected(false);
        extraModeButton.setSelected(false);
    }

    // Null-safe startActivity wrapper injected by SafeDK
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Null-safe startActivityForResult wrapper injected by SafeDK
    public static void safedkStartActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static TextView accessSizeText(FrameEditorActivity activity) {
        return activity.sizeText;
    }

    private void onRestoreModeClick(View view) {
        EraserView eraser = this.eraserView;
        if (eraser != null) {
            eraser.setMode(3);
        }
        eraseModeButton.setSelected(false);
        extraModeButton.setSelected(false);
        restoreModeButton.setSelected(true);
    }

    public static CircleSizePaint accessBrushSizePaint(FrameEditorActivity activity) {
        return activity.brushSizePaint;
    }

    /**
     * Same exclusive selection as the other two modes, with the mode set after the buttons.
     */
    private void onExtraModeClick(View view) {
        eraseModeButton.setSelected(false);
        extraModeButton.setSelected(true);
        restoreModeButton.setSelected(false);
        EraserView eraser = this.eraserView;
        if (eraser != null) {
            eraser.setMode(4);
        }
    }

    public static TextView accessHardnessText(FrameEditorActivity activity) {
        return activity.hardnessText;
    }

    /**
     * Both this and the two methods below read the "package" extra.
     */
    private void selectPackage() {
        selectItemByName(extras.getString("package"));
        selectFrame(0);
    }

    public static FullFilterFragment accessFullFilterFragment(FrameEditorActivity activity) {
        return activity.fullFilterFragment;
    }

    /**
     * The field is replaced by the tag lookup even when that returns null; name and position are
     * pushed only to a visible fragment.
     */
    private void updateFrameImageFragment() {
        String packageName = extras.getString("package");
        FrameImageFragment fragment =
                (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        frameImageFragment = fragment;
        if (fragment != null && fragment.isVisible()) {
            frameImageFragment.setName(packageName);
            frameImageFragment.setPosition(0);
        }
    }

    public static SeekBar accessAngleSeekBar(FrameEditorActivity activity) {
        return activity.angleSeekBar;
    }

    private void openPackageFromExtras() {
        openPackage(extras.getString("package"));
    }

    public static FrameImageFragment accessFrameImageFragment(FrameEditorActivity activity) {
        return activity.frameImageFragment;
    }

    private void showPipPanel() {
        showToolPanel(1);
        selectedButtonId = foto.arte.selfie.camera.filter.beauty.R.id.button_pip;
    }

    public static PipFragment accessPipFragment(FrameEditorActivity activity) {
        return activity.pipFragment;
    }

    /**
     * Scrolls by the measured width of child 1 when expanded, or child 0 when collapsed; before
     * layout has measured them this width is 0.
     */
    private void scrollToolbar(LinearLayout layout) {
        toolbarScroll.scrollTo(layout.getChildAt(!toolbarCollapsed ? 1 : 0).getMeasuredWidth(), 0);
    }

    /**
     * currentSticker must be set. The slider starts at the sticker's current bitmap alpha.
     */
    public final void showAlphaPanel() {
        alphaVisible = true;
        stickerToolbar.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        alphaSeekBar.setProgress(currentSticker.getBitmapAlpha());
    }

    // Returns the first file name under assets/cut that contains the given name
    public final String findAssetFile(String name) {
        try {
            String[] names = getAssets().list("cut");
            for (int i = 0; i < names.length; i++) {
                if (FileLocator.isFileName(names[i]) && names[i].contains(name)) {
                    return names[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only direct children of stickerLayout are checked; the first StickerView in child order that
     * is editing wins, else null.
     */
    public final StickerView findActiveSticker() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            View childAt = stickerLayout.getChildAt(i);
            if (childAt instanceof StickerView) {
                StickerView sticker = (StickerView) childAt;
                if (sticker.isEditing()) {
                    return sticker;
                }
            }
        }
        return null;
    }

    // Folders under assets/cut plus downloaded background folders
    public final List<StickerItem> loadBackgroundItems() {
        loadingIndicator.setVisibility(View.GONE);
        assetGroups.clear();
        List<StickerItem> items = new ArrayList<>();
        try {
            String[] imageNames = getAssets().list("cut");
            if (imageNames != null && imageNames.length > 0) {
                for (int i = 0; i < imageNames.length; i++) {
                    if (!FileLocator.isFileName(imageNames[i])) {
                        try {
                            if (getAssets().list("cut/" + imageNames[i]) != null) {
                                String coverFile = findAssetFile(imageNames[i]);
                                StickerItem cover = new StickerItem(-1, "cut/" + coverFile);
                                cover.setType(3);
                                items.add(cover);
                                assetGroups.add(imageNames[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        File bgDir = new File("/data/data/foto.arte.selfie.camera.filter.beauty/files/bg/");
        String[] images = bgDir.list();
        if (images != null && images.length > 0) {
            for (int i = 0; i < images.length; i++) {
                // A non-null listing marks the entry as a folder, so plain files in bg are
                // skipped; the cover path is the folder name with ".dat" appended, inside bg
                // itself.
                if (new File(bgDir, images[i]).list() != null) {
                    StickerItem cover = new StickerItem(-1, bgDir.getAbsolutePath() + "/" + images[i] + ".dat");
                    cover.setType(0);
                    items.add(cover);
                    assetGroups.add(images[i]);
                }
            }
        }
        return items;
    }

    /**
     * The selection mark is set at once on the UI thread, while the slower decode runs on a new
     * thread per pick, so rapid picks can finish in any order.
     */
    public final void onPickSticker(StickerItem item, int position) {
        backgroundAdapter.setSelectedPosition(position);
        new Thread(() -> loadItemBitmap(item, position)).start();
    }

    /**
     * Returns null when the asset cannot be opened; appContext is this activity, so its
     * AssetManager is used.
     */
    public final Bitmap decodeAssetBitmap(String path) {
        AssetManager assetManager = appContext.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(assetManager.open(path));
        } catch (IOException e) {
        }
        return bitmap;
    }

    public final void bindEraserButtons() {
        backButton.setOnClickListener(this::onBackClick);
        eraseModeLayout.setOnClickListener(this::onEraseModeClick);
        restoreModeLayout.setOnClickListener(this::onRestoreModeClick);
        extraModeLayout.setOnClickListener(this::onExtraModeClick);
    }

    /**
     * fromFile chooses a file path over a parsed Uri; both decoders get the same size and 1500
     * limits.
     */
    public final Bitmap decodeImage(String path, int size, boolean fromFile) {
        if (fromFile) {
            return ImageUtils.decodeFile(path, size, 1500);
        }
        return ImageUtils.decodeUri(this, Uri.parse(path), size, 1500);
    }

    /**
     * Size and hardness changes are saved under the same keys resetEraserControls reads, so the
     * last values come back next time. Each listener does nothing to the eraser while eraserView
     * is null.
     */
    public final void bindSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (FrameEditorActivity.accessEraserView(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.accessEraserView(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // The eraser gets the mapped size, while the brush preview below gets the raw
                    // progress value.
                    eraser.setSizeEraser((int) activity.mapProgress(progress, 0.0F,
                            FrameEditorActivity.accessCurrentSticker(activity).bitmap.getWidth() / 5));
                    FrameEditorActivity.accessSizeText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setSize(progress);
                    DimenUtil.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.accessEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.accessEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.accessEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (FrameEditorActivity.accessEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.accessEraserView(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.accessHardnessText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setHardness(progress);
                    DimenUtil.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.accessEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.accessEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.accessEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        // Alpha and opacity sliders share one listener, which must tell them apart by the SeekBar
        // it receives.
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * The sourceFlag -3 path reads the private temp file and sets up the cut buttons; any other
     * value decodes imagePath. showLoadingError runs after either branch.
     */
    public final void loadInitialImage() {
        cutAvailable = hasCutItems();
        boolean fromFile = getIntent().getExtras().getBoolean("fromFile");
        // A shop launch for a background starts from a blank 500 by 500 ARGB bitmap instead of the
        // default one.
        boolean emptyBackground = extras.getBoolean("shop", false) && extras.getString("typeItem").equals("background");
        if (sourceFlag == -3) {
            if (cutAvailable) {
                setSourceBitmaps(emptyBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : createDefaultBitmap());
                // firstPass is cleared only when cut items exist; otherwise it stays true.
                firstPass = false;
                findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip_cut).setVisibility(View.VISIBLE);
            } else {
                findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip).setVisibility(View.GONE);
            }
            tempImageLoaded = true;
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                // The handler is bound to the calling thread's looper, so the bitmap is applied
                // only after the current message finishes. A missing file is only logged and
                // nothing is applied.
                new Handler().post(() -> applyLoadedBitmap(bitmap));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                originalBitmap = decodeImage(imagePath, maxImageSize, fromFile);
                // Images under 500 px wide are passed through upscale. If decoding throws, the
                // error is logged and originalBitmap keeps its earlier value.
                if (originalBitmap.getWidth() < 500) {
                    originalBitmap = FileLocator.upscale(originalBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(foto.arte.selfie.camera.filter.beauty.R.id.btn_sticker_echo).setVisibility(View.GONE);
        }
        showLoadingError();
    }

    public final void setStickerBitmap(int position, int resId) {
        ImageLabelAdapter adapter = patternAdapter;
        if (adapter != null) {
            adapter.setSelected(position);
        }
        showFrameBitmap(BitmapFactory.decodeResource(getResources(), resId), position);
    }

    /**
     * drawMatrix is reset just before the concat, so the result is a copy of imageMatrix. The same
     * Matrix instance is returned on every call, and the next call overwrites what an earlier
     * caller holds.
     */
    public Matrix getTransformMatrix() {
        transformMatrix.reset();
        drawMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(drawMatrix);
        return transformMatrix;
    }
}

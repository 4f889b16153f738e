/*
 * Runs a full-screen photo editor. It decodes the photo named by the intent, or on the cut path a
 * packaged sample plus a cut-out read from a private file, and keeps it as backupBitmap, with an
 * optional filtered copy in displayBitmap. The inner BlurEraserView draws that photo either alone
 * or clipped to maskBitmap under frameOverlayBitmap. Stickers and text are child views of
 * stickerContainer; every change to imageMatrix is pushed to them through setTransform, so they
 * move with the photo. Toolbar clicks go through myClickHandler to switchTab, which flips the
 * ViewFlipper panels, or to tool fragments whose callbacks hand back a bitmap that
 * setBlurEraserBitmap makes the new photo. onCreate must load the photo before building the editor
 * view, because its constructor reads backupBitmap, and must build the lists before restoreState
 * opens what the intent asked for.
 */
package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerData;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.editor.view.WaterMarkView;
import com.bramerel.frame.ads.AdHelper;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;
import com.bramerel.widgets.TextViewMainFont;
import com.google.android.gms.ads.AdSize;
import com.safedk.android.utils.Logger;
import foto.arte.selfie.camera.filter.beauty.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads2.BlurEffectFragment;
import app.ads2.BlurFragment;
import app.ads2.BrushFragment;
import app.ads2.CropFragment;
import app.ads2.EditorCallbacks;
import app.ads2.EraserFragment;
import app.ads2.FilterFragment;
import app.ads2.FrameImageFragment;
import app.ads2.FullFilterFragment;
import app.ads2.GlitchFragment;
import app.ads2.PipFragment;
import app.ads2.StickerEditorFragment;
import app.ads2.StickerFrameFragment;
import app.base.BaseFragment;
import app.collage.rotate.RotationDetector;
import app.eraser.EraserView;
import app.text.TextRenderer;
import app.ui.picker.HorizontalColorAdapter;
import app.ui.picker.ImageLabelAdapter;
import app.ui.picker.StickerAdapter;
import bitmaputil.BitmapLoader;
import blur.BlurParams;
import blur.BlurProcessor;
import collage.ui.DialogUtils;
import collage.ui.IntentLauncher;
import collage.ui.PrefsHelper;
import collage.ui.WatermarkProvider;
import common.BackgroundConfig;
import common.ColorPalette;
import common.DimenUtil;
import common.EditorHelper;
import common.Navigator;
import common.NetworkUtil;
import effect.EffectItem;
import image.ImagePicker;
import image.UriResolver;
import item.StickerSkewView;
import items.FontProvider;
import loading.LoadingDialog;
import media.ImageUtils;
import overlay.OverlayPatterns;
import param.EffectParam;
import premium.PremiumHelper;
import shop.AssetPickListener;
import sticker.StickerItem;
import sticker.StickerSelectionHelper;
import task.AsyncTaskBase;
import util.MatrixUtils;
import utils.LayoutUtils;
import w2.StickerFrameHelper;

/**
 * Editor screen that hosts the frame, filter, sticker and eraser tools and receives asset picks
 * through AssetPickListener.
 * This annotation only silences lint for API 13 calls. It adds no runtime version check.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    /**
     * Indexed by toolbar tab number 0 to 8, in the same order as the buttons array that
     * initMenuButtons fills; updateTabIcons swaps a button to the entry here when its tab is
     * opened.
     */
    public static final int[] selectedIconRes = {R.drawable.ic_menu_frame_sel, R.drawable.ic_menu_pip_sel,
            R.drawable.ic_menu_layout_sel, R.drawable.ic_menu_sticker_sel, R.drawable.ic_menu_blender_sel,
            R.drawable.ic_menu_blur_sel, R.drawable.ic_menu_watermark_sel, R.drawable.ic_menu_cartoon_sel,
            R.drawable.ic_menu_overlay_sel};
    /**
     * Same order as selectedIconRes and the buttons array; updateTabIcons restores a button to its
     * entry here when another tab takes over the highlight.
     */
    public static final int[] defaultIconRes = {R.drawable.ic_menu_frame, R.drawable.ic_menu_pip,
            R.drawable.ic_menu_layout, R.drawable.ic_menu_sticker, R.drawable.ic_menu_blender,
            R.drawable.ic_menu_blur, R.drawable.ic_menu_watermark, R.drawable.ic_menu_cartoon,
            R.drawable.ic_menu_overlay};
    /**
     * Built in initColorPicker; a background thread gives it backupBitmap once and then clears
     * needsGpuInit, so the UI thread never waits for that upload.
     */
    public jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    public BlurEffectFragment blurEffectFragment;
    public ViewFlipper viewFlipper;
    public jp.co.cyberagent.android.gpuimage.GPUImage previousGpuImage;
    public StickerView stickerView;
    /**
     * View id of the toolbar button whose panel is open, or -1 when none is. myClickHandler
     * compares a click against it, so a second tap on the same button closes the panel and resets
     * it to -1.
     */
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    public FullFilterFragment fullFilterFragment;
    public PipFragment pipFragment;
    /**
     * Renders the filter and overlay onto backupBitmap and reports the result through the listener
     * set in initEffectProcessor, which stores it in displayBitmap. The crop and bitmap-replacing
     * paths reach it through accessFilterFragment, so it must be created before those run.
     */
    public FilterFragment effectProcessor;
    public View overlayView;
    public GlitchFragment glitchFragment;
    public StickerAdapter overlayAdapter;
    public HorizontalScrollView footerScrollView;
    public StickerEditorFragment echoFragment;
    public ImageLabelAdapter frameListAdapter;
    /**
     * The "selectedImagePath" extra: a file path or a content URI string, depending on the
     * "fromFile" extra that loadInitialImage passes to decodeImage.
     */
    public String imagePath;
    public WaterMarkView waterMarkView;
    public EditorHelper editorHelper;
    public float offsetY;
    public int panelHeight;
    public Bitmap sourceBitmap;
    /**
     * The "fromFrame" extra. The value -3 selects the cut path in loadInitialImage and makes
     * restoreState open the frame panel; any other value loads imagePath as the photo.
     */
    public int sourceFlag;
    /**
     * Despite its name, onAssetPicked decodes the zoom icon into this field on first use and hands
     * it to every new StickerView as its second control icon.
     */
    public Bitmap resultBitmap;
    /**
     * The current filter adjustments. initFrameViews creates it; applyParameter swaps in a copy;
     * reloadImage and cropBitmap re-apply it to effectProcessor when primaryAdjust or
     * secondaryAdjust is non-zero.
     */
    public Parameter parameter;
    public SeekBar sizeSeekBar;
    public LinearLayout optionsLayout;
    public SeekBar hardnessSeekBar;
    public TextView titleText;
    public TextView sizeText;
    public ImageLabelAdapter backgroundAdapter;
    public TextView hardnessText;
    public RecyclerView listRecycler;
    public CircleSizePaint brushSizePaint;
    public RecyclerView stickerRecycler;
    public ImageButton backButton;
    /**
     * The decoded photo after orientation and any upscaling; setSourceBitmaps derives backupBitmap
     * and displayBitmap from it.
     */
    public Bitmap originalBitmap;
    public FrameLayout mainContainer;
    public LinearLayout eraseModeLayout;
    public FrameLayout effectContainer;
    public LinearLayout restoreModeLayout;
    public LinearLayout bottomBar;
    public LinearLayout extraModeLayout;
    public Bitmap frameBitmap;
    public LinearLayout blurLayout;
    public ImageButton eraseModeButton;
    public RelativeLayout rootLayout;
    public ImageButton restoreModeButton;
    public LinearLayout alphaPanel;
    public ImageButton extraModeButton;
    public RelativeLayout editorLayout;
    /**
     * The "MAX_SIZE" extra, passed to decodeImage as the size bound both at start-up and when
     * loadSelectedImage decodes a picked URI.
     */
    public int maxImageSize;
    /**
     * Maps backupBitmap pixels to view coordinates. initMatrices rebuilds it; the touch, scale and
     * rotation handlers move it; getTransformMatrix hands it to stickers. The editor view and the
     * activity share this one object.
     */
    public Matrix imageMatrix;
    public HorizontalColorAdapter swatchAdapter;
    public Bundle extras;
    public SeekBar alphaSeekBar;
    public LinearLayoutManager layoutManager;
    /**
     * Exists only between startEraser and finishEraser. The slider listeners and mode buttons test
     * it for null, so they do nothing outside an eraser session.
     */
    public EraserView eraserView;
    /**
     * The sticker whose edit handle was last tapped (set by stickerEditModeListener). The option
     * bar, eraser, skew, alpha, blur, colour and motion tools all act on it, and most of them read
     * it without a null check.
     */
    public StickerView activeStickerView;
    public RecyclerView frameRecycler;
    public RelativeLayout focalZoomLayout;
    /**
     * When false, scrollToolbar scrolls by the width of the toolbar's second child instead of its
     * first.
     */
    public boolean toolbarCollapsed;
    /**
     * Replaced by a fresh instance in reloadImage, so code must read this field each time rather
     * than keep an old reference to the view.
     */
    public BlurEraserView editorView;
    public RelativeLayout eraserEditLayout;
    public boolean cutAvailable;
    public SeekBar blurSeekBar;
    public SeekBar motionAngleSeekBar;
    public boolean tempImageLoaded;
    public SeekBar opacitySeekBar;
    public SeekBar focalVerticalSeekBar;
    /**
     * Background bitmap last decoded by loadItemBitmap. An item that is neither type 0 nor type 3
     * reuses it, so the previous background is shown again.
     */
    public Bitmap pendingBitmap;
    public SeekBar focalHorizontalSeekBar;
    public Context appContext = this;
    /**
     * Every choice between displayBitmap and backupBitmap in this class uses displayBitmap only
     * while this is 0 or 2 and displayBitmap is present and not recycled.
     */
    public int maxCount = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    public int currentIndex = 0;
    public boolean autoOpen = true;
    /**
     * Photo paint alpha, 0 to 255, set by the foreground slider; reloadImage and cropBitmap copy
     * it onto the paint of the editor view so the value survives a rebuilt view.
     */
    public int alpha = 255;
    /**
     * Folder names in the same order as the covers that loadBackgroundItems returns. Position n in
     * that list and entry n here describe the same folder; onAssetPicked and selectItemByName rely
     * on that.
     */
    public List<String> assetNames = new ArrayList<>();
    public boolean hairColorMode = false;
    public boolean alphaVisible = false;
    public boolean eraserMode = false;
    /**
     * Set true by readIntentArguments and set false only on the cut path when cut assets exist.
     * While it is true, adding a sticker swaps the header to sticker mode; while it is false, the
     * save, cancel and back paths clear hasUnsavedChanges first.
     */
    public boolean firstPass = true;
    /**
     * Items of the background folder that is open now; selectFrame indexes into it, and
     * selectItemByName or a folder click replaces it.
     */
    public List<StickerItem> backgroundItems = new ArrayList<>();
    /**
     * Overlay effect index confirmed in the full filter panel; reloadImage and cropBitmap pass it
     * to applyOverlayEffect so the overlay is rendered again on a new photo.
     */
    public int lastSelectedIndex = -1;
    public boolean cropMode = false;
    public boolean autoLoad = true;
    /**
     * Text stickers that removeStickerViews takes out of stickerContainer before the stickers are
     * flattened; ApplyBlurTask puts them back through addPendingViews.
     */
    public ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Action codes passed to save and then to SaveTask: actionSave writes the file and finishes
     * the screen, actionShare sends the file to one app package, and actionShareFallback opens a
     * share chooser.
     */
    public int actionSave = 4;
    public int actionShare = 5;
    public int actionShareFallback = 3;
    public FragmentActivity activity = this;
    public int imageOrientation;
    /**
     * The SaveTask that save started last; onStop cancels it.
     */
    public AsyncTaskBase editState;
    public boolean enabled = true;
    /**
     * Set whenever onAssetPicked runs. While it is set, the save, cancel and back paths first
     * settle the sticker session instead of saving or leaving.
     */
    public boolean hasUnsavedChanges = false;
    public boolean skewMode = false;
    /**
     * Filtered or blurred render of the photo, drawn in place of backupBitmap when it is usable.
     * setBlurEraserBitmap sets it to null so the plain new photo shows until the filter renders
     * again.
     */
    public Bitmap displayBitmap;
    /**
     * The photo being edited. Every tool starts from it or from displayBitmap; cropping and the
     * tool results replace it; onDestroy recycles it.
     */
    public Bitmap backupBitmap;
    public SeekBar seekBar;
    public FrameLayout stickerContainer;
    public int frameIndex2;
    public Animation fadeAnimation;
    /**
     * Names of the packaged frame folders followed by the absolute paths of downloaded packs.
     * loadFrameAssetItems builds it, and onOverlayPicked uses a clicked position to index it.
     */
    public String[] frameFolders;
    /**
     * Background folder covers, built by loadBackgroundItems in step with assetNames;
     * selectItemByName reads an entry's type at the position it found by name.
     */
    public List<StickerItem> backgroundFolderItems = new ArrayList<>();
    public List<StickerItem> frameItems4;
    public boolean isDirty = false;
    public boolean skewActive = false;
    public boolean brushMode;
    public LinearLayoutManager overlayLayoutManager;
    public CropFragment cropFragment;
    public BrushFragment brushFragment;
    public BlurFragment blurFragment;
    /**
     * Places frameOverlayBitmap on screen at defaultScale, moved to imageLeft and imageTop;
     * initMatrices rebuilds it.
     */
    public Matrix baseMatrix;
    public boolean autoOpenPanel = true;
    public EraserFragment motionFragment;
    public boolean animating;
    public Bitmap colorBitmap;
    public FrameLayout watermarkViewContainer;
    public ImageView backFrameButton;
    public ImageView overlayBackButton;
    public jp.co.cyberagent.android.gpuimage.GPUImage gpuFilter;
    public StickerFrameFragment stickerFrameFragment;
    public StickerAdapter frameAdapter;
    public boolean watermarkShown;
    public BaseFragment activeEffectFragment;
    public int currentMode;
    public Bitmap canvasBitmap;
    public RecyclerView frameListRecycler;
    public FrameLayout pipContainer;
    public LinearLayout menuLayout;
    public LinearLayout toolLayout;
    public ImageButton eraserUndoButton;
    public boolean needsRefresh;
    public Animation slideTopIn;
    public boolean hasOverlays;
    public Animation slideTopOut;
    public boolean overlayDisabled;
    public Animation slideBottomIn;
    public View addBackgroundButton;
    public Animation slideBottomOut;
    public int containerWidth = 0;
    public int containerHeight = 0;
    /**
     * -1 means no frame resource is chosen, so updateWatermark sizes the watermark on the photo
     * instead of decoding a frame.
     */
    public int frameIndex = -1;
    public int overlayIndex = -1;
    /**
     * Cleared by the thread in initColorPicker once gpuImage has received backupBitmap; while it
     * stays true, a later initColorPicker call starts that upload again.
     */
    public boolean needsGpuInit = true;
    public boolean blurMode = false;
    public List<StickerItem> stickerItems = new ArrayList<>();
    public List<StickerItem> overlayFolderItems = new ArrayList<>();
    public List<StickerItem> overlayItems = new ArrayList<>();
    public StickerFrameHelper controls;
    public View addTextWatermarkView;
    public List<StickerItem> watermarkItems;
    public Bitmap deleteIcon;
    public int currentPosition;
    public LinearLayout bottomPanel;
    public int editMode;
    public Bitmap overlayBitmap;
    public FrameLayout containerLayout;
    public FrameLayout decorContainer;
    public LinearLayout headerLayout;
    public LinearLayout hairColorLayout;
    public LinearLayoutManager colorLayoutManager;
    public RecyclerView watermarkRecycler;
    public RelativeLayout motionBlurLayout;
    public View noneView;
    public SeekBar motionDistanceSeekBar;
    public StickerSelectionHelper controlListener;
    /**
     * Container that the text frame helper attaches to and restores into, given as containerId to
     * the StickerFrameHelper calls.
     */
    public int containerId = R.id.pip_text_view_fragment_container;
    public boolean isProcessing = false;
    public Button[] buttons;
    public HorizontalColorAdapter.HorizontalColorListener colorPickListener;
    public Bitmap saveBitmap;
    public TextView titleText3;
    public LinearLayout overlayLayout;
    public Animation animIn;
    public Animation animOut;
    public Animation animShow;
    public View overlayView2;
    public int highlightedTab = -1;
    public ImagePicker imagePicker;
    public Bitmap cachedBitmap;
    /**
     * 140 dp converted to pixels with the screen density; updateBounds subtracts it from the
     * screen height to get maxHeight.
     */
    public float baseZoom;
    public StickerSkewView skewView;
    public boolean isSaving;
    public LoadingDialog imageLoaderHolder;
    /**
     * Smart-banner height in pixels when the network is up, otherwise 0. initMatrices and the
     * output renderers add it to the screen height before halving, so the photo is centred as if
     * the screen were that much taller.
     */
    public float adHeight;
    /**
     * Shape that clips the photo when a frame is chosen. Only opaque pixels let the photo through,
     * because the photo is drawn over it with SRC_IN. setImageBitmaps recycles the previous one.
     */
    public Bitmap maskBitmap;
    /**
     * Frame picture drawn on top of the clipped photo; setImageBitmaps recycles the previous one,
     * and saveImage sizes its output from it while a frame is chosen.
     */
    public Bitmap frameOverlayBitmap;
    public Bundle savedState;
    public boolean hasOverlayPatterns;
    public boolean blurActive;
    public List<StickerItem> savedFrameItems = new ArrayList<>();
    public float imageScale;
    public SeekBar adjustSeekBar;
    public boolean ready;
    public boolean initialized;
    public boolean saved;
    public boolean modified;
    /**
     * -1 means no frame. Drawing, dragging, output sizing and initMatrices all branch on this
     * value; setImageBitmaps sets it.
     */
    public int selectedFrameIndex = -1;
    public boolean active = true;
    public boolean processing = false;
    public boolean closing = false;
    public int lastPosition;
    public StickerAdapter stickerAdapter;
    public LinearLayout toolsLayout;
    public ImageButton menuButton;
    public LinearLayout listLayout;
    /**
     * Places maskBitmap at defaultScale from imageLeft and imageTop. getCenterOfMask maps through
     * it to find the pinch centre.
     */
    public Matrix maskMatrix;
    public Matrix initialMatrix = new Matrix();
    public Matrix previousMatrix = new Matrix();
    public int selectedPosition = -1;
    /**
     * Sticker alpha saved by startSkew and restored by finishSkew.
     */
    public int skewAlpha = 255;
    public boolean isFirstShow = true;
    public boolean isReady = true;
    public RecyclerView effectRecycler;
    public StickerSkewView effectAdapter;
    public RecyclerView menuRecycler;
    public ImageLabelAdapter menuAdapter;

    /**
     * Static accessors like this one let the anonymous listeners and inner tasks read or write the
     * activity's fields. The setters return the value they stored.
     */
    public static StickerView accessSetSelectedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    public static StickerView.StickerListener accessStickerListener(FrameEditorActivity activity) {
        return activity.stickerEditModeListener;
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
     * Runs through runOnUiThread from initFullFilterFragment, so the filter container is raised
     * over the other containers on the UI thread.
     */
    private void bringEffectContainerToFront() {
        findViewById(foto.arte.selfie.camera.filter.beauty.R.id.pip_effect_fragment_container).bringToFront();
    }

    public static int accessSetAlpha(FrameEditorActivity activity, int value) {
        activity.alpha = value;
        return value;
    }

    /**
     * The last step of leaving through the discard dialog: the navigator is told first, then the
     * activity finishes.
     */
    private void closeEditor() {
        Navigator.onEditorClosed(this);
        finish();
    }

    public static Parameter accessParameter(FrameEditorActivity activity) {
        return activity.parameter;
    }

    /**
     * Positive button of the discard dialog. The interstitial is shown first and closeEditor runs
     * from its completion callback, so the screen closes only after the ad step is done.
     */
    private void onCancelDialog(DialogInterface dialog, int which) {
        AdHelper.showInterstitial(this, this::closeEditor);
    }

    public static Parameter accessSetParameter(FrameEditorActivity activity, Parameter parameter) {
        activity.parameter = parameter;
        return parameter;
    }

    /**
     * With isCategory set, position indexes assetNames, so it must come from the list built by
     * loadBackgroundItems, which adds each cover and its group name together and keeps both lists
     * in the same order.
     */
    private void onAssetPicked(boolean isCategory, StickerItem item, int position) {
        // A folder cover opens that folder as a plain item list. The cover's type (3 for assets, 0
        // for files on disk) tells loadCategoryItems where to look.
        if (isCategory) {
            setupPatternList(backgroundItems = loadCategoryItems(assetNames.get(position), item.getType()), false);
        } else {
            // In item mode a tap decodes that single picture and shows it as the background.
            onPickSticker(item, position);
        }
    }

    public static FilterFragment accessFilterFragment(FrameEditorActivity activity) {
        return activity.effectProcessor;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so only rows
     * on screen get their mark changed here; the two null checks cover the rest.
     */
    private void updateSelectionMarks(int oldPosition, int newPosition) {
        ImageLabelAdapter.ImageLabelViewHolder oldHolder =
                (ImageLabelAdapter.ImageLabelViewHolder) listRecycler.findViewHolderForAdapterPosition(oldPosition);
        if (oldHolder != null) {
            oldHolder.maskLayout.setVisibility(View.INVISIBLE);
        }
        ImageLabelAdapter.ImageLabelViewHolder newHolder =
                (ImageLabelAdapter.ImageLabelViewHolder) listRecycler.findViewHolderForAdapterPosition(newPosition);
        if (newHolder != null) {
            newHolder.maskLayout.setVisibility(View.VISIBLE);
        }
    }

    public static int accessLastSelectedIndex(FrameEditorActivity activity) {
        return activity.lastSelectedIndex;
    }

    /**
     * Picking the pattern that is already selected does nothing. Position 0 takes the overlay off
     * and hides the layout; any other position hands the item's bitmap to effectProcessor. The new
     * position is stored last.
     */
    private void onOverlayPatternPicked(LinearLayout layout, StickerItem item, int position) {
        // Tapping the selected pattern again is ignored, which avoids a needless render.
        if (overlayAdapter.getSelectedPosition() != position) {
            int visibility;
            if (position == 0) {
                // Position 0 means "no overlay"
                effectProcessor.showFrame(false, null);
                effectProcessor.startRender();
                if (editorView != null) {
                    editorView.postInvalidate();
                }
                visibility = View.GONE;
            } else {
                effectProcessor.showFrame(true, item.bitmap);
                effectProcessor.startRender();
                visibility = View.VISIBLE;
            }
            layout.setVisibility(visibility);
            overlayAdapter.setSelectedPosition(position);
        }
    }

    public static int accessSetLastSelectedIndex(FrameEditorActivity activity, int index) {
        activity.lastSelectedIndex = index;
        return index;
    }

    /**
     * The "none" button: -1 leaves no watermark item highlighted, and the view removes its
     * watermark.
     */
    private void onWatermarkCleared(StickerAdapter adapter, View view) {
        adapter.setSelectedPosition(-1);
        waterMarkView.clear();
    }

    public static WaterMarkView accessWaterMarkView(FrameEditorActivity activity) {
        return activity.waterMarkView;
    }

    /**
     * editorView is null until initEditorView runs, so callbacks that fire earlier do nothing
     * here.
     */
    private void invalidateEditorView() {
        if (editorView != null) {
            editorView.invalidate();
        }
    }

    /**
     * Used by saveTransformedBitmap: the transformed bitmap becomes the photo, and reloadImage
     * builds a new editor view around it.
     */
    public static void accessUpdateBackground(FrameEditorActivity activity, Bitmap bitmap) {
        activity.reloadImage(bitmap);
    }

    /**
     * Restores the saved size and hardness, defaulting to 50, and selects erase mode.
     * activeStickerView and its bitmap must be set before this runs.
     */
    private void resetEraserControls() {
        eraseModeButton.setSelected(true);
        extraModeButton.setSelected(false);
        restoreModeButton.setSelected(false);
        // Both values persist between sessions under these keys and default to 50 on first use.
        int size = DimenUtil.getInt(this, "sizeEraserSticker", 50);
        int hardness = DimenUtil.getInt(this, "hardnessEraser", 50);
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        // The 0–100 slider value becomes a brush size in pixels, up to a fifth of the sticker
        // width; the fifth uses integer division. Example: progress 50 on a 400-pixel-wide sticker
        // gives interpolate(50, 0, 80) = 40.
        eraserView.setSizeEraser((int) interpolate(size, 0.0F, activeStickerView.bitmap.getWidth() / 5));
        eraserView.setHardnessEraser(hardness);
    }

    public static int accessPanelHeight(FrameEditorActivity activity) {
        return activity.panelHeight;
    }

    /**
     * Posted from loadInitialImage. The cut-out is added as a sticker only after onCreate has
     * built stickerContainer and the editor view.
     */
    private void applyLoadedBitmap(Bitmap bitmap) {
        addStickerBitmap(bitmap, true);
    }

    public static int accessSetPanelHeight(FrameEditorActivity activity, int height) {
        activity.panelHeight = height;
        return height;
    }

    /**
     * Request code 2313 tells onActivityResult to rebuild the background folder list and open the
     * folder the shop names.
     */
    private void onShopClick(View view) {
        openShop(2313);
    }

    public static float getAdHeight(FrameEditorActivity activity) {
        return activity.adHeight;
    }

    /**
     * Back arrow of the background panel: shows the folder list again, with names, instead of one
     * folder's items.
     */
    private void onBackgroundListClick(View view) {
        setupPatternList(loadBackgroundItems(), true);
    }

    public static SeekBar accessBlurSeekBar(FrameEditorActivity activity) {
        return activity.blurSeekBar;
    }

    /**
     * Back arrow of the frame panel: shows the frame folder list again.
     */
    private void onStickerListClick(View view) {
        setupOverlayList(loadFrameAssetItems(), true);
    }

    public static EditorHelper accessEditorHelper(FrameEditorActivity activity) {
        return activity.editorHelper;
    }

    private void resetPanels() {
        invalidateEditorView();
        refreshAll();
    }

    public static ArrayList accessStickerViews(FrameEditorActivity activity) {
        return activity.stickerViews;
    }

    /**
     * reloadImage makes the picked background the photo; then passing null bitmaps clears any
     * frame and mask (selectedFrameIndex becomes -1); the filter is then rendered onto the new
     * photo.
     */
    private void showPendingBitmap(int position) {
        reloadImage(pendingBitmap);
        setImageBitmaps(position, null, null);
        refreshOverlay(this);
    }

    /**
     * Used by ApplyBlurTask after it clears stickerContainer, to put the held-back text stickers
     * back.
     */
    public static void accessRefreshEditor(FrameEditorActivity activity) {
        activity.addPendingViews();
    }

    /**
     * Runs on the worker thread started by onPickSticker. Only types 3 (asset path) and 0 (file
     * path) are decoded; any other type keeps pendingBitmap as it was, so the previous bitmap is
     * shown again. A failed decode gives null.
     */
    private void loadItemBitmap(StickerItem item, int position) {
        // Type 3 paths are relative to the assets folder; type 0 paths are absolute files on disk.
        Bitmap bitmap = item.getType() == 3 ? decodeAssetBitmap(item.getPath())
                : item.getType() == 0 ? BitmapFactory.decodeFile(item.getPath()) : pendingBitmap;
        // The decoded bitmap is handed to the main looper because showPendingBitmap updates views,
        // which must happen on the UI thread. A pick made since then has moved the selection, and
        // its own decode shows it, however the two threads finish.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (backgroundAdapter.selectedPosition == position) {
                pendingBitmap = bitmap;
                showPendingBitmap(position);
            }
        });
    }

    public static HorizontalScrollView accessToolbarScroll(FrameEditorActivity activity) {
        return activity.footerScrollView;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public static EraserView accessEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    /**
     * Each of the three mode buttons hands EraserView its own code (2 here, 3 for restore, 4 for
     * the third button) and moves the selected state to itself.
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
        // The call is logged before the null check, so a null intent is logged too and then
        // ignored.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Null-safe startActivityForResult wrapper injected by SafeDK
    public static void safedkStartActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
        // Same pattern as safedkStartActivity: log the call, ignore a null intent, and otherwise
        // start for a result.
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

    private void selectPackage() {
        // The order matters: selectItemByName replaces backgroundItems with the named folder, and
        // selectFrame(0) then picks its first item. If no name matches, the first item of whatever
        // list was open before is picked.
        selectItemByName(extras.getString("package"));
        selectFrame(0);
    }

    public static FullFilterFragment accessFullFilterFragment(FrameEditorActivity activity) {
        return activity.fullFilterFragment;
    }

    /**
     * Runs 100 ms after restoreState asks for the frame fragment, so the fragment has had time to
     * be added; it only names the shop's package when the fragment is visible.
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
        return activity.motionAngleSeekBar;
    }

    private void openPackageFromExtras() {
        openStickerTab(extras.getString("package"));
    }

    public static FrameImageFragment accessFrameImageFragment(FrameEditorActivity activity) {
        return activity.frameImageFragment;
    }

    private void showPipPanel() {
        // Tab 1 is the frame tab; storing the button id lets a second tap on it close the tab.
        switchTab(1);
        selectedButtonId = foto.arte.selfie.camera.filter.beauty.R.id.button_pip;
    }

    public static PipFragment accessPipFragment(FrameEditorActivity activity) {
        return activity.pipFragment;
    }

    private void scrollToolbar(LinearLayout layout) {
        // A one-time hint that the toolbar scrolls: restoreState scrolls it 500 ms after opening
        // and resetFooterScroll scrolls it back at 1500 ms.
        footerScrollView.scrollTo(layout.getChildAt(!toolbarCollapsed ? 1 : 0).getMeasuredWidth(), 0);
    }

    /**
     * activeStickerView must be set. The slider starts at the sticker's current bitmap alpha.
     */
    public final void showAlphaPanel() {
        alphaVisible = true;
        bottomBar.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        // The slider starts at the sticker's current alpha. seekBarListener ignores changes not
        // made by the user, so this setProgress does not write the value back.
        alphaSeekBar.setProgress(activeStickerView.getBitmapAlpha());
    }

    // Returns the first file name under assets/cut that contains the given name
    public final String findAssetFile(String name) {
        try {
            String[] names = getAssets().list("cut");
            for (int i = 0; i < names.length; i++) {
                // FileLocator.isFileName tells files from folders here; a substring match lets a
                // folder's name find its cover file. Null comes back on no match or on an
                // IOException.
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
     * Only direct children of stickerContainer are checked; the first StickerView in child order that
     * is editing wins, else null.
     */
    public final StickerView findActiveSticker() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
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
        // This is the top-level folder list, so the back arrow that returns to it is hidden.
        backFrameButton.setVisibility(View.GONE);
        // assetNames is rebuilt in step with the items below, so its indexes stay aligned with the
        // returned list.
        assetNames.clear();
        List<StickerItem> items = new ArrayList<>();
        try {
            String[] imageNames = getAssets().list("cut");
            if (imageNames != null && imageNames.length > 0) {
                for (int i = 0; i < imageNames.length; i++) {
                    // Entries that are not file names are treated as folders; each folder gets one
                    // cover item and one name.
                    if (!FileLocator.isFileName(imageNames[i])) {
                        try {
                            if (getAssets().list("cut/" + imageNames[i]) != null) {
                                String coverFile = findAssetFile(imageNames[i]);
                                StickerItem cover = new StickerItem(-1, "cut/" + coverFile);
                                cover.setType(3);
                                items.add(cover);
                                assetNames.add(imageNames[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        File bgDir = BackgroundConfig.folder;
        String[] images = bgDir.list();
        if (images != null && images.length > 0) {
            for (int i = 0; i < images.length; i++) {
                // File.list returns null for anything that is not a directory, so only downloaded
                // folders become entries.
                if (new File(bgDir, images[i]).list() != null) {
                    // A downloaded folder's cover is a file named after the folder with ".dat"
                    // appended, beside the folder itself.
                    StickerItem cover = new StickerItem(-1, bgDir.getAbsolutePath() + "/" + images[i] + ".dat");
                    cover.setType(0);
                    items.add(cover);
                    assetNames.add(images[i]);
                }
            }
        }
        return items;
    }

    /**
     * The selection mark is set at once on the UI thread, while the slower decode runs on a new
     * thread per pick, so rapid picks can finish in any order; only the selected one is shown.
     */
    public final void onPickSticker(StickerItem item, int position) {
        // The highlight moves before the decode starts, so the list reacts at once and
        // loadItemBitmap can compare this position when its result arrives.
        backgroundAdapter.setSelectedPosition(position);
        new Thread(() -> loadItemBitmap(item, position)).start();
    }

    /**
     * The stream is closed by try-with-resources. A missing asset or an undecodable file gives
     * null, which callers must handle.
     */
    public final Bitmap decodeAssetBitmap(String path) {
        AssetManager assetManager = appContext.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assetManager.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        return bitmap;
    }

    public final void bindEraserButtons() {
        // The layouts around the mode buttons take the clicks, so the whole cell is tappable.
        backButton.setOnClickListener(this::onBackClick);
        eraseModeLayout.setOnClickListener(this::onEraseModeClick);
        restoreModeLayout.setOnClickListener(this::onRestoreModeClick);
        extraModeLayout.setOnClickListener(this::onExtraModeClick);
    }

    public final Bitmap decodeImage(String path, int size, boolean fromFile) {
        // fromFile picks between decoding a file path and decoding a content URI string; both are
        // bounded by size and the second constant.
        if (fromFile) {
            return ImageUtils.decodeFile(path, size, 1500);
        }
        return ImageUtils.decodeUri(this, Uri.parse(path), size, 1500);
    }

    public final void bindSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The listener does nothing outside an eraser session, when eraserView is null.
                if (FrameEditorActivity.accessEraserView(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.accessEraserView(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    eraser.setSizeEraser((int) activity.interpolate(progress, 0.0F,
                            FrameEditorActivity.getActiveStickerView(activity).bitmap.getWidth() / 5));
                    FrameEditorActivity.accessSizeText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setSize(progress);
                    // Saved on every change so resetEraserControls restores it the next time the
                    // eraser opens.
                    DimenUtil.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.accessEraserView(FrameEditorActivity.this) != null) {
                    // The preview circle shows while the finger is on the slider, using the
                    // eraser's current hardness and size, and hides again on release.
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.accessEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.accessEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Hidden without a null check on eraserView, since only the preview circle is
                // touched.
                FrameEditorActivity.accessBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        // Same shape as the size listener, but the value goes to hardness directly, with no pixel
        // mapping, and is saved under "hardnessEraser".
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
        // Alpha and blur sliders share one listener, which must tell them apart by the SeekBar it
        // receives.
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * The sourceFlag -3 path reads the private temp file and sets up the cut buttons; any other
     * value decodes imagePath, turned upright by its orientation, as the photo to edit.
     * showLoadingError runs after either branch.
     */
    public final void loadInitialImage() {
        cutAvailable = hasCutAssets();
        boolean fromFile = getIntent().getExtras().getBoolean("fromFile");
        // Opened from the shop for a background: a blank 500 by 500 canvas is used instead of the
        // first packaged cut image, so the chosen background is what shows.
        boolean emptyBackground = extras.getBoolean("shop", false) && extras.getString("typeItem").equals("background");
        if (sourceFlag == -3) {
            if (cutAvailable) {
                setSourceBitmaps(emptyBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadSampleCutBitmap());
                // firstPass goes false only here, which changes how save, cancel and back treat
                // sticker changes on the cut path.
                firstPass = false;
                findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip_cut).setVisibility(View.VISIBLE);
            } else {
                findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip).setVisibility(View.GONE);
            }
            tempImageLoaded = true;
            // The cut-out is read from a private file; the request-10 result path reads the same
            // file.
            try (FileInputStream in = openFileInput("tmp191119")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Posted so addStickerBitmap runs after onCreate has built stickerContainer, the
                // editor view and the icons it needs.
                new Handler().post(() -> applyLoadedBitmap(bitmap));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // The decoded photo is turned upright using the "orientationImage" extra before
                // anything is sized from it.
                originalBitmap = FileLocator.applyOrientation(decodeImage(imagePath, maxImageSize, fromFile),
                        imagePath, imageOrientation);
                // Photos narrower than 500 pixels are upscaled before use.
                if (originalBitmap.getWidth() < 500) {
                    originalBitmap = FileLocator.upscale(originalBitmap);
                }
                setSourceBitmaps(originalBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(foto.arte.selfie.camera.filter.beauty.R.id.btn_sticker_echo).setVisibility(View.GONE);
        }
        showLoadingError();
    }

    /**
     * The drawable resource is decoded as a frame and shown at that position; the list highlight
     * moves first.
     */
    public final void setStickerBitmap(int position, int resId) {
        ImageLabelAdapter adapter = frameListAdapter;
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        showFrameBitmap(BitmapFactory.decodeResource(getResources(), resId), position);
    }

    public Matrix getTransformMatrix() {
        // drawMatrix is reset just before the concatenation, so the result equals imageMatrix. The
        // same Matrix object is returned on every call, so a later call overwrites what an earlier
        // caller holds.
        transformMatrix.reset();
        drawMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(drawMatrix);
        return transformMatrix;
    }

    public final void applyBlurEffect() {
        // Tab 9 is the closed state, so the toolbar panels slide away before the blur tool opens.
        switchTab(9);

        // The tool starts from the filtered render when it is usable, else from the plain photo.
        showBlurFragment("blur", (displayBitmap != null) && !displayBitmap.isRecycled()
                && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap, null);
        selectedButtonId = -1;
    }

    public final List<StickerItem> loadCategoryItems(String folderName, int loadType) {
        // The back arrow returns to the folder list and is shown unless isDirty is set.
        if (!isDirty) {
            backFrameButton.setVisibility(View.VISIBLE);
        }

        List<StickerItem> itemList = new ArrayList<StickerItem>();
        if (loadType == 3) {
            try {
                String[] assetFiles = getAssets().list("cut/" + folderName);

                for (String fileName : assetFiles) {
                    StickerItem item = new StickerItem(-1, "cut/" + folderName + "/" + fileName);
                    item.setType(3);
                    itemList.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (loadType == 0) {
            // Downloaded folders may hold files whose names contain ".io"; these are skipped, and
            // every other file becomes a type 0 item.
            for (String fileName : (new File(BackgroundConfig.folder, folderName)).list()) {
                if (fileName.contains(".io"))
                    continue;
                StickerItem item = new StickerItem(-1,
                        BackgroundConfig.folder.getAbsolutePath() + "/" + folderName + "/" + fileName);
                item.setType(0);
                itemList.add(item);
            }
        }

        // A loadType other than 3 or 0 yields an empty list.
        return itemList;
    }

    public final void applyColorSplash() {
        showBlurFragment("colorSplash", (displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap, null);
    }

    public final List<StickerItem> loadFrameItems(String folderName) {
        overlayBackButton.setVisibility(View.VISIBLE);

        List<StickerItem> itemList = new ArrayList<StickerItem>();
        File pack = new File(folderName);
        // An absolute path names a downloaded pack on disk, which frameFolders stores for packs; a
        // relative name is a folder under assets/frames.
        if (pack.isAbsolute()) {
            // A downloaded pack: its files on disk.
            for (File file : pack.listFiles()) {
                StickerItem item = new StickerItem(-1, file.getAbsolutePath());
                item.setType(0);
                itemList.add(item);
            }
            return itemList;
        }
        try {
            String[] assetFiles = getAssets().list("frames/" + folderName);

            for (String fileName : assetFiles) {
                StickerItem item = new StickerItem(-1, "frames/" + folderName + "/" + fileName);
                item.setType(3);
                itemList.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return itemList;
    }

    // Opens the panel that the launching screen asked for through the intent extras.
    public final void restoreState() {

        boolean openShopPackage = false;

        if (extras.getBoolean("shop", false)) {
            String typeItem = extras.getString("typeItem");

            if (typeItem.equals("background")) {
                // A 0 ms post still runs after onCreate returns, when the background list built in
                // initFrameViews exists.
                new Handler().postDelayed(
                        () -> selectPackage(),
                        0);

            } else if (typeItem.equals("frame")) {
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.isVisible()) {
                    // The frame picker is added only when no visible copy is already shown.
                    showFrameImageFragment();
                }
                new Handler().postDelayed(() -> updateFrameImageFragment(), 100);

                // Keeps the default sticker tab from opening over the frame picker.
                openShopPackage = true;
            } else if (typeItem.equals("sticker")) {
                skewActive = true;
                new Handler().postDelayed(
                        () -> openPackageFromExtras(),
                        50);
            }
        }

        if (sourceFlag == -3) {
            // The cut path opens the frame tab once the toolbar has been laid out.
            new Handler().postDelayed(
                    () -> showPipPanel(),
                    100);

        }

        if (autoOpenPanel && !openShopPackage) {
            showPipStickerMode();
        }

        boolean openMotion = extras.getBoolean("openMotion", false);
        boolean openPip = extras.getBoolean("openPIP", false);
        boolean openGlitch = extras.getBoolean("openGlitch", false);
        boolean openSplash = extras.getBoolean("openSplash", false);
        boolean openBrush = extras.getBoolean("openBrush", false);
        boolean openCrop = extras.getBoolean("openCrop", false);
        boolean openBlur = extras.getBoolean("openBlur", false);
        String selectedSticker = extras.getString("selectedSticker", null);

        // Only the first true flag in this chain takes effect; later ones are ignored.
        if (openMotion) {
            returnToMainMode();
        } else if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipEffect();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchEffect();
        } else if (openSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (openCrop) {
            showCropFragment();
            showPipStickerMode();
        } else if (openBlur) {
            applyBlurEffect();
        } else if (brushMode) {

            if (!skewActive && cropMode) {
                switchTab(9);
                selectedButtonId = -1;
                showFrameImageFragment();
            }
        } else if (selectedSticker == null || selectedSticker.equals("")) {
            // selectedFrameType 0 picks a frame next to the one named by "selectedFrameRes" and
            // opens the frame tab; 2 opens the frame tab alone; -2 closes all panels.
            int frameType = extras.getInt("selectedFrameType", -1);
            String selectedPackFrame = extras.getString("selectedPackFrame", null);

            if (frameType == 0) {
                int resId = extras.getInt("selectedFrameRes", 0);
                // selectNextFrame selects the adapter entry one past the value it gets and decodes
                // that entry's resource.
                selectNextFrame(resId);
                setFrameOverlayMode();
                if (frameType == 1) {
                    frameIndex2 = -1;
                } else if (frameType == 0) {
                    frameIndex2 = -2;
                }
            } else if (frameType == 2) {
                setFrameOverlayMode();
            } else if (frameType == -2) {
                switchTab(9);
            }
        } else if (selectedSticker.equals("_default_overlay")) {
            // Needs the frame list already built. The position is checked against
            // OverlayPatterns.items before use, so a missing or stale index does nothing.
            if (overlayAdapter != null) {
                switchTab(8);
                int overlayPos = extras.getInt("selectedStickerPos", -1);
                if (overlayPos >= 0 && OverlayPatterns.items != null && OverlayPatterns.items.size() > overlayPos) {
                    StickerItem selectedItem = OverlayPatterns.items.get(overlayPos);
                    effectProcessor.setOverlay(true, selectedItem.path);
                    effectProcessor.startRender();
                    overlayAdapter.setSelectedPosition(overlayPos);
                    if (overlayLayoutManager != null) {
                        overlayLayoutManager.scrollToPosition(overlayPos);
                    }
                }
            }
        } else {
            showPipStickerMode();
        }

        boolean hideEffect = extras.getBoolean("hideEffect", false);
        boolean hideBlur = extras.getBoolean("hideBlur", false);
        boolean hideGlitch = extras.getBoolean("hideGlitch", false);

        // The launching screen can hide individual tool buttons.
        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }

        if (firstPass) {
            // Only while firstPass is true do the sticker option panels lose their margins.
            setPanelsMargins(0, 0, 0, 0);
        }
        // PrefsHelper decides whether this open counts for the scroll hint; when it does, the
        // toolbar scrolls out and back.
        if (PrefsHelper.tryIncrementEditorOpen(this)) {
            LinearLayout firstChild = findViewById(R.id.square_footer_inner_container);
            footerScrollView.postDelayed(() -> scrollToolbar(firstChild), 500);
            footerScrollView.postDelayed(() -> resetFooterScroll(), 1500);
        }
    }

    public final void addPendingViews() {
        // Restores in their saved order the text stickers that removeStickerViews took out.
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerContainer.addView(stickerViews.get(i));
        }
    }

    public final Bitmap loadSampleCutBitmap() {
        try {
            String[] parentDir = getAssets().list("cut");
            // The sample is the first file of the first folder under assets/cut; an IOException
            // gives null.
            String[] childDir = getAssets().list("cut/" + parentDir[0]);

            try (InputStream in = getAssets().open("cut/" + parentDir[0] + "/" + childDir[0])) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void selectItemByName(String name) {
        int position = -1;

        // The search is a substring match, so the shop's package name finds a folder whose name
        // contains it.
        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(name)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            // position indexes both assetNames and backgroundFolderItems, so the two lists must stay
            // parallel. The first name that contains the search text wins, even as a substring.
            backgroundItems = loadCategoryItems(assetNames.get(position), backgroundFolderItems.get(position).getType());
            setupPatternList(backgroundItems, false);
        }
    }

    public void showBlurFragment(String fragmentTag, final Bitmap bitmap, Bitmap overlay) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();

        // A fragment found under this tag is reused. Only a newly made fragment receives the mode,
        // the overlay and the bitmap passed in; a reused one gets blurCallback and the current
        // photo instead.
        blurFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");

        if (blurFragment == null) {
            blurFragment = BlurFragment.newInstance(fragmentTag);
            blurFragment.setCallback(blurCallback);

            // In this mode the tool edits the active sticker, and the result becomes that
            // sticker's bitmap instead of the photo.
            if (fragmentTag.equalsIgnoreCase("eraser_sticker")) {
                blurFragment.setSticker(activeStickerView);
                // The offset lets the tool line the sticker up with where the photo is drawn.
                blurFragment.setOffset(editorView.getOffsetX(), editorView.getOffsetY());

                blurFragment.setCallback(new BlurFragment.BlurCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        // Clears eraserMode so the back button no longer treats the sticker as
                        // being erased.
                        setStickerEditing(FrameEditorActivity.this, false);
                        getActiveStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);

                        // The fragment's bitmap reference is dropped before its removal.
                        getBlurFragment(FrameEditorActivity.this).setBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(getBlurFragment(FrameEditorActivity.this)).commit();
                    }

                    @Override
                    public void onClose(boolean confirmDiscard) {
                        getBlurFragment(FrameEditorActivity.this).setBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(getBlurFragment(FrameEditorActivity.this)).commit();
                    }
                });
            }

            if (overlay != null) {
                blurFragment.setExtraBitmap(overlay);
            }

            blurFragment.setBitmap(bitmap);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.blur_fragment_container, blurFragment, "blur_fragment").commitAllowingStateLoss();
        } else {
            blurFragment.setCallback(blurCallback);

            blurFragment.setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        }
    }

    /**
     * Builds one preview item per frame folder, using its first listed file. A folder whose
     * listing throws IOException is skipped. Downloaded packs, {@code <filesDir>/f/<pack>/}, follow
     * the packaged ones; frameFolders keeps their absolute paths.
     */
    public final List<StickerItem> loadFrameAssetItems() {
        overlayBackButton.setVisibility(View.GONE);

        List<StickerItem> itemList = new ArrayList<StickerItem>();
        try {
            frameFolders = getAssets().list("frames");

            if (frameFolders != null && frameFolders.length > 0) {
                for (int i = 0; i < frameFolders.length; i++) {
                    try {
                        String[] folderContents = getAssets().list("frames/" + frameFolders[i]);

                        StickerItem item = new StickerItem(-1,
                                "frames/" + frameFolders[i] + "/" + folderContents[0]);
                        item.setType(3);
                        itemList.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // frameFolders stays null if the asset listing failed, so an empty list starts the merge.
        List<String> folders = new ArrayList<>(Arrays.asList(frameFolders == null ? new String[0] : frameFolders));
        File[] packs = FileLocator.getFolder(this, "/f/", "").listFiles();
        if (packs != null) {
            for (File pack : packs) {
                File[] files = pack.listFiles();
                if (files != null && files.length > 0) {
                    StickerItem item = new StickerItem(-1, files[0].getAbsolutePath());
                    item.setType(0);
                    itemList.add(item);
                    // Each downloaded pack adds an item and its path together, so a pack's
                    // position in the list matches its index in frameFolders.
                    folders.add(pack.getAbsolutePath());
                }
            }
        }
        frameFolders = folders.toArray(new String[0]);

        return itemList;
    }

    public void commitEdit() {
        // The filter panel is refreshed with the current photo and adjustments before it is shown.
        fullFilterFragment.updatePreview(backupBitmap, parameter);
        setEffectVisible(true);
        // modified is only stored here; it records that the adjustment panel was opened.
        setModified(true);
    }

    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        // A fragment found under this tag is reused and receives a new listener, so its callbacks
        // point at this activity instance.
        brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }

        brushFragment.setListener(new BrushFragment.BrushListener() {
            @Override
            public void onSave(Bitmap bitmap) {
                // The brushed result becomes the photo, and the filter is then rendered again on
                // it.
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.brushFragment).commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onCancel() {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.brushFragment).commit();
            }
        });

        brushFragment.setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        brushFragment.setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        // A fragment found by its tag is already in the container.
        if (!brushFragment.isAdded()) {
            brushFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.motion_fragment_container, brushFragment, "brushFragment").commitAllowingStateLoss();
        }
    }

    public final void readIntentArguments() {
        // Must run before loadInitialImage, which reads sourceFlag, imagePath and maxImageSize. A
        // launch intent without extras fails here.
        extras = getIntent().getExtras();

        sourceFlag = extras.getInt("fromFrame", 0);
        imagePath = extras.getString("selectedImagePath");
        maxImageSize = extras.getInt("MAX_SIZE");
        imageOrientation = extras.getInt("orientationImage");
        // The "hideFrame" extra is stored in animating.
        animating = extras.getBoolean("hideFrame", false);
        firstPass = true;
    }

    public void pickImageFromGallery(int requestCode) {
        // Request code 9 brings the picked image back to onActivityResult, which sends it to the
        // cut screen.
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction("android.intent.action.GET_CONTENT");

        try {
           safedkStartActivityForResult(
                    this,
                    Intent.createChooser(photoPickerIntent, "Select Picture"),
                    requestCode);
        } catch (ActivityNotFoundException ex) {
            // Shown when no app can handle the chooser.
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void showCropFragment() {
        ((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();

        // A fragment found under this tag is reused with a new callback and the current photo;
        // cropCallback crops the photo when the user applies.
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCallback(cropCallback);
            cropFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setCallback(cropCallback);
            cropFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        }
    }

    public final int getImageOrientation(Uri imageUri) {
        // Orientation is read from the file behind the URI; a null URI or a read failure gives 0.
        if (imageUri != null) {
            String imagePath = UriResolver.getPath(this, imageUri);
            try {
                int orientation = FileLocator.getOrientation(imagePath);
                return orientation;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public void openShop(int packType) {
        // The request code is also sent as the "request" extra, and onActivityResult handles 2311
        // for stickers, 2312 for frames and 2313 for backgrounds.
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", packType);
        safedkStartActivityForResult(this, intent, packType);
    }

    public final void showEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        // A fragment found under this tag is reused with effectListener and the current photo; its
        // result replaces the photo.
        blurEffectFragment = (BlurEffectFragment) getSupportFragmentManager()
                .findFragmentByTag("effect_fragment");

        if (blurEffectFragment == null) {
            blurEffectFragment = BlurEffectFragment.newInstance();
            blurEffectFragment.setListener(effectListener);
            blurEffectFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
            blurEffectFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.motion_fragment_container, blurEffectFragment, "effect_fragment").commitAllowingStateLoss();
        } else {
            blurEffectFragment.setListener(effectListener);
            blurEffectFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        }
    }

    public final void openEchoFragment() {
        // Works only while a sticker is being edited; otherwise the tap does nothing.
        StickerView sticker = findActiveSticker();
        if (sticker == null) {
            return;
        }
        // A new fragment gets the photo, its matrix and the sticker; a reused one keeps the data
        // it was first given.
        if ((echoFragment = (StickerEditorFragment) getSupportFragmentManager().findFragmentByTag("echoFragment")) == null) {
            (echoFragment = new StickerEditorFragment()).setData(backupBitmap, imageMatrix, sticker);
        }
        echoFragment.setCallback(new EditorCallbacks.ResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The result replaces the original sticker with a new one made from the returned
                // bitmap.
                FrameEditorActivity.this.stickerContainer.removeView(sticker);
                FrameEditorActivity.this.addStickerBitmap(bitmap, true);
                if (FrameEditorActivity.this.echoFragment.isVisible()) {
                    FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                            .remove(FrameEditorActivity.this.echoFragment).commit();
                }
            }

            @Override
            public void onClose(boolean z) {
                if (FrameEditorActivity.this.echoFragment.isVisible()) {
                    FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                            .remove(FrameEditorActivity.this.echoFragment).commit();
                }
            }
        });
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, at the cost of the change not surviving a restore. A fragment found by its tag is
        // already in the container.
        if (!echoFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(foto.arte.selfie.camera.filter.beauty.R.id.blur_fragment_container, echoFragment, "echoFragment")
                    .commitAllowingStateLoss();
        }
        findViewById(foto.arte.selfie.camera.filter.beauty.R.id.blur_fragment_container).bringToFront();
    }

    public final void openStickerTab(String folder) {
        if (stickerFrameFragment != null) {
            // loadStickers returns the tab index of the named folder, which is then selected.
            int tabIndex = stickerFrameFragment.loadStickers(folder);
            stickerFrameFragment.refresh();
            stickerFrameFragment.selectPosition(tabIndex);
        }
        if (stickerFrameFragment != null) {
            stickerFrameFragment.selectSticker(folder);
        }
        switchTab(3);
        selectedButtonId = foto.arte.selfie.camera.filter.beauty.R.id.button_pip_sticker;
        // Logs the "Frame-Sticker" event.
        IntentLauncher.launchTarget(this, "Frame-Sticker");
    }

    public final void initEffectProcessor() {
        // Created once. The source is backupBitmap at this moment; later photo changes are pushed
        // through setSourceBitmap.
        if (effectProcessor == null) {
            (effectProcessor = FilterFragment.newInstance()).setSourceBitmap(backupBitmap);
            effectProcessor.setForceRender(true);
            effectProcessor.setActivity(this);
            effectProcessor.setBitmapListener(new FilterFragment.BitmapListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.displayBitmap = bitmap;
                    // postInvalidate may be called off the UI thread, so renders that finish on
                    // another thread can redraw the view.
                    activity.editorView.postInvalidate();
                }

                @Override
                public void onBitmapUpdate(Bitmap bitmap) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.displayBitmap = bitmap;
                    activity.editorView.postInvalidate();
                }
            });
        }
    }

    public final boolean hasStickerChild() {
        // true as soon as one child is a StickerView; text stickers do not count.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    public final void endEditing(boolean isStickerMode) {
        // The toolbars slide back up whichever way the session ends.
        animateToolbars();
        if (isStickerMode) {
            // true flattens the stickers into the photo on a background task; false only leaves
            // sticker mode.
            new ApplyBlurTask().execute(new Void[0]);
        }
        exitStickerMode();
    }

    public void initFullFilterFragment() {
        if (fullFilterFragment == null) {
            // A fragment restored under "FULL_FRAGMENT" is reused, and only gets a fresh preview
            // of the photo and adjustments.
            FullFilterFragment found = (FullFilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            fullFilterFragment = found;
            if (found == null) {
                (fullFilterFragment = new FullFilterFragment()).setArguments(getIntent().getExtras());
                fullFilterFragment.setSourceBitmap(backupBitmap);
                // Transaction failures are swallowed, which leaves fullFilterFragment set even if the
                // add never happened.
                try {
                    getSupportFragmentManager().beginTransaction()
                            .add(foto.arte.selfie.camera.filter.beauty.R.id.pip_effect_fragment_container, fullFilterFragment,
                            "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception ignore) {}
            } else {
                found.updatePreview(backupBitmap, parameter);
            }
            try {
                // The filter panel starts hidden; setEffectVisible shows it when the adjustment
                // button is tapped.
                getSupportFragmentManager().beginTransaction().hide(fullFilterFragment).commitAllowingStateLoss();
            } catch (Exception ignore) {}
            fullFilterFragment.setFilterListener(new FullFilterFragment.FilterListener() {
                @Override
                public void onApply(Bitmap bitmap, Parameter parameter) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.displayBitmap = bitmap;
                    // applyParameter stores a copy, so later edits to the fragment's object do not
                    // change the activity's parameter.
                    activity.editorView.applyParameter(parameter);
                    FrameEditorActivity.this.editorView.postInvalidate();
                    FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                            .hide(FrameEditorActivity.accessFullFilterFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                    FrameEditorActivity.this.editorView.postInvalidate();
                }

                @Override
                public void onIndexConfirmed(int position) {
                    // The confirmed index is kept so reloadImage and cropBitmap can render the
                    // same overlay again.
                    FrameEditorActivity.accessSetLastSelectedIndex(FrameEditorActivity.this, position);
                }

                @Override
                public void onCancel() {
                    FrameEditorActivity.this.setEffectVisible(false);
                    FrameEditorActivity.this.editorView.postInvalidate();
                }
            });
            FrameEditorActivity activity = this;
            runOnUiThread(() -> activity.bringEffectContainerToFront());
        }
    }

    public final void releaseStickers() {
        // Every StickerView child releases its resources; text stickers are left alone.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).release();
            }
        }
    }

    // Maps a 0-100 progress value onto the range [minValue, maxValue].
    public float interpolate(int value, float minValue, float maxValue) {
        // Example: interpolate(25, 0, 80) = 80 × 25 / 100 + 0 = 20. Values outside 0–100
        // extrapolate past the range.
        return (maxValue - minValue) * value / 100.0F + minValue;
    }

    public final void initMotionFragment() {
        ((FrameLayout) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.motion_fragment_container))
                .bringToFront();
        EraserFragment found = (EraserFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        // A fragment found under "motion_fragment" is reused with a new listener and the current
        // photo; otherwise a new one is built and added.
        motionFragment = found;
        if (found == null) {
            (motionFragment = EraserFragment.newInstance()).setListener(motionListener);
            Bitmap current = displayBitmap;
            EraserFragment target;
            Bitmap source;
            // displayBitmap is used only when it exists, is not recycled and maxCount is 0 or 2.
            // Otherwise backupBitmap is used.
            if (current != null && !current.isRecycled()) {
                int currentMode = maxCount;
                if (currentMode == 0 || currentMode == 2) {
                    target = motionFragment;
                    source = displayBitmap;
                } else {
                    target = motionFragment;
                    source = backupBitmap;
                }
            } else {
                target = motionFragment;
                source = backupBitmap;
            }
            target.setBitmap(source);
            motionFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(foto.arte.selfie.camera.filter.beauty.R.id.motion_fragment_container, motionFragment, "motion_fragment")
                    .commitAllowingStateLoss();
            return;
        }
        found.setListener(motionListener);
        Bitmap current = displayBitmap;
        EraserFragment target;
        Bitmap source;
        if (current != null && !current.isRecycled()) {
            int currentMode = maxCount;
            if (currentMode == 0 || currentMode == 2) {
                target = motionFragment;
                source = displayBitmap;
            } else {
                target = motionFragment;
                source = backupBitmap;
            }
        } else {
            target = motionFragment;
            source = backupBitmap;
        }
        target.setBitmap(source);
    }

    public final void refreshWatermark() {
        WaterMarkView view = waterMarkView;
        // watermarkShown records whether the watermark is still on the photo, and only in that
        // case is it shown again.
        if (view != null && (watermarkShown = !view.isRemoved())) {
            waterMarkView.show();
        }
    }

    public final void removeStickers() {
        // Children are collected first and removed afterwards, because removing during the loop
        // would shift the indexes still to be visited.
        int childCount = stickerContainer.getChildCount();
        List list = new ArrayList<>();
        int i = 0;
        for (int j = 0; j < childCount; j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof StickerView) {
                list.add(child);
            }
        }
        for (; i < list.size(); i++) {
            View view = (View) list.get(i);
            stickerContainer.removeView(view);
        }
    }

    public final void addStickerBitmap(Bitmap bitmap, boolean select) {
        StickerItem item = new StickerItem();
        item.setBitmap(bitmap);
        // Type 3 is neither 0 nor 2, so onAssetPicked takes the branch that uses the item's own
        // bitmap.
        item.setType(3);
        onAssetPicked(item, 0);
        if (select) {
            // onAssetPicked has just set stickerView to the new sticker, so this activates the
            // sticker just added.
            stickerView.activate();
            showStickerControls();
        }
        // needsRefresh is only read here.
        if (needsRefresh) {
            invalidateEditorView();
        }
    }

    public final void hideBottomPanels() {
        // Both the toolbar and the panel flipper slide down by the toolbar height over 200 ms,
        // clearing space for sticker editing.
        footerScrollView.animate().translationY(footerScrollView.getHeight()).setDuration(200L).start();
        viewFlipper.animate().translationY(footerScrollView.getHeight()).setDuration(200L).start();
    }

    public final void updateWatermark() {
        int index = frameIndex;
        Bitmap source;
        // With no frame resource chosen, the watermark is laid over the photo; otherwise the frame
        // is decoded from its resource id.
        if (index == -1) {
            source = backupBitmap;
        } else {
            StickerAdapter adapter = frameAdapter;
            if (adapter == null || index < 0) {
                return;
            }
            StickerItem item = adapter.getItem(index);
            source = BitmapFactory.decodeResource(getResources(), item.resId);
        }
        createWatermark(source);
    }

    public void initShopFragment() {
        // Built once. A fragment restored under "ShopFragmentTab" is kept instead of adding a
        // second one.
        if (stickerFrameFragment == null && (stickerFrameFragment = (StickerFrameFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
            stickerFrameFragment = StickerFrameFragment.newInstance(getIntent().getExtras(), false);
            getSupportFragmentManager().beginTransaction()
                    .add(foto.arte.selfie.camera.filter.beauty.R.id.fml_sticker_shop_container, stickerFrameFragment, "ShopFragmentTab")
                    .commitAllowingStateLoss();
        }
    }

    public final void initBackgroundPicker() {
        BackgroundConfig.init();
        FrameEditorActivity activity = this;
        (addBackgroundButton = findViewById(foto.arte.selfie.camera.filter.beauty.R.id.btnAddBackground))
                .setOnClickListener(view -> activity.onShopClick(view));
        (backFrameButton = (ImageView) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.back_frame))
                .setOnClickListener(view -> activity.onBackgroundListClick(view));
        // The folder covers are kept in backgroundFolderItems so selectItemByName can read a
        // folder's type later.
        setupPatternList(backgroundFolderItems = loadBackgroundItems(), true);
    }

    // Replaces the watermark overlay, keeping whether it had been removed before.
    public final void createWatermark(Bitmap bitmap) {
        WaterMarkView view = waterMarkView;
        // The removed state carries over to the new view, so a watermark the user cleared stays
        // cleared after the view is rebuilt.
        boolean removed = view == null ? false : view.isRemoved();
        watermarkViewContainer.removeView(waterMarkView);
        waterMarkView = null;
        FrameEditorActivity activity = this;
        BlurEraserView editor;
        (waterMarkView = new WaterMarkView(activity, bitmap, (editor = editorView).imageLeft, editor.imageTop,
                BlurEraserView.getScale(editor), removed,
                getResources().getString(foto.arte.selfie.camera.filter.beauty.R.string.store_app_name),
                getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.text_size_normal),
                Typeface.create(FontProvider.get(this).fontFamily, 1), () -> activity.onWaterMarkClick())).show();
        watermarkViewContainer.addView(waterMarkView);
        waterMarkView.invalidate();
    }

    public final void setFlipperAnimations(Animation inAnimation, Animation outAnimation) {
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
    }

    public final void initColorPicker() {
        gpuFilter = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        // The GPU image is filled off the UI thread. The flag is cleared only if backupBitmap was
        // present, so a later call tries again when it was not.
        if (needsGpuInit) {
            new Thread() {
                @Override
                public void run() {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    if (activity.backupBitmap != null) {
                        FrameEditorActivity.accessGpuImage(activity).setImage(FrameEditorActivity.this.backupBitmap);
                        FrameEditorActivity.this.needsGpuInit = false;
                    }
                }
            }.start();
        }
        RecyclerView view = (RecyclerView) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.rcv_frame_hair_color);
        (swatchAdapter = new HorizontalColorAdapter(this, view, ColorPalette.colors)).setListener(new HorizontalColorAdapter.HorizontalColorListener() {
            @Override
            public void onColorSelected(int color) {
                StickerView sticker = FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                // Each tint starts from the sticker's colorSource, never from an already tinted
                // bitmap, so colours do not stack.
                sticker.setColorBitmap(activity.tintBitmap(FrameEditorActivity.getActiveStickerView(activity).colorSource, color));
            }

            @Override
            public void onColorChanged(int index, int position) {
                // The swatch index is stored on the sticker so applyStickerColor can highlight the
                // same swatch when the sticker is chosen again.
                FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).setColorStickerIndex(index);
                // index is the tapped swatch's position, which shows ColorPalette.colors[index].
                int color = ColorPalette.colors[index];
                StickerView sticker = FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sticker.setColorBitmap(activity.tintBitmap(FrameEditorActivity.getActiveStickerView(activity).colorSource, color));
            }
        });
        view.setClipToPadding(false);
        view.setClipChildren(false);
        view.setLayoutManager(new LinearLayoutManager(this, 0, false));
        view.setAdapter(swatchAdapter);
    }

    // Fits the sticker to the screen, then shrinks it to 40% around its centre.
    public final void fitStickerMatrix(StickerView sticker) {
        // The fit uses the screen size in pixels. The sticker's centre is mapped through the fit,
        // and the 0.4 scale is applied around that point, so the sticker stays centred where the
        // fit placed it.
        Matrix matrix = MatrixUtils.createFitMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        float[] center = {sticker.getSavedStickerBitmap().getWidth() / 2.0F, sticker.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(center);
        matrix.postScale(0.4F, 0.4F, center[0], center[1]);
        sticker.setMatix(matrix);
    }

    public Bitmap tintBitmap(Bitmap bitmap, int color) {
        // The sticker goes in as the first input; colorBitmap, filled with the solid colour, is
        // the second input of the colour blend filter.
        gpuFilter.setImage(bitmap);
        colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        GPUImageTwoInputFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(colorBitmap);
        gpuFilter.setFilter(filter);
        canvas.drawColor(color);
        // The filtered result is copied to a mutable ARGB_8888 bitmap before the EffectItem pass,
        // which receives yet another copy.
        Bitmap filtered = gpuFilter.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        EffectItem effects = new EffectItem();
        // One EffectParam with value 50 is applied to the tinted result before it is returned.
        effects.addEffect(new EffectParam(50));
        return effects.apply(filtered.copy(Bitmap.Config.ARGB_8888, true));
    }

    public final void initEditorView() {
        // The constructor reads backupBitmap, so this must follow loadInitialImage.
        editorView = new BlurEraserView(this);
        // -2 is WRAP_CONTENT. Rule 13 with -1 is CENTER_IN_PARENT set to true, so the editor view
        // sits centred in rootLayout. Index 0 puts it beneath the bars and panels, as reloadImage
        // does.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13, -1);
        rootLayout.addView(editorView, 0, params);
        viewFlipper = (ViewFlipper) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.pip_view_flipper);
        // animShow and animOut slide between two open panels; animIn and fadeAnimation are used
        // when a panel opens from the closed state or for tabs 0 and 8.
        animShow = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_top_bottom_for_start);
        animOut = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_top_bottom_for_exit);
        animIn = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_bottom_top_for_start);
        fadeAnimation = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_bottom_top_for_exit);
    }

    public void save(int action) {
        // The save task starts for every action and is kept in editState, so onStop can cancel
        // it. Only actionShareFallback and actionSave log an event; actionShare and any other
        // value return right after starting it.
        (editState = new SaveTask()).execute(action);
        String event;
        if (action == actionShareFallback) {
            event = "Frame-SaveNormal";
        } else {
            if (action != actionSave) {
                return;
            }
            event = "Frame-SaveQuit";
        }
        IntentLauncher.launchTarget(this, event);
    }

    public final void selectNextFrame(int index) {
        // The adapter position picked is index + 1; from position 5 onward the list scrolls so the
        // pick is on screen.
        StickerAdapter adapter = frameAdapter;
        if (adapter != null) {
            int next = index + 1;
            StickerItem item = adapter.getItem(next);
            frameAdapter.setSelectedPosition(next);
            setStickerBitmap(next, item.resId);
            if (next > 4) {
                frameListRecycler.getLayoutManager().scrollToPosition(next);
            }
        }
    }

    public final void initOverlayPicker() {
        overlayBackButton = (ImageView) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.back_frame1);
        Button button = (Button) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_frame_overlay);
        // With overlays disabled, the frame overlay button is hidden and nothing else is built.
        if (overlayDisabled) {
            button.setVisibility(View.GONE);
            return;
        }
        overlayFolderItems = loadFrameAssetItems();
        File folder = FileLocator.getFolder(this, "/f/", "");
        File[] files;
        int hasFiles;
        if (folder != null && (files = folder.listFiles()) != null && files.length > 0) {
            hasFiles = 1;
        } else {
            hasFiles = 0;
        }
        boolean available;
        // The overlay button shows if there is a packaged frame folder or any downloaded pack;
        // then the blender button is hidden in its place.
        if (overlayFolderItems.size() <= 0 && hasFiles == 0) {
            available = false;
        } else {
            available = true;
        }
        hasOverlays = available;
        if (available) {
            button.setVisibility(View.VISIBLE);
            findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip_blender).setVisibility(View.GONE);
            FrameEditorActivity activity = this;
            overlayBackButton.setOnClickListener(view -> activity.onStickerListClick(view));
            // With a single folder its items are shown directly, without the folder list.
            if (overlayFolderItems.size() == 1) {
                overlayBackButton.setVisibility(View.GONE);
                setupOverlayList(overlayItems = loadFrameItems(frameFolders[0]), false);
            } else {
                setupOverlayList(overlayFolderItems, true);
            }
        }
    }

    public void showAdThenLoad(Uri uri) {
        FrameEditorActivity activity = this;
        // The interstitial comes first; the picked URI is decoded and made the photo when the ad
        // step completes.
        AdHelper.showInterstitial(this, () -> activity.loadSelectedImage(uri));
    }

    public final void showDiscardDialog() {
        FrameEditorActivity activity = this;
        // No title; the dialog shows the discard message and its positive button leads to
        // onCancelDialog.
        DialogUtils.showActivityDialog(this, null, getString(foto.arte.selfie.camera.filter.beauty.R.string.discard_unsave_change),
                getString(foto.arte.selfie.camera.filter.beauty.R.string.discard), true, true,
                (dialog, which) -> activity.onCancelDialog(dialog, which));
    }

    public final void bindMotionBlurAndFocalZoomSeekBars() {
        // All four sliders share seekBarChangeListener, which tells motion blur from focal zoom by
        // comparing the SeekBar it is given.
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
        // Each held view is removed only if it is still a child, which the inner loop confirms by
        // identity.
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
        // Every sticker is deselected and sticker mode ends without flattening, so the stickers
        // stay as separate views.
        deselectAllStickers();
        endEditing(false);
        hasUnsavedChanges = false;
        // Closes any open panel and clears the button state so the next tap opens a panel again.
        if (this.viewFlipper.getDisplayedChild() != 9) {
            switchTab(9);
            this.selectedButtonId = -1;
        }
        // The active sticker loses its selection outline when the option bar is still on screen.
        if (this.bottomBar.isShown() && this.activeStickerView != null) {
            this.activeStickerView.setViewSelected(false);
        }
    }

    public final void initFrameViews(Bundle savedInstanceState) {
        FrameLayout mLytSticker = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);

        // The sticker shop container is given the content height and the full width.
        ViewGroup.LayoutParams params = mLytSticker.getLayoutParams();
        params.height = LayoutUtils.getContentHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLytSticker.setLayoutParams(params);

        viewFlipper.bringToFront();

        findViewById(R.id.rlt_pip_decoration_line).bringToFront();

        footerScrollView = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // Fires on the first layout pass, records the toolbar height as panelHeight, then
        // unregisters itself. initMatrices uses panelHeight to size the photo and falls back to
        // the header height while it is still 0.
        footerScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Before API 16 only the older listener-removal method exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            accessToolbarScroll(FrameEditorActivity.this).getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            accessToolbarScroll(FrameEditorActivity.this).getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        accessSetPanelHeight(FrameEditorActivity.this, accessToolbarScroll(
                                FrameEditorActivity.this).getHeight());
                    }
                });

        footerScrollView.bringToFront();

        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();

        findViewById(containerId).bringToFront();

        controls = new StickerFrameHelper();
        controlListener = new StickerSelectionHelper();

        // After a restore, the text frames and sticker selection are rebuilt from the fragments
        // and views the system kept.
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

        // parameter is created here, after initFilterViews has run, so a restored filter
        // fragment's preview in initFullFilterFragment got the parameter value it had then.
        parameter = new Parameter();
        // Posted so the editor and watermark are redrawn after this layout pass.
        new Handler(Looper.getMainLooper()).post(() -> refreshAll());
        initPanels();
        updateStickerButtonVisibility();
    }

    public final void showFrameBitmap(Bitmap bitmap, int action) {
        // null clears the frame, turns on transparent-photo mode and lays the watermark over the
        // photo.
        if (bitmap == null) {
            setImageBitmaps(action, null, null);
            setTransparentMode(true);
            updateWatermark();
        } else {
            // A solid black mask the size of the frame lets the whole photo through the SRC_IN
            // clip, so only the frame picture on top shapes the result.
            setImageBitmaps(action, bitmap, createBlankBitmap(bitmap));
            setTransparentMode(false);
            createWatermark(bitmap);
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
        this.hairColorLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        this.sizeText = (TextView) findViewById(R.id.tvSizeCount);
        this.hardnessText = (TextView) findViewById(R.id.tvHardnessCount);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        this.hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);

        FileLocator.styleSeekBar(this, sizeSeekBar);
        FileLocator.styleSeekBar(this, hardnessSeekBar);
        // Starting values only; resetEraserControls replaces them with the saved ones when an
        // eraser session opens.
        this.sizeSeekBar.setProgress(25);
        this.hardnessSeekBar.setProgress(75);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.brushSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        this.brushSizePaint.setShow(false);
        this.backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        this.eraseModeLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        this.restoreModeLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        this.extraModeLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        this.extraModeButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        this.eraseModeButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        this.eraseModeButton.setSelected(true);
        this.restoreModeButton = (ImageButton) findViewById(R.id.btn_redraw_cut);

        // Listeners are bound after every view above is looked up, because they read those fields.
        bindSeekBars();
        bindEraserButtons();

        FileLocator.styleSeekBar(this, alphaSeekBar);
        FileLocator.styleSeekBar(this, blurSeekBar);
    }

    public final void setFrameOverlayMode() {
        // Storing the button id lets a second tap on the frame overlay button close tab 0.
        selectedButtonId = R.id.button_frame_overlay;
        switchTab(0);
    }

    @Override
    public void onAssetPicked(StickerItem sticker, int action) {
        // The two control icons are decoded once and shared by every sticker made afterwards.
        if (deleteIcon == null)
            deleteIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_delete);
        if (resultBitmap == null)
            resultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_zoom);
        // Type 0 is loaded from a file path, type 2 by key, and any other type uses the bitmap
        // already on the item. A load failure shows a toast and adds nothing.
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
                // The sticker is selected before it is added; selectStickerView only needs the
                // view, not its parent.
                selectStickerView(this.stickerView);
                this.stickerContainer.addView(this.stickerView);
                // Sized and placed before activation, so the new sticker starts fitted at 40 % in
                // the middle of the screen.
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
                // For type 2, an editMode of -1 or -2 adds the sticker without selecting it.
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
        // These two run after every pick, including one whose bitmap failed to load.
        hasUnsavedChanges = true;
        enterStickerMode();
    }

    public final void initStickerViews() {
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        // The listener casts every child to DecorateView, so only such views may be added to this
        // container.
        stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());

        watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        // The watermark layer is raised over the stickers.
        watermarkViewContainer.bringToFront();
    }

    public final void initWatermarkViews() {
        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        colorLayoutManager = new LinearLayoutManager(this, 0, false);
        noneView = (View) findViewById(R.id.imvNone);
        overlayView = (View) findViewById(R.id.watermarkView);
        watermarkRecycler = (RecyclerView) findViewById(R.id.recyclerView_Watermark);

        watermarkRecycler.setLayoutManager(colorLayoutManager);
        // The default watermark items come from WatermarkProvider for this activity.
        watermarkItems = WatermarkProvider.getDefaultWatermarks(activity);
        initWatermarkList();
    }

    public final void returnToMainMode() {
        switchTab(9);
        this.selectedButtonId = -1;
        initMotionFragment();
    }

    public final void setupPatternList(List<StickerItem> items, boolean stickerMode) {
        LinearLayout patternContainer = (LinearLayout)
                findViewById(R.id.pattern_container);
        // stickerMode true builds the folder list with names under each cover; false builds one
        // folder's items, using another row layout.
        int layoutRes = stickerMode ? R.layout.item_frame_03 : R.layout.item_frame_02;
        this.backgroundAdapter = new ImageLabelAdapter(items, activity, stickerMode, layoutRes);
        if (stickerMode) {
            this.backgroundAdapter.setLabels(assetNames);
        }
        // stickerMode is captured, so a tap opens a folder in folder mode and picks a background
        // in item mode.
        this.backgroundAdapter
                .setOnItemClickListener((item, position) -> onAssetPicked(stickerMode, item, position));
        this.backgroundAdapter
                .setSelectionListener((oldPos, newPos) -> updateSelectionMarks(oldPos, newPos));
        // A new adapter and layout manager are built on each call, so switching between folder and
        // item view starts from a fresh list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
                R.anim.layout_animation_fall_down);
        this.listRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        this.listRecycler.setLayoutManager(linearLayoutManager);
        this.listRecycler.setLayoutAnimation(controller);
        this.listRecycler.setAdapter(this.backgroundAdapter);
        this.listRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    public final void showPipStickerMode() {
        // Code 0 lays the photo out again from scratch before the sticker tab opens.
        this.editorView.setScaleMatrix(0);
        switchTab(3);
        this.selectedButtonId = R.id.button_pip_sticker;
    }

    public final void setupOverlayList(List<StickerItem> items, boolean stickerMode) {
        // Built like setupPatternList: the folders with their names, or one folder's frames.
        this.frameListAdapter = new ImageLabelAdapter(items, activity, stickerMode,
                stickerMode ? R.layout.item_frame_03 : R.layout.item_frame_02);
        if (stickerMode) {
            // frameFolders holds both packaged names and downloaded paths, so labels of downloaded
            // packs show their full paths.
            this.frameListAdapter.setLabels(Arrays.asList(frameFolders));
        }
        this.frameListAdapter.setOnItemClickListener((item, position) -> onOverlayPicked(stickerMode, item, position));
        this.frameListRecycler = (RecyclerView) findViewById(R.id.recyclerView_frame);
        this.frameListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.frameListRecycler.setAdapter(this.frameListAdapter);
    }

    public final void showFrameImageFragment() {
        final FrameImageFragment.FrameCallback listener = new FrameImageFragment.FrameCallback() {
            // Each toggle removes whatever fragment accessFrameImageFragment returns for this activity.
            @Override
            public void onToggled(boolean b) {
                getSupportFragmentManager().beginTransaction().remove(
                        accessFrameImageFragment(FrameEditorActivity.this)).commit();
            }

            @Override
            public void onFrameSelected(Bitmap frame, int position) {
                showFrameBitmap(frame, position);
            }
        };
        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        // A fragment found under this tag is reused with a new listener and the current photo.
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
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
            getSupportFragmentManager().beginTransaction().add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment").commitAllowingStateLoss();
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

    public final void initOverlayControls() {
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout llOverlayTransparent = findViewById(R.id.ll_editor_overlay_transparent);
        // The list shows OverlayPatterns.items; position 0 there means no overlay.
        overlayAdapter = new StickerAdapter(OverlayPatterns.items, this, R.layout.item_overlay_pattern);
        overlayAdapter.setRoundCorners(false);
        overlayAdapter.setAllowSelection(true);
        final FrameEditorActivity activity = this;
        // The click hands the transparency panel to onOverlayPatternPicked along with the chosen
        // pattern and its position.
        overlayAdapter.setOnItemClickListener((item, position) -> activity.onOverlayPatternPicked(llOverlayTransparent, item, position));
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rvOverlayList = findViewById(R.id.rcv_overlay_list);
        rvOverlayList.setLayoutManager(overlayLayoutManager);
        rvOverlayList.setAdapter(overlayAdapter);
        final SeekBar skbOverLayTransparent = findViewById(R.id.skb_overlay_transparent);
        FileLocator.styleSeekBar(this, skbOverLayTransparent);
        // Only a released slider applies the value, so the overlay is not rendered again for every
        // step of a drag.
        skbOverLayTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                accessFilterFragment(FrameEditorActivity.this).setTransparency(progress);
            }
        });
    }

    public final void showGlitchEffect() {
        EraserFragment.EraserCallback callback = new EraserFragment.EraserCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The result becomes the photo, and the filter is then rendered again on it.
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onClose(boolean confirmDiscard) {
                // The fragment is removed whatever value confirmDiscard has.
                getSupportFragmentManager().beginTransaction().remove(glitchFragment).commit();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();
        // A fragment found under this tag is reused with a new callback and the current photo.
        this.glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (this.glitchFragment == null) {
            this.glitchFragment = new GlitchFragment();
            glitchFragment.setBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
            glitchFragment.setListener(callback);
            glitchFragment.setArguments(getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.glitchFragment, "glitch_fragment").commitAllowingStateLoss();
            return;
        }
        glitchFragment.setListener(callback);
        this.glitchFragment.setBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
    }

    public final void initWatermarkList() {
        final StickerAdapter watermarkAdapter = new StickerAdapter(watermarkItems, this, R.layout.item_watermark);
        watermarkAdapter.setRoundCorners(true);
        watermarkAdapter.setAnimateLoad(false);
        watermarkAdapter.setShowPlaceholderBg(false);
        // The first watermark is highlighted at the start.
        watermarkAdapter.setSelectedPosition(0);
        watermarkAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                // Picking a watermark moves the highlight and hides the watermark view.
                watermarkAdapter.setSelectedPosition(position);
                accessWaterMarkView(FrameEditorActivity.this).setVisible(false);
            }
        });
        watermarkRecycler.setAdapter(watermarkAdapter);
        watermarkRecycler.setItemAnimator(new DefaultItemAnimator());
        refreshWatermark();
        // The none button clears both the highlight and the watermark.
        noneView.setOnClickListener(view -> onWatermarkCleared(watermarkAdapter, view));
    }

    public final void showPipEffect() {
        // All panels close before the picture-in-picture tool opens over them.
        this.switchTab(9);
        this.selectedButtonId = -1;
        EraserFragment.EraserCallback callback = new EraserFragment.EraserCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(accessPipFragment(FrameEditorActivity.this)).commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onClose(boolean confirmDiscard) {
                getSupportFragmentManager().beginTransaction().remove(accessPipFragment(FrameEditorActivity.this)).commit();
            }
        };

        this.findViewById(R.id.motion_fragment_container).bringToFront();
        // A fragment found under this tag is reused with a new callback and the current photo.
        this.pipFragment = (PipFragment) this.getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (this.pipFragment == null) {
            this.pipFragment = new PipFragment();
            pipFragment.setSourceBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
            pipFragment.setListener(callback);
            pipFragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.pipFragment, "pip_fragment").commitAllowingStateLoss();
            return;
        }
        pipFragment.setListener(callback);
        this.pipFragment.setSourceBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
    }

    public final void enterStickerMode() {
        // Only while firstPass is true does adding a sticker hide the toolbars and turn the save
        // button into a done button with a "Sticker" header.
        if (firstPass) {
            this.hideBottomPanels();
            ((ImageButton) this.findViewById(R.id.button_save_pip_image)).setImageDrawable(this.getResources().getDrawable(R.drawable.ic_done_white));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText("Sticker");
            this.showStickerControls();
        }
    }

    public final void applyStickerColor() {
        if (this.activeStickerView != null && this.swatchAdapter != null) {
            // The colour panel highlights the swatch last used on this sticker.
            this.swatchAdapter.setSelectedIndex(this.activeStickerView.getColorStickerIndex());
        }
    }

    public final void exitStickerMode() {
        // Undoes what enterStickerMode changed to the header and save button when firstPass is
        // true.
        if (firstPass) {
            ((ImageButton) this.findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_save_editor));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText("Editor");
            this.hideWaterMark();
        }
    }

    public final void selectFrame(int frameIndex) {
        // Any index past the end wraps to 0: with 3 frames, index 5 loads frame 0. A negative
        // index is not wrapped, and an empty backgroundItems makes get(0) throw.
        if (frameIndex >= backgroundItems.size()) {
            // Frames are not wrapped below 0 here.
            frameIndex = 0;
        }
        StickerItem frameItem = backgroundItems.get(frameIndex);
        onPickSticker(frameItem, frameIndex);
    }

    public final void setTransparentMode(boolean transparent) {
        // true hides the blender button and the frame transparency panel and retitles it for the
        // photo; false shows the panel for the frame.
        if (transparent) {
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            titleText.setText(getString(R.string.transparent_photo));
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.transparent_frame));
        }
    }

    public final void setPanelsMargins(int left, int top, int right, int bottom) {
        applyMargins(headerLayout, left, top, right, bottom);
        applyMargins(bottomBar, left, top, right, bottom);
        applyMargins(alphaPanel, left, top, right, bottom);
        applyMargins(blurLayout, left, top, right, bottom);
        applyMargins(hairColorLayout, left, top, right, bottom);
    }

    public final void showLoadingError() {
        // Reached after loadInitialImage. A photo that failed to load leaves backupBitmap null,
        // and the screen closes; onCreate checks isFinishing before going on.
        if (backupBitmap == null) {
            Toast loadingErrorToast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // Gravity 17 is CENTER; the offsets are halved from the toast's defaults.
            loadingErrorToast.setGravity(17, loadingErrorToast.getXOffset() / 2, loadingErrorToast.getYOffset() / 2);
            loadingErrorToast.show();
            finish();
        }
    }

    public final void applyMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left as they are.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public void setTransform(Matrix matrix) {
        // Every child is cast to DecorateView, so stickerContainer must hold only such views.
        // Stickers without a base matrix are skipped.
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int stickerCount = stickerContainer.getChildCount();
            for (int i = 0; i < stickerCount; i++) {
                DecorateView stickerView = (DecorateView) stickerContainer.getChildAt(i);
                BaseData stickerData = stickerView.getData();
                MyMatrix stickerMatrix = stickerData.getBaseMatrix();
                if (stickerMatrix != null) {
                    // The base matrix is applied first and then replaced by the combined matrix
                    // below, so only the combined one takes effect.
                    stickerView.setMatrix(stickerMatrix);
                    MyMatrix concatMatrix = new MyMatrix(stickerData.getBaseMatrix());
                    // The sticker's base matrix is applied first and the given matrix after it.
                    concatMatrix.postConcat(matrix);
                    stickerView.setMatrix(concatMatrix);
                    stickerView.postInvalidate();
                }
            }
        }
    }

    public void switchTab(int tabIndex) {
        if (viewFlipper != null) {
            // Tabs 0 to 8 are tool panels and 9 is the empty, closed state. Asking for the tab
            // already shown only updates the icons.
            int currentTab = viewFlipper.getDisplayedChild();
            if (tabIndex == 0) {
                updateTabIcons(0);
                // Tab 0 always uses the bottom-to-top pair.
                if (currentTab == 0) {
                    return;
                }
                setFlipperAnimations(animIn, fadeAnimation);
                viewFlipper.setDisplayedChild(0);
            } else if (tabIndex == 1) {
                updateTabIcons(1);
                if (currentTab == 1) {
                    return;
                }
                if (currentTab == 0) {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(1);
                } else {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(1);
                }
            } else if (tabIndex == 2) {
                updateTabIcons(2);
                if (currentTab == 2) {
                    return;
                }
                // From the closed state, a panel slides in with the bottom-to-top pair; from
                // another panel, it swaps with the top-to-bottom pair.
                if (currentTab == 9) {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(2);
                } else {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(2);
                }
            } else if (tabIndex == 3) {
                updateTabIcons(3);
                if (currentTab == 3) {
                    return;
                }
                if (currentTab == 9) {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(3);
                } else {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(3);
                }
            } else if (tabIndex == 4) {
                updateTabIcons(4);
                if (currentTab == 4) {
                    return;
                }
                if (currentTab == 9) {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(4);
                } else {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(4);
                }
            } else if (tabIndex == 5) {
                updateTabIcons(5);
                if (currentTab == 5) {
                    return;
                }
                if (currentTab == 9) {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(5);
                } else {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(5);
                }
            } else if (tabIndex == 6) {
                updateTabIcons(6);
                if (currentTab == 6) {
                    return;
                }
                if (currentTab == 9) {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(6);
                } else {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(6);
                }
            } else if (tabIndex == 7) {
                updateTabIcons(7);
                if (currentTab == 7) {
                    return;
                }
                if (currentTab == 9) {
                    setFlipperAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(7);
                } else {
                    setFlipperAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(7);
                }
            } else if (tabIndex == 8) {
                updateTabIcons(8);
                if (currentTab == 8) {
                    return;
                }
                setFlipperAnimations(animIn, fadeAnimation);
                viewFlipper.setDisplayedChild(8);
            } else if (tabIndex == 9) {
                // Tab 9 highlights no toolbar button.
                updateTabIcons(-1);
                if (currentTab == 9) {
                    return;
                }
                setFlipperAnimations(animShow, animOut);
                viewFlipper.setDisplayedChild(9);
            }
        }
    }

    public final void emptyHook() {
    }

    public final void updateTabIcons(int selectedIndex) {
        if (this.buttons == null) {
            this.initMenuButtons();
        }

        // highlightedTab holds the button highlighted by the previous call, with -1 meaning none. That
        // button goes back to its default icon and white text. The newly selected button gets only
        // the selected icon; its text colour is left as it is.
        int previousIndex = this.highlightedTab;
        if (previousIndex >= 0) {
            Button previousButton = this.buttons[previousIndex];
            previousButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, defaultIconRes[previousIndex]), null, null);
            previousButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        if (selectedIndex >= 0 && selectedIndex < selectedIconRes.length) {
            Button currentButton = this.buttons[selectedIndex];
            currentButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedIconRes[selectedIndex]), null, null);
        }

        this.highlightedTab = selectedIndex;
    }

    public final boolean hasCutAssets() {
        // true only when assets/cut has at least one entry; an IOException counts as none.
        try {
            String[] cutAssets = getAssets().list("cut");
            return cutAssets.length > 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setEffectVisible(boolean visible) {
        // Show only a hidden fragment and hide only a visible one, so no redundant transaction is
        // committed. fullFilterFragment must already be set. The container is brought to the front in
        // every case.
        if (visible && fullFilterFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fullFilterFragment).commitAllowingStateLoss();
        }
        if (!visible && fullFilterFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(fullFilterFragment).commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public final void updateStickerButtonVisibility() {
        try {
            int i = 0;
            // The sticker button shows if packaged stickers exist, if default stickers exist, or
            // if a downloaded folder passing isStickerFolder holds more than one file; otherwise
            // it is hidden.
            String[] stickers = getAssets().list("stickers");
            String[] stickerDefaults = getAssets().list("stickerDefault");
            File[] stickerDirectory = FileLocator.getFolder(this, "/s/", "").listFiles();
            View stickerButton;
            if (stickers != null && stickers.length > 0) {
                stickerButton = findViewById(R.id.button_pip_sticker);
            } else if (stickerDefaults != null && stickerDefaults.length > 0) {
                stickerButton = findViewById(R.id.button_pip_sticker);
            } else if (stickerDirectory != null && stickerDirectory.length > 0) {
                boolean foundSticker = false;
                while (true) {
                    if (i < stickerDirectory.length) {
                        // Only directories are counted, and a folder with a single file is not
                        // enough.
                        if (stickerDirectory[i].isDirectory() && FileLocator.isStickerFolder(stickerDirectory[i].getName()) && stickerDirectory[i].listFiles().length > 1) {
                            foundSticker = true;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if (foundSticker) {
                    stickerButton = findViewById(R.id.button_pip_sticker);
                } else {
                    stickerButton = findViewById(R.id.button_pip_sticker);
                    stickerButton.setVisibility(View.GONE);
                    return;
                }
            } else {
                stickerButton = findViewById(R.id.button_pip_sticker);
                stickerButton.setVisibility(View.GONE);
                return;
            }
            stickerButton.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void refreshStickers() {
        // Every StickerView child is deselected; text stickers are left alone.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).deselect();
            }
        }
    }

    public void myClickHandler(View aView) {
        // Any open eraser session is cancelled without keeping its changes, and the active sticker
        // loses its outline, before the click is handled.
        finishEraser(false);
        if (activeStickerView != null)
            activeStickerView.setViewSelected(false);

        int id = aView.getId();
        // A second tap on the button whose panel is open closes it.
        if (this.selectedButtonId == id) {
            switchTab(9);
            selectedButtonId = -1;
            return;
        }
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
                // Opening the sticker tab drops any frame and mask, so stickers are placed on the
                // plain photo.
                this.setImageBitmaps(0, null, null);
                switchTab(3);
                this.selectedButtonId = id;
                IntentLauncher.launchTarget(this, "Frame-Sticker");
                // The current layout is saved, so resetMatrix returns the photo to where it stood
                // when the sticker tab opened.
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
            } else if (id == R.id.button_save_pip_image || id == R.id.button_share_pip_image) {
                // With firstPass false, sticker changes are not held back, so saving goes ahead at
                // once.
                if (!firstPass) {
                    hasUnsavedChanges = false;
                }
                // The first press ends the sticker session: the photo returns to its saved place,
                // text stickers are set aside, and the image stickers are flattened into the
                // photo. A later press saves.
                if (hasUnsavedChanges) {
                    editorView.resetMatrix();
                    hasUnsavedChanges = false;

                    removeStickerViews();
                    endEditing(true);

                    return;
                }

                // The save button finishes after writing; the share button sends the file on.
                this.save(id == R.id.button_save_pip_image ? actionSave : actionShare);
            } else if (id == R.id.button_cancel_pip_image) {
                if (firstPass == false) {
                    hasUnsavedChanges = false;
                }
                // While a sticker session is open, cancel ends it; otherwise it asks whether to
                // discard the edits.
                if (hasUnsavedChanges) {
                    editorView.resetMatrix();
                    resetEditState();
                } else {
                    showDiscardDialog();
                }
            } else if (id == R.id.button_pip_layout) {
                this.switchTab(2);
                this.selectedButtonId = id;
                IntentLauncher.launchTarget(this, "Frame-Tool");
                return;
            } else if (id == R.id.button_straighten_rotate_left) {
                // setScaleMatrix codes as used here: 3 rotates left, 2 rotates right, 4 flips
                // horizontally, 5 flips vertically.
                this.editorView.setScaleMatrix(3);
            } else if (id == R.id.button_straighten_rotate_right) {
                this.editorView.setScaleMatrix(2);
            } else if (id == R.id.button_straighten_flip_horizontal) {
                this.editorView.setScaleMatrix(4);
            } else if (id == R.id.button_straighten_flip_vertical) {
                this.editorView.setScaleMatrix(5);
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
                openShop(2311);
                return;
            } else if (id == R.id.button_pip_cut) {
                this.switchTab(9);
                this.selectedButtonId = -1;
                // Request code 9 brings the picked image back through onActivityResult to the cut
                // screen.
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
                openEchoFragment();
            } else if (this.fullFilterFragment != null && this.fullFilterFragment.isVisible()) {
                this.fullFilterFragment.myClickHandler(aView);
                return;
            }
        }
    }

    public Bitmap createBlankBitmap(Bitmap b) {
        // An opaque black mask the size of the frame; the photo drawn over it with SRC_IN shows
        // across the whole rectangle.
        Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas aCanvas = new Canvas(b2);
        aCanvas.drawColor(Color.BLACK);
        return b2;
    }

    public final void animateToolbars() {
        // The toolbar first jumps down by its own height with no duration and then slides back up
        // over 200 ms, giving an entry animation; the flipper slides back into place with it.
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
        imageLoaderHolder = new LoadingDialog(this);

        // 140 dp in pixels; updateBounds subtracts this from the screen height for maxHeight.
        baseZoom = 140 * getResources().getDisplayMetrics().density;

        WindowManager wm = getWindowManager();
        // On API 13 and later the display size is read into a Point; older releases use the
        // deprecated width and height getters.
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
        // Offline, the ad area collapses to zero height, and adHeight stays 0 so the photo is
        // centred without it.
        if (NetworkUtil.isNetworkAvailable()) {
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }

        // Premium users never see the banner.
        if (PremiumHelper.isPremium(appContext)) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_frame_sponsored);
            frameLayout.setVisibility(View.GONE);
        } else if (NetworkUtil.isNetworkAvailable()) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_frame_sponsored);
            AdHelper.showBanner(this, frameLayout, 1);
        }
    }

    public final void hideWaterMark() {
        // Changes the watermark only while a save is marked as running.
        if (isSaving && (waterMarkView != null))
            waterMarkView.setWatermarkShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int orientation;
        int num;
        String effect;
        // Sticker shop: after a download, the new pack is loaded and its tab selected; otherwise
        // the named sticker pack is selected if one was returned.
        if (requestCode == 2311 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                effect = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (stickerFrameFragment != null) {
                        num = stickerFrameFragment.loadStickers(effect);
                        stickerFrameFragment.notifyDataChanged();
                        stickerFrameFragment.selectPosition(num);
                    }
                } else {
                    if (effect != null && !effect.equals("")) {
                        if (stickerFrameFragment != null) {
                            stickerFrameFragment.selectSticker(effect);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // The gallery pick from the cut button: its orientation is read now and passed on with
            // the picked file to the cut screen.
            int imageOrientation = getImageOrientation(data.getData());
            ImagePicker picker = new ImagePicker(this);
            picker.setCallback(new ImagePicker.ImagePickerCallback() {

                public void startActivityForResultLogged(FragmentActivity target, Intent intent, int request) {
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
                    if (intent == null) {
                        return;
                    }
                    target.startActivityForResult(intent, request);
                }

                @Override
                public void onImagePicked() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.filePath);
                    intent.putExtra("orientationImage", imageOrientation);
                    intent.putExtra("from", -2);
                    // The cut screen's result comes back under request code 10.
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
            // The cut screen's result is read from the same private file as the cut start-up path
            // and added as a sticker.
            try (FileInputStream fis = openFileInput("tmp191119")) {
                Bitmap image = BitmapFactory.decodeStream(fis);
                addStickerBitmap(image, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(data, 1);
            }
        } else if (requestCode == 216 && resultCode == Activity.RESULT_OK) {
            // orientation falls back to 0 when it cannot be read from the file.
            num = 0;
            effect = UriResolver.getPath(this, data.getData());
            try {
                orientation = FileLocator.getOrientation(effect);
            } catch (IOException e) {
                orientation = num;
                e.printStackTrace();
            }
            // The picked file becomes the photo: the frame is dropped, the sticker outline and
            // background highlight are reset, and the view is rebuilt.
            Bitmap image = FileLocator.applyOrientation(BitmapFactory.decodeFile(effect), effect, orientation);

            setSourceBitmaps(image);
            if (stickerView != null)
                selectStickerView(stickerView);

            if (backgroundAdapter != null)
                backgroundAdapter.setSelectedPosition(-1);
            if (editorView != null) {
                editorView.initMatrices();
                editorView.invalidate();
            }
            setTransparentMode(true);
            reloadImage(image);
        } else if (requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Frame shop: a visible frame picker reloads its items after a download and
                // selects the returned pack.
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
                    // Background shop: the folder list is reloaded after a download, then the
                    // returned folder is opened by name.
                    backgroundFolderItems = loadBackgroundItems();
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
        // With firstPass false, back first closes whichever sticker tool is open (skew, eraser,
        // colour, alpha, blur), one per press.
        if (firstPass == false) {
            hasUnsavedChanges = false;

            if (skewMode) {
                if (skewView != null) {
                    finishSkew(false);
                }
                return;
            } else if (eraserMode) {
                eraserMode = false;
                if (eraserView != null) {
                    finishEraser(false);
                }
                return;
            } else if (hairColorMode) {
                hairColorMode = false;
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

        // While a sticker session is open, back returns the photo to its saved place and closes
        // the open sticker tool, or else ends the session.
        if (hasUnsavedChanges) {
            editorView.resetMatrix();
            if (eraserMode) {
                eraserMode = false;
                finishEraser(false);
            } else if (skewMode)
                finishSkew(false);
            else if (hairColorMode) {
                hairColorMode = false;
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
            // The helpers are created if missing, so the checks below can call them.
            if (controlListener == null)
                controlListener = new StickerSelectionHelper();
            if (controls == null)
                controls = new StickerFrameHelper();

            // Otherwise back closes the topmost open tool in this fixed order, then an open panel,
            // then the text helpers' panels and selection, and only when nothing is open does it
            // ask to discard.
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.dismissCrop();
            } else if (motionFragment != null && motionFragment.isVisible()) {
                motionFragment.dismissEditor();
            } else if (pipFragment != null && pipFragment.isVisible()) {
                pipFragment.hideEditor();
            } else if (glitchFragment != null && glitchFragment.isVisible()) {
                glitchFragment.dismissEditor();
            } else if (frameImageFragment != null && frameImageFragment.isVisible()) {
                frameImageFragment.notifyClosed();
            } else if (blurFragment != null && blurFragment.isVisible()) {
                blurFragment.dismissBlur();
            } else if (controls != null && controls.handleBackPress(activity)) {

            } else if (blurEffectFragment != null && blurEffectFragment.isVisible()) {
                blurEffectFragment.dismissEditor();
            } else if (brushFragment != null && brushFragment.isVisible()) {
                brushFragment.cancelBrush();
            } else if (echoFragment != null && echoFragment.isVisible()) {
                echoFragment.closeEditor();
            } else if (fullFilterFragment != null && fullFilterFragment.isVisible()) {
                // A filter panel with nothing to apply is just hidden; otherwise its effect is
                // cancelled.
                if (!fullFilterFragment.canApply()) {
                    setEffectVisible(false);
                } else if (fullFilterFragment != null && fullFilterFragment.isVisible()) {
                    fullFilterFragment.cancelEffect();
                }
            } else if (viewFlipper.getDisplayedChild() != 9) {
                switchTab(9);
                selectedButtonId = -1;
            } else if (controls != null && controls.dismissPanel(activity)) {

            } else if (controlListener != null && controlListener.clearSelection()) {

            } else if (controls != null && stickerContainer != null && StickerFrameHelper.isLayoutVisible(stickerContainer)) {

                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            } else {
                showDiscardDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        // Screen size and ad height are needed by everything that lays out the photo, so they come
        // first.
        initScreenAndAds();
        // The eraser controls are looked up before the intent is read because the seek bar
        // listeners bound here reference them.
        initEraserViews();
        readIntentArguments();
        bindMotionBlurAndFocalZoomSeekBars();
        initShopFragment();

        loadInitialImage();
        // A photo that cannot be loaded has already finished this screen.
        if (isFinishing()) {
            return;
        }

        // The editor view reads backupBitmap in its constructor, so it comes after
        // loadInitialImage.
        initEditorView();

        initColorPicker();

        // The sticker and watermark containers must exist before the posted cut-out sticker is
        // added.
        initStickerViews();

        List<StickerItem> list = OverlayPatterns.items;
        hasOverlayPatterns = list != null && list.size() > 0;

        // The overlay tab is built only when there are overlay patterns.
        if (hasOverlayPatterns) {
            initOverlayControls();
        }

        initFilterViews();
        initWatermarkViews();
        initFrameViews(savedInstanceState);

        // Runs last, because it opens panels and adapters built by the calls above.
        restoreState();
    }

    @Override
    public void onDestroy() {
        // The mask, frame, photo and cached bitmaps are recycled before the activity goes away.
        if (maskBitmap != null)
            maskBitmap.recycle();
        this.maskBitmap = null;
        if (frameOverlayBitmap != null)
            frameOverlayBitmap.recycle();
        this.frameOverlayBitmap = null;
        if (backupBitmap != null)
            backupBitmap.recycle();
        this.backupBitmap = null;

        if (cachedBitmap != null)
            cachedBitmap.recycle();
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        // Every tool here acts on activeStickerView, which must be set by tapping a sticker's edit
        // handle.
        switch (view.getId()) {

            case R.id.btn_sticker_focal_zoom:
                this.bottomBar.setVisibility(View.GONE);
                this.focalZoomLayout.setVisibility(View.VISIBLE);
                // The sliders start at the sticker's stored focal zoom values.
                this.focalHorizontalSeekBar.setProgress(this.activeStickerView.getFocalZoomHorizontal());
                this.focalVerticalSeekBar.setProgress(this.activeStickerView.getFocalZoomVertical());
                return;
            case R.id.btn_focal_zoom_sticker_done:
                this.bottomBar.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_motion_blur:
                this.bottomBar.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                int blurSize = (int) (1.0f * this.activeStickerView.getMotionBlurDistance());
                this.motionDistanceSeekBar.setProgress(blurSize);
                // The maximum is set after the progress, so a stored value above the slider's
                // earlier maximum may be clipped to it.
                this.motionDistanceSeekBar.setMax(100);
                int blurAngle = (int) (1.0f * this.activeStickerView.getMotionBlurAngle());
                this.motionAngleSeekBar.setProgress(blurAngle);
                this.motionAngleSeekBar.setMax(100);
                return;
            case R.id.btn_motion_blur_sticker_done:
                this.bottomBar.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                return;

            case R.id.btn_frame_hair_color_none:
                // "None" puts back the sticker's untinted bitmap.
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
                showAlphaPanel();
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
                this.skewView.reset();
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
        // FileLocator.toProgress turns the sticker's blur value into a slider position.
        this.blurSeekBar.setProgress(FileLocator.toProgress(this.activeStickerView.getBlurSticker()));
    }

    public final void startEraser() {
        this.eraserMode = true;
        // A new eraser view is built each session, from the active sticker.
        this.eraserView = null;
        this.eraserView = new EraserView(this, this.activeStickerView);
        // The eraser starts with the sticker's current alpha and gives it back in finishEraser.
        this.eraserView.setBitmapAlpha(this.activeStickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        this.eraserView.setPipMatrix(this.imageMatrix);
        this.eraserView.setCallbackListener(() -> invalidateEditorView());
        // The controls are reset after 50 ms, once the eraser view has been added.
        this.eraserView.postDelayed(() -> resetEraserControls(), 50L);
        this.decorContainer.addView(this.eraserView);
        showEraserPanel();
        this.eraserEditLayout.setVisibility(View.VISIBLE);
        this.eraserEditLayout.bringToFront();
        // INVISIBLE keeps the option bar's space in the layout while the eraser panel is open.
        this.bottomBar.setVisibility(View.INVISIBLE);
        if (!this.firstPass) {
            hideWaterMark();
        }
    }

    public final void finishEraser(boolean z) {
        if (this.eraserView == null) {
            return;
        }
        // true keeps the erased bitmap and clears the sticker's skew and related transform values;
        // false drops the changes.
        if (z) {
            this.activeStickerView.setBitmapSticker(this.eraserView.getSourceBitmap());
            this.activeStickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        this.eraserView.restoreMatrices();
        // All stickers are deselected after an eraser session.
        refreshStickers();
        this.activeStickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.decorContainer.removeView(this.eraserView);
        // Nulling the field ends the session, which every eraser listener checks.
        this.eraserView = null;
        this.eraserMode = false;
        this.eraserEditLayout.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        if (!this.firstPass) {
            hideWaterMark();
        }
    }

    public final void startSkew() {
        this.skewMode = true;
        this.skewView = new StickerSkewView(this, this.activeStickerView, this.activeStickerView.getSavedStickerBitmap());
        // Hides the sticker while the skew overlay draws its editable copy; finishSkew gives the
        // alpha back.
        this.skewAlpha = this.activeStickerView.getBitmapAlpha();
        this.activeStickerView.setBitmapAlpha(0);
        this.decorContainer.addView(this.skewView);
        showEraserPanel();
        ((View) this.headerLayout.getParent()).bringToFront();
        this.headerLayout.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.INVISIBLE);
    }

    public final void finishSkew(boolean z) {
        if (this.skewView == null) {
            return;
        }
        // true keeps the skewed bitmap and resets the sticker's transform values; false keeps the
        // original.
        if (z) {
            this.activeStickerView.setBitmapSticker(this.skewView.getSourceBitmap());
            this.activeStickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        // Restores the alpha the sticker had before startSkew.
        this.activeStickerView.setBitmapAlpha(this.skewAlpha);
        this.decorContainer.removeView(this.skewView);
        this.skewView = null;
        this.headerLayout.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.skewMode = false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The helpers and containers may not exist yet at restore time, so they are created or
        // looked up before the saved text frames are restored.
        if (this.controls == null) {
            this.controls = new StickerFrameHelper();
        }

        if (this.controlListener == null) {
            this.controlListener = new StickerSelectionHelper();
        }
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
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
        // The text frames are written before super saves the view hierarchy.
        if (this.controls != null) {
            this.controls.saveState(outState, this.stickerContainer, null);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A pending save is cancelled when the screen stops.
        if (this.editState != null) {
            this.editState.cancel(true);
        }
    }

    public final void reloadImage(Bitmap source) {
        // The new bitmap becomes both the photo and the display copy.
        setSourceBitmaps(source);

        if (effectProcessor != null) {
            effectProcessor.setSourceBitmap(backupBitmap);
            // Saved adjustments and the chosen overlay are applied again on the new photo.
            if (this.parameter.primaryAdjust != 0 || this.parameter.secondaryAdjust != 0) {
                effectProcessor.applyParameter(this.parameter);
            }
            effectProcessor.applyOverlayEffect(lastSelectedIndex, this.parameter);
        }

        // The view is rebuilt so its sizes come from the new photo; it goes in at index 0 so it
        // stays beneath the bars and panels, and it keeps the foreground alpha.
        this.rootLayout.removeView(this.editorView);
        this.editorView = new BlurEraserView(this.activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13, -1);
        this.editorView.bitmapPaint.setAlpha(this.alpha);
        this.rootLayout.addView(this.editorView, 0, layoutParams);
        // The watermark is placed again against the new view.
        refreshLayout();
    }

    public final void deselectAllStickers() {
        // Every StickerView child loses its outline; text stickers are left alone.
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View childAt = this.stickerContainer.getChildAt(i);
                if (childAt != null && (childAt instanceof StickerView)) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
    }

    public final void initMenuButtons() {
        // The button order here sets the tab numbers used by switchTab and the icon arrays.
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
        // Both fields are produced from the given bitmap, so the filter can replace displayBitmap
        // without touching the photo.
        backupBitmap = Bitmap.createBitmap(bitmap);
        displayBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void setImageBitmaps(int i, Bitmap bitmap, Bitmap bitmap2) {
        if (i < 0) {
            // Negative positions become 0.
            i = 0;
        }
        // If either bitmap is null, both masks are cleared and selectedFrameIndex goes back to -1.
        if (bitmap == null || bitmap2 == null) {
            this.frameOverlayBitmap = null;
            this.maskBitmap = null;
            this.selectedFrameIndex = -1;
            if (this.editorView != null) {
                this.editorView.initMatrices();
                this.editorView.invalidate();
                return;
            }
            return;
        }
        this.selectedFrameIndex = i;
        if (this.frameOverlayBitmap != null) {
            this.frameOverlayBitmap.recycle();
        }
        // The first bitmap argument becomes frameOverlayBitmap and the second becomes maskBitmap.
        this.frameOverlayBitmap = bitmap;
        if (this.maskBitmap != null) {
            this.maskBitmap.recycle();
        }
        this.maskBitmap = bitmap2;
        if (this.editorView != null) {
            this.editorView.initMatrices();
            this.editorView.invalidate();
        }
        // FileLocator.refreshMedia runs each time a frame is set.
        FileLocator.refreshMedia(this.appContext);
    }

    public final void showHairColorPanel() {
        this.hairColorMode = true;
        this.bottomBar.setVisibility(View.GONE);
        this.hairColorLayout.setVisibility(View.VISIBLE);
    }

    public final void hideHairColorPanel() {
        this.hairColorMode = false;
        this.bottomBar.setVisibility(View.VISIBLE);
        this.hairColorLayout.setVisibility(View.GONE);
    }

    /**
     * A sticker whose edit handle is tapped becomes the one the option bar acts on.
     */
    public StickerView.StickerListener stickerEditModeListener = view -> {
        // The tapped sticker becomes the target of the option bar, its colour swatch is
        // highlighted, and the bar is shown.
        activeStickerView = view;
        applyStickerColor();
        showStickerControls();
    };

    /**
     * The sticker's alpha and blur sliders.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags count, so setProgress calls made when a panel opens do not write
            // back to the sticker.
            if (!fromUser || activeStickerView == null) {
                return;
            }
            if (bar == alphaSeekBar) {
                activeStickerView.setBitmapAlpha(progress);
            } else if (bar == blurSeekBar) {
                // Maps 0–100 onto 0 to StickerView.MAX_BLUR with integer arithmetic.
                activeStickerView.setBlurSticker(progress * StickerView.MAX_BLUR / 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    /**
     * The sticker's motion blur and focal zoom sliders, and the photo's transparency and blur
     * sliders of the frame panel.
     */
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags count, so values loaded when a panel opens are not written back.
            if (!fromUser) {
                return;
            }
            int id = bar.getId();
            if (id == R.id.skb_pip_foreground) {
                // alpha is kept so a rebuilt editor view gets the same foreground transparency.
                alpha = progress;
                editorView.bitmapPaint.setAlpha(progress);
                editorView.invalidate();
            } else if (id == R.id.skb_pip_background) {
                // The background slider changes the mask's alpha, which fades the frame area the
                // photo shows through.
                editorView.maskPaint.setAlpha(progress);
                editorView.invalidate();
            } else if (id == R.id.pip_blur_seek_bar) {
                editorView.setBlurBitmap(progress);
            } else if (activeStickerView == null) {
                return;
            } else if (bar == motionDistanceSeekBar || bar == motionAngleSeekBar) {
                // Either motion slider sends both current values, so distance and angle always
                // change together.
                activeStickerView.setMotionBlur(motionDistanceSeekBar.getProgress(), motionAngleSeekBar.getProgress());
            } else {
                activeStickerView.setFocalZoom(focalHorizontalSeekBar.getProgress(), focalVerticalSeekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    /**
     * The blur and colour splash tools: the result becomes the photo.
     */
    public BlurFragment.BlurCallback blurCallback = new BlurFragment.BlurCallback() {
        @Override
        public void onResult(Bitmap bitmap) {
            // The blurred or colour-splashed result becomes the photo and the fragment is removed.
            editorView.setBlurEraserBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }

        @Override
        public void onClose(boolean confirmDiscard) {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }
    };

    public CropFragment.CropCallback cropCallback = new CropFragment.CropCallback() {
        @Override
        public void onApply(int left, int top, int right, int bottom) {
            // The crop is applied to the photo in bitmap pixels, and the tool is removed.
            editorView.cropBitmap(left, top, right, bottom);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };

    public EraserFragment.EraserCallback effectListener = new EraserFragment.EraserCallback() {
        @Override
        public void onResult(Bitmap bitmap) {
            // The effect result becomes the photo and the fragment is removed.
            editorView.setBlurEraserBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().remove(blurEffectFragment).commit();
        }

        @Override
        public void onClose(boolean confirmDiscard) {
            getSupportFragmentManager().beginTransaction().remove(blurEffectFragment).commit();
        }
    };

    public EraserFragment.EraserCallback motionListener = new EraserFragment.EraserCallback() {
        @Override
        public void onResult(Bitmap bitmap) {
            // The motion result becomes the photo and the fragment is removed.
            editorView.setBlurEraserBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commit();
        }

        @Override
        public void onClose(boolean confirmDiscard) {
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commit();
        }
    };

    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        // Keeps the undo and redo buttons enabled only while the eraser has steps to undo or redo.
        @Override
        public void onUndoEnabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }
    };

    /**
     * Returns the loading dialog that the tasks show and hide.
     */
    public static LoadingDialog getFrameMaker(FrameEditorActivity activity) {
        return activity.imageLoaderHolder;
    }

    public static StickerView getActiveStickerView(FrameEditorActivity activity) {
        return activity.activeStickerView;
    }

    public static BlurFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurFragment;
    }

    public static void setStickerEditing(FrameEditorActivity activity, boolean editing) {
        // Sets eraserMode, which the back handler reads.
        activity.eraserMode = editing;
    }

    /**
     * While the filter panel shows, a pinch zooms about the fingers and the photo is not dragged.
     */
    public static boolean isAdjustPanelVisible(FrameEditorActivity activity) {
        // Also drives the pinch branch in ScaleListener.
        return activity.fullFilterFragment != null && activity.fullFilterFragment.isVisible();
    }

    /**
     * Renders the chosen filter and overlay again, on the photo a tool has just replaced.
     */
    public static void refreshOverlay(FrameEditorActivity activity) {
        if (activity.effectProcessor != null) {
            // Does nothing before effectProcessor is built.
            activity.effectProcessor.startRender();
        }
    }

    /**
     * Called by BlurEffectFragment: opens the blur tool over it with both bitmaps. The erased
     * result becomes the photo and closes the blur effect too; cancel goes back to it.
     */
    public void openEraser(String mode, Bitmap bitmap, Bitmap overlay) {
        showBlurFragment(mode, bitmap, overlay);
        // Replaces the callback set by showBlurFragment, so this result closes both tools.
        blurFragment.setCallback(new BlurFragment.BlurCallback() {
            @Override
            public void onResult(Bitmap result) {
                blurCallback.onResult(result);
                effectListener.onClose(false);
            }

            @Override
            public void onClose(boolean confirmDiscard) {
                blurCallback.onClose(confirmDiscard);
            }
        });
    }

    /**
     * A new sticker is placed and becomes the one being edited, which the option bar and the echo
     * act on.
     */
    public final void applySelectedSticker(StickerView sticker) {
        // The sticker is fitted and centred before it is activated.
        fitStickerMatrix(sticker);
        sticker.activate();
    }

    /**
     * Shows the sticker option bar; the bars' container goes over the footer.
     */
    public final void showStickerControls() {
        bottomBar.setVisibility(View.VISIBLE);
        ((View) bottomBar.getParent()).bringToFront();
    }

    public final void showEraserPanel() {
        // The layer that holds the eraser or skew view is shown and raised over the stickers.
        decorContainer.setVisibility(View.VISIBLE);
        decorContainer.bringToFront();
    }

    public final void resetFooterScroll() {
        // Ends the scroll hint that scrollToolbar started.
        footerScrollView.smoothScrollTo(0, 0);
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
    }

    public final void initFilterViews() {
        // The filter processor and the full filter fragment are built before the panels.
        initEffectProcessor();
        initFullFilterFragment();
    }

    public final void initPanels() {
        // Builds the background list, the frame overlay list and the first watermark.
        initBackgroundPicker();
        initOverlayPicker();
        updateWatermark();
    }

    public final void refreshAll() {
        invalidateEditorView();
        refreshWatermark();
    }

    /**
     * A new editor view places the image anew, so the watermark is placed again over the frame
     * or the photo.
     */
    public final void refreshLayout() {
        // The frame is used when one is set, otherwise the photo.
        createWatermark(frameOverlayBitmap != null ? frameOverlayBitmap : backupBitmap);
    }

    public final void shareViaChooser(Uri uri) {
        // The read grant lets the receiving app open the saved image's URI.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        safedkStartActivity(this, Intent.createChooser(intent, null));
    }

    public final void loadSelectedImage(Uri uri) {
        // The URI string is decoded as a content URI, bounded by maxImageSize.
        reloadImage(decodeImage(uri.toString(), maxImageSize, false));
    }

    /**
     * A tap on the watermark opens the watermark panel, where it can be cleared.
     */
    public final void onWaterMarkClick() {
        switchTab(6);
        // Storing the id lets a tap on the watermark button close the panel.
        selectedButtonId = R.id.button_pip_watermark;
    }

    /**
     * A folder opens its frames; a frame is decoded from its asset or file and put over the photo.
     */
    private void onOverlayPicked(boolean isFolder, StickerItem item, int position) {
        if (isFolder) {
            // A folder tap opens its frames; the position indexes frameFolders, which is aligned
            // with the folder list.
            setupOverlayList(overlayItems = loadFrameItems(frameFolders[position]), false);
        } else {
            frameListAdapter.setSelectedPosition(position);
            // Frames of type 3 come from assets; others are loaded by key through BitmapLoader.
            showFrameBitmap(item.getType() == 3 ? decodeAssetBitmap(item.getPath()) : BitmapLoader.loadFromKey(item.getPath(), -1),
                    position);
        }
    }

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to stickerContainer is cast to DecorateView.
            DecorateView droppableView = (DecorateView) child;
            droppableView.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(BaseData currentView) {
                    // On touch-up the current photo transform is stored into the sticker's data.
                    currentView.applyMatrix(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Renders the editor view into a bitmap in the background and hands it back as the new
     * blur / eraser source once the stickers have been cleared.
     */
    public class ApplyBlurTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            // The photo, frame and image stickers are drawn into a new bitmap off the UI thread.
            return FrameEditorActivity.this.editorView.createResultBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            FrameEditorActivity.getFrameMaker(FrameEditorActivity.this).hide();
            // All sticker views are cleared because they are now part of the returned bitmap; the
            // text stickers set aside earlier are added back.
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.accessStickerViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.accessRefreshEditor(FrameEditorActivity.this);
            }
            FrameEditorActivity.accessSetSelectedSticker(FrameEditorActivity.this, null);
            // The flattened bitmap becomes the photo and the view lays itself out again.
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog covers the screen while the render runs.
            FrameEditorActivity.getFrameMaker(FrameEditorActivity.this).show();
        }
    }


    public class SaveTask extends AsyncTaskBase<Object, Object, Object> {
        /**
         * Set from the first argument in doInBackground; onPostExecute branches on it.
         */
        public int action = 0;
        public Uri imageUri=null;
        public SaveTask() {
        }

        // Starts the activity only when an intent is given, logging the call.
        public static void startActivitySafely(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        @Override
        public Object doInBackground(Object... objArr) {
            if (objArr != null) {
                // The first argument is the action code passed in by save.
                this.action = ((Integer) objArr[0]).intValue();
            }

            // Renders and writes the file off the UI thread; the returned URI is used for sharing.
            this.imageUri = BlurEraserView.saveImageOf(FrameEditorActivity.this.editorView);

            return null;
        }

        @Override
        public void onPreExecute() {
            getFrameMaker(FrameEditorActivity.this).show();
        }

        @Override
        public void onPostExecute(Object obj) {
            getFrameMaker(FrameEditorActivity.this).hide();

            // A save shows where the file went and closes the screen.
            if (this.action == FrameEditorActivity.this.actionSave) {
                super.onPostExecute(obj);
                // The message is formatted with the directory name.
                Toast makeText = Toast.makeText(FrameEditorActivity.this.appContext, String.format(FrameEditorActivity.this.getString(R.string.save_image_message), new Object[]{FrameEditorActivity.this.getString(R.string.directory)}), 1);
                makeText.setGravity(17, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
                makeText.show();
                FrameEditorActivity.this.finish();
            } else if (this.action == FrameEditorActivity.this.actionShare) {
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/*");
                    // On API 24 and later the receiving app needs a read grant for the URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra("android.intent.extra.STREAM", this.imageUri);
                    intent.putExtra("android.intent.extra.TEXT",
                            FrameEditorActivity.this.getString(R.string.hashtag_twitter) +
                                    " ");
                    // The intent targets one app package; if that app is missing, the catch shows
                    // a message and falls back to the chooser.
                    intent.setPackage("com.instagram.android");

                    startActivitySafely(FrameEditorActivity.this, intent);
                } catch (Exception e) {
                    Toast makeText2 = Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), 1);
                    makeText2.setGravity(17, makeText2.getXOffset() / 2, makeText2.getYOffset() / 2);
                    makeText2.show();
                    FrameEditorActivity.this.shareViaChooser(this.imageUri);
                }
            } else if (this.action == FrameEditorActivity.this.actionShareFallback) {
                // The fallback action goes straight to the chooser.
                FrameEditorActivity.this.shareViaChooser(this.imageUri);
            }
        }
    }

    /**
     * Editor canvas view. With no frame selected (selectedFrameIndex == -1) it draws the photo
     * alone. Otherwise it draws the photo clipped to maskBitmap, with frameOverlayBitmap on top. It
     * also renders that composition plus stickers into an output bitmap.
     * This view moves imageMatrix under touch, while baseMatrix and maskMatrix place the bitmap and
     * the mask. Every change is passed to the stickers through setTransform.
     */
    public class BlurEraserView extends View {
        /**
         * Screen height left for the photo after the padding, ad, header and toolbar; set in
         * initMatrices and used by fitsVertically.
         */
        public float availableHeight;
        /**
         * Set to the screen width by updateBounds; maxHeight is the screen height minus baseZoom.
         */
        public float maxWidth;
        public float lastTouchX;
        public float lastTouchY;
        /**
         * Screen position of the image's top-left corner, from initMatrices; the watermark and the
         * masked layout start there.
         */
        public float imageLeft;
        public float imageTop;
        /**
         * Scale that fits the photo to the screen; used for output when a frame does not fit the
         * width.
         */
        public float fitScale;
        /**
         * Upper bound passed to FileLocator.getImageSize to get the output size.
         */
        public int maxSize = 1280;
        public RectF imageBounds = new RectF();
        public RectF clipRect = new RectF();
        /**
         * Id of the finger that drags the photo, or -1 when none.
         */
        public int activePointerId = -1;
        public RectF originalBounds = new RectF();
        /**
         * Draws the photo, or the frame on top; its alpha follows the foreground slider.
         */
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * SRC_IN keeps the photo only where the mask already drawn in the layer is opaque.
         */
        public Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] maskCenterBuffer = new float[2];
        public RectF clipRect2 = new RectF();
        /**
         * Draws the mask; its alpha follows the background slider, and any value below 255 makes
         * the output a PNG.
         */
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerBuffer = new float[2];
        public PointF centerPoint = new PointF();
        public Path outlinePath2 = new Path();
        public Path clipPath = new Path();
        /**
         * Set by the rotation listener when the photo is near a right angle, and cleared on finger
         * up; while it is set, the guide lines are drawn.
         */
        public boolean dragging = false;
        public RectF imageBounds2 = new RectF();
        /**
         * Border paint.
         */
        public Paint borderPaint = new Paint();
        public float dragDx = 0.0F;
        public float dragDy = 0.0F;
        /**
         * Where resetMatrix returns the photo: set by initMatrices and by saveMatrix.
         */
        public Matrix savedMatrix = new Matrix();
        public Path outlinePath = new Path();
        public Path edgePath = new Path();
        public float containerWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public RotationDetector rotationGesture;
        public float maxHeight;
        /**
         * Scale that fits the photo, or the frame when there is one, to the screen; the watermark
         * uses it.
         */
        public float defaultScale;
        /**
         * Last angle reported by the rotation detector; each event rotates by the change since
         * then, and lifting a finger resets it to 0.
         */
        public float baseRotation = 0.0f;
        /**
         * Degrees within which the photo counts as at a right angle.
         */
        public float snapTolerance = 4.0f;
        public RotationDetector.OnRotationListener rotationListener = new RotationDetector.OnRotationListener(){
            @Override
            public void onRotation(RotationDetector rotationDetector) {
                // Example: baseRotation 10 and a new angle of 7 rotate the photo by 3 degrees
                // about its centre.
                float angle = rotationDetector.getAngle();
                float baseimageRotation= getRotationDegrees ( FrameEditorActivity.this.imageMatrix);

                // Flags a snap when the rotation comes within the tolerance of a right angle.
                if(baseimageRotation == 0 || baseimageRotation == 90 || baseimageRotation == 180 || baseimageRotation == -180 ||baseimageRotation == -90){
                    if (Math.abs(baseRotation - angle) < snapTolerance) {
                        dragging = true;
                        return;
                    }
                }

                // Example: photo at 0 degrees, baseRotation 10 and angle 8 give |0 − 2| = 2, under
                // the tolerance of 4, so the guide lines show.
                if (Math.abs((baseimageRotation - (baseRotation - angle))) < snapTolerance) {
                    dragging = true;
                }
                else if (Math.abs((90 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                else if (Math.abs((180 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                else if (Math.abs((-180 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                // The else is reached only when no right angle is near, so dragging is false then.
                else if (Math.abs((-90 - (baseimageRotation - (baseRotation - angle)))) < snapTolerance) {
                    dragging = true;
                }
                else{
                    dragging = false;
                }
                PointF center = getCenterOfImage();

                FrameEditorActivity.this.imageMatrix.postRotate(baseRotation - angle, center.x, center.y);

                baseRotation = angle;
                // invalidate redraws the photo at its new angle.
                invalidate();
            }
        };
        /**
         * Radius last applied by setBlurBitmap; an equal request is skipped.
         */
        public int blurLevel = 0;
        /**
         * Sum of the turns made through rotate left and right; setScaleMatrix(0) undoes it on the
         * active sticker.
         */
        public int rotationDegrees = 0;
        /**
         * Photo origin from initMatrices when no frame is set.
         */
        public  float lastY;
        public float lastX;
        public Paint linePaint = new Paint(3);
        /**
         * true when the touch began outside the mask bounds; moves are then ignored, so only a
         * touch inside the frame drags the photo.
         */
        public boolean isDrawable = true;
        public RectF rect = new RectF();
        public float frameWidth;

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

                // onTouchEvent moves the image with the finger (and not when the touch began
                // outside the frame); moving it here too would move it twice as far.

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
            // Copies the activity's screen width; fitsVertically and the output code read this
            // copy.
            containerWidth = FrameEditorActivity.this.containerWidth;

            updateBounds();

            initMatrices();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new EditorGestureListener());
            // The touch and guide code use the photo's size, so backupBitmap must be set before
            // this view is built.
            imageWidth = backupBitmap.getWidth();
            imageHeight = backupBitmap.getHeight();

            rotationGesture = new RotationDetector(rotationListener);
            imageBounds2.set(0, 0, imageWidth, imageHeight);

            // Dash length and stroke width follow the container width, with 5 as fallback
            float density = FrameEditorActivity.this.containerWidth / 40f;
            // Example: a screen 1080 wide gives dashes of 27 and a stroke of 4.5.
            if (density <= 0) density = 5f;
            float strokeWidth = density / 6f;
            if (strokeWidth <= 0) strokeWidth = 5f;

            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setPathEffect(new DashPathEffect(new float[]{density, density}, 0));
            borderPaint.setStyle(Paint.Style.STROKE);

            initGuidePaths();

        }

        /**
         * Midpoint of the last two-finger touch, used as the pinch centre while the filter panel
         * is open.
         */
        public static float getDragDx(BlurEraserView view) {
            return view.dragDx;
        }

        public static float getDragDy(BlurEraserView view) {
            return view.dragDy;
        }

        public static void refreshImageBounds(BlurEraserView view) {
            view.updateImageBounds();
        }

        /**
         * Used by SaveTask to render and write the output.
         */
        public static Uri saveImageOf(BlurEraserView view) {
            return view.saveImage();
        }

        public static float getMaxWidth(BlurEraserView view) {
            return view.maxWidth;
        }

        /**
         * The scale the photo, or the frame, is drawn at; the watermark is sized by it.
         */
        public static float getScale(BlurEraserView view) {
            return view.defaultScale;
        }

        // Function to update the bounds of the image
        public final void updateImageBounds() {
            // Update the bounds of the image with original width and height
            imageBounds.set(0, 0, backupBitmap.getWidth(), backupBitmap.getHeight());
            // imageBounds holds where the photo sits on screen after the transform.
            imageMatrix.mapRect(imageBounds);

            clipRect.set(0, 0, backupBitmap.getWidth() ,
                    backupBitmap.getHeight());
            // Sends the new transform to the stickers so they keep their place on the photo.
            setTransform(getTransformMatrix());
        }

        public final void drawContent(Canvas canvas) {
            // With a frame, the mask and photo are drawn into a separate layer so SRC_IN clips
            // only against the mask, and the frame is drawn over the result.
            if (selectedFrameIndex != -1) {
                clipRect2.set(0, 0, FrameEditorActivity.this.containerWidth, containerHeight);

                // Save the canvas and draw the mask bitmap
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // The layer covers the whole screen so the mask and photo are composed apart
                    // from what is already drawn.
                    int saveCount = canvas.saveLayer(clipRect2, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);

                    if (backupBitmap != null && !backupBitmap.isRecycled()) {
                        Bitmap bitmapToDraw = (displayBitmap != null && !displayBitmap.isRecycled())
                                ? (maxCount == 0 || maxCount == 2 ? displayBitmap : backupBitmap)
                                : backupBitmap;
                        canvas.drawBitmap(bitmapToDraw, imageMatrix, blendPaint);
                    }

                    // Restoring the layer blends the clipped photo back onto the canvas.
                    canvas.restoreToCount(saveCount);
                }

                if (frameOverlayBitmap != null && !frameOverlayBitmap.isRecycled()) {
                    canvas.drawBitmap(frameOverlayBitmap, baseMatrix, bitmapPaint);
                }
            } else if (backupBitmap != null && !backupBitmap.isRecycled()) {
                Bitmap bitmapToDraw = (displayBitmap != null && !displayBitmap.isRecycled())
                        ? (maxCount == 0 || maxCount == 2 ? displayBitmap : backupBitmap)
                        : backupBitmap;
                canvas.drawBitmap(bitmapToDraw, imageMatrix, bitmapPaint);
            }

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
            // Reuses one point and buffer; callers get the same PointF each time.
            if (centerPoint == null) centerPoint = new PointF();
            if (centerBuffer == null) centerBuffer = new float[2];

            centerBuffer[0] = imageWidth / 2f;
            centerBuffer[1] = imageHeight / 2f;

            Matrix tempMatrix = imageMatrix;
            tempMatrix.mapPoints(centerBuffer);
            centerPoint.set(centerBuffer[0], centerBuffer[1]);

            return centerPoint;
        }

        // Function to get the center of the mask
        public float[] getCenterOfMask() {
            // Needs maskBitmap; called from the pinch handler to scale about the mask centre.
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

            // Example: after postRotate(30) the value at MSKEW_X is about −0.5 and the value at
            // MSCALE_X about 0.866, so the result is −30; the sign is opposite to postRotate's
            // angle.
            float skewX = values[Matrix.MSKEW_X];

            // This is the the x scale factor.
            float xScale = values[Matrix.MSCALE_X];

            // Rounded to whole degrees, so the right-angle tests in the rotation listener can
            // compare with ==.
            return Math.round(Math.atan2(skewX, xScale) * (180 / Math.PI));
        }

        // Function to check if the bitmap fits vertically
        public boolean fitsVertically(Bitmap bitmap) {
            // Example: width 1080 and a 1000 by 2000 bitmap give a ratio of 1.08 and a height of
            // 2160; with availableHeight 1500 this is false, so the layout fits by height.
            float scaleRatio = containerWidth / bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight() * scaleRatio;

            return availableHeight >= bitmapHeight;
        }

        public void resetMatrix() {
            // Returns the photo to the layout saved last, and the stickers follow.
            imageMatrix.set(savedMatrix);
            updateImageBounds();
            invalidate();
        }

        public void saveTransformedBitmap(Matrix imageMatrix2) {
            // The transformed copy becomes the photo through reloadImage, which also replaces this
            // view with a new one.
            Bitmap bitmap = Bitmap.createBitmap(backupBitmap, 0, 0, backupBitmap.getWidth(), backupBitmap.getHeight(), imageMatrix2, true);

            accessUpdateBackground(FrameEditorActivity.this, bitmap);
        }

        public final Uri saveImage() {
            // The output's longer side is set to this size.
            int outputSize = FileLocator.getImageSize(FrameEditorActivity.this.appContext, maxSize);
            float offsetX;
            float offsetY;
            float outputScale;
            Bitmap bitmap;
            Canvas canvas;
            Matrix matrix;
            if (selectedFrameIndex == -1) {
                float bitmapWidth = backupBitmap.getWidth();
                float bitmapHeight = backupBitmap.getHeight();
                float scale;
                // Without a frame, the output frames the photo as it is laid out on screen: by
                // width when it fits, otherwise by height.
                if (fitsVertically(backupBitmap)) {
                    scale = containerWidth / backupBitmap.getWidth();
                    offsetX = (int) ((FrameEditorActivity.this.containerWidth - maxWidth) / 2.0F);
                } else {
                    scale = availableHeight / backupBitmap.getHeight();
                    offsetX = FrameEditorActivity.this.containerWidth / 2.0F - backupBitmap.getWidth() * scale / 2.0F;
                }
                // offsetY is the same top edge initMatrices uses, so screen coordinates minus
                // these offsets start at the output's corner.
                offsetY = (containerHeight + getAdHeight(FrameEditorActivity.this)) / 2.0F
                        - backupBitmap.getHeight() * scale / 2.0F;
                int scaledW = (int) (bitmapWidth * scale);
                int scaledH = (int) (bitmapHeight * scale);
                // Example: a 1080 by 1440 layout with an output size of 2048 gives a scale of
                // about 1.42 and an output of 1536 by 2048.
                outputScale = (float) outputSize / Math.max(scaledH, scaledW);
                int targetW = (int) (scaledW * outputScale);
                int targetH = (int) (scaledH * outputScale);
                // If the product rounds to 0, the on-screen size is used instead.
                bitmap = Bitmap.createBitmap(targetW > 0 ? targetW : scaledW, targetH > 0 ? targetH : scaledH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
            } else {
                // With a frame, the output starts at the image origin and is sized from the frame
                // picture.
                offsetX = imageLeft;
                offsetY = imageTop;
                float bitmapWidth = frameOverlayBitmap.getWidth();
                float bitmapHeight = frameOverlayBitmap.getHeight();
                float scale;
                if (fitsVertically(frameOverlayBitmap)) {
                    // Fits frameOverlayBitmap inside maxWidth x maxHeight without distorting it.
                    scale = Math.min(maxWidth / bitmapWidth, maxHeight / bitmapHeight);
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
            // Screen coordinates are moved so the image origin lands at 0,0 and are then scaled to
            // the output size, so the same drawing code serves both screen and file.
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(outputScale, outputScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            // Saves the output matrix so the watermark below is drawn with it after the stickers
            // change the matrix.
            canvas.save();
            boolean isTransparent = false;
            for (int index = 0; index < stickerContainer.getChildCount(); index++) {
                Matrix childMatrix = new Matrix();
                View child = stickerContainer.getChildAt(index);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    // Each sticker's screen matrix gets the same offset and scale as the photo, so
                    // it lands in the same place on the output.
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
                    // A text sticker without a set matrix is drawn with only the output offset and
                    // scale.
                    if (!textData.isMatrixUnset()) {
                        childMatrix.set(textData.getMatrix());
                    }
                    childMatrix.postTranslate(-offsetX, -offsetY);
                    childMatrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(childMatrix);
                    TextRenderer.draw(canvas, textData, FrameEditorActivity.this.containerWidth);
                }
            }
            canvas.restore();
            // The watermark text is drawn at its screen position under the output matrix, unless
            // it is hidden.
            if (accessWaterMarkView(FrameEditorActivity.this) != null
                    && !accessWaterMarkView(FrameEditorActivity.this).isHidden()) {
                canvas.drawText(accessWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
                        accessWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        accessWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        accessWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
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
            // The saved copy lives on disk, so the bitmap is recycled.
            bitmap.recycle();
            return uri;
        }

        public Bitmap createResultBitmap() {
            // Same layout and scale as saveImage, but only image stickers are drawn, with no text
            // or watermark, and the bitmap is returned rather than written.
            int outputSize = FileLocator.getImageSize(FrameEditorActivity.this.appContext, maxSize);
            float offsetX;
            float offsetY;
            float outputScale;
            Bitmap bitmap;
            Canvas canvas;
            Matrix matrix;
            if (selectedFrameIndex == -1) {
                float bitmapWidth = backupBitmap.getWidth();
                float bitmapHeight = backupBitmap.getHeight();
                float scale;
                if (fitsVertically(backupBitmap)) {
                    scale = containerWidth / backupBitmap.getWidth();
                    offsetX = (int) ((FrameEditorActivity.this.containerWidth - maxWidth) / 2.0F);
                } else {
                    scale = availableHeight / backupBitmap.getHeight();
                    offsetX = FrameEditorActivity.this.containerWidth / 2.0F - backupBitmap.getWidth() * scale / 2.0F;
                }
                offsetY = (containerHeight + getAdHeight(FrameEditorActivity.this)) / 2.0F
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
                float bitmapWidth = frameOverlayBitmap.getWidth();
                float bitmapHeight = frameOverlayBitmap.getHeight();
                float scale;
                if (fitsVertically(frameOverlayBitmap)) {
                    scale = Math.min(maxWidth / bitmapWidth, maxHeight / bitmapHeight);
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

        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap origin = backupBitmap;

            // The right and bottom edges are clamped to the photo; the left and top edges are used
            // as given.
            if (right > imageWidth) {
                right = (int) imageWidth;
            }

            if (bottom > imageHeight) {
                bottom = (int) imageHeight;
            }

            int width = right - left;
            int height = bottom - top;

            // A crop with no width or height changes nothing.
            if (width > 0 && height > 0) {
                // The cropped region becomes the photo and its display copy, and the filter
                // renders it again with the saved adjustments.
                backupBitmap = Bitmap.createBitmap(origin, left, top, width, height);

                displayBitmap = backupBitmap;
                FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).setSourceBitmap(backupBitmap);

                if (FrameEditorActivity.accessParameter(FrameEditorActivity.this).primaryAdjust != 0 || FrameEditorActivity.accessParameter(FrameEditorActivity.this).secondaryAdjust != 0) {
                    FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).applyParameter(FrameEditorActivity.accessParameter(FrameEditorActivity.this));
                }

                FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).applyOverlayEffect(FrameEditorActivity.accessLastSelectedIndex(FrameEditorActivity.this), FrameEditorActivity.accessParameter(FrameEditorActivity.this));
                // The foreground alpha is applied again after the crop.
                editorView.bitmapPaint.setAlpha(FrameEditorActivity.accessAlpha(FrameEditorActivity.this));

                // The old photo is recycled unless createBitmap handed back the same object.
                if (origin != backupBitmap) {
                    origin.recycle();
                }

                imageHeight = backupBitmap.getHeight();
                imageWidth = backupBitmap.getWidth();
                originalBounds.set(0.0F, 0.0F, imageWidth, imageHeight);

                // The sizes and guide lines are updated for the cropped size, then the photo is
                // laid out again.
                updateBounds();
                initGuidePaths();
                setScaleMatrix(0);
            }
        }

        public void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            // Centre-crop fit. Example: 500 by 1000 into 1080 by 1800 gives a scale of max(2.16,
            // 1.8) = 2.16 and a size of 1080 by 2160, so the top is shifted up by 180.
            float scale = Math.max(maxWidth / width, maxHeight / height);
            float left = imageLeft + (maxWidth - width * scale) / 2F;
            float top = imageTop + (maxHeight - height * scale) / 2F;
            matrix.postScale(scale, scale);
            matrix.postTranslate(left, top);
        }

        public void initMatrices() {
            if (backupBitmap != null) {
                updateBounds();
                // Laying out from scratch drops any rotation total.
                rotationDegrees = 0;
                frameWidth = FrameEditorActivity.this.containerWidth;
                float max;
                float dw;
                float dh;

                // With a mask, the photo is sized to cover the mask; without one, to cover itself,
                // which gives a factor of 1.
                if (maskBitmap == null) {
                    dw = backupBitmap.getWidth();
                    dh = backupBitmap.getHeight();
                } else {
                    dw = maskBitmap.getWidth();
                    dh = maskBitmap.getHeight();
                }

                float ww = backupBitmap.getWidth();
                float wh = backupBitmap.getHeight();
                // Example: a 1000 by 1000 mask over a 500 by 2000 photo gives max(2, 0.5) = 2, so
                // the photo covers the mask at 1000 by 4000.
                max = Math.max(dw / ww, dh / wh);

                float m;
                // Before the toolbar has been measured, panelHeight is 0 and the header height
                // stands in for it.
                if (FrameEditorActivity.accessPanelHeight(FrameEditorActivity.this) == 0) {
                    m = getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.header_height);
                }
                else {
                    m = FrameEditorActivity.accessPanelHeight(FrameEditorActivity.this);
                }
                availableHeight = FrameEditorActivity.this.containerHeight
                          - getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.frame_editor_padding_bitmap)
                          - FrameEditorActivity.getAdHeight(FrameEditorActivity.this)
                          - getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.header_height) - m;

                boolean vertical;
                int width;
                int height;
                // The layout is fitted to the frame picture when there is one, otherwise to the
                // photo.
                if (frameOverlayBitmap == null) {
                    vertical = fitsVertically(backupBitmap);
                    width = backupBitmap.getWidth();
                    height = backupBitmap.getHeight();
                } else {
                    vertical = fitsVertically(frameOverlayBitmap);
                    width = frameOverlayBitmap.getWidth();
                    height = frameOverlayBitmap.getHeight();
                }

                if (vertical) {
                    defaultScale = frameWidth / width;
                    // updateBounds has just set maxWidth to containerWidth, so this left offset is
                    // always 0.
                    imageLeft = (int)((FrameEditorActivity.this.containerWidth - maxWidth) / 2F);
                } else {
                    defaultScale = (availableHeight) / height;
                    imageLeft = FrameEditorActivity.this.containerWidth / 2F - (width * defaultScale / 2F);
                }

                // The image is centred on half of containerHeight plus adHeight, not on the
                // container alone.
                imageTop = (FrameEditorActivity.this.containerHeight + FrameEditorActivity.getAdHeight(FrameEditorActivity.this)) / 2F - height * defaultScale / 2F ;
                if (FrameEditorActivity.this.selectedFrameIndex == -1) {
                    // Without a frame, imageMatrix fits the photo to the screen and centres it.
                    if (FrameEditorActivity.this.imageMatrix == null) {
                        FrameEditorActivity.this.imageMatrix = new Matrix();
                    }

                    FrameEditorActivity.this.imageMatrix.reset();
                    if (fitsVertically(FrameEditorActivity.this.backupBitmap)) {
                        fitScale = frameWidth / FrameEditorActivity.this.backupBitmap.getWidth();
                        lastX = (int)((FrameEditorActivity.this.containerWidth - maxWidth) / 2F);
                    } else {
                        fitScale = (availableHeight) / FrameEditorActivity.this.backupBitmap.getHeight();
                        lastX = FrameEditorActivity.this.containerWidth / 2F - FrameEditorActivity.this.backupBitmap.getWidth() * fitScale / 2F;
                    }

                    float centerY = (FrameEditorActivity.this.containerHeight
                              + FrameEditorActivity.getAdHeight(FrameEditorActivity.this)) / 2F;
                    float bitmapHeight = FrameEditorActivity.this.backupBitmap.getHeight();
                    lastY = centerY - bitmapHeight * fitScale / 2F;
                    FrameEditorActivity.this.imageMatrix.postScale(fitScale, fitScale);
                    FrameEditorActivity.this.imageMatrix.postTranslate(lastX, lastY);
                }
                else {
                    // With a frame, the photo is first scaled to cover the mask; then defaultScale
                    // and the mask's origin are applied below.
                    fitScale = defaultScale;
                    if (FrameEditorActivity.this.imageMatrix == null) {
                        FrameEditorActivity.this.imageMatrix = new Matrix();
                    }

                    FrameEditorActivity.this.imageMatrix.reset();
                    FrameEditorActivity.this.imageMatrix.postScale(max, max);
                }

                // Offset để CENTER_CROP mask
                float dx = -(ww * max - dw) / 2F;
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
                if (FrameEditorActivity.this.selectedFrameIndex != -1) {
                    FrameEditorActivity.this.imageMatrix.postScale(
                              defaultScale,
                              defaultScale
                    );
                }
                float maskTx = imageLeft ;
                float maskTy = imageTop ;

                FrameEditorActivity.this.maskMatrix.postTranslate(maskTx, maskTy);
                if (FrameEditorActivity.this.selectedFrameIndex != -1) {
                    FrameEditorActivity.this.imageMatrix.postTranslate(
                              maskTx + dx,
                              maskTy + dy
                    );

                    // With a frame, imageBounds2 becomes the mask's screen rectangle, which
                    // decides where a drag may start.
                    this.imageBounds2.set(0.0F, 0.0F,
                              (float) FrameEditorActivity.this.maskBitmap.getWidth(),
                              (float) FrameEditorActivity.this.maskBitmap.getHeight());
                    FrameEditorActivity.this.maskMatrix.mapRect(this.imageBounds2);
                }

                // The stickers follow the new layout.
                FrameEditorActivity.this.setTransform(FrameEditorActivity.this.getTransformMatrix());
                // The place the photo is laid out at is where resetMatrix brings it back to, until
                // the sticker tab saves another.
                savedMatrix.set(FrameEditorActivity.this.imageMatrix);
            }
        }

        public final void initGuidePaths() {
            outlinePath.reset();
            edgePath.reset();

            // Vertical and horizontal centre lines in photo coordinates, each reaching a fifth of
            // the photo size past its edges.
            outlinePath.moveTo(imageWidth / 2.0F, 0.0F - imageHeight / 5.0F);
            outlinePath.lineTo(imageWidth / 2.0F, imageHeight * 6.0F / 5.0F);
            edgePath.moveTo(0.0F - imageWidth / 5.0F, imageHeight / 2.0F);
            edgePath.lineTo(imageWidth * 6.0F / 5.0F, imageHeight / 2.0F);
        }

        public void saveMatrix() {
            // Stores the current layout as the one resetMatrix returns to.
            savedMatrix.set(imageMatrix);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Both detectors see every event before the other checks, so pinches are handled even
            // when a drag is not.
            scaleDetector.onTouchEvent(ev);
            gestureDetector.onTouchEvent(ev);

            // While the filter panel is open, only the pinch centre is recorded and the event is
            // consumed without moving the photo.
            if (FrameEditorActivity.isAdjustPanelVisible(FrameEditorActivity.this) && FrameEditorActivity.accessFirstPass(FrameEditorActivity.this)) {
                if (ev.getPointerCount() == 2) {
                    // 2 ngón: lưu midpoint
                    this.dragDx = (ev.getX(0) + ev.getX(1)) / 2f;
                    this.dragDy = (ev.getY(0) + ev.getY(1)) / 2f;
                }
                return true; // xử lý xong, không để rơi vào code vẽ
            }

            // The rotation detector runs before the frame check, so it also sees events when there
            // is no frame.
            rotationGesture.onTouchEvent(ev);

            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            // Without a frame, false on the down event means this view gets no more events of that
            // gesture, so the photo cannot be dragged.
            if(FrameEditorActivity.this.selectedFrameIndex == -1)
            {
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
                    if (isDrawable) {
                        return false;
                    }
                    // The dragging finger's index is looked up, since indexes shift when other
                    // fingers go down or up.
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x2 = ev.getX(pointerIndex);
                    final float y2 = ev.getY(pointerIndex);

                    // The photo moves by how far the finger moved since the last event.
                    imageMatrix.postTranslate(x2 - lastTouchX, y2 - lastTouchY);

                    updateImageBounds();
                    lastTouchX = x2;
                    lastTouchY = y2;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:

                    activePointerId = -1;
                    dragging = false;

                    break;
                case MotionEvent.ACTION_CANCEL:

                    activePointerId = -1;
                    dragging = false;

                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    // Lifting a finger ends the rotation, so the next one starts from a fresh
                    // angle.
                    baseRotation = 0;
                    dragging = false;
                    final int pointerIndex1 = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex1);

                    // If the dragging finger lifted, the other finger takes over from its current
                    // spot, so the photo does not jump.
                    if (pointerId == activePointerId) {
                        final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                        lastTouchX = ev.getX(newPointerIndex);
                        lastTouchY = ev.getY(newPointerIndex);
                        activePointerId = ev.getPointerId(newPointerIndex);

                    }
                    break;
            }

            // The stickers follow whatever the gesture did.
            FrameEditorActivity.this.setTransform(FrameEditorActivity.this.getTransformMatrix());
            postInvalidate();
            return true;
        }

        public void updateBounds() {
            // maxWidth takes the container width and maxHeight the container height minus baseZoom.
            maxWidth = FrameEditorActivity.this.containerWidth;
            maxHeight = FrameEditorActivity.this.containerHeight -  baseZoom;
            initGuidePaths();
        }

        public void setBlurEraserBitmap(Bitmap bitmap) {
            // displayBitmap is cleared so the plain new photo is drawn until the filter renders
            // again.
            displayBitmap = null;
            backupBitmap = bitmap;
            // The filter works from the new photo from now on.
            FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).setSourceBitmap(backupBitmap);
            imageHeight = backupBitmap.getHeight();
            imageWidth = backupBitmap.getWidth();
            // Code 0 lays the new photo out again.
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap bitmap) {
            // Unlike setBlurEraserBitmap, displayBitmap is kept and the filter renders again at
            // once.
            backupBitmap = bitmap;
            FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).setSourceBitmap(backupBitmap);
            FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).startRender();
            imageHeight = backupBitmap.getHeight();
            imageWidth = backupBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            backupBitmap = bitmap;
            FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).setSourceBitmap(backupBitmap);
            FrameEditorActivity.accessFilterFragment(FrameEditorActivity.this).startRender();
            imageHeight = backupBitmap.getHeight();
            imageWidth = backupBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setScaleMatrix(int mode) {
            getCenterOfImage();
            Matrix matrix = new Matrix();

            // Code 0 lays the photo out again, 1 fits it to the mask (a mask must exist), 2 and 3
            // turn it right and left, 4 and 5 flip it.
            if (mode == 0) // reset
            {
                // The sticker has turned by -rotationDegrees, so turning it by rotationDegrees undoes
                // that. rotationDegrees is read here before initMatrices sets it back to 0, so this
                // call must stay ahead of initMatrices.
                if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
                {
                    FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).rotate(rotationDegrees);
                }
                initMatrices();
                // The watermark is placed again for the new layout.
                FrameEditorActivity.accessWaterMarkView(FrameEditorActivity.this).refresh();
            } else if (mode == 1) // fit
            {
                // Needs maskBitmap; fills maxWidth by maxHeight from the image origin.
                fitMatrix(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());

            } else if (mode == 3) // rotate left
            {
                // rotationDegrees keeps the total rotation in degrees, while the sticker view turns by
                // the opposite sign of each step.
                rotationDegrees -= 90;
                matrix.postRotate(-90.0F, backupBitmap.getWidth(), backupBitmap.getHeight());
                saveTransformedBitmap(matrix);
                if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
                {
                    FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).rotate(90.0F);
                }

            } else if (mode == 2) // rotate right
            {
                rotationDegrees += 90;
                // The turn makes a new photo bitmap, and the active sticker turns the other way.
                matrix.postRotate(90.0F, backupBitmap.getWidth(), backupBitmap.getHeight());
                saveTransformedBitmap(matrix);
                if(FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this) != null)
                {
                    FrameEditorActivity.getActiveStickerView(FrameEditorActivity.this).rotate(-90.0F);
                }

            } else if (mode == 4) // flip horizontal
            {
                // A flip makes a new photo bitmap and flips the active sticker too.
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
            // The stickers follow the new layout.
            FrameEditorActivity.this.setTransform(FrameEditorActivity.this.getTransformMatrix());
            postInvalidate();
        }


        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor(); // Lấy tỉ lệ thu phóng

                // While the filter panel is open, the pinch zooms about the finger midpoint stored
                // in onTouchEvent.
                if (FrameEditorActivity.isAdjustPanelVisible(FrameEditorActivity.this) && FrameEditorActivity.accessFirstPass(FrameEditorActivity.this)) {
                    float centerX = BlurEraserView.getDragDx(BlurEraserView.this);
                    float centerY = BlurEraserView.getDragDy(BlurEraserView.this);
                    imageMatrix.postScale(scale, scale, centerX, centerY);

                } else {
                    if (detector.isInProgress()) {
                        float[] center2 = getCenterOfMask();
                        // Each event's factor is kept between 0.1 and 5, and the pinch scales
                        // about the mask centre.
                        float clampedScale = Math.max(0.1f, Math.min(scale, 5.0f));
                        imageMatrix.postScale(clampedScale, clampedScale, center2[0], center2[1]);

                    } else {
                        float[] center2 = getCenterOfMask();
                        float clampedScale = Math.max(0.1f, Math.min(scale, 5.0f));
                        imageMatrix.postScale(clampedScale, clampedScale, center2[0], center2[1]);
                    }
                }

                // The bounds and the stickers follow the new scale.
                BlurEraserView.refreshImageBounds(BlurEraserView.this);
                BlurEraserView.this.invalidate();
                return true;
            }
        }

        public void applyParameter(Parameter parameter) {
            // A copy is stored so later changes by the caller do not reach the activity.
            FrameEditorActivity.accessSetParameter(FrameEditorActivity.this, new Parameter(parameter));
        }

        public void setBlurBitmap(int level) {
            // Negative levels are treated as 0.
            if (level < 0) {
                level = 0;
            }
            // The photo is blurred only when the level changes. Example: level 10 blurs the full
            // photo with radius 10 into displayBitmap, which is then drawn in its place.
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
}

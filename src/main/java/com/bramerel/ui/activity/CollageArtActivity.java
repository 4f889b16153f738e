/*
 * Builds a collage screen from picked photos: onCreate decodes them, waits for the container's
 * first layout, then builds the StickerCollageView and fills the template strip, and from then on
 * the bottom bar's panels, sliders and tool fragments drive that view. The sources and parameters
 * arrays run in step with the view's photo cells, and the view reaches them through the
 * CollageListener callbacks (swap, get, set), so every change of order or count must touch both
 * arrays at once. Per-photo tools open as one fragment at a time under a single tag. Stickers,
 * texts and brush strokes live in a layer above the collage, and save renders everything into a
 * PNG.
 */
package com.bramerel.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads2.CropFragment;
import app.ads2.FullFilterFragment;
import app.ads2.StickerFrameFragment;
import app.collage.StickerCollageView;
import app.collage.guide.PageItem;
import app.collage.layout.CollageLayout;
import app.collage.layout.CellShape;
import app.collage.layout.LayoutPiece;
import app.icons.Icon;
import bitmaputil.BitmapLoader;
import collage.ui.CollageBackgroundController;
import foto.arte.selfie.camera.filter.beauty.R;
import media.ImageUtils;
import shop.AssetPickListener;
import sticker.StickerItem;
import sticker.StickerSelectionHelper;
import w2.StickerFrameHelper;

/**
 * The collage screen. It decodes the picked photos, lays them into a StickerCollageView (a grid of
 * templates or a free scrapbook) and offers the template strip, the spacing, corner, margin and
 * border sliders, the background (colour, tile or blurred photo), the per-photo tools, stickers,
 * text and brush strokes over the collage, the normal, poster and frames modes, and save.
 */
public class CollageArtActivity extends FragmentActivity implements StickerCollageView.CollageListener, AssetPickListener {
    /** Sent as "wherefrom" by a caller that opens the screen on a single photo. */
    public static final int REQUEST_CODE_PICK = 1003;
    /**
     * Request codes of pickImage; onActivityResult sends the first to the background controller
     * and handles the second itself.
     */
    public static final int REQUEST_BACKGROUND = 1004;
    public static final int REQUEST_REPLACE = 1005;
    /** The zoom step the grid starts with, and the spacing it starts with. */
    public static final int DEFAULT_OFFSET = 10;
    public static final int START_SPACING = 10;
    /**
     * The only tag a tool fragment gets, so showTool replaces any open tool and closeTool,
     * myClickHandler and onBackPressed find it by this tag.
     */
    private static final String TOOL_TAG = "collage_tool";

    /**
     * Null until the container's first layout with a width; the sliders and buttons call into it,
     * so it must exist before they are used.
     */
    public StickerCollageView collageView;
    /** The photos as picked (the sources of filter and crop) and their filter settings. */
    public Bitmap[] sources;
    /**
     * One entry per source, at the same index as the source and as the view's photo cell.
     */
    public Parameter[] parameters;
    public boolean scrapbook;
    public boolean shape;
    public FrameLayout collageContainer;
    public FrameLayout stickerLayer;
    public View topBar;
    public View bottomBar;
    /**
     * The panel to come back to once a photo selection is cleared or brush mode ends; showOnly
     * alone never changes it.
     */
    public View currentPanel;
    public View photoPanel;
    public LinearLayout templateStrip;
    public SeekBar spacingBar, cornerBar, marginBar, borderBar, blurBar;
    public TextView modeButton;
    public CollageBackgroundController backgroundController;
    /** The photo shown as the background, blurred by the blur slider. */
    public Bitmap backgroundPhoto;
    public StickerCollageView.BrushView brushView;
    public boolean brushMode;
    /**
     * Owns the text editing over the sticker layer; onBackPressed asks it first whether it
     * consumed the back press.
     */
    public final StickerFrameHelper textHelper = new StickerFrameHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_art);
        // The scrapbook flag must be read before decodePhotos, which caps the photo count by it.
        scrapbook = getIntent().getBooleanExtra("is_scrap_book", false);
        shape = getIntent().getBooleanExtra("is_shape", false);
        sources = decodePhotos();
        // An empty result (no extras, or nothing decoded) ends the screen before any view is
        // bound.
        if (sources.length == 0) {
            Toast.makeText(this, R.string.collage_no_photo, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        parameters = new Parameter[sources.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = new Parameter();
        }
        // Views are bound before the layout listener is added, since the listener reads
        // collageContainer.
        bindViews();
        // The collage takes the size of its container, known once the screen is laid out.
        collageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The null check makes the build run only once, even if a second layout pass
                // arrives before the listener is removed.
                if (collageContainer.getWidth() > 0 && collageView == null) {
                    collageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    buildCollage();
                }
            }
        });
    }

    /**
     * The photos by MediaStore id ("photo_id_list") or by path ("selected_image_path"), each turned
     * upright by its EXIF orientation ("photo_orientation_list"); photos that do not decode are left
     * out, and a grid takes at most 15, a scrapbook at most 9.
     */
    public Bitmap[] decodePhotos() {
        long[] ids = getIntent().getLongArrayExtra("photo_id_list");
        String path = getIntent().getStringExtra("selected_image_path");
        int[] orientations = getIntent().getIntArrayExtra("photo_orientation_list");
        List<Uri> uris = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            }
        } else if (path != null) {
            uris.add(Uri.fromFile(new java.io.File(path)));
        }
        // The cap is applied to the Uris before decoding, so a photo that fails does not let a
        // later one in. With 20 ids a grid decodes the first 15; a scrapbook decodes the first 9.
        int count = Math.min(uris.size(), scrapbook ? 9 : 15);
        // More than four photos halve the decode size: on a screen 1080 pixels wide, 3 photos
        // decode at up to 1080 and 6 photos at up to 540.
        int maxSize = getResources().getDisplayMetrics().widthPixels / (count > 4 ? 2 : 1);
        List<Bitmap> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap photo = ImageUtils.decodeBitmap(this, uris.get(i), ImageUtils.getSampleSize(this, uris.get(i)), maxSize);
            // Orientations are matched to photos by position; a missing list or a short one leaves
            // the photo as it is.
            int orientation = orientations != null && i < orientations.length ? orientations[i] : ExifInterface.ORIENTATION_NORMAL;
            if (photo != null) {
                // applyOrientation reads only the orientation, so no path is passed.
                photos.add(FileLocator.applyOrientation(photo, null, orientation));
            }
        }
        return photos.toArray(new Bitmap[0]);
    }

    public void bindViews() {
        collageContainer = findViewById(R.id.collage_container);
        stickerLayer = findViewById(R.id.collage_sticker_layer);
        topBar = findViewById(R.id.collage_top_bar);
        bottomBar = findViewById(R.id.collage_bottom);
        photoPanel = findViewById(R.id.collage_photo_panel);
        templateStrip = findViewById(R.id.collage_templates);
        currentPanel = findViewById(R.id.collage_templates_panel);
        modeButton = findViewById(R.id.collage_mode);
        spacingBar = findViewById(R.id.collage_spacing);
        cornerBar = findViewById(R.id.collage_corner);
        marginBar = findViewById(R.id.collage_margin);
        borderBar = findViewById(R.id.collage_border_width);
        blurBar = findViewById(R.id.collage_blur);
        // The start values are set before the listeners below are attached, so they do not call
        // into the collage view, which does not exist yet.
        spacingBar.setProgress(START_SPACING);
        marginBar.setProgress(DEFAULT_OFFSET);

        findViewById(R.id.collage_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.collage_save).setOnClickListener(v -> save());
        modeButton.setOnClickListener(v -> cycleMode());
        findViewById(R.id.collage_tab_layout).setOnClickListener(v -> showPanel(findViewById(R.id.collage_templates_panel)));
        findViewById(R.id.collage_tab_border).setOnClickListener(v -> {
            showPanel(findViewById(R.id.collage_border_panel));
            // A pulse of the margin shows what the slider does.
            collageView.startAnimation(marginBar.getProgress());
        });
        findViewById(R.id.collage_tab_background).setOnClickListener(v -> showPanel(findViewById(R.id.collage_background_panel)));
        findViewById(R.id.collage_tab_sticker).setOnClickListener(v -> showTool(StickerFrameFragment.newInstance(getIntent().getExtras(), false)));
        findViewById(R.id.collage_tab_text).setOnClickListener(v -> textHelper.attach(this, stickerLayer, R.id.collage_tool_container));
        findViewById(R.id.collage_tab_brush).setOnClickListener(v -> setBrushMode(!brushMode));

        findViewById(R.id.collage_photo_filter).setOnClickListener(v -> showFilter());
        findViewById(R.id.collage_photo_crop).setOnClickListener(v -> showCrop());
        findViewById(R.id.collage_photo_rotate).setOnClickListener(v -> collageView.rotateSelected(2));
        // Photos trade places in a grid only; a scrapbook photo is moved by hand.
        findViewById(R.id.collage_photo_swap).setVisibility(scrapbook ? View.GONE : View.VISIBLE);
        findViewById(R.id.collage_photo_swap).setOnClickListener(v -> {
            collageView.setSwapMode(true);
            Toast.makeText(this, R.string.collage_swap_hint, Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.collage_photo_delete).setOnClickListener(v -> deleteSelected());
        findViewById(R.id.collage_photo_replace).setOnClickListener(v -> pickImage(REQUEST_REPLACE));

        // Each slider acts on the current template index and the current state of the view; the
        // border width is progress plus one, so 0 on the slider still draws a border of width 1.
        spacingBar.setOnSeekBarChangeListener(new SliderListener(progress -> collageView.updateSpacing(collageView.currentIndex, progress, false)));
        cornerBar.setOnSeekBarChangeListener(new SliderListener(progress -> collageView.setCornerRadius(progress)));
        marginBar.setOnSeekBarChangeListener(new SliderListener(progress -> collageView.applyScale(collageView.currentIndex, collageView.stickerMatrix, progress, false)));
        borderBar.setOnSeekBarChangeListener(new SliderListener(progress -> collageView.setBorderWidth(progress + 1, getResources().getDisplayMetrics().density)));
        blurBar.setOnSeekBarChangeListener(new SliderListener(progress -> {
            // The blur redraws only over a background photo in a photo overlay mode; picking a
            // pattern or colour sets overlayMode to 0, after which the slider has no effect.
            if (backgroundPhoto != null && collageView.overlayMode != 0) {
                collageView.setBackgroundImage(progress, false, true, backgroundPhoto, marginBar);
            }
        }));

        findViewById(R.id.collage_blur_photo).setOnClickListener(v -> {
            // A negative index means no selection, so the first photo becomes the background.
            backgroundPhoto = sources[Math.max(0, collageView.selectedIndex)];
            collageView.setBackgroundImage(blurBar.getProgress(), false, true, backgroundPhoto, marginBar);
        });
        findViewById(R.id.collage_pick_photo).setOnClickListener(v -> pickImage(REQUEST_BACKGROUND));
        LinearLayout categoryPanel = findViewById(R.id.collage_background_categories);
        LinearLayout itemPanel = findViewById(R.id.collage_background_items);
        RecyclerView categoryList = findViewById(R.id.collage_background_category_list);
        RecyclerView itemList = findViewById(R.id.collage_background_list);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        itemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A picked or downloaded image is kept in backgroundPhoto so that the blur slider and
        // cycleMode can use it again.
        backgroundController = new CollageBackgroundController(this, new CollageBackgroundController.Listener() {
            @Override
            public void onImageReady(Bitmap bitmap) {
                backgroundPhoto = bitmap;
                collageView.setBackgroundImage(blurBar.getProgress(), false, true, bitmap, marginBar);
            }

            @Override
            public void onPatternImageReady(int index, Bitmap bitmap) {
                collageView.overlayMode = 0;
                collageView.setPatternBitmap(index, bitmap);
            }

            @Override
            public void onPatternSelected(int color) {
                collageView.overlayMode = 0;
                collageView.setPatternPaintColor(color);
            }

            @Override
            public void onSelectionStart() {
            }
        }, categoryPanel, itemPanel, itemList, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // The two ints are the background colours of a thumbnail and of the chosen one.
        backgroundController.setupViews(this, Color.TRANSPARENT, ContextCompat.getColor(this, R.color.red_main));
        categoryList.setAdapter(backgroundController.patternAdapter);
        // Goes from the item list of a background category back to the list of categories.
        findViewById(R.id.collage_background_back).setOnClickListener(v -> {
            itemPanel.setVisibility(View.GONE);
            categoryPanel.setVisibility(View.VISIBLE);
        });

        // Stickers placed over a collage of one photo follow that photo: each keeps its place over
        // it, taken when a finger leaves the sticker.
        stickerLayer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only DecorateView children get this listener; the listener returns false so the
                // sticker still handles every touch itself, and only the lift is recorded.
                if (child instanceof DecorateView) {
                    child.setOnTouchListener((view, event) -> {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            placeOverPhoto(((DecorateView) view).getData());
                        }
                        return false;
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public void buildCollage() {
        int width = collageContainer.getWidth();
        int red = ContextCompat.getColor(this, R.color.red_main);
        // The view gets a clone of the sources array, so the activity's reordering and replacing
        // of array slots does not change the view's own array; the bitmaps inside are shared.
        collageView = new StickerCollageView(this, width, collageContainer.getHeight(), scrapbook, red, Color.GRAY,
                ContextCompat.getColor(this, R.color.color_bg_main), sources.length, R.drawable.collage_guide_arrow,
                R.drawable.collage_photo_frame, topBar.getHeight(), bottomBar.getHeight(), sources.clone(),
                decode(R.drawable.collage_handle_delete), decode(R.drawable.collage_handle_turn), DEFAULT_OFFSET, START_SPACING, red, this);
        // Set after construction, before the view is added, so the view knows the layer that holds
        // stickers and strokes.
        collageView.stickerLayer = stickerLayer;
        // Index 0 keeps the collage below any other child of the container.
        collageContainer.addView(collageView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Same width rule as the border slider, so the first drawing matches the slider's start
        // value.
        collageView.setBorderWidth(borderBar.getProgress() + 1, getResources().getDisplayMetrics().density);
        if (shape && !scrapbook) {
            // A shape collage starts on the first template whose cells are shapes.
            List<LayoutPiece> pieces = CollageLayout.create(this, sources.length, width, width, false).cells;
            for (int i = 0; i < pieces.size(); i++) {
                if (!pieces.get(i).cellShapes.isEmpty()) {
                    collageView.setCurrentCollageIndex(i);
                    break;
                }
            }
        }
        // The strip is filled after the view exists, since a thumbnail's click calls into it.
        fillTemplateStrip();
        updateModeLabel();
    }

    private Bitmap decode(int resId) {
        return android.graphics.BitmapFactory.decodeResource(getResources(), resId);
    }

    /** One thumbnail per template: its cells drawn in grey, shapes by their icon. */
    public void fillTemplateStrip() {
        templateStrip.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.collage_template_size);
        // The same layout list as the collage uses, at thumbnail size, so the strip index i is the
        // template index passed to setCurrentCollageIndex.
        List<LayoutPiece> pieces = CollageLayout.create(this, sources.length, size, size, scrapbook).cells;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF9E9E9E);
        for (int i = 0; i < pieces.size(); i++) {
            Bitmap thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbnail);
            LayoutPiece piece = pieces.get(i);
            for (int j = 0; j < piece.shapes.size(); j++) {
                // The box starts inverted so the first union sets it to that point; after all
                // points it is the bounding box of the cell's outline.
                RectF box = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
                for (PointF point : piece.shapes.get(j)) {
                    box.union(point.x, point.y);
                }
                // Two pixels off each side leave a gap between neighbouring cells in the
                // thumbnail.
                box.inset(2, 2);
                int mask = -1;
                for (CellShape cellShape : piece.cellShapes) {
                    // The last shape entry whose cellIndex equals this cell wins; -1 means a plain
                    // rectangle. An entry with cellIndex 1 and iconIndex 3 draws cell 1 with
                    // Icon.icons[3].
                    mask = cellShape.cellIndex == j ? cellShape.iconIndex : mask;
                }
                if (mask >= 0) {
                    Icon.icons[mask].draw(canvas, box.width(), box.height(), box.left, box.top, false);
                } else {
                    canvas.drawRect(box, paint);
                }
            }
            ImageView view = new ImageView(this);
            view.setImageBitmap(thumbnail);
            view.setPadding(6, 6, 6, 6);
            final int index = i;
            view.setOnClickListener(v -> {
                // The selection is cleared first, so no photo of the old template stays selected
                // after the switch.
                collageView.clearSelection();
                collageView.setCurrentCollageIndex(index);
            });
            templateStrip.addView(view);
        }
    }

    /** Shows one panel of the bottom bar; the per-photo tools come and go over it. */
    public void showPanel(View panel) {
        // Any panel change ends brush mode first, so strokes stop being captured.
        setBrushMode(false);
        currentPanel = panel;
        showOnly(panel);
    }

    private void showOnly(View panel) {
        int[] panels = {R.id.collage_templates_panel, R.id.collage_border_panel, R.id.collage_background_panel, R.id.collage_photo_panel, R.id.collage_brush_panel};
        for (int id : panels) {
            // Views are compared by identity: the one match is shown and the other four hidden; a
            // view outside the list hides all five.
            findViewById(id).setVisibility(findViewById(id) == panel ? View.VISIBLE : View.GONE);
        }
    }

    public void cycleMode() {
        collageView.clearSelection();
        // Frames mode shows a photo behind the collage: the chosen background photo, or the first.
        backgroundPhoto = backgroundPhoto != null ? backgroundPhoto : sources[0];
        collageView.cycleMode(marginBar, 3, 4, blurBar.getProgress(), true, backgroundPhoto);
        updateModeLabel();
    }

    private void updateModeLabel() {
        int[] labels = {R.string.collage_mode_normal, R.string.collage_mode_poster, R.string.collage_mode_frames};
        // modeState picks the label: 0 normal, 1 poster, 2 frames.
        modeButton.setText(labels[collageView.modeState]);
    }

    /** While on, strokes drawn over the collage go into a brush layer above the photos. */
    public void setBrushMode(boolean on) {
        brushMode = on;
        if (on) {
            // The brush view is created once and kept, so earlier strokes stay when brush mode is
            // switched off and on again.
            if (brushView == null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(ContextCompat.getColor(this, R.color.red_main));
                paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
                brushView = new StickerCollageView.BrushView(this, paint);
                stickerLayer.addView(brushView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Brought to the front each time, so stickers added since then do not cover it.
            brushView.bringToFront();
            brushView.setOnTouchListener((view, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        brushView.startStroke(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        brushView.extendStroke(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        brushView.finishStroke(event.getX(), event.getY());
                        break;
                }
                // Returning true takes every touch, so stickers below do not move while drawing.
                return true;
            });
            // Only the visible panel changes; currentPanel keeps the panel to return to when the
            // brush ends.
            showOnly(findViewById(R.id.collage_brush_panel));
        } else if (brushView != null) {
            // Switching off removes the touch handling only; the view and its strokes stay in the
            // layer.
            brushView.setOnTouchListener(null);
        }
    }

    /** Records where a sticker lies over the single photo of the collage, so it can follow it. */
    public void placeOverPhoto(BaseData data) {
        Matrix photo = collageView.getCurrentMatrixForSticker();
        Matrix inverse = new Matrix();
        // No photo matrix, or one that cannot be inverted, clears the placement, so the sticker
        // stops following the photo.
        if (photo == null || !photo.invert(inverse)) {
            data.baseMatrix = null;
            return;
        }
        data.baseMatrix = new MyMatrix(data.getMatrix());
        // The base is the sticker's matrix followed by the photo's inverse, so base then photo
        // gives the sticker back. With the photo scaled by 2 and the sticker at x = 200, the base
        // puts it at x = 100; when the photo grows to 3 times, the sticker lands at x = 300.
        data.baseMatrix.postConcat(inverse);
    }

    public void showTool(Fragment fragment) {
        setBrushMode(false);
        // Allowing state loss keeps the commit from throwing when it runs after the activity's
        // state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.collage_tool_container, fragment, TOOL_TAG).commitAllowingStateLoss();
    }

    public void closeTool() {
        Fragment tool = getSupportFragmentManager().findFragmentByTag(TOOL_TAG);
        if (tool != null) {
            getSupportFragmentManager().beginTransaction().remove(tool).commitAllowingStateLoss();
        }
    }

    public void showFilter() {
        // The index is captured when the filter opens, so a later change of selection does not
        // redirect the result.
        final int index = collageView.selectedIndex;
        FullFilterFragment filter = new FullFilterFragment();
        // The filter always starts from the picked photo, not from an earlier filtered one, so
        // filters do not stack; only the parameters remember the last settings.
        filter.setSourceBitmap(sources[index]);
        filter.setFilterListener(new FullFilterFragment.FilterListener() {
            @Override
            public void onApply(Bitmap bitmap, Parameter parameter) {
                parameters[index] = parameter;
                // Every page holds an item for each photo index, and each one gets the filtered
                // bitmap.
                for (PageItem page : collageView.pageList) {
                    page.items[index].setBitmap(bitmap, false, collageView.gridLocked);
                }
                collageView.invalidate();
                closeTool();
            }

            @Override
            public void onIndexConfirmed(int i) {
            }

            @Override
            public void onCancel() {
                closeTool();
            }
        });
        showTool(filter);
    }

    /** The filter screen's buttons name this handler in its layout. */
    public void myClickHandler(View view) {
        Fragment tool = getSupportFragmentManager().findFragmentByTag(TOOL_TAG);
        // Clicks are forwarded only while the filter is the open tool; otherwise they are dropped.
        if (tool instanceof FullFilterFragment) {
            ((FullFilterFragment) tool).myClickHandler(view);
        }
    }

    public void showCrop() {
        CropFragment crop = new CropFragment();
        crop.setBitmap(sources[collageView.selectedIndex]);
        crop.setCallback(new CropFragment.CropCallback() {
            @Override
            public void onApply(int left, int top, int right, int bottom) {
                // The crop rectangle is passed together with both arrays, so the view can update
                // the selected photo's entries in step.
                collageView.replaceSelectedBitmap(left, top, right, bottom, parameters, sources);
                closeTool();
            }

            @Override
            public void onCancel() {
                closeTool();
            }
        });
        showTool(crop);
    }

    /** Removes the selected photo; the last one stays. */
    public void deleteSelected() {
        int index = collageView.selectedIndex;
        if (index < 0) {
            return;
        }
        // With a single photo nothing is removed; a toast explains why.
        if (sources.length < 2) {
            Toast.makeText(this, R.string.collage_last_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        // The view removes the cell first and returns the number of photos left, which sizes the
        // new arrays.
        int count = collageView.deleteStickerAt(index, collageView.getWidth(), collageView.getHeight(), sources);
        List<Bitmap> keptSources = new ArrayList<>(Arrays.asList(sources));
        List<Parameter> keptParameters = new ArrayList<>(Arrays.asList(parameters));
        // Removing by the same index from both lists keeps sources and parameters aligned with the
        // view's cells.
        keptSources.remove(index);
        keptParameters.remove(index);
        sources = keptSources.toArray(new Bitmap[count]);
        parameters = keptParameters.toArray(new Parameter[count]);
        // Templates depend on the photo count, so the strip is rebuilt.
        fillTemplateStrip();
    }

    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The background controller gets every result, whatever its code, and checks it itself.
        if (requestCode == REQUEST_BACKGROUND) {
            backgroundController.onImagePicked(resultCode, data);
        } else if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null && data.getData() != null
                && collageView.selectedIndex >= 0) {
            Uri uri = data.getData();
            // A replacement decodes at up to the full screen width, without the halving used for
            // large collages.
            Bitmap photo = ImageUtils.decodeBitmap(this, uri, ImageUtils.getSampleSize(this, uri), getResources().getDisplayMetrics().widthPixels);
            if (photo != null) {
                int index = collageView.selectedIndex;
                sources[index] = FileLocator.applyOrientation(photo, null, ImageUtils.getOrientation(this, uri));
                // The new photo starts without filter settings.
                parameters[index] = new Parameter();
                for (PageItem page : collageView.pageList) {
                    page.items[index].setBitmap(sources[index], true, collageView.gridLocked);
                }
                collageView.invalidate();
            }
        }
    }

    /** Writes the collage with its stickers, texts and strokes as a PNG, then opens the share screen. */
    public void save() {
        // Clearing the selection first keeps the selection marks out of the saved image.
        collageView.clearSelection();
        // The long side comes from getImageSize: a screen of 1080 by 2340 gives min(2340, 2048) =
        // 2048.
        Bitmap bitmap = collageView.renderBitmap(collageView.getWidth(), collageView.getHeight(), FileLocator.getImageSize(this, 2048), null);
        Uri uri = ImageUtils.saveBitmap(this, bitmap, System.currentTimeMillis() + ".png", "/" + getString(R.string.directory), true);
        // The bitmap is recycled as soon as it is written, before the share screen opens, and on a
        // failed save as well.
        bitmap.recycle();
        if (uri == null) {
            Toast.makeText(this, R.string.collage_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The share screen receives the saved image's Uri as a string under KEY_CHOOSE.
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", uri.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open tool, then lets text editing take it, then ends brush mode,
        // then clears a selection, and only then leaves the screen.
        Fragment tool = getSupportFragmentManager().findFragmentByTag(TOOL_TAG);
        if (tool instanceof CropFragment) {
            ((CropFragment) tool).dismissCrop();
        } else if (tool instanceof FullFilterFragment) {
            ((FullFilterFragment) tool).cancelEffect();
            closeTool();
        } else if (tool != null) {
            closeTool();
        } else if (textHelper.handleBackPress(this)) {
            return;
        } else if (brushMode) {
            // showPanel turns brush mode off and shows the panel that was open before it.
            showPanel(currentPanel);
        } else if (collageView != null && collageView.selectedIndex >= 0) {
            collageView.clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAssetPicked(StickerItem item, int position) {
        Bitmap bitmap = BitmapLoader.loadFromPath(this, item.path, -1);
        if (bitmap == null) {
            return;
        }
        StickerView sticker = new StickerView(this, bitmap, null, decode(R.drawable.collage_handle_delete), decode(R.drawable.collage_handle_turn),
                item.tag, item.key, R.drawable.collage_sticker_flip, R.drawable.collage_sticker_edit);
        // The selection listener comes from the sticker layer, so selecting this sticker is
        // handled with the other stickers and texts of that layer.
        sticker.setTextAndStickerSelectedListner(StickerSelectionHelper.createSelectionListener(stickerLayer));
        stickerLayer.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The sticker picker is closed once the sticker is in the layer; a path that does not load
        // leaves the picker open.
        closeTool();
    }

    @Override
    public void onBackgroundLevel(int level) {
        // Setting the progress fires the blur slider's listener, which redraws the background when
        // a photo background is shown.
        blurBar.setProgress(level);
    }

    @Override
    public void onSwap(int cur, int last) {
        // The view swapped two cells; the activity swaps the same slots in both arrays so filters
        // and crops still find the right photo.
        Bitmap source = sources[cur];
        sources[cur] = sources[last];
        sources[last] = source;
        Parameter parameter = parameters[cur];
        parameters[cur] = parameters[last];
        parameters[last] = parameter;
    }

    @Override
    public void setParameter(int i, Parameter p) {
        parameters[i] = p;
    }

    @Override
    public void setBitmap(int i, Bitmap m) {
        sources[i] = m;
    }

    @Override
    public Bitmap getBitmap(int i) {
        return sources[i];
    }

    @Override
    public Parameter getParameter(int i) {
        return parameters[i];
    }

    @Override
    public void onSingleImage() {
        // With one photo there is nothing to swap with or delete, so both buttons are hidden.
        findViewById(R.id.collage_photo_swap).setVisibility(View.GONE);
        findViewById(R.id.collage_photo_delete).setVisibility(View.GONE);
    }

    /** The scrapbook photo's second handle removes it. */
    @Override
    public void onScaleFinished() {
        // deleteSelected still refuses to remove the last photo.
        deleteSelected();
    }

    @Override
    public void onItemSelected() {
        // currentPanel is left as it is, so the panel comes back when the selection clears.
        showOnly(photoPanel);
    }

    @Override
    public void onSelectionCleared() {
        // In brush mode the brush panel stays up.
        if (!brushMode) {
            showOnly(currentPanel);
        }
    }

    /** Runs its action on every change of the slider's value. */
    public static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        public interface Action {
            void run(int progress);
        }

        private final Action action;

        public SliderListener(Action action) {
            this.action = action;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so a change made in code, as in onBackgroundLevel, runs the
            // action as a drag does.
            action.run(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

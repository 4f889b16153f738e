/*
 * Shows a bitmap in a BrushView and lets the user draw on it with an image-stamp brush (mode 1),
 * an eraser, or three colour modes (2, 3 and 4), chosen by five tabs. The tab listener swaps the
 * visible panel, the BrushView mode and the listeners on the two seek bars, and those listeners
 * push size, alpha or blur radius into the BrushView. Stamp images come from subfolders of the
 * "brushes" asset directory. If there are none, the first tab is removed and getTabIndex shifts
 * positions so the five-entry icon arrays and the switch still line up. Save hands the BrushView's
 * source bitmap to the BrushListener.
 */
package app.ads2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.helper.util.FileLocator;

import app.collage.BrushView;
import color.ColorItem;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import foto.arte.selfie.camera.filter.beauty.R;
import listener.OnItemSelectListener;
import bitmaputil.BitmapLoader;
import app.ui.picker.ColorListAdapter;
import app.ui.picker.StickerAdapter;
import sticker.StickerItem;
import util.BitmapUtil;
import utils.TabStyles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrushFragment extends Fragment {

    public TabLayout tabLayout;
    public Bitmap bitmap;
    public BrushView brushView;
    public RelativeLayout brushContainer;
    public StickerAdapter brushAdapter;
    public BrushListener listener;
    /**
     * Display size in pixels, read in bindViews. It caps the bitmap's size in setupBrushView and
     * centres it in the layout pass.
     */
    public int screenWidth, screenHeight;
    public SeekBar sizeSeekBar,eraserSeekBar;
    public SeekBar alphaSeekBar;
    public TextView sizeLabel,eraserLabel;
    public TextView alphaLabel;
    public ColorListAdapter colorAdapter;
    public List<ColorItem> colors;
    /**
     * Asset subfolder names in listing order. A position picked in the brush list indexes this
     * array directly.
     */
    public String[] brushFolders;
    public ArrayList<StickerItem> brushItems;
    public RecyclerView brushList;
    public LinearLayout customBrushesLayout,eraserLayout;
    public ImageButton saveButton,backButton;

    /**
     * Size of the bitmap after setupBrushView has scaled it. The first layout pass reads it to fit
     * the bitmap.
     */
    public int bitmapWidth,bitmapHeight;
    /**
     * Computed once in the first global layout pass and applied by resetMatrix.
     */
    public float scale, translateX, translateY ;
    /**
     * One Matrix instance is handed to brushView.setMatrix. resetMatrix rewrites this same object
     * rather than creating a new one.
     */
    public Matrix matrix = new Matrix();
    public FrameLayout headerLayout;
    /**
     * hasBrushes stays false until setupBrushList finds at least one asset folder. layoutPending
     * stays true until the bitmap has been fitted once.
     */
    public boolean hasBrushes,layoutPending = true;
    public int availableHeight;
    public boolean sizeTouched = true;
    public CircleSizePaint sizePreview;

    /**
     * Indexed by the full tab index 0 to 4 from getTabIndex, not by the current tab position.
     */
    public int[] colorsSelectedTab = TabStyles.selectedTabs;
    public int[] colorsDefaultTab = TabStyles.defaultTabs;
    public OnItemSelectListener onColorSelectListener;
    public SeekBar.OnSeekBarChangeListener seekBarBrushSize,seekBarBrushAlpha, seekBarSolidSize, seekBarSolidAlpha,
            seekBarSoftSize, seekBarSoftAlpha, seekBarBlurSize, seekBarBlurRadius;
    public BrushView.OnBrushListener onBrushListener;


    /**
     * The arguments bundle is empty. setBitmap must be called before the view is created, because
     * setupBrushView scales the bitmap at once.
     */
    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(BrushListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brushes, container, false);
        // Order matters here. bindViews reads the screen size that setupBrushView needs.
        // createListeners must come before setupBrushView and setupColorAdapter, which pass its
        // listeners on. loadColors sets a colour on brushView, and setupBrushList may select a
        // tab, which runs the tab listener against brushView, so both must follow setupBrushView.
        bindViews(view);
        createListeners();
        setupBrushView();
        setupColorAdapter();
        setupBrushList();
        setupSaveButtons();

        // Starts in stamp mode 1 with the stamp listeners, the same setup as case 0 of the tab
        // switch.
        brushView.setMode(1);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarBrushSize);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarBrushAlpha);
        sizeLabel.setText(brushView.getSizeBitmap() + "");
        alphaLabel.setText(brushView.getAlphaPaint() + "");
        sizeSeekBar.setProgress(brushView.getSizeBitmap());
        alphaSeekBar.setProgress(brushView.getAlphaPaint());

        FileLocator.styleSeekBar(getActivity(), sizeSeekBar);
        FileLocator.styleSeekBar(getActivity(), alphaSeekBar);


        return view;
    }


    public void bindViews(View view) {
        brushContainer = view.findViewById(R.id.linear_brushes);
        tabLayout = view.findViewById(R.id.tablayout_brushes);
        brushList = view.findViewById(R.id.listBrushes);
        customBrushesLayout = view.findViewById(R.id.custom_brushes);
        eraserLayout = view.findViewById(R.id.eraser_brushes);

        backButton = view.findViewById(R.id.btnBack_brush);
        headerLayout = view.findViewById(R.id.pip_header_cut);
        sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSeekBar = view.findViewById(R.id.sizeEraser);
        alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        eraserLabel = view.findViewById(R.id.txtEraser);
        alphaLabel = view.findViewById(R.id.txtAlpha);
        sizeLabel = view.findViewById(R.id.txtSizeBitmap);

        // The eraser listener is attached further down, so this setProgress only positions the
        // bar; it does not save the value or touch brushView, which does not exist yet.
        eraserLabel.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());

        FileLocator.styleSeekBar(getActivity(), eraserSeekBar);
        saveButton = view.findViewById(R.id.btnSave_brush);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        ImageView imCircle = view.findViewById(R.id.imvCircle);
        colors = new ArrayList<>();
        sizePreview = view.findViewById(R.id.circleSize);
        // The size preview stays hidden until a seek bar is dragged.
        sizePreview.setShow(false);

        FileLocator.styleTabLayout(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Panel, brush mode and seek bar listeners are switched by the tab. Modes 2, 3 and
                // 4 share the colour list and read the stroke width and alpha, truncating the
                // width to an int for display.
                tab.setIcon(colorsSelectedTab[getTabIndex(tab)]);
                tintTab(tab, R.color.blur_earser_title);
                // The action follows the full tab set, as the styles do, also when the brush tab
                // is gone.
                int pos = getTabIndex(tab);
                switch (pos) {
                    case 0:
                        showBrushPanel();
                        if (brushView != null)
                            brushView.setEraserMode(false);
                        brushList.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        // The new listeners go on before setProgress. Each of them ignores changes
                        // not made by the user, so syncing the bars to brushView's values does not
                        // write those values back.
                        sizeSeekBar.setOnSeekBarChangeListener(seekBarBrushSize);
                        alphaSeekBar.setOnSeekBarChangeListener(seekBarBrushAlpha);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());
                        sizeLabel.setText(brushView.getSizeBitmap() + "");
                        alphaLabel.setText(brushView.getAlphaPaint() + "");
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 1:
                        showEraserPanel();
                        // Only eraser mode is toggled here. The brush mode and the seek bar
                        // listeners are left as they were, and the eraser bar keeps its own
                        // listener.
                        brushView.setEraserMode(true);
                        break;
                    case 2:
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        // The colour modes show the colour adapter, whose entry 0 opens the colour
                        // picker.
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(seekBarSolidSize);
                        alphaSeekBar.setOnSeekBarChangeListener(seekBarSolidAlpha);
                        sizeLabel.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaLabel.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 3:
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        sizeSeekBar.setOnSeekBarChangeListener(seekBarSoftSize);
                        alphaSeekBar.setOnSeekBarChangeListener(seekBarSoftAlpha);
                        brushList.setAdapter(colorAdapter);
                        sizeLabel.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaLabel.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 4:
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        sizeSeekBar.setOnSeekBarChangeListener(seekBarBlurSize);
                        // In mode 4 the lower bar, which sets alpha in the other modes, sets the
                        // blur radius instead.
                        alphaSeekBar.setOnSeekBarChangeListener(seekBarBlurRadius);
                        brushList.setAdapter(colorAdapter);
                        sizeLabel.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaLabel.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int startIndex = hasBrushes ? 0 : 1;
                if (getTabIndex(tab) >= startIndex) {
                    // Gives the tab being left its default icon and white text again.
                    tab.setIcon(colorsDefaultTab[getTabIndex(tab)]);
                    tintTab(tab, R.color.white);
                }
            }
        });
        TabStyles.setupTabs(colorsDefaultTab, colorsSelectedTab, tabLayout);

        // Icons are set by index 0 to 4, which needs all five tabs to exist; setupBrushList, which
        // may remove the first tab, runs later.
        tabLayout.getTabAt(0).setIcon(colorsSelectedTab[0]);
        tabLayout.getTabAt(1).setIcon(colorsDefaultTab[1]);
        tabLayout.getTabAt(2).setIcon(colorsDefaultTab[2]);
        tabLayout.getTabAt(3).setIcon(colorsDefaultTab[3]);
        tabLayout.getTabAt(4).setIcon(colorsDefaultTab[4]);

        // Unlike the other bars, this listener has no fromUser check. Any change in progress,
        // including setProgress in showEraserPanel, sets brushView's stroke width, stores the
        // value under "size" in "setting" and shows the preview at full opacity.
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserLabel.setText(progress + "");
                brushView.setStrokeWidth(progress);
                saveBrushSize(progress);
                if (sizeTouched){
                    sizeTouched = false;
                }
                sizePreview.setShow(true);
                sizePreview.setSize(progress);
                sizePreview.setAlphaPaint(255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview is shown only while the bar is being dragged.
                sizePreview.setShow(false);
            }
        });
        // onGlobalLayout fires on every layout pass. The listener is never removed, so
        // layoutPending is what keeps the fitting to the first pass, when the heights have been
        // measured.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fit the bitmap into the space left by the header, the list and the tabs, once
                if (layoutPending) {

                    // Example: screen height 2000, header 150, list 200 and tabs 150 leave
                    // availableHeight = 1500.
                    availableHeight = screenHeight - headerLayout.getHeight()
                            - brushList.getHeight() - tabLayout.getHeight();
                    // With bitmapHeight 1800, scale = 1500 / 1800 ≈ 0.833. With bitmapWidth 1080
                    // on a 1080-wide screen, translateX = (1080 − 900) / 2 = 90.
                    scale = (float) availableHeight / bitmapHeight;
                    translateX = (screenWidth - bitmapWidth * scale) / 2;
                    // The free height minus the unscaled bitmap height, halved. A 1200-high bitmap
                    // in 1500 free pixels gives (1500 − 1200) / 2 = 150.
                    translateY = (screenHeight - headerLayout.getHeight() -
                            brushList.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2.0F;
                    resetMatrix();
                    layoutPending = false;
                }
            }
        });
    }

    public final void setupBrushView() {
        // The incoming bitmap is replaced by its version scaled to the screen, and its size is
        // recorded for the layout fit. The view is built on that scaled bitmap, given the shared
        // matrix, and placed in the container.
        bitmap = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenHeight);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        brushView = new BrushView(getContext(), bitmap);
        brushView.setOnBrushListener(onBrushListener);
        brushView.setMatrix(matrix);
        brushContainer.addView(brushView);
    }

    /**
     * Without brushes the first tab has been removed, so each position is one less than its full
     * index. For example, the eraser tab at position 0 maps to 1.
     */
    public final int getTabIndex(TabLayout.Tab tab) {
        if (!hasBrushes) {
            return tab.getPosition() + 1;
        }
        return tab.getPosition();
    }

    public final void setupSaveButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save action passes brushView.getSourceBitmap() as it is at click time.
                Bitmap bitmap = brushView.getSourceBitmap();
                listener.onSave(bitmap);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
    }

    public final void setupColorAdapter() {
        // The cast holds because loadColors returns the colors field, which is an ArrayList.
        colorAdapter = new ColorListAdapter((ArrayList<ColorItem>) loadColors(), getContext(), onColorSelectListener);
        // The adapter's callback opens the same colour dialog as picking entry 0.
        colorAdapter.setCallback(() -> openColorPicker());

    }

    /**
     * Appends to the colors field on each call. That field is created empty in bindViews.
     */
    public final List<ColorItem> loadColors() {
        String[] colorPicker = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < colorPicker.length; i++) {
            colors.add(new ColorItem(colorPicker[i], false));
        }
        // The placeholder goes in at index 0 and shifts the real colours up by one. An array of 3
        // colours gives a list of 4, with the first real colour at index 1.
        colors.add(0, new ColorItem("colorPicker", false));
        // Skipped for an empty array. Color.parseColor throws IllegalArgumentException on a string
        // it cannot parse.
        if (colorPicker.length > 0)
            brushView.setColor(Color.parseColor(colorPicker[0]));
        return colors;
    }

    public void setupBrushList() {
        List<StickerItem> brushItems = loadBrushItems();
        // The stamp tab is kept only if at least one asset folder gave an item.
        hasBrushes = brushItems.size() > 0;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // A horizontal strip, shared by the stamp adapter and the colour adapter.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList.setLayoutManager(layoutManager);
        brushList.setItemAnimator(new DefaultItemAnimator());
        if (hasBrushes) {
            brushAdapter = new StickerAdapter(brushItems, getContext(), R.layout.item_brush);
            brushAdapter.setShowPlaceholderBg(false);
            brushAdapter.setOnItemClickListener((stickerItem, position) -> loadBrushBitmaps(stickerItem, position));
            brushList.setAdapter(brushAdapter);
            initBrushes();
        } else {
            // After removing the first tab, position 1 holds the tab that getTabIndex maps to 2,
            // so selecting it runs case 2 of the tab listener.
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);
            tabLayout.removeTab(firstTab);
            TabLayout.Tab secondTab = tabLayout.getTabAt(1);
            secondTab.select();
        }
    }

    /**
     * Builds one list item per asset subfolder, using that folder's first file as its image path
     * and type 3.
     */
    public final List<StickerItem> loadBrushItems() {
        brushItems = new ArrayList<>();
        try {
            brushFolders = getActivity().getAssets().list("brushes");
            if (brushFolders != null && brushFolders.length > 0) {
                for (int i = 0; i < brushFolders.length; i++) {
                    try {
                        String[] imageBrussh = getActivity().getAssets().list("brushes/" + brushFolders[i]);
                        // An empty folder throws ArrayIndexOutOfBoundsException here, which the
                        // inner IOException catch does not take. The outer catch then ends the
                        // loop and the items already added are returned.
                        StickerItem stickerItem = new StickerItem(-1, "brushes/" + brushFolders[i] + "/" + imageBrussh[0]);
                        stickerItem.setType(3);
                        brushItems.add(stickerItem);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception ignored) {

        }

        return brushItems;
    }

    /**
     * Loads every file in the chosen folder as a bitmap and hands the whole list to brushView.
     * This replaces the previous stamp set.
     */
    private void loadBrushBitmaps(final StickerItem stickerItem, int position) {
        brushAdapter.setSelectedPosition(position);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] imageBrussh = getActivity().getAssets().list("brushes/" + brushFolders[position]);
            for (int i = 0; i < imageBrussh.length; i++) {
                StickerItem tmpStickerItem = new StickerItem(-1, "brushes/" + brushFolders[position] + "/" + imageBrussh[i]);
                Bitmap bitmap = BitmapLoader.loadFromPath(getContext(), tmpStickerItem.path, -1);
                bitmaps.add(bitmap);
            }
            brushView.setBitmaps(bitmaps);
            // Keeps the stamp size the size bar shows now.
            brushView.setSizeBitmap(sizeSeekBar.getProgress());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first folder at start and loads its files the same way as loadBrushBitmaps.
     */
    public final void initBrushes() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] imageBrussh = getActivity().getAssets().list("brushes/" + brushFolders[0]);
            for (int i = 0; i < imageBrussh.length; i++) {
                StickerItem tmpStickerItem = new StickerItem(-1, "brushes/" + brushFolders[0] + "/" + imageBrussh[i]);
                Bitmap bitmap = BitmapLoader.loadFromPath(getContext(), tmpStickerItem.path, -1);
                bitmaps.add(bitmap);
            }
            brushView.setBitmaps(bitmaps);
            // Stroke width comes from the stored eraser size and stamp size from the "brush"
            // file's "width" value. Both default to 50 when nothing is stored.
            brushView.setStrokeWidth(getSavedSize());
            brushView.setSizeBitmap(getSavedWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public final int getSavedWidth() {
        // Reads from the "brush" preference file, separate from the "setting" file that holds the
        // eraser size.
        SharedPreferences preferences = getContext().getSharedPreferences("brush", Context.MODE_PRIVATE);

        return preferences.getInt("width", 50);
    }

    public final int getSavedSize() {
        // Written by saveBrushSize whenever the eraser bar changes.
        SharedPreferences preferences = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getInt("size", 50);
    }

    public final void createListeners() {
        // onBrushUsed does nothing, but brushView still receives a listener object.
        onBrushListener = new BrushView.OnBrushListener() {
            @Override
            public void onBrushUsed() {
            }
        };

        onColorSelectListener = itempos -> {


            // Showing the brush panel also turns eraser mode off before a colour is applied.
            showBrushPanel();

            // itempos indexes the colors list that was handed to the adapter, with the placeholder
            // at 0, which stands for the colour picker.
            if (itempos == 0) {
                openColorPicker();
                return;
            }
            // Example: itempos 1 parses the first entry of R.array.list_colors, since the
            // placeholder holds index 0.
            int colorOfListColor = Color.parseColor(colors.get(itempos).getColor());
            brushView.setColor(colorOfListColor);
        };

        // In stamp mode the size bar sets the stamp bitmap size, not the stroke width.
        seekBarBrushSize = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeLabel.setText(progress + "");
                    brushView.setSizeBitmap(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };

        seekBarBrushAlpha = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    // Scales progress by 255 / 100 = 2.55, so 40 gives 102.0 and 100 gives 255.
                    brushView.setAlphaPaint((255f / 100) * progress);
                    alphaLabel.setText(progress + "");

                    sizePreview.setShow(true);
                    // The preview takes an int, so 50 → 127.5 is cut to 127.
                    sizePreview.setAlphaPaint((int) ((255f / 100) * progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // Solid mode sets the stroke width, and the preview circle shows the same value.
        seekBarSolidSize = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeLabel.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);

                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // The same 2.55 alpha scaling as in stamp mode.
        seekBarSolidAlpha = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    brushView.setAlphaPaint((255f / 100) * progress);
                    sizePreview.setAlphaPaint((int) ((255f / 100) * progress));
                    alphaLabel.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // Soft mode uses the same stroke-width setter as solid mode; only the mode set on
        // brushView differs.
        seekBarSoftSize = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeLabel.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        seekBarSoftAlpha = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    brushView.setAlphaPaint((255f / 100) * progress);
                    alphaLabel.setText(progress + "");
                    sizePreview.setAlphaPaint((int) ((255f / 100) * progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // Blur mode also sizes strokes through setStrokeWidthSolid.
        seekBarBlurSize = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeLabel.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);

                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        seekBarBlurRadius = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    // The raw progress is the blur radius. The preview's alpha still gets the 2.55
                    // scaling, so 100 shows at full opacity.
                    brushView.setBlurRadiusLight(progress);
                    alphaLabel.setText(progress + "");
                    sizePreview.setAlphaPaint((int) ((255f / 100) * progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
    }

    /**
     * Used both by colour list entry 0 and by the adapter's callback.
     */
    private void openColorPicker() {
        showColorDialog();
    }

    public void cancelBrush() {
        // Forwards to the listener with no state change of its own.
        listener.onCancel();
    }

    public void showColorDialog() {

        // Always opens on white with a flower wheel of density 12. Nothing changes until OK is
        // pressed.
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext())
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(BrushFragment::onColorChosen)
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        // Only the OK button applies the colour; cancelling leaves the brush
                        // colour as it was.
                        brushView.setColor(selectedColor);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.build().show();
    }

    /**
     * Live selection in the wheel is ignored; this handler is empty.
     */
    public static void onColorChosen(int selectedColor) {
    }

    /**
     * A bitmap taller than the free height is scaled down and centred horizontally. A shorter one
     * keeps its size and is centred vertically by translateY only.
     */
    public final void resetMatrix() {
        matrix.reset();
        if (bitmapHeight > availableHeight) {
            matrix.postScale(scale, scale);
            matrix.postTranslate(translateX, 0);
        } else {
            matrix.postTranslate(0, translateY);
        }
    }

    /**
     * Tints only tabs that have a custom view with a text1 TextView; other tabs are left
     * unchanged.
     */
    public final void tintTab(TabLayout.Tab tab, int colorRes) {
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            }
        }
    }

    /**
     * Hidden views are made INVISIBLE, not GONE, so the space they take stays reserved. The list's
     * height also took part in the first layout fit.
     */
    public void showBrushPanel() {
        brushList.setVisibility(View.VISIBLE);
        customBrushesLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    public void showEraserPanel() {
        // Re-reads the stored size. If it differs from the bar's position, setProgress triggers
        // the eraser listener, which applies the size to brushView and saves it again.
        eraserLabel.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());
        brushList.setVisibility(View.INVISIBLE);
        customBrushesLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores full opacity, 255, under "alpha" whenever the fragment is destroyed.
        saveAlpha(255);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the save and back buttons have no listener to call.
        listener = null;
    }

    /**
     * Implemented by the host to take the edited bitmap on save or to react to cancel.
     */
    public interface BrushListener {
        void onSave(Bitmap bitmap);

        void onCancel();
    }

    /**
     * Writes with apply(), so the write is asynchronous and the value is readable at once through
     * getSavedSize.
     */
    public final void saveBrushSize(int size) {
        SharedPreferences  preferences = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("size", size);
        editor.apply();
    }

    /**
     * Uses its own "alpha" preference file, apart from "setting" and "brush".
     */
    public final void saveAlpha(int alpha) {
        SharedPreferences  preferences = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("alpha", alpha);
        editor.apply();
    }

}

/*
 * Runs a picture-in-picture editor in which a PipView shows the result, rebuilt from sourceBitmap,
 * blurSourceBitmap and the container and mark bitmaps at the selected position. onCreateView loads
 * the pip/container and pip/mark assets, finds the views, then wires tabs, listeners and recyclers
 * in an order that later steps rely on, and ends by building the first container's PipView. Photos
 * arrive through a GET_CONTENT pick or a result with request code 999. Effects picked from one
 * shared thumbnail list run off the UI thread on a copy of one layer. The white area of each mark
 * bitmap is measured once and cached as JSON in the "coordinate" preferences, and save and back
 * report to the EraserCallback.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.helper.util.FileLocator;
import com.safedk.android.utils.Logger;

import foto.arte.selfie.camera.filter.beauty.R;

import app.ui.picker.ModuleAdapter;
import app.ui.picker.StickerAdapter;
import app.collage.PipView;
import effect.EffectItem;
import bitmaputil.BitmapLoader;
import image.ImagePicker;
import sticker.StickerItem;
import com.google.gson.Gson;
import listener.EffectClickListener;
import loading.LoadingDialog;
import util.MatrixUtils;
import model.FilterThumbnail;
import param.EffectParam;
import repository.EffectRepository;
import collage.ui.ThumbnailCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PipFragment extends Fragment {
    /**
     * The two photo inputs handed to every new PipView; each rebuild reads them again, so changing
     * them has no effect until addPipView runs.
     */
    public Bitmap sourceBitmap;
    public Bitmap blurSourceBitmap;
    /**
     * Taken from the PipView at the end of each addPipView; ApplyFilterTask filters copies of
     * these, never the PipView's current layers.
     */
    public Bitmap foregroundBitmap;
    public Bitmap backgroundBitmap;
    /**
     * Indexed by adapter position in addPipView, so both lists must hold an entry at every
     * position the container adapter can select.
     */
    public List<Bitmap> containerBitmaps = new ArrayList<>();
    public List<Bitmap> markBitmaps = new ArrayList<>();
    public ImagePicker picker;
    /**
     * Screen height minus 136 dp, used as the height the container is fitted into.
     */
    public int panelHeight;
    public int screenWidth;
    /**
     * Which picker button was clicked last (0 module, 1 foreground, 2 background); onImagePicked
     * reads it to decide which bitmap a picked photo replaces.
     */
    public int selectedTab = 0;
    /**
     * Mirrors the blurLayout visibility; each place that shows or hides blurLayout also updates
     * this flag so toggleBlurLayout picks the right branch.
     */
    public boolean blurVisible = false;
    /**
     * currentTab is the tab just selected and previousTab the one before it; slideBottomPanel
     * compares the two to choose a slide direction.
     */
    public int currentTab = 0;
    public int previousTab = 0;
    /**
     * Duration in milliseconds of every panel slide.
     */
    public long animDuration = 200;
    public String[] containerNames;

    public RelativeLayout contentLayout;
    public ConstraintLayout moduleBottomPanel;
    public ConstraintLayout foregroundBottomPanel;
    public ConstraintLayout backgroundBottomPanel;
    public ConstraintLayout blurLayout;

    public RecyclerView moduleRecycler;
    public RecyclerView foregroundRecycler;
    public RecyclerView backgroundRecycler;

    public TabLayout tabLayout;
    public LinearLayout blurButton;
    public LinearLayout backgroundButton;
    public LinearLayout foregroundButton;

    public StickerAdapter containerAdapter;
    public PipView pipView;
    public EraserFragment.EraserCallback listener;

    public ImageButton saveButton;
    public ImageButton backButton;
    public ImageButton moduleButton;
    public PipView.PipViewListener touchListener;
    public SeekBar blurSeekBar;
    public LoadingDialog loadingIndicator;
    /** The "coordinate" preferences, kept so a scan that ends after the fragment left can store its result. */
    public SharedPreferences coordinatePrefs;

    public static LoadingDialog getLoadingIndicator(PipFragment fragment) {
        return fragment.loadingIndicator;
    }

    public static void saveCoordinatesAt(PipFragment pipFragment, int i) {
        pipFragment.saveCoordinates(i);
    }

    public static void updateTabPanel(PipFragment fragment, int tab) {
        fragment.slideBottomPanel(tab);
    }

    public static void slideInLeft(PipFragment fragment, View view) {
        fragment.animateSlideInLeft(view);
    }

    public static boolean setBlurVisible(PipFragment fragment, boolean visible) {
        fragment.blurVisible = visible;
        return visible;
    }

    public static void slideInRight(PipFragment fragment, View view) {
        fragment.animateSlideInRight(view);
    }

    public static void refreshPipView(PipFragment fragment) {
        fragment.addPipView();
    }

    // Starts the activity only when an intent is given
    public static void startActivityForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Applies one effect to the foreground (tab 1) or background (tab 2) layer and shows the
     * loading dialog while it runs.
     */
    public class ApplyFilterTask extends AsyncTask<EffectItem, Void, Bitmap> {
        // The tab selected when the effect was picked, which names the layer it changes.
        private int tab;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the work starts, so doInBackground and onPostExecute
            // both use the same tab even if the user switches tabs meanwhile.
            tab = PipFragment.this.tabLayout.getSelectedTabPosition();
            PipFragment.getLoadingIndicator(PipFragment.this).show();
        }

        @Override
        public Bitmap doInBackground(EffectItem... effect) {
            Bitmap bmTemp = null;
            if (tab == 1) {
                // The effect receives a mutable ARGB_8888 copy. The fields are never reassigned
                // here, so every pick starts again from the layer taken in the last addPipView,
                // and effects replace one another instead of stacking.
                bmTemp = PipFragment.this.foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else if (tab == 2) {
                bmTemp = PipFragment.this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return effect[0].apply(bmTemp);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The result goes to the layer it was made from, also when the tab has changed since.
            if (tab == 1) {
                PipFragment.this.pipView.setForeground(bitmap);
            } else if (tab == 2) {
                PipFragment.this.pipView.setBackground(bitmap);
            }
            PipFragment.getLoadingIndicator(PipFragment.this).hide();
        }
    }

    private void onBackButtonClick(View view) {
        // Reports a close without a result; setListener must have been called before the first
        // click.
        hideEditor();
    }

    private void onSaveButtonClick(View view) {
        // Hands the PipView's current bitmap to the callback as the edit result.
        this.listener.onResult(this.pipView.getBitmap());
    }

    private void selectModuleTab(View view) {
        // selectedTab is set before the picker opens because the result is routed by this field,
        // not by the request code.
        this.selectedTab = 0;
        openImagePicker(0);
    }

    private void selectForegroundTab(View view) {
        this.selectedTab = 1;
        openImagePicker(1);
    }

    private void selectBackgroundTab(View view) {
        this.selectedTab = 2;
        openImagePicker(2);
    }

    private void onBlurButtonClick(View view) {
        toggleBlurLayout();
    }

    /**
     * Decodes every file under pip/container and pip/mark in listing order. Any exception ends the
     * loading, and the lists keep only what was added before it.
     */
    public final void loadContainerBitmaps() {
        try {
            String[] containerList = getActivity().getAssets().list("pip/container");
            for (int i = 0; i < containerList.length; i++) {
                this.containerBitmaps.add(BitmapLoader.loadFromPath(getContext(), "pip/container/" + containerList[i], -1));
            }
            for (String item : getActivity().getAssets().list("pip/mark")) {
                this.markBitmaps.add(BitmapLoader.loadFromPath(getContext(), "pip/mark/" + item, -1));
            }
        } catch (Exception e) {
        }
    }

    public void hideEditor() {
        this.listener.onClose(false);
    }

    /**
     * Must run after the views are found and before setupRecyclers: addPipView uses the
     * touchListener set here, and onActivityResult passes results to the picker created here.
     */
    public final void setupListeners() {
        backButton.setOnClickListener(this::onBackButtonClick);
        saveButton.setOnClickListener(this::onSaveButtonClick);
        moduleButton.setOnClickListener(this::selectModuleTab);
        foregroundButton.setOnClickListener(this::selectForegroundTab);
        backgroundButton.setOnClickListener(this::selectBackgroundTab);
        blurButton.setOnClickListener(this::onBlurButtonClick);

        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Every progress change goes to the current PipView; the initial value of 50 is set in
            // onCreateView before this listener exists, so it does not trigger this call.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PipFragment.this.pipView.setBlur(progress);
            }
        });

        this.picker = new ImagePicker(getContext());
        this.picker.setCallback(new ImagePicker.ImagePickerCallback() {
            @Override
            public void onImagePicked() {
                switch (PipFragment.this.selectedTab) {
                    case 0:
                        // Module tab: both source bitmaps are replaced and the photo goes straight
                        // to the existing PipView, which returns without being rebuilt.
                        Bitmap bitmap = BitmapFactory.decodeFile(PipFragment.this.picker.filePath);
                        PipFragment.this.setSourceBitmap(bitmap);
                        PipFragment.this.pipView.setSourceBitmap(bitmap);
                        return;
                    case 1:
                        // Foreground tab replaces only blurSourceBitmap and background tab only
                        // sourceBitmap; the break leads to the rebuild below.
                        PipFragment.this.blurSourceBitmap = BitmapFactory.decodeFile(PipFragment.this.picker.filePath);
                        break;
                    case 2:
                        PipFragment.this.sourceBitmap = BitmapFactory.decodeFile(PipFragment.this.picker.filePath);
                        break;
                    default:
                        return;
                }
                // The old view is taken out and a new one built, since only a new PipView reads
                // the changed source bitmap.
                PipFragment.this.contentLayout.removeView(PipFragment.this.pipView);
                PipFragment.this.pipView = null;
                PipFragment.refreshPipView(PipFragment.this);
            }

            @Override
            public void onLoadFinished() {
                PipFragment.getLoadingIndicator(PipFragment.this).hide();
            }

            @Override
            public void onLoadStarted() {
                PipFragment.getLoadingIndicator(PipFragment.this).show();
            }
        });

        // Any touch on the PipView closes the blur panel.
        this.touchListener = () -> hideBlurLayout();

    }

    private void hideBlurLayout() {
        blurLayout.setVisibility(View.GONE);
        blurVisible = false;
    }

    public final void openImagePicker(int tab) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction("android.intent.action.GET_CONTENT");
        // The request code is the tab (0 to 2), never 999, so onActivityResult passes these
        // results to the picker.
        startActivityForResultSafely(this, photoPickerIntent, tab);
    }

    /**
     * Slides the panel of the given tab off screen: to the left when that tab lies left of
     * currentTab, else to the right. Moving from tab 2 to 0 gives 2 < 0 false, so the background
     * panel slides right while the module panel comes in from the left. A tab outside 0 to 2
     * returns with no animation.
     */
    public final void slideBottomPanel(final int tab) {
        ConstraintLayout panel;

        if (tab < currentTab) {
            if (tab == 0) {
                panel = moduleBottomPanel;
            } else if (tab == 1) {
                panel = foregroundBottomPanel;
            } else if (tab != 2) {
                return;
            } else {
                panel = backgroundBottomPanel;
            }

            // The first call asks for a zero-length move to the start offset, and the second asks
            // for the move to the end offset over animDuration.
            panel.animate()
                    .translationX(0)
                    .setDuration(0)
                    .start();

            panel.animate()
                    .translationX(-screenWidth)
                    .setDuration(animDuration)
                    .start();
        } else {

            if (tab == 0) {
                panel = moduleBottomPanel;
            } else if (tab == 1) {
                panel = foregroundBottomPanel;
            } else if (tab != 2) {
                return;
            } else {
                panel = backgroundBottomPanel;
            }

            panel.animate()
                    .translationX(0)
                    .setDuration(0)
                    .start();

            panel.animate()
                    .translationX(screenWidth)
                    .setDuration(animDuration)
                    .start();
        }

    }

    // Stores the bounding box of the white pixels of the mark bitmap as JSON
    public final void saveCoordinates(int i) {
        // If no pixel is pure white, the stored array is {0, 100, 0, 11}.
        float minY = 100.0f;
        Bitmap markBitmap = markBitmaps.get(i);
        float maxY = 11.0f;
        float maxX = 0.0f;
        float minX = 0.0f;

        boolean firstWhite = true;

        // Columns are scanned outer and rows inner, one getPixel call per pixel, so the cost grows
        // with the full bitmap area.
        for (int x = 0; x < markBitmap.getWidth(); x++) {
            for (int y = 0; y < markBitmap.getHeight(); y++) {
                int pixel = markBitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                // Only pure white counts; alpha is not checked.
                if (red == 255 && green == 255 && blue == 255) {
                    // The first white pixel sets both corners, replacing the defaults, so later
                    // comparisons only widen the box.
                    if (firstWhite) {
                        minX = x;
                        minY = y;
                        maxX = minX;
                        maxY = minY;
                        firstWhite = false;
                    }
                    // Because min and max start equal, a coordinate cannot be both below min and
                    // above max, so a single else-if is enough.
                    if (x < minX) {
                        minX = x;
                    } else if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    } else if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }

        // Stored order is minX, minY, maxX, maxY.
        float[] coordinates = new float[4];
        coordinates[0] = minX;
        coordinates[1] = minY;
        coordinates[2] = maxX;
        coordinates[3] = maxY;

        // The key is "coor" plus the mark index, e.g. "coor3".
        // commit() writes synchronously, so restoreCoordinates can read the value straight
        // afterwards.
        SharedPreferences.Editor editor = coordinatePrefs.edit();
        editor.putString("coor" + i, new Gson().toJson(coordinates));
        editor.commit();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Both sources start from the same photo.
        this.sourceBitmap = Bitmap.createBitmap(bitmap);
        this.blurSourceBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void selectFirstContainer() {
        // The position is set before addPipView because it reads the selection; no PipView exists
        // yet, so nothing is removed.
        this.containerAdapter.setSelectedPosition(0);
        addPipView();
    }

    public void setListener(EraserFragment.EraserCallback processorListener) {
        this.listener = processorListener;
    }

    /**
     * In onTabSelected, currentTab takes tab.getPosition(). The old panel slides out through
     * slideBottomPanel(previousTab) and the new one slides in. previousTab is updated last so the
     * next change knows its direction.
     */
    public final void setupTabs() {
        FileLocator.styleTabLayout(this.tabLayout, getActivity());
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                PipFragment.this.currentTab = tab.getPosition();
                int id = PipFragment.this.currentTab;
                if (id == 0) {
                    PipFragment.this.moduleBottomPanel.setVisibility(View.VISIBLE);
                    PipFragment.updateTabPanel(PipFragment.this, PipFragment.this.previousTab);
                    PipFragment.slideInLeft(PipFragment.this, PipFragment.this.moduleBottomPanel);
                    // Tabs 0 and 1 close the blur panel; the tab 2 branch leaves it as it is.
                    PipFragment.this.blurLayout.setVisibility(View.GONE);
                    PipFragment.setBlurVisible(PipFragment.this, false);
                } else if (id == 1) {
                    PipFragment.this.foregroundBottomPanel.setVisibility(View.VISIBLE);
                    PipFragment.updateTabPanel(PipFragment.this, PipFragment.this.previousTab);
                    // Example: going from tab 2 to 1 gives 2 < 1 false, so the foreground panel
                    // comes in from the left while slideBottomPanel(2) sends the background panel
                    // right.
                    if (PipFragment.this.previousTab < PipFragment.this.currentTab) {
                        PipFragment.slideInRight(PipFragment.this, PipFragment.this.foregroundBottomPanel);
                    } else {
                        PipFragment.slideInLeft(PipFragment.this, PipFragment.this.foregroundBottomPanel);
                    }
                    PipFragment.this.blurLayout.setVisibility(View.GONE);
                    PipFragment.setBlurVisible(PipFragment.this, false);
                } else if (id == 2) {
                    PipFragment.this.backgroundBottomPanel.setVisibility(View.VISIBLE);
                    PipFragment.updateTabPanel(PipFragment.this, PipFragment.this.previousTab);
                    if (PipFragment.this.previousTab < PipFragment.this.currentTab) {
                        PipFragment.slideInRight(PipFragment.this, PipFragment.this.backgroundBottomPanel);
                    } else {
                        PipFragment.slideInLeft(PipFragment.this, PipFragment.this.backgroundBottomPanel);
                    }
                }
                PipFragment.this.previousTab = PipFragment.this.currentTab;
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    public final void animateSlideOutRight(View view) {
        view.animate()
                .translationX(0)
                .setDuration(0)
                .start();
        view.animate()
                .translationX(screenWidth)
                .setDuration(animDuration)
                .start();
    }

    public final void animateSlideOutLeft(View view) {
        view.animate()
                .translationX(0)
                .setDuration(0)
                .start();

        view.animate()
                .translationX(-screenWidth)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Starts one screen width to the left and moves to its laid-out place.
     */
    public final void animateSlideInLeft(View view) {
        view.animate()
                .translationX(-screenWidth)
                .setDuration(0)
                .start();

        view.animate()
                .translationX(0)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Starts one screen width to the right and moves to its laid-out place.
     */
    public final void animateSlideInRight(View view) {
        view.animate()
                .translationX(screenWidth)
                .setDuration(0)
                .start();

        view.animate()
                .translationX(0)
                .setDuration(animDuration)
                .start();
    }

    public final void toggleBlurLayout() {
        if (this.blurVisible) {
            this.blurLayout.setVisibility(View.GONE);
            this.blurVisible = false;
        } else {
            this.blurLayout.setVisibility(View.VISIBLE);
            this.blurVisible = true;
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Request code 999 brings a container
     * position in the "position" extra and a photo in a private app file; every other code goes to
     * the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 999) {
                try {
                    // The position is set first because addPipView reads it; a missing extra
                    // selects container 0.
                    this.containerAdapter.setSelectedPosition(intent.getIntExtra("position", 0));
                    InputStream in = getActivity().openFileInput("tmp191119");
                    Bitmap photoBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    this.sourceBitmap = Bitmap.createBitmap(photoBitmap);
                    this.blurSourceBitmap = Bitmap.createBitmap(photoBitmap);
                    // The new PipView replaces the one shown.
                    this.contentLayout.removeView(this.pipView);
                    addPipView();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Request codes 0 to 2 from openImagePicker end here; the picker gets 0 in every
                // case, and selectedTab decides where the photo goes.
                this.picker.handleResult(intent, 0);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pip_fragment, container, false);

        // The bitmaps, preferences, loading dialog and screen sizes are all set up before
        // setupRecyclers, whose first addPipView and restoreCoordinates use each of them.
        loadContainerBitmaps();
        this.coordinatePrefs = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);
        this.loadingIndicator = new LoadingDialog(getActivity());
        this.moduleRecycler = (RecyclerView) view.findViewById(R.id.rcyPip_module);
        this.foregroundRecycler = (RecyclerView) view.findViewById(R.id.rcyPip_foreground);
        this.backgroundRecycler = (RecyclerView) view.findViewById(R.id.rcyPip_background);
        this.contentLayout = (RelativeLayout) view.findViewById(R.id.layoutContent);
        this.saveButton = (ImageButton) view.findViewById(R.id.btnSave_pip);
        this.backButton = (ImageButton) view.findViewById(R.id.btnBack_pip);
        ImageButton cameraButton = (ImageButton) view.findViewById(R.id.camera_foreground);
        this.blurButton = (LinearLayout) view.findViewById(R.id.blur_foreground);
        this.moduleButton = (ImageButton) view.findViewById(R.id.imvChose_module);
        this.foregroundButton = (LinearLayout) view.findViewById(R.id.imvChose_foreground);
        this.backgroundButton = (LinearLayout) view.findViewById(R.id.imvChose_background);
        this.moduleBottomPanel = (ConstraintLayout) view.findViewById(R.id.bottom_module);
        this.foregroundBottomPanel = (ConstraintLayout) view.findViewById(R.id.bottom_foreground);
        this.backgroundBottomPanel = (ConstraintLayout) view.findViewById(R.id.bottom_background);
        this.blurLayout = (ConstraintLayout) view.findViewById(R.id.layoutBlur);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tablayout_pip);
        this.blurSeekBar = (SeekBar) view.findViewById(R.id.seekbarBlur_pip);
        // Set before the listener is attached and before any PipView exists.
        this.blurSeekBar.setProgress(50);
        setupTabs();
        // Example: a 2340 px tall screen at density 3.0 gives 2340 − 408 = 1932 px.
        this.panelHeight = (int) (((float) getActivity().getResources().getDisplayMetrics().heightPixels) - dpToPx(136.0f));
        this.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Must precede setupRecyclers, which builds the first PipView with the touchListener and
        // picker made here.
        setupListeners();
        setupRecyclers();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.pipView.release();
    }

    /**
     * Builds a fresh PipView for the selected adapter position and adds it to contentLayout. It
     * does not remove an existing PipView; the rebuild paths in onImagePicked, onItemClick and
     * onActivityResult do that before calling it. foregroundBitmap and backgroundBitmap are refreshed from the new
     * view, and ApplyFilterTask filters copies of them.
     */
    public final void addPipView() {
        int position = this.containerAdapter.getSelectedPosition();
        // The same position indexes both containerBitmaps and markBitmaps, which must line up with
        // the adapter's items.
        this.pipView = new PipView(getContext(), this.blurSourceBitmap, this.sourceBitmap, this.containerBitmaps.get(position), this.markBitmaps.get(position));
        this.contentLayout.addView(this.pipView);
        // Scales the container bitmap into a screenWidth by panelHeight area.
        this.pipView.setMatrix(MatrixUtils.createFitMatrix(this.containerBitmaps.get(position), this.screenWidth, this.panelHeight));
        this.pipView.setOnTouchListener(this.touchListener);
        // May finish later on a background task, applying the bounds to whichever PipView is
        // current then.
        restoreCoordinates(position);
        this.backgroundBitmap = this.pipView.getBackgroundBitmap();
        this.foregroundBitmap = this.pipView.getForegroundBitmap();
    }

    public final void setupRecyclers() {
        // Builds the container list, selects and shows container 0, then fills one effect list
        // that serves both the foreground and background recyclers.
        this.containerAdapter = new StickerAdapter(createContainerItems(getContext()), getContext(), R.layout.item_pip);
        this.containerAdapter.setShowPlaceholderBg(false);
        this.containerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                PipFragment.this.containerAdapter.setSelectedPosition(position);
                PipFragment.this.contentLayout.removeView(PipFragment.this.pipView);
                PipFragment.refreshPipView(PipFragment.this);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.moduleRecycler.setLayoutManager(llm);
        this.moduleRecycler.setAdapter(this.containerAdapter);
        selectFirstContainer();

        List<EffectItem> effectItems = EffectRepository.getAll(getContext());

        // A "None" entry with EffectParam(0) is put first, so the list always has at least one
        // item and the size check below always passes.
        EffectItem effectItem = new EffectItem();
        effectItem.setName("None");
        effectItem.addEffect(new EffectParam(0));
        effectItems.add(0, effectItem);

        // The shared cache is cleared so thumbnails from an earlier screen do not mix into this
        // list.
        ThumbnailCache.clearCache();

        if (effectItems.size() > 0) {
            for (EffectItem effect : new ArrayList<>(effectItems)) {
                FilterThumbnail thumb = new FilterThumbnail();
                // Every thumbnail uses the same bitmap: the background layer when tab 2 is
                // selected, else the foreground layer.
                thumb.bitmap = tabLayout.getSelectedTabPosition() == 1 || tabLayout.getSelectedTabPosition() != 2 ? pipView.getForegroundBitmap() : pipView.getBackgroundBitmap();
                thumb.effect = effect;
                ThumbnailCache.addItem(thumb);
            }

            List<FilterThumbnail> items = ThumbnailCache.rescaleThumbnails(getContext());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            foregroundRecycler.setLayoutManager(linearLayoutManager);
            EffectClickListener effectItemClickListener = new EffectClickListener() {
                @Override
                public void onEffectClick(FilterThumbnail thumb, EffectItem item, int pos) {
                    // Each click starts a new task.
                    new ApplyFilterTask().execute(item);
                }
            };

            ModuleAdapter adapter = new ModuleAdapter(items, getContext(), effectItemClickListener);

            foregroundRecycler.setAdapter(adapter);
            foregroundRecycler.setItemAnimator(new DefaultItemAnimator());

            adapter.notifyDataSetChanged();

            LinearLayoutManager linearLayoutManagerB = new LinearLayoutManager(getContext());
            linearLayoutManagerB.setOrientation(LinearLayoutManager.HORIZONTAL);
            backgroundRecycler.setLayoutManager(linearLayoutManagerB);

            // Both recyclers share one adapter. Which layer an effect changes is decided by the
            // tab selected when the effect is picked.
            backgroundRecycler.setAdapter(adapter);
            backgroundRecycler.setItemAnimator(new DefaultItemAnimator());
        }
    }

    // Uses the stored bounds, or computes and stores them in the background when none exist yet
    public void restoreCoordinates(final int i) {
        // Runs the pixel scan off the UI thread, stores the result, then reads it back and parses
        // it.
        AsyncTask<Integer, Void, float[]> restoreTask = new AsyncTask<Integer, Void, float[]>() {

            @Override
            public void onPostExecute(float[] floats) {
                super.onPostExecute(floats);
                // Uses the PipView current when the scan ends, which can be newer than the one
                // that asked.
                PipFragment.this.pipView.setCoorOfRecthCover(floats);
                PipFragment.getLoadingIndicator(PipFragment.this).hide();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                PipFragment.getLoadingIndicator(PipFragment.this).show();
            }

            @Override
            public float[] doInBackground(Integer... integers) {
                // integers[0] and i hold the same index.
                PipFragment.saveCoordinatesAt(PipFragment.this, integers[0]);
                return new Gson().fromJson(PipFragment.this.coordinatePrefs.getString("coor" + i, ""), float[].class);
            }
        };

        Gson jsonHelper = new Gson();
        String coordinatesJson = coordinatePrefs.getString("coor" + i, "");

        // Absent keys return the empty default, so only a mark never scanned reaches the
        // background task.
        if (coordinatesJson.equals("")) {
            restoreTask.execute(i);
            return;
        }
        // Cached bounds are parsed and applied at once without showing the loading dialog.
        float[] coordinates = jsonHelper.fromJson(coordinatesJson, float[].class);
        pipView.setCoorOfRecthCover(coordinates);
    }

    /**
     * One item per file under pip/container, in listing order, which defines the adapter positions
     * used to index the bitmap lists.
     */
    public final List<StickerItem> createContainerItems(Context context) {
        List<StickerItem> items = new ArrayList<>();

        try {
            containerNames = context.getAssets().list("pip/container");
            if (containerNames != null && containerNames.length > 0) {
                for (int i = 0; i < containerNames.length; i++) {
                    try {
                        StickerItem stickerItem = new StickerItem(-1, "pip/container/" + containerNames[i]);
                        stickerItem.setType(3);
                        items.add(stickerItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return items;
    }

    /**
     * E.g. 136 dp at density 3.0 is 408 px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}

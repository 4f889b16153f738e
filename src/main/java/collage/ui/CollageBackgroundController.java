/*
 * Drives a collage background chooser made of a category list, a colour swatch strip and
 * per-category pattern grids that share one RecyclerView, and also decodes a photo picked from
 * outside. setupViews builds the category adapter, shows the swatches, then calls
 * buildPatternAdapters. That method fills adapters with the swatch adapter first, then adapters
 * for local-file categories, then one per resource category. selectCategory maps a category
 * position onto that list, swapping the RecyclerView's adapter and toggling the two panels. Every
 * result reaches the host through Listener: colours through onPatternSelected, patterns through
 * onPatternImageReady and picked photos through onImageReady.
 */
package collage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.picker.ImageChooserAdapter;
import app.ui.picker.HorizontalColorAdapter;
import app.ui.picker.SwatchPalette;

import com.bramerel.helper.util.FileLocator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;

import pattern.PatternRepository;

import media.ImageUtils;

import model.MediaItem;

import base.SelectionAdapter;

public class CollageBackgroundController {

    /**
     * Callbacks to the host. onPatternImageReady gets index -1 with a null bitmap when category 0
     * clears the pattern, and index 0 with a decoded bitmap when a pattern is chosen.
     */
    public interface Listener {
        void onImageReady(Bitmap bitmap);

        void onPatternImageReady(int index, Bitmap bitmap);

        void onPatternSelected(int color);

        void onSelectionStart();
    }

    public Activity activity;
    /**
     * The last picked photo, recycled when the next pick is decoded.
     */
    public Bitmap sourceBitmap;
    public Listener listener;
    public ImageChooserAdapter patternAdapter;
    /**
     * Computed per picked image in onImagePicked and used by decodeSampledBitmap.
     */
    public int sampleSize;
    /**
     * Indexed one below the category position, so category 1 maps to element 0.
     */
    public ArrayList<SelectionAdapter> adapters = new ArrayList<>();
    public LinearLayout adapterPanel, categoryPanel;
    public RecyclerView recyclerView;

    static {
        new ArrayList<>();
    }

    public CollageBackgroundController(FragmentActivity fragmentActivity,
                                       Listener listener,
                                       LinearLayout categoryPanel,
                                       LinearLayout adapterPanel,
                                       RecyclerView recyclerView,
                                       int screenWidth,
                                       int screenHeight) {
        this.listener = listener;
        this.adapterPanel = adapterPanel;
        this.categoryPanel = categoryPanel;
        this.recyclerView = recyclerView;
        new ArrayList<>();
        activity = fragmentActivity;
    }

    public static boolean isPickerAvailable(FragmentActivity fragmentActivity) {
        return false;
    }

    public void onImagePicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The sample size must be set before loadPickedImage, which decodes with it.
            sampleSize = ImageUtils.getSampleSize(activity, data.getData());
            String imagePath = ImageUtils.getPathFromIntent(data);
            loadPickedImage(imagePath);
        }
    }

    public final void loadPickedImage(String imagePath) {
        // Without an activity the target falls back to 800; decodeSampledBitmap halves it, so 800
        // becomes a limit of 400.
        int desiredHeight = activity != null ? FileLocator.toPixels(activity, 1, 800.0F) : 800;
        Bitmap decodedBitmap = decodeSampledBitmap(imagePath, desiredHeight);
        if (decodedBitmap != null) {
            listener.onImageReady(decodedBitmap);
        }
    }

    public final void buildPatternAdapters(Activity activity, int itemWidth, int itemHeight) {
        int categoryCount = PatternRepository.patternIds.length;
        // Clearing first makes a rebuild replace the list rather than append to it.
        adapters.clear();

        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        HorizontalColorAdapter swatchAdapter = new HorizontalColorAdapter(this.activity, recyclerView, SwatchPalette.colors);
        swatchAdapter.setListener(new HorizontalColorAdapter.HorizontalColorListener() {
            @Override
            public void onColorSelected(int color) {
                // The colour picked in the colour picker dialog, as its value.
                if (listener != null) {
                    listener.onPatternSelected(color);
                }
            }

            @Override
            public void onColorChanged(int color, int alpha) {
                // Here the first argument is read as a palette position and replaced by the colour
                // stored there; alpha is not used.
                color = SwatchPalette.colors[color];
                if (listener != null) {
                    listener.onPatternSelected(color);
                }
            }
        });
        adapters.add(swatchAdapter);

        // Local-file categories come from patternAdapter, so setupViews must create it before this
        // runs. A category whose repository lookup returns null or an empty list gets no adapter.
        int imageCategorySize = patternAdapter.items.size();
        for (int i = 0; i < imageCategorySize; i++) {
            if (patternAdapter.items.get(i).isLocalFile) {
                ArrayList<MediaItem> items = PatternRepository.getPatternItems(patternAdapter.items.get(i).path, patternAdapter.items.get(i).getKey());
                if (items != null && !items.isEmpty()) {
                    adapters.add(new ImageChooserAdapter(activity, items, new ImageChooserAdapter.ImageChooserListener() {
                        @Override
                        public void onItemClick(int i) {
                        }

                        @Override
                        public void onItemChosen(MediaItem mediaItem, int i) {
                            if (listener != null) {
                                Bitmap bitmap = mediaItem.isLocalFile
                                        ? BitmapFactory.decodeFile(mediaItem.path)
                                        : BitmapFactory.decodeResource(activity.getResources(), mediaItem.resId);
                                // Chosen patterns are reported at index 0; local files decode from
                                // their path, others from their resource id.
                                listener.onPatternImageReady(0, bitmap);
                            }
                        }
                    }, itemWidth, itemHeight, true, true, R.layout.item_collage_pattern));
                }
            }
        }

        // Each patternIds row becomes one resource-backed category adapter, in row order.
        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (int resourceId : PatternRepository.patternIds[categoryIndex]) {
                items.add(new MediaItem(resourceId));
            }

            adapters.add(new ImageChooserAdapter(activity, items, new ImageChooserAdapter.ImageChooserListener() {
                @Override
                public void onItemClick(int position) {

                }

                @Override
                public void onItemChosen(MediaItem item, int position) {
                    Bitmap itemBitmap = item.isLocalFile
                            ? BitmapFactory.decodeFile(item.path)
                            : BitmapFactory.decodeResource(activity.getResources(), item.resId);
                    listener.onPatternImageReady(0, itemBitmap);
                }
            }, itemWidth, itemHeight, true, true, R.layout.item_collage_pattern));
        }
        // The category list should hold one more entry than adapters, since position 0 is the
        // clear entry; if the counts differ it is reloaded from the repository. Example: 1 swatch,
        // 2 local and 5 resource adapters make 8, so 9 categories are expected.
        if (patternAdapter.items.size() != (adapters.size() + 1)) {
            patternAdapter.setItems(PatternRepository.getCategoryItems(activity));
        }
    }

    public void setupViews(FragmentActivity activity, int itemWidth, int itemHeight) {
        ArrayList<MediaItem> patternItems = PatternRepository.getCategoryItems(activity);

        // Built with both flags false, unlike the pattern grids; a tap passes its position,
        // including the clear entry at 0, to selectCategory.
        patternAdapter = new ImageChooserAdapter(activity, patternItems, new ImageChooserAdapter.ImageChooserListener() {
            @Override
            public void onItemClick(int i) {
                selectCategory(i);
            }

            @Override
            public void onItemChosen(MediaItem mediaItem, int i) {
                // nothing
            }
        }, itemWidth, itemHeight, false, false, R.layout.item_collage_pattern);
        patternAdapter.resetSelection();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Item clicks pass the tapped swatch's colour to onPatternSelected.
        recyclerView.setAdapter(new SwatchPalette(new ImageChooserAdapter.ImageChooserListener() {
            @Override
            public void onItemClick(int i) {
                if (listener != null) {
                    listener.onPatternSelected(SwatchPalette.colors[i]);
                }
            }

            @Override
            public void onItemChosen(MediaItem mediaItem, int i) {
                // nothing
            }
        }, itemWidth, itemHeight));
        // Runs last because it reads patternAdapter.items.
        buildPatternAdapters(activity, itemWidth, itemHeight);
    }

    public final Bitmap decodeSampledBitmap(String imagePath, int maxDimension) {
        if (sourceBitmap != null) {
            // Recycled before decoding, so a bitmap earlier passed to onImageReady becomes
            // unusable once another image is picked.
            sourceBitmap.recycle();
        }

        Uri uri = Uri.parse(imagePath);
        Bitmap bitmap = ImageUtils.decodeBitmap(activity, uri, sampleSize, maxDimension / 2);
        // A failed decode returns null, and loadPickedImage then does not call the listener.
        if (bitmap == null) {
            return null;
        }
        sourceBitmap = bitmap;
        return bitmap;
    }

    public void selectCategory(int categoryIndex) {
        if (listener != null) {
            listener.onSelectionStart();
            // Position 0 clears the pattern and leaves both panels as they are.
            if (categoryIndex == 0) {
                listener.onPatternImageReady(-1, null);
            } else if (categoryIndex != 0) {
                if (adapters != null && !adapters.isEmpty()) {
                    categoryIndex--;
                    // Selecting the grid already shown only resets its selection and redraws it,
                    // instead of attaching the adapter again.
                    if (adapters.get(categoryIndex) != recyclerView.getAdapter()) {
                        recyclerView.setAdapter(adapters.get(categoryIndex));
                        adapters.get(categoryIndex).resetSelection();
                    } else {
                        adapters.get(categoryIndex).resetSelection();
                        adapters.get(categoryIndex).notifyDataSetChanged();
                    }
                    // Opening a grid shows the adapter panel and hides the category panel.
                    if (adapterPanel != null) {
                        adapterPanel.setVisibility(View.VISIBLE);
                    }
                    if (categoryPanel != null) {
                        categoryPanel.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}

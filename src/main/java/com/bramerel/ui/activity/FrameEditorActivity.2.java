package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.WaterMarkView;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;
import foto.arte.selfie.camera.filter.beauty.R;
import loading.ImageLoader;
import image.UriResolver;
import cache.StickerItemCache;
import shop.AssetPickListener;
import sticker.StickerItem;
import task.AsyncTaskBase;
import app.ui.picker.StickerAdapter;
import app.ads2.BlurEffectFragment;
import app.ads2.BlurFragment;
import app.ads2.BrushFragment;
import app.ads2.CropFragment;
import app.ads2.FilterFragment;
import app.ads2.FrameImageFragment;
import app.ads2.FullFilterFragment;
import app.ads2.GlitchFragment;
import fragment.MotionFragment;
import app.ads2.PipFragment;
import collage.ui.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {

    public int actionSave = 4;
    public int actionShare = 5;
    public int actionShareFallback = 3;

    public FragmentActivity activity = this;
    public int maxCount = 2;
    public int selectedIndex = -1;
    public Parameter parameter;
    public Bundle extras;
    public BlurEffectFragment adjustFragment;
    public TextView subtitleText;
    public FilterFragment effectProcessor;
    public FullFilterFragment fullFilterFragment;
    public ImageButton eraserCutButton, modeRestoreButton;
    public ImageView loadingIndicator, frameLoadingIndicator;
    public int imageOrientation;
    public AsyncTaskBase editState;
    public LinearLayout bottomLayout, adjustTab;
    public ImageLoader adapterHelper;
    public boolean enabled = true;
    public List<String> assetNames = new ArrayList<String>();
    public boolean hasUnsavedChanges = false;
    public boolean cutEnabled = false;
    public ViewFlipper viewFlipper;
    public String pendingName;
    public WaterMarkView waterMarkView;
    public Bitmap displayBitmap;
    public Bitmap backupBitmap;
    public View overlayView;
    public SeekBar seekBar;
    public FrameLayout stickerContainer;
    public HorizontalScrollView footerScrollView;

    public int frameIndex2;
    public Animation fadeAnimation;
    public StickerAdapter frameSelector;
    public StickerAdapter patternSelector;
    public String[] frameFolders;
    public List<StickerItem> frameItems1 = new ArrayList<StickerItem>();
    public List<StickerItem> frameItems2 = new ArrayList<StickerItem>();
    public List<StickerItem> frameItems3 = new ArrayList<StickerItem>();
    public List<StickerItem> frameItems4;

    public boolean isDirty = false;
    public int lastSelectedIndex = -1;
    public int selectedButtonId;
    public int sourceFlag;
    public boolean skewActive = false;
    public boolean cropMode = false;
    public boolean brushMode;

    public LinearLayoutManager frameLayoutManager;
    public CropFragment cropFragment;
    public FrameImageFragment frameImageFragment;
    public GlitchFragment glitchFragment;
    public PipFragment pipFragment;
    public BrushFragment blendFragment;
    public BlurFragment backgroundFragment;
    public boolean firstPass = true;
    public Matrix baseMatrix;
    public boolean autoOpenPanel = true;

    public MotionFragment motionFragment;
    public boolean animating;
    public StickerView activeStickerView;
    public EditorView editorView;
    public ArrayList<View> stickerViews = new ArrayList<View>();

    public final void applyBlurEffect() {
        switchTab(9);

        // The edit source is displayBitmap only when it is non-null, not recycled and maxCount is
        // 0 or 2. Otherwise backupBitmap is used. Every panel below picks its bitmap by this same
        // rule.
        showBlurFragment("blur", (displayBitmap != null) && !displayBitmap.isRecycled()
                && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap, null);
        selectedButtonId = -1;
    }

    /**
     * Builds one item per file in the given category folder. The item path is the relative asset
     * path or the absolute file path.
     */
    public final List<StickerItem> loadCategoryItems(String folderName, int loadType) {
        if (!isDirty) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        List<StickerItem> itemList = new ArrayList<StickerItem>();
        // Type 3 reads packaged assets under cut/, and type 0 reads files on disk. Any other type
        // returns an empty list. The indicator shown here is never hidden by this method.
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
            // File.list() returns null when this folder is absent, so the loop needs the folder to
            // exist. Names containing ".io" are skipped.
            for (String fileName : (new File("/data/data/foto.arte.selfie.camera.filter.beauty/files/bg/"
                    + folderName)).list()) {
                if (fileName.contains(".io"))
                    continue;
                StickerItem item = new StickerItem(-1,
                        "/data/data/foto.arte.selfie.camera.filter.beauty/files/bg/" + folderName + "/" + fileName);
                item.setType(0);
                itemList.add(item);
            }
        }

        return itemList;
    }

    public final void applyColorSplash() {
        showBlurFragment("colorSplash", (displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap, null);
    }

    public final List<StickerItem> loadFrameItems(String folderName) {
        frameLoadingIndicator.setVisibility(View.VISIBLE);

        List<StickerItem> itemList = new ArrayList<StickerItem>();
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

        // When "shop" is true, "typeItem" must be present, since equals is called on it directly.
        if (extras.getBoolean("shop", false)) {
            String typeItem = extras.getString("typeItem");

            if (typeItem.equals("background")) {
                // A zero delay still defers loadPackageName until this method has returned and the
                // current message is done.
                new Handler().postDelayed(
                        () -> loadPackageName(),
                        0);

            } else if (typeItem.equals("frame")) {
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.isVisible()) {
                    showFrameImageFragment();
                }
                // Posted later than the frame fragment's commit, so the update runs after that
                // transaction is queued. openShopPackage keeps the sticker panel below from
                // opening over it.
                new Handler().postDelayed(() -> updatePackageFragment(), 100);

                openShopPackage = true;
            } else if (typeItem.equals("sticker")) {
                skewActive = true;
                new Handler().postDelayed(
                        () -> updatePackage(),
                        50);
            }
        }

        if (sourceFlag == -3) {
            new Handler().postDelayed(
                    () -> selectPipButton(),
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

        // Only the first true flag in this chain acts, in the order motion, PIP, glitch, splash,
        // brush, crop, blur. After those come brushMode and then the selected sticker.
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
            int frameType = extras.getInt("selectedFrameType", -1);
            String selectedPackFrame = extras.getString("selectedPackFrame", null);

            // A missing "selectedFrameType" gives -1, which matches no branch and leaves the frame
            // unchanged. Type 0 applies the resource and sets frameIndex2 to -2. Type 2 only
            // switches overlay mode.
            if (frameType == 0) {
                int resId = extras.getInt("selectedFrameRes", 0);
                applyFrameResource(resId);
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
            // StickerItemCache.items before use, so a missing or stale index does nothing.
            if (frameSelector != null) {
                switchTab(8);
                int overlayPos = extras.getInt("selectedStickerPos", -1);
                if (overlayPos >= 0 && StickerItemCache.items != null && StickerItemCache.items.size() > overlayPos) {
                    StickerItem selectedItem = StickerItemCache.items.get(overlayPos);
                    effectProcessor.setOverlay(true, selectedItem.path);
                    effectProcessor.startRender();
                    frameSelector.setSelectedPosition(overlayPos);
                    if (frameLayoutManager != null) {
                        frameLayoutManager.scrollToPosition(overlayPos);
                    }
                }
            }
        } else {
            showPipStickerMode();
        }

        boolean hideEffect = extras.getBoolean("hideEffect", false);
        boolean hideBlur = extras.getBoolean("hideBlur", false);
        boolean hideGlitch = extras.getBoolean("hideGlitch", false);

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
            setPanelsMargins(0, 0, 0, 0);
        }
        // Runs after the panel opening above, so a hide flag wins over an open flag: openGlitch
        // with hideGlitch opens the glitch panel but leaves its button gone.
        if (PrefsHelper.tryIncrementEditorOpen(this)) {
            LinearLayout firstChild = findViewById(R.id.square_footer_inner_container);
            // Scrolls the footer to its inner container after 500 ms and resets it at 1500 ms.
            // This happens only when PrefsHelper.tryIncrementEditorOpen returns true.
            footerScrollView.postDelayed(() -> scrollToChild(firstChild), 500);
            footerScrollView.postDelayed(() -> resetFooterScroll(), 1500);
        }
    }

    public final void addPendingViews() {
        // Views are added in list order, so later ones draw on top. None may already have a
        // parent.
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerContainer.addView(stickerViews.get(i));
        }
    }

    public final Bitmap loadSampleCutBitmap() {
        try {
            String[] parentDir = getAssets().list("cut");
            String[] childDir = getAssets().list("cut/" + parentDir[0]);

            // Requires cut/ to have at least one folder, and that folder at least one file. An
            // IOException while listing or opening returns null.
            return BitmapFactory.decodeStream(getAssets().open("cut/" + parentDir[0] + "/" + childDir[0]));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void selectItemByName(String name) {
        int position = -1;

        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(name)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            // position indexes both assetNames and frameItems2, so the two lists must stay
            // parallel. The first name that contains the search text wins, even as a substring.
            frameItems1 = loadCategoryItems(assetNames.get(position), frameItems2.get(position).getType());
            setupPatternList(frameItems1, false);
        }
    }


    public void showBlurFragment(String fragmentTag, final Bitmap bitmap, Bitmap overlay) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();

        backgroundFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");

        if (backgroundFragment == null) {
            backgroundFragment = BlurFragment.newInstance(fragmentTag);
            backgroundFragment.setCallback(blurCallback);

            if (fragmentTag.equalsIgnoreCase("eraser_sticker")) {
                backgroundFragment.setSticker(activeStickerView);
                backgroundFragment.setOffset(editorView.getOffsetX(), editorView.getOffsetY());

                // For sticker erasing this callback replaces blurCallback. The result goes back
                // onto the active sticker. The fragment's bitmap is cleared before the fragment is
                // removed.
                backgroundFragment.setCallback(new BlurFragment.BlurCallback() {
                    @Override
                    public void onApply(Bitmap bitmap) {
                        setStickerEditing(FrameEditorActivity.this, false);
                        getActiveSticker(FrameEditorActivity.this).setBitmapSticker(bitmap);

                        getBlurFragment(FrameEditorActivity.this).setBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(getBlurFragment(FrameEditorActivity.this)).commit();
                    }

                    @Override
                    public void onCancel(boolean flag) {
                        getBlurFragment(FrameEditorActivity.this).setBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(getBlurFragment(FrameEditorActivity.this)).commit();
                    }
                });
            }

            if (overlay != null) {
                backgroundFragment.setExtraBitmap(overlay);
            }

            backgroundFragment.setBitmap(bitmap);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.blur_fragment_container, backgroundFragment, "blur_fragment").commitAllowingStateLoss();
        } else {
            backgroundFragment.setCallback(blurCallback);

            backgroundFragment.setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        }
    }

    /**
     * Builds one preview item per frame folder, using its first listed file. A folder whose
     * listing throws IOException is skipped.
     */
    public final List<StickerItem> loadFrameAssetItems() {
        frameLoadingIndicator.setVisibility(View.GONE);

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

        return itemList;
    }

    public void commitEdit() {
        // The filter is applied to backupBitmap, not displayBitmap, and the edit is then marked as
        // modified.
        fullFilterFragment.apply(backupBitmap, parameter);
        setModified(true);
    }

    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        blendFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (blendFragment == null) {
            blendFragment = BrushFragment.newInstance();
        }

        // The listener is set again on every call, including for a fragment found by tag, so
        // callbacks reach this activity instance.
        blendFragment.setListener(new BrushFragment.BrushListener() {
            @Override
            public void onSave(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                // The fragment is removed before onBrushApplied runs.
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blendFragment).commit();
                onBrushApplied(FrameEditorActivity.this);
            }

            @Override
            public void onCancel() {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blendFragment).commit();
            }
        });

        blendFragment.setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        blendFragment.setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        blendFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.motion_fragment_container, blendFragment, "brushFragmemt").commitAllowingStateLoss();
    }

    public final void readIntentArguments() {
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with extras.
        extras = getIntent().getExtras();

        sourceFlag = extras.getInt("fromFrame", 0);
        pendingName = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");
        imageOrientation = extras.getInt("orientationImage");
        animating = extras.getBoolean("hideFrame", false);
        // Reset on each read so restoreState clears the panel margins again.
        firstPass = true;
    }

    /**
     * requestCode is passed through unchanged, so the result can be matched to the caller.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction("android.intent.action.GET_CONTENT");

        try {
           safeStartActivityForResult(
                    this,
                    Intent.createChooser(photoPickerIntent, "Select Picture"),
                    requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void showCropFragment() {
        ((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();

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
            // The callback and bitmap are refreshed on a reused fragment, so an earlier callback
            // or image is not kept.
            cropFragment.setCallback(cropCallback);
            cropFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        }
    }

    public final int getImageOrientation(Uri imageUri) {
        // Returns 0 for a null uri or when reading the orientation fails.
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
        Intent intent = new Intent(this, ShopActivity.class);
        // packType is both the extra and the request code, so the result arrives under the same
        // number.
        intent.putExtra("request", packType);
        safeStartActivityForResult(this, intent, packType);
    }


    public final void showEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        adjustFragment = (BlurEffectFragment) getSupportFragmentManager()
                .findFragmentByTag("effect_fragment");

        if (adjustFragment == null) {
            adjustFragment = BlurEffectFragment.newInstance();
            adjustFragment.setListener(effectListener);
            adjustFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
            adjustFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.motion_fragment_container, adjustFragment, "effect_fragment").commitAllowingStateLoss();
        } else {
            // Same reuse rule as crop: listener and bitmap are set again, while arguments are set
            // only on creation.
            adjustFragment.setListener(effectListener);
            adjustFragment
                    .setBitmap((displayBitmap != null) && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2) ? displayBitmap : backupBitmap);
        }
    }

}

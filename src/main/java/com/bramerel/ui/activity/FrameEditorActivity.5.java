package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.widgets.TextViewMainFont;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;

import app.ui.picker.StickerAdapter;
import app.ui.picker.SwatchAdapter;
import color.ColorPickListener;
import app.ads2.EraserFragment;
import app.ads2.FullFilterFragment;
import app.ads2.GlitchFragment;
import app.ads2.PipFragment;
import shop.AssetPickListener;
import sticker.StickerItem;
import overlay.OverlayPatterns;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
    public static final int[] defaultIconRes;
    public static final int[] selectedIconRes;
    public Button[] buttons;
    public ColorPickListener colorPickListener;
    public FrameLayout stickerContainer;
    public ViewFlipper viewFlipper;
    public int selectedButtonId;
    public FullFilterFragment effectFragment2;
    public GlitchFragment brushFragment;
    public StickerAdapter frameSelector;
    public PipFragment bottomFragment;
    public List<StickerItem> frameItems;
    public Bitmap saveBitmap;
    public LinearLayout bottomPanel;
    public TextView titleText;
    public TextView titleText2;
    public TextView titleText3;
    public RecyclerView listRecycler;
    public CircleSizePaint brushSizePaint;
    public ImageButton backButton;
    public Bitmap backupBitmap;
    public LinearLayout adjustTab;
    public FrameLayout decorContainer;
    public LinearLayout bottomLayout;
    public LinearLayout bottomBar;
    public LinearLayout overlayLayout;
    public Bitmap displayBitmap;
    public LinearLayout headerLayout;
    public ImageButton flipButton;
    public ImageButton eraserCutButton;
    public LinearLayout alphaPanel;
    public ImageButton modeRestoreButton;
    public RelativeLayout rootLayout;
    public LinearLayout bottomBar2;
    public Matrix imageMatrix;
    public SwatchAdapter swatchAdapter;
    public Matrix baseMatrix;
    public LinearLayoutManager frameLayoutManager;
    public LinearLayoutManager colorLayoutManager;
    public StickerView activeStickerView;
    public RecyclerView watermarkRecycler;
    public View noneView;
    public LinearLayout blurLayout;
    public BlurEraserView editorView;
    public Animation animIn;
    public Animation animOut;
    public boolean animating;
    public Animation animShow;
    public View overlayView2;
    public Animation fadeAnimation;
    public SeekBar focalVerticalSeekBar;
    public int actionSave = 4;
    public int actionShare = 5;
    public int actionShareFallback = 3;
    public FragmentActivity activity = this;
    public Context appContext = this;
    /**
     * Only 0 or 2 let the fragments receive displayBitmap.
     */
    public int maxCount = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    /**
     * Index of the highlighted menu button; -1 means none.
     */
    public int frameIndex = -1;
    public boolean enabled = true;
    public boolean firstPass = true;
    public List<StickerItem> frameItems2 = new ArrayList<>();
    public List<StickerItem> frameItems3 = new ArrayList<>();

    public final void initOverlayControls() {
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout llOverlayTransparent = findViewById(R.id.ll_editor_overlay_transparent);
        frameSelector = new StickerAdapter(OverlayPatterns.items, this, R.layout.item_overlay_pattern);
        frameSelector.setRoundCorners(false);
        frameSelector.setAllowSelection(true);
        final FrameEditorActivity activity = this;
        // The click hands the transparency panel to updateLayerVisibility along with the chosen
        // pattern and its position.
        frameSelector.setOnItemClickListener((item, position) -> activity.updateLayerVisibility(llOverlayTransparent, item, position));
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rvOverlayList = findViewById(R.id.rcv_overlay_list);
        rvOverlayList.setLayoutManager(frameLayoutManager);
        rvOverlayList.setAdapter(frameSelector);
        final SeekBar skbOverLayTransparent = findViewById(R.id.skb_overlay_transparent);
        FileLocator.styleSeekBar(this, skbOverLayTransparent);
        skbOverLayTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new transparency goes to the adapter once, when the drag ends, not on every
                // progress step.
                int progress = seekBar.getProgress();
                getStickerAdapter(FrameEditorActivity.this).setTransparency(progress);
            }
        });
    }

    public final void showGlitchEffect() {
        EraserFragment.EraserCallback callback = new EraserFragment.EraserCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(getFrameFragment(FrameEditorActivity.this)).commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // The fragment is removed whatever value loading has.
                getSupportFragmentManager().beginTransaction().remove(getFrameFragment(FrameEditorActivity.this)).commit();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();
        // The tag lookup reuses a fragment that the manager still holds, for example after the
        // activity is recreated, instead of stacking a second copy in the container.
        this.brushFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (this.brushFragment == null) {
            this.brushFragment = new GlitchFragment();
            // Hand the fragment displayBitmap only while it is non-null, not recycled and maxCount
            // is 0 or 2; in every other case it gets backupBitmap. maxCount starts at 2, so the
            // display image is used by default and any other value forces the backup.
            brushFragment.setBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
            brushFragment.setListener(callback);
            brushFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets the add run even after state has been saved. The cost
            // is that the transaction may be lost if the activity is then restored.
            this.getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.brushFragment, "glitch_fragment").commitAllowingStateLoss();
            // Return here so a newly created fragment is not given its listener and bitmap a
            // second time below.
            return;
        }
        // The fragment already exists, so only the callback and bitmap are replaced. The callback
        // captures this activity instance, so it has to be set again here.
        brushFragment.setListener(callback);
        this.brushFragment.setBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
    }

    public final void initWatermarkList() {
        final StickerAdapter watermarkAdapter = new StickerAdapter(frameItems, this, R.layout.item_watermark);
        watermarkAdapter.setRoundCorners(true);
        watermarkAdapter.setAnimateLoad(false);
        watermarkAdapter.setShowPlaceholderBg(false);
        // The first watermark starts selected. A click moves the selection and hides the watermark
        // view.
        watermarkAdapter.setSelectedPosition(0);
        watermarkAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                watermarkAdapter.setSelectedPosition(position);
                getWatermarkView(FrameEditorActivity.this).setVisible(false);
            }
        });
        watermarkRecycler.setAdapter(watermarkAdapter);
        watermarkRecycler.setItemAnimator(new DefaultItemAnimator());
        refreshBottomBar();
        noneView.setOnClickListener(view -> onResetClick(watermarkAdapter, view));
    }

    public final void showPipEffect() {
        // Selecting tab 9 also clears the highlighted menu button before the PIP fragment is
        // shown.
        this.switchTab(9);
        this.selectedButtonId = -1;
        EraserFragment.EraserCallback callback = new EraserFragment.EraserCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(getPipFragment(FrameEditorActivity.this)).commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                getSupportFragmentManager().beginTransaction().remove(getPipFragment(FrameEditorActivity.this)).commit();
            }
        };

        this.findViewById(R.id.motion_fragment_container).bringToFront();
        this.bottomFragment = (PipFragment) this.getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (this.bottomFragment == null) {
            this.bottomFragment = new PipFragment();
            bottomFragment.setSourceBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
            bottomFragment.setListener(callback);
            bottomFragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.bottomFragment, "pip_fragment").commitAllowingStateLoss();
            return;
        }
        bottomFragment.setListener(callback);
        this.bottomFragment.setSourceBitmap((displayBitmap != null && !displayBitmap.isRecycled() && (maxCount == 0 || maxCount == 2)) ? displayBitmap : backupBitmap);
    }

    public final void enterStickerMode() {
        // These header and control changes run only while firstPass is true.
        if (firstPass) {
            this.hideEditorControls();
            ((ImageButton) this.findViewById(R.id.button_save_pip_image)).setImageDrawable(this.getResources().getDrawable(R.drawable.ic_done_white));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText("Sticker");
            this.showStickerControls();
        }
    }

    public final void applyStickerColor() {
        // Nothing happens until both a sticker is active and the swatch adapter exists.
        if (this.activeStickerView != null && this.swatchAdapter != null) {
            this.swatchAdapter.setSelectedIndex(this.activeStickerView.getColorStickerIndex());
        }
    }

    public final void exitStickerMode() {
        // Restores the save icon and the "Editor" title only while firstPass is true.
        if (firstPass) {
            ((ImageButton) this.findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_save_editor));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText("Editor");
            this.hideWaterMark();
        }
    }

    public final void selectFrame(int frameIndex) {
        // Any index past the end wraps to 0: with 3 frames, index 5 loads frame 0. A negative
        // index is not wrapped, and an empty frameItems3 makes get(0) throw.
        if (frameIndex >= frameItems3.size()) {
            frameIndex = 0;
        }
        StickerItem frameItem = frameItems3.get(frameIndex);
        startDecodeThread(frameItem, frameIndex);
    }

    public final void setTransparentMode(boolean transparent) {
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
        applyMargins(bottomBar2, left, top, right, bottom);
    }

    public final void showLoadingError() {
        // The error is shown and the activity finished only when there is no backup bitmap to
        // edit.
        if (backupBitmap == null) {
            Toast loadingErrorToast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // The toast's default offsets are halved; a y offset of 64 becomes 32.
            loadingErrorToast.setGravity(17, loadingErrorToast.getXOffset() / 2, loadingErrorToast.getYOffset() / 2);
            loadingErrorToast.show();
            finish();
        }
    }

    public final void applyMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params carry margins are changed; any other view is skipped
        // without an error. setMargins edits the params in place, so requestLayout is needed for
        // the new margins to show.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public void setTransform(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int stickerCount = stickerContainer.getChildCount();
            for (int i = 0; i < stickerCount; i++) {
                // Every child of stickerContainer must be a DecorateView. Any other view type
                // added there makes this cast throw ClassCastException.
                DecorateView stickerView = (DecorateView) stickerContainer.getChildAt(i);
                BaseData stickerData = stickerView.getData();
                MyMatrix stickerMatrix = stickerData.getTransform();
                if (stickerMatrix != null) {
                    stickerView.setMatrix(stickerMatrix);
                    MyMatrix concatMatrix = new MyMatrix(stickerData.getBaseMatrix());
                    // The sticker's base matrix is applied first and transformMatrix after it. The
                    // matrix argument only decides whether the loop runs at all; the transform
                    // applied to each sticker is the transformMatrix field.
                    concatMatrix.postConcat(transformMatrix);
                    stickerView.setMatrix(concatMatrix);
                    stickerView.postInvalidate();
                }
            }
        }
    }

    /**
     * tabIndex and the ViewFlipper child index are the same number, 0 to 9. Other values do
     * nothing, and so does a null viewFlipper. Choosing the tab already shown still refreshes the
     * icons but skips the animation. Moving to tab 0 or 8, or leaving tab 9, uses animIn with
     * fadeAnimation; every other move uses animShow with animOut.
     */
    public void switchTab(int tabIndex) {
        if (viewFlipper != null) {
            int currentTab = viewFlipper.getDisplayedChild();
            if (tabIndex == 0) {
                updateTabIcons(0);
                if (currentTab == 0) {
                    return;
                }
                runAnimations(animIn, fadeAnimation);
                viewFlipper.setDisplayedChild(0);
            } else if (tabIndex == 1) {
                updateTabIcons(1);
                if (currentTab == 1) {
                    return;
                }
                if (currentTab == 0) {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(1);
                } else {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(1);
                }
            } else if (tabIndex == 2) {
                updateTabIcons(2);
                if (currentTab == 2) {
                    return;
                }
                if (currentTab == 9) {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(2);
                } else {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(2);
                }
            } else if (tabIndex == 3) {
                updateTabIcons(3);
                if (currentTab == 3) {
                    return;
                }
                if (currentTab == 9) {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(3);
                } else {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(3);
                }
            } else if (tabIndex == 4) {
                updateTabIcons(4);
                if (currentTab == 4) {
                    return;
                }
                if (currentTab == 9) {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(4);
                } else {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(4);
                }
            } else if (tabIndex == 5) {
                updateTabIcons(5);
                if (currentTab == 5) {
                    return;
                }
                if (currentTab == 9) {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(5);
                } else {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(5);
                }
            } else if (tabIndex == 6) {
                updateTabIcons(6);
                if (currentTab == 6) {
                    return;
                }
                if (currentTab == 9) {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(6);
                } else {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(6);
                }
            } else if (tabIndex == 7) {
                updateTabIcons(7);
                if (currentTab == 7) {
                    return;
                }
                if (currentTab == 9) {
                    runAnimations(animIn, fadeAnimation);
                    viewFlipper.setDisplayedChild(7);
                } else {
                    runAnimations(animShow, animOut);
                    viewFlipper.setDisplayedChild(7);
                }
            } else if (tabIndex == 8) {
                updateTabIcons(8);
                if (currentTab == 8) {
                    return;
                }
                runAnimations(animIn, fadeAnimation);
                viewFlipper.setDisplayedChild(8);
            } else if (tabIndex == 9) {
                // Tab 9 has no menu button, so -1 clears the highlight instead of selecting one.
                updateTabIcons(-1);
                if (currentTab == 9) {
                    return;
                }
                runAnimations(animShow, animOut);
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

        // frameIndex holds the button highlighted by the previous call, with -1 meaning none. That
        // button goes back to its default icon and white text. The newly selected button gets only
        // the selected icon; its text colour is left as it is.
        int previousIndex = this.frameIndex;
        if (previousIndex >= 0) {
            Button previousButton = this.buttons[previousIndex];
            previousButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, defaultIconRes[previousIndex]), null, null);
            previousButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        // A negative index highlights nothing and is still stored, so the next call skips the
        // reset step. Both indexes must also be valid positions in buttons.
        if (selectedIndex >= 0 && selectedIndex < selectedIconRes.length) {
            Button currentButton = this.buttons[selectedIndex];
            currentButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedIconRes[selectedIndex]), null, null);
        }

        this.frameIndex = selectedIndex;
    }

    public final boolean hasCutAssets() {
        try {
            // True only when the "cut" asset folder lists at least one entry. A read failure
            // returns false.
            String[] cutAssets = getAssets().list("cut");
            return cutAssets.length > 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setEffectVisible(boolean visible) {
        // Show only a hidden fragment and hide only a visible one, so no redundant transaction is
        // committed. effectFragment2 must already be set. The container is brought to the front in
        // every case.
        if (visible && effectFragment2.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(effectFragment2).commitAllowingStateLoss();
        }
        if (!visible && effectFragment2.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(effectFragment2).commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public final void updateStickerButtonVisibility() {
        try {
            int i = 0;
            String[] stickers = getAssets().list("stickers");
            String[] stickerDefaults = getAssets().list("stickerDefault");
            File[] stickerDirectory = FileLocator.getFolder(this, "/s/", "").listFiles();
            View stickerButton;
            // The button is shown if any source has stickers: the stickers assets, then the
            // stickerDefault assets, then a downloaded folder under "/s/". When none do, it is
            // hidden. An IOException leaves its visibility unchanged.
            if (stickers != null && stickers.length > 0) {
                stickerButton = findViewById(R.id.button_pip_sticker);
            } else if (stickerDefaults != null && stickerDefaults.length > 0) {
                stickerButton = findViewById(R.id.button_pip_sticker);
            } else if (stickerDirectory != null && stickerDirectory.length > 0) {
                boolean foundSticker = false;
                while (true) {
                    if (i < stickerDirectory.length) {
                        // A downloaded folder counts only if its name passes isStickerFolder and
                        // it holds more than one file.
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
        // Every StickerView child is deselected. Children of other types are left alone.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).deselect();
            }
        }
    }

}

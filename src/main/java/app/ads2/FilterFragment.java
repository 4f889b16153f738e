/*
 * Runs the photo-filter control panel. Texture and overlay pickers, a list of beauty effects and
 * three opacity bars all write into the shared Parameter. Texture and overlay changes go through
 * startRender, whose RenderTask redraws sourceBitmap into filteredBitmap, layers texture, overlay
 * and optional frame via ImageProcessor, and hands the result to BitmapListener.onBitmapReady.
 * Beauty effects skip that task: an EffectItem is applied to a fresh copy of the source and
 * blended back with withAlpha, and the result goes to onBitmapUpdate. setSourceBitmap and
 * setBitmapListener must be called before anything renders, and onActivityCreated must run before
 * the pickers and page controls exist.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;

import collage.FilterConfig;
import collage.ui.ThumbnailCache;
import effect.EffectItem;
import foto.arte.selfie.camera.filter.beauty.R;
import model.FilterThumbnail;
import listener.EffectClickListener;
import param.EffectParam;
import app.ui.picker.ModuleAdapter;
import picker.PickerAdapter;
import app.collage.image.ImageProcessor;
import bitmaputil.BitmapLoader;
import repository.EffectRepository;
import task.AsyncTaskBase;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {
    public PickerAdapter textureAdapter;
    public PickerAdapter overlayAdapter;
    public ModuleAdapter beautyAdapter;
    /**
     * Static paints built by initColorFilters; each onActivityCreated replaces them for every
     * instance.
     */
    public static Paint sepiaPaint;
    public static Paint greyscalePaint;
    /**
     * Mutable render target reused between renders; null means the next render copies sourceBitmap
     * afresh, which keeps its size equal to the source.
     */
    public Bitmap filteredBitmap;
    public Bitmap sourceBitmap;
    public Bitmap cachedBitmap;
    public int imageWidth;
    public int imageHeight;
    public ViewSwitcher viewSwitcher;
    public Context context;
    public Activity activity;
    public TextView adjustmentLabel;
    public ViewFlipper controlFlipper;
    public BitmapListener listener;
    public SelectionListener selectionListener;
    public TabLayout tabLayout;
    public LinearLayout resetToggle;
    public SeekBar overlaySeekBar, beautySeekBar, textureSeekBar;
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RelativeLayout filterChangeLayout;
    public LinearLayout overlayLayout, beautyLayout, textureLayout;
    public boolean overlayEnabled;
    public int overlayMode;
    public Bitmap frameBitmap;
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays true until onActivityCreated finishes, so the first showPage call does not notify
     * indexListener.
     */
    public boolean isPending = true;
    public boolean fit;
    public int thumbMaxSize = 1000;
    public boolean navigationVisible;
    public FilterConfig.OnFinishListener finishListener;
    public FilterConfig.OnReadyListener readyListener;
    public boolean updateOnTab = true;
    public Button styleButton;
    public RenderTask renderTask;
    /**
     * Set while a RenderTask is between onPreExecute and its return or onPostExecute.
     */
    public boolean rendering;
    public FullFilterFragment.IndexListener indexListener;
    /**
     * When true, a render proceeds and delivers its result even if the fragment is not added.
     */
    public boolean forceRender;
    public Parameter parameter;
    /**
     * Snapshot of parameter taken on each tab or button click other than cancel; revertChanges
     * restores it.
     */
    public Parameter defaultParameter = new Parameter();
    public FilterConfig.OnLoadedListener loadedListener;
    /**
     * Shared throttle timestamp for all three seek bars, in milliseconds.
     */
    public long lastTime = 0;
    /**
     * A showPage index rather than a tab position: page 2 is the light page.
     */
    public int defaultTab = 2;
    public static boolean preloadEnabled;
    public Animation leftToRightOut;
    public Animation leftToRightIn;
    public Animation rightToLeftIn;
    public Animation rightToLeftOut;
    public Button[] tabButtons;


    /**
     * The sepia array follows the ColorMatrix row layout, one row per output channel. Saturation 0
     * gives the greyscale matrix.
     */
    public static void initColorFilters() {
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        float[] sepiaColorMatrix = new float[]{
                .393f, .769f, .189f, 0, 0,
                .349f, .686f, .168f, 0, 0,
                .272f, .534f, .131f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        colorMatrix.set(sepiaColorMatrix);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        sepiaPaint.setColorFilter(filter);

        greyscalePaint = new Paint();
        ColorMatrix colorMatrixL = new ColorMatrix();
        colorMatrixL.setSaturation(0);
        greyscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixL));
    }

    public static FilterFragment newInstance() {
        FilterFragment fragment = new FilterFragment();
        return fragment;
    }


    /**
     * Must run after onCreateView, because it looks up the recycler views through getView, and
     * after parameter is set, because it selects parameter's indices at the end so restored state
     * shows in the pickers.
     */
    public final void setupAdapters() {
        textureAdapter = new PickerAdapter(sourceBitmap, FilterConfig.textures,
                new PickerAdapter.OnSelectListener() {
                    @Override
                    public void onSelected(int index) {
                        // Index 0 is the no-texture entry: all three opacity rows are hidden; any
                        // other entry shows only the texture row.
                        if (index == 0) {
                            beautyLayout.setVisibility(View.INVISIBLE);
                            overlayLayout.setVisibility(View.INVISIBLE);
                            textureLayout.setVisibility(View.INVISIBLE);
                        } else {
                            textureLayout.setVisibility(View.VISIBLE);
                        }
                        // When effects are disabled, a pick past itemCount ends the session
                        // through notifyFinished instead of rendering. Otherwise syncFromAdapters
                        // copies both selections into parameter and starts a render.
                        if(!FilterConfig.effectsEnabled && index>textureAdapter.itemCount){
                            notifyFinished();
                        }else {
                            syncFromAdapters();
                        }
                    }
                }, R.color.bg_main4, R.color.red_main, thumbMaxSize, FilterConfig.getPreviewSize(activity), getContext(), 10);
        textureAdapter.setValueListener(new PickerAdapter.OnValueListener() {
            @Override
            public void onValueChanged(int index) {
                // Only records the index; nothing is rendered until a selection or another
                // startRender call.
                parameter.textureIndex = index;
            }
        });

        overlayAdapter = new PickerAdapter(sourceBitmap, FilterConfig.overlays,
                new PickerAdapter.OnSelectListener() {
                    @Override
                    public void onSelected(int index) {

                        // Same visibility rule as the texture picker, but a non-zero pick shows
                        // the overlay row.
                        if (index == 0) {
                            beautyLayout.setVisibility(View.INVISIBLE);
                            overlayLayout.setVisibility(View.INVISIBLE);
                            textureLayout.setVisibility(View.INVISIBLE);

                        } else {
                            overlayLayout.setVisibility(View.VISIBLE);
                        }
                        if(!FilterConfig.effectsEnabled && index>overlayAdapter.itemCount){
                            notifyFinished();
                        }else {
                            syncFromAdapters();
                        }
                    }
                }, R.color.bg_main4, R.color.red_main, thumbMaxSize, FilterConfig.getPreviewSize(activity), getContext(), 20);

        overlayAdapter.setValueListener(new PickerAdapter.OnValueListener() {
            @Override
            public void onValueChanged(int index) {
                parameter.overlayIndex = index;

            }
        });

        RecyclerView textureRecyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureManager = new LinearLayoutManager(context);
        textureManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(textureManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecyclerView = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayManager = new LinearLayoutManager(context);
        overlayManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Reapplies the saved indices so that a restored Parameter is reflected in both pickers.
        textureAdapter.setSelected(parameter.textureIndex);
        overlayAdapter.setSelected(parameter.overlayIndex);
    }


    /**
     * Replaces parameter with a fresh one, dropping any earlier selections; onActivityCreated may
     * replace it again from arguments or saved state.
     */
    public void setActivity(Activity activity) {
        this.context = this.activity = activity;
        parameter = new Parameter();


    }

    public void setEffectsEnabled(boolean b) {
        FilterConfig.effectsEnabled = b;
    }


    /**
     * onBitmapReady receives each finished RenderTask result. onBitmapUpdate receives
     * beauty-effect results and opacity blends.
     */
    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);

        void onBitmapUpdate(Bitmap bitmap);
    }

    /**
     * Receives the effect's index in the repository list, which is one less than its list
     * position; -1 means the prepended None entry.
     */
    public interface SelectionListener {
        void onSelected(int index);
    }

    /**
     * Renders off the main thread into filteredBitmap. The isAdded checks stop work for a detached
     * fragment unless forceRender is set.
     */
    public class RenderTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            rendering = true;
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (!isAdded() && !forceRender) {
                rendering = false;
                return null;
            }

            // The first render needs a mutable ARGB_8888 copy. Later renders paint the source over
            // the previous result, so each render starts from the unfiltered image instead of
            // stacking effects.
            if (filteredBitmap == null) {
                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Canvas canvas = new Canvas(filteredBitmap);
                canvas.drawBitmap(sourceBitmap, 0f, 0f, new Paint());
            }

            // Checked again because the copy may take long enough for the fragment to be detached.
            if (!isAdded() && !forceRender) {
                cancel(true);
                rendering = false;
                return null;
            }

            // The texture blend defaults to SCREEN. The mode comes from textureModes at the
            // current texture index, so that index must be within the array.
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            if (FilterConfig.textureModes[parameter.textureIndex] == FilterConfig.MODE_MULTIPLY) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (FilterConfig.textureModes[parameter.textureIndex] == FilterConfig.MODE_OVERLAY) {
                // PorterDuff.Mode.OVERLAY exists only from API 11, above GINGERBREAD_MR1; older
                // devices fall back to MULTIPLY.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mode = PorterDuff.Mode.OVERLAY;
                } else {
                    mode = PorterDuff.Mode.MULTIPLY;
                }
            }

            texturePaint.setXfermode(new PorterDuffXfermode(mode));

            // 0 when the overlay picker has not been created yet, which is the same as the
            // no-overlay entry.
            int stamp = overlayAdapter == null ? 0 : overlayAdapter.getSelected();
            ImageProcessor.applyEffect(
                    filteredBitmap,
                    overlayEnabled,
                    overlayMode,
                    parameter.overlayIndex,
                    fit,
                    stamp,
                    parameter.textureIndex,
                    activity.getResources(),
                    imageHeight,
                    imageWidth,
                    FilterConfig.overlays.length,
                    FilterConfig.overlays[parameter.overlayIndex],
                    overlayPaint,
                    isAdded(),
                    forceRender,
                    texturePaint,
                    FilterConfig.textures[parameter.textureIndex]
            );
            // The overlay frame (setOverlay/showFrame) goes over the light and texture layers.
            if (overlayEnabled && frameBitmap != null) {
                ImageProcessor.applyOverlay(filteredBitmap, frameBitmap, framePaint);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            rendering = false;
            // A detached, non-forced fragment drops the result. Otherwise listener must already be
            // set.
            if (!isAdded() && !forceRender)
                return;
            listener.onBitmapReady(filteredBitmap);
        }
    }


    public void onButtonClick(int id) {
        // Cancel is excluded because a snapshot taken here would overwrite the state it has to
        // restore, and revertChanges would then find no difference.
        if (id != R.id.button_lib_cancel) {
            defaultParameter.copyFrom(parameter);
            // 255 is full opacity for the beauty blend.
            beautySeekBar.setProgress(255);
        }

        if (id == R.id.button_light) {
            filterChangeLayout.setVisibility(View.VISIBLE);
            // Page 2 is the light/overlay page; the style-change row is shown only here.
            showPage(2);
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelected() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);

                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            // Cleared here and set nowhere else in this class.
            updateOnTab = false;
        } else if (id == R.id.button_texture) {
            filterChangeLayout.setVisibility(View.GONE);
            showPage(3);
            // Returns early before the picker exists; the page has already been switched.
            if (textureAdapter == null)
                return;
            if (textureAdapter.getSelected() != 0) {
                textureLayout.setVisibility(View.VISIBLE);
            } else {
                overlayLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.button_beauty_filter) {
            filterChangeLayout.setVisibility(View.GONE);
            showPage(5);
            if (beautyAdapter == null) {
                return;
            }

            // Position 0 is the None entry and -1 means nothing selected; both hide every opacity
            // row.
            if (beautyAdapter.getSelectedPosition() == 0 || beautyAdapter.getSelectedPosition() == -1) {
                overlayLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            } else {

                beautyLayout.setVisibility(View.VISIBLE);
            }


        } else if (id == R.id.button_filter_reset) {
            // Clears parameter and re-renders; the beauty bar returns to full strength.
            resetFilter();
            beautySeekBar.setProgress(255);
        } else if (id == R.id.button_lib_cancel) {
            // Restores the snapshot taken at the last non-cancel click, then leaves the control
            // page. The viewSwitcher shows child 0 only through showPage.
            revertChanges();
            viewSwitcher.setDisplayedChild(1);
            return;
        } else if (id == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
            return;
        } else if (id == R.id.btn_filter_change_style) {
            // fit is passed to applyEffect. True shows "Fit" and false "Scale", matching
            // onCreateView, and the toggle re-renders.
            if (fit) {
                fit = false;
                styleButton.setText("Scale");
            } else {
                fit = true;
                styleButton.setText("Fit");
            }
            refreshControls();
        }

    }


    /**
     * Re-renders. resetAll below resets the same way but does not start a render.
     */
    public void resetFilter() {
        parameter.reset();
        refreshControls();
    }


    public void resetAll() {
        parameter.reset();
        syncAdapters();
        refreshPlaceholder();
    }

    /**
     * Pushes parameter's indices into the pickers before rendering.
     */
    public void refreshControls() {
        refreshPlaceholder();
        syncAdapters();
        startRender();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Clearing filteredBitmap makes the next render allocate a target at the new size. A null
     * bitmap throws here.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = this.sourceBitmap.getHeight();
        filteredBitmap = null;
    }

    /**
     * The previous cachedBitmap is recycled, so no other code may still draw it.
     */
    public void replaceBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (cachedBitmap != null && !cachedBitmap.isRecycled())
            cachedBitmap.recycle();
        cachedBitmap = null;
    }

    public void setBitmapListener(BitmapListener listener) {
        this.listener = listener;
    }

    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }

    public void setStateListener(FullFilterFragment.CompleteListener stateListener) {
    }

    public void setIndexListener(FullFilterFragment.IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    /**
     * Stores the flags that RenderTask passes to applyEffect; nothing is rendered until the next
     * startRender.
     */
    public void setOverlay(boolean overlayEnabled, int overlayMode) {
        this.overlayEnabled = overlayEnabled;
        this.overlayMode = overlayMode;
    }

    /** Shows (or hides) the overlay frame at an asset or file path over the rendered photo. */
    public void setOverlay(boolean overlayEnabled, String path) {
        // The third argument is passed to the loader unchanged. The loaded frame replaces any
        // earlier one.
        showFrame(overlayEnabled, BitmapLoader.loadFromPath(activity, path, -1));
    }

    /** Shows (or hides) the given overlay frame over the rendered photo, from the next render on. */
    public void showFrame(boolean show, Bitmap frame) {
        this.overlayEnabled = show;
        this.frameBitmap = frame;
    }

    /** The overlay frame's opacity, 0..255; re-renders. */
    public void setTransparency(int alpha) {
        framePaint.setAlpha(alpha);
        startRender();
    }

    /**
     * The paint alphas are set before refreshControls so the render it starts already uses the new
     * opacities.
     */
    public void applyParameter(Parameter ex) {
        parameter.copyFrom(ex);
        applyAlphas();
        refreshControls();
    }


    public void refreshPlaceholder() {

    }


    /**
     * Null checks allow a call before onActivityCreated has created the pickers.
     */
    public void syncAdapters() {
        if (textureAdapter != null)
            textureAdapter.setSelected(parameter.textureIndex);

        if (overlayAdapter != null)
            overlayAdapter.setSelected(parameter.overlayIndex);
    }


    /**
     * Switches the viewSwitcher to the control page and flips controlFlipper to the child for
     * index, choosing slide directions by comparing it with the current child c. Showing the page
     * already displayed returns without changing animations. Example: c = 2 and index = 5 gives c
     * < 5, so right-to-left in and out animations slide to child 5.
     */
    public void showPage(int index) {

        if (!isPending) {
            // Listeners are not told about the initial page shown during onActivityCreated.
            if (indexListener != null) indexListener.onItemSelected(index);
        }
        viewSwitcher.setDisplayedChild(0);
        int c = controlFlipper.getDisplayedChild();
        if (index == 0) {
            updateTabLabel(0);
            if (c != 0) {
                controlFlipper.setInAnimation(rightToLeftIn);
                controlFlipper.setOutAnimation(leftToRightOut);
                controlFlipper.setDisplayedChild(0);
            } else {
                return;
            }
        }
        if (index == 1) {
            updateTabLabel(1);
            if( c == 1){
                return;
            }if (c == 0) {
                controlFlipper.setInAnimation(leftToRightIn);
                controlFlipper.setOutAnimation(rightToLeftOut);
            } else {
                controlFlipper.setInAnimation(rightToLeftIn);
                controlFlipper.setOutAnimation(leftToRightOut);
            }
            controlFlipper.setDisplayedChild(1);
        }
        if (index == 2) {
            updateTabLabel(0);
            // When c is below 2, the animations set by the previous switch are kept.
            if (c != 2) {
                if (c > 2) {
                    controlFlipper.setInAnimation(leftToRightIn);
                    controlFlipper.setOutAnimation(leftToRightOut);
                }
                controlFlipper.setDisplayedChild(2);
            } else {
                return;
            }
        }
        if (index == 3) {
            updateTabLabel(1);
            if (c != 3) {
                if (c > 3) {
                    controlFlipper.setInAnimation(leftToRightIn);
                    controlFlipper.setOutAnimation(leftToRightOut);
                } else if (c < 3) {
                    controlFlipper.setInAnimation(rightToLeftIn);
                    controlFlipper.setOutAnimation(rightToLeftOut);
                }
                controlFlipper.setDisplayedChild(3);
            }else {
                return;
            }

        }
        if (index == 5) {
            updateTabLabel(2);
            if (c != 5) {
                if (c > 5) {
                    controlFlipper.setInAnimation(leftToRightIn);
                    controlFlipper.setOutAnimation(leftToRightOut);
                } else if (c < 5) {
                    controlFlipper.setInAnimation(rightToLeftIn);
                    controlFlipper.setOutAnimation(rightToLeftOut);
                }
                controlFlipper.setDisplayedChild(5);
            }else {
                return;
            }

        }
        // Every one of these pages shares child 4. updateTabLabel leaves the label unchanged for
        // each of them, since all are beyond the three buttons.
        if (index == 4 || index == 6 ||
                index == 7 || index == 8 || index == 9 || index == 10 || index == 11 || index == 12) {
            updateTabLabel(index);
            if (c != 4) {
                controlFlipper.setInAnimation(leftToRightIn);
                controlFlipper.setOutAnimation(rightToLeftOut);
                controlFlipper.setDisplayedChild(4);
            }
        }

    }

    /**
     * The buttons are looked up once, on first use, so the view must exist. index is used directly
     * as an array position; pages with no button of their own (4 and 6 to 12) leave the label as
     * it is.
     */
    public final void updateTabLabel(int index) {
        if (tabButtons == null) {
            tabButtons = new Button[3];
            tabButtons[0] = (Button) getView().findViewById(R.id.button_light);
            tabButtons[1] = (Button) getView().findViewById(R.id.button_texture);
            tabButtons[2] = (Button) getView().findViewById(R.id.button_beauty_filter);
        }
        if (index >= 0 && index < tabButtons.length) {
            adjustmentLabel.setText(tabButtons[index].getText());
        }

    }

    /**
     * tabButtons must already be filled by updateTabLabel. Page 2 takes the light title, page 3
     * the texture title and page 5 the beauty title. A negative index, or a page with no button
     * of its own (4 and 6 to 12), gives "Effect".
     */
    public String getTabTitle(int index) {
        String title = "Effect";
        if (index >= 0) {
            if (index == 3) {
                title = tabButtons[1].getText().toString();
            } else if (index == 2) {
                title = tabButtons[0].getText().toString();
            } else if (index == 5) {
                title = tabButtons[2].getText().toString();
            } else if (index < tabButtons.length) {
                title = tabButtons[index].getText().toString();
            }
        }
        return title;
    }

    /**
     * Copies parameter's stored opacities onto the paints RenderTask draws with.
     */
    public void applyAlphas() {
        overlayPaint.setAlpha(parameter.overlayAlpha);
        texturePaint.setAlpha(parameter.textureAlpha);
    }

    /**
     * Re-renders through refreshControls, which also resyncs the picker selections.
     */
    public void setOverlayAlpha(int value) {
        overlayPaint.setAlpha(value);
        refreshControls();
    }

    public void setTextureAlpha(int value) {
        texturePaint.setAlpha(value);
        refreshControls();
    }


    /**
     * Tab positions 0, 1 and 2 act like the light, texture and beauty buttons; other positions and
     * reselects do nothing.
     */
    public final void setupTabListener(TabLayout tab) {
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                switch (pos) {
                    case 0:
                        onButtonClick(R.id.button_light);
                        break;
                    case 1:
                        onButtonClick(R.id.button_texture);
                        break;
                    case 2:
                        onButtonClick(R.id.button_beauty_filter);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    public void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
    }

    public void notifyFinished() {
        if (finishListener != null)
            finishListener.onFinish();
    }

    /**
     * Gives both pickers a new bitmap for their previews; pickers not yet created are skipped.
     */
    public void updateBitmaps(Bitmap thumbBitmap) {
        if (overlayAdapter != null)
            overlayAdapter.setBitmap(thumbBitmap);
        if (textureAdapter != null)
            textureAdapter.setBitmap(thumbBitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore saved state
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                // Arguments are read only for a fresh start; saved state takes priority when
                // present.
                parameter = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {

            parameter = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        // Instantiate a Parameter if has not been done yet
        if (parameter == null) {
            parameter = new Parameter();

        }
        context = getActivity();
        activity = getActivity();

        initColorFilters();
        // Adapters are created here and not in onCreateView because setupAdapters reaches the view
        // through getView.
        setupAdapters();

        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        // The animations and adjustmentLabel must be loaded before showPage, which uses both.
        rightToLeftIn = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_start);
        rightToLeftOut = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_exit);
        leftToRightIn = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_start);
        leftToRightOut = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_exit);
        adjustmentLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);
        showPage(defaultTab);
        // showPage switched to the control page; this shows child 1 instead at startup.
        viewSwitcher.setDisplayedChild(1);
        // getTabTitle reads tabButtons, which the showPage call above filled through
        // updateTabLabel.
        adjustmentLabel.setText(getTabTitle(defaultTab));

        if (readyListener != null)
            readyListener.onReady();

        if (loadedListener != null)
            loadedListener.onLoaded();

        // Set last, so that only showPage calls after setup notify indexListener.
        isPending = false;
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preloadEnabled is static, so it applies to every instance created afterwards.
        if (preloadEnabled) FilterConfig.preload(getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources().getDimension(R.dimen.thumb_save_size);
        View view = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout navigationContainer = (LinearLayout) view.findViewById(R.id.ll_fragment_effect_navigation);
        // navigationVisible is read only here, so setNavigationVisible must be called before the
        // view is created.
        if (navigationVisible)
            navigationContainer.setVisibility(View.VISIBLE);
        else
            navigationContainer.setVisibility(View.GONE);
        styleButton = (Button) view.findViewById(R.id.btn_filter_change_style);
        filterChangeLayout = (RelativeLayout) view.findViewById(R.id.rlt_filter_change_style);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutFilter);
        FileLocator.styleTabLayout(tabLayout,
                context);
        setupTabListener(tabLayout);
        resetToggle = (LinearLayout) view.findViewById(R.id.btn_toggle_reset);
        resetToggle.setOnClickListener(view1 -> onResetClick(view1));

        overlaySeekBar = (SeekBar) view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = (SeekBar) view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = (SeekBar) view.findViewById(R.id.texture_filter_transparent);
        overlayLayout = (LinearLayout) view.findViewById(R.id.llOverlay);
        beautyLayout = (LinearLayout) view.findViewById(R.id.llBeauty);
        textureLayout = (LinearLayout) view.findViewById(R.id.llTexture);
        FileLocator.styleSeekBar(activity, overlaySeekBar);
        FileLocator.styleSeekBar(activity, beautySeekBar);
        FileLocator.styleSeekBar(activity, textureSeekBar);

        // While dragging, changes apply at most once per 350 ms. lastTime is shared by all three
        // bars.
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: a drag starting at time 0 sets lastTime, a change at 200 ms is skipped
                // and a change at 360 ms is applied. The stop handler always applies the final
                // position, so the last value is never lost.
                if (System.currentTimeMillis() - lastTime > 350) {
                    lastTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();
                    parameter.overlayAlpha = alpha;
                    setOverlayAlpha(alpha);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                parameter.overlayAlpha = alpha;
                setOverlayAlpha(alpha);
            }
        });

        if (fit) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }

        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This bar waits 400 ms between changes instead of 350.
                if (System.currentTimeMillis() - lastTime > 400) {
                    lastTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();
                    parameter.textureAlpha = alpha;
                    setTextureAlpha(alpha);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                parameter.textureAlpha = alpha;
                setTextureAlpha(alpha);
            }
        });

        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastTime > 350) {
                    lastTime = System.currentTimeMillis();
                    parameter.beautyAlpha = progress;
                    // This bar does not re-render. It only blends the current filteredBitmap over
                    // the source again, so progress 128 gives about half the effect.
                    listener.onBitmapUpdate(withAlpha(filteredBitmap, progress));
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTime = System.currentTimeMillis();
            }

            // filteredBitmap must exist here, which holds after a render or a beauty pick.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                parameter.beautyAlpha = seekBar.getProgress();
                listener.onBitmapUpdate(withAlpha(filteredBitmap, seekBar.getProgress()));
            }
        });

        overlayLayout.setVisibility(View.INVISIBLE);
        beautyLayout.setVisibility(View.INVISIBLE);
        textureLayout.setVisibility(View.INVISIBLE);


        return view;
    }

    private void onResetClick(View v) {
        onButtonClick(R.id.button_filter_reset);
    }

    /**
     * Does nothing when parameter already equals the snapshot. Otherwise it restores it, resyncs
     * both pickers, which must exist, and re-renders.
     */
    public final void revertChanges() {
        boolean changed = parameter.differsFrom(defaultParameter);

        if (changed) {
            parameter.copyFrom(defaultParameter);

            textureAdapter.setSelected(parameter.textureIndex);
            overlayAdapter.setSelected(parameter.overlayIndex);
            startRender();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }


    @Override
    public void onPause() {
        super.onPause();


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored under the same key in onActivityCreated.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), parameter);
        super.onSaveInstanceState(outState);
    }


    /**
     * The work is posted to a Handler for the calling thread's looper, so it runs after the
     * current message and needs that thread to have a looper. The beauty list is built there.
     */
    public void loadFilters(Bitmap thumbBitmap) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                List<EffectItem> rawFilters;
                rawFilters = EffectRepository.getAll(context);
                EffectItem normal = new EffectItem();
                normal.setName("None");
                normal.addEffect(new EffectParam(0));
                // The prepended None entry shifts every repository effect one place, so list
                // position p is repository index p - 1, as used by selectionListener and
                // applyOverlayEffect.
                rawFilters.add(0, normal);
                // The cache is cleared and refilled with one entry per effect, each sharing the
                // same thumbnail bitmap.
                ThumbnailCache.clearCache();
                if (rawFilters.size() > 0) {
                    List<EffectItem> rawFiltersClone = new ArrayList<EffectItem>(rawFilters);
                    for (EffectItem filter : rawFiltersClone) {
                        FilterThumbnail image = new FilterThumbnail();
                        image.bitmap = thumbBitmap;
                        image.effect = filter;
                        ThumbnailCache.addItem(image);
                    }


                    List<FilterThumbnail> thumbnails = ThumbnailCache.rescaleThumbnails(context);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    EffectClickListener effectClickListener = new EffectClickListener() {
                        @Override
                        public void onEffectClick(FilterThumbnail image, EffectItem effectItem, int selectedPos) {
                            LinearLayout layout = beautyLayout;
                            if (selectedPos == 0) {
                                layout.setVisibility(View.INVISIBLE);
                                overlayLayout.setVisibility(View.INVISIBLE);
                                textureLayout.setVisibility(View.INVISIBLE);
                            } else {
                                layout.setVisibility(View.VISIBLE);
                                // A beauty effect clears the overlay and texture selections,
                                // because applyOverlayEffect works only while both are 0.
                                parameter.overlayIndex = 0;
                                parameter.textureIndex = 0;
                                textureAdapter.setSelected(0);
                                overlayAdapter.setSelected(parameter.overlayIndex);
                            }
                            beautySeekBar.setProgress(255);
                            // A fresh copy ensures the effect is applied to the unfiltered source
                            // and not to an earlier result.
                            filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            listener.onBitmapUpdate(effectItem.apply(filteredBitmap));

                            if (selectionListener != null) selectionListener.onSelected(selectedPos - 1);
                        }
                    };
                    beautyAdapter = new ModuleAdapter(thumbnails, context, effectClickListener);
                    recyclerView.setAdapter(beautyAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (beautyAdapter != null) {
                        // Reapplies the adapter's current position and shows that effect at once;
                        // position 0 shows the plain source.
                        beautyAdapter.setSelectedPosition(beautyAdapter.getSelectedPosition());
                        applyOverlayEffect(beautyAdapter.getSelectedPosition() - 1, parameter);
                    }
                    beautyAdapter.notifyDataSetChanged();
                }


            }
        });

    }


    /**
     * The reverse of syncAdapters: reads the picker selections into parameter and renders.
     */
    public void syncFromAdapters() {
        if (textureAdapter != null)
            parameter.textureIndex = textureAdapter.getSelected();

        if (overlayAdapter != null)
            parameter.overlayIndex = overlayAdapter.getSelected();
        startRender();
    }


    public void applyOverlayEffect(int index, Parameter parameter) {
        // index is a repository index. -1 is the None entry, and anything below it, such as
        // adapter position -1 minus one, is ignored.
        if (index < -1)
            return;

        // Only applies while no overlay and no texture is selected
        if (parameter.overlayIndex != 0 || parameter.textureIndex != 0) return;

        if (index == -1) {
            // None shows the source unblended and leaves filteredBitmap as it is.
            listener.onBitmapUpdate(sourceBitmap);
        } else {
            if (filteredBitmap == null) {
                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Reloads the repository list on each call, so index must fit its current size. The
            // effect's result is blended over the source at the argument's beautyAlpha.
            List<EffectItem> filters = EffectRepository.getAll(context);
            EffectItem selectedItem = filters.get(index);
            Bitmap processed = selectedItem.apply(filteredBitmap);
            final Bitmap bitmapToShow = withAlpha(processed, parameter.beautyAlpha);
            listener.onBitmapUpdate(bitmapToShow);

        }


    }


    /**
     * Allocates a new ARGB_8888 bitmap on every call and only reads bmp. bmp is drawn with the
     * given alpha over the source, so alpha 255 gives bmp and 0 the untouched source.
     */
    public Bitmap withAlpha(Bitmap bmp, int alpha) {
        Bitmap bm = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawBitmap(sourceBitmap, 0, 0, null);
        Paint alphaPaint = new Paint();
        alphaPaint.setAlpha(alpha);
        c.drawBitmap(bmp, 0, 0, alphaPaint);
        return bm;
    }

    /**
     * A new task starts only when none exists or the last one is not RUNNING. A call made during a
     * render is dropped, not queued. Example: after a task finishes its status is FINISHED, so the
     * next call starts a new one.
     */
    public void startRender() {
        AsyncTaskBase.Status status = renderTask == null ? null : renderTask.getStatus();

        if (status == null || status != AsyncTaskBase.Status.RUNNING) {
            renderTask = new RenderTask();
            // Any exception thrown by execute is swallowed, and renderTask still refers to the
            // unstarted task.
            try {
                renderTask.execute();
            } catch (Exception ignored) {

            }

        }
    }

}

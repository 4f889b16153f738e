/*
 * Hosts a blur editor that applies focal, motion or radial blur to one bitmap and hands the
 * rendered result to a callback. onCreateView binds the views, attaches listeners, builds a
 * full-size BlurEffectView fitted to the screen, schedules small preview thumbnails and then
 * pushes default slider values into the view. Each seek bar maps its 0–100 progress linearly into
 * a parameter range and forwards it to the shared blurView. While a slider is dragged, updates are
 * throttled by the shared lastUpdateTime, and the final value is always applied when the drag
 * stops. The bitmap and listener must be set before the view is created or a button is clicked.
 */
package app.ads2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bramerel.editor.view.BlurEffectView;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.FrameEditorActivity;

import foto.arte.selfie.camera.filter.beauty.R;

import util.MatrixUtils;

/**
 * Holds all widget references as public fields filled in onCreateView, so none of them are usable
 * before that call.
 */
public class BlurEffectFragment extends Fragment {

    // Throttles live blur updates while a seek bar is dragged
    public long lastUpdateTime = 0L;

    /**
     * Full-size editor view built in setupBlurView and added to container; every slider listener
     * and button reads it at event time.
     */
    public BlurEffectView blurView;
    /**
     * Created in onCreateView on the thread that runs it, so postPreview's runnable executes on
     * that thread's message queue after onCreateView returns.
     */
    public Handler handler;
    /**
     * Source image; setupBlurView and postPreview read its size, so it must be set through
     * setBitmap before the fragment's view is created.
     */
    public Bitmap bitmap;

    /**
     * Tab thumbnails, filled by postPreview with a small render of each blur mode.
     */
    public RoundedImageView focalImg;
    public RoundedImageView motionImg;
    public RoundedImageView radiusImg;
    /**
     * Selection markers drawn over the tabs; exactly one is made visible by each tab click and by
     * postPreview.
     */
    public RoundedImageView focalMask;
    public RoundedImageView motionMask;
    public RoundedImageView radialMask;

    /**
     * Per-mode slider panels; at most one is visible at a time because every tab click hides all
     * three first.
     */
    public LinearLayout focalOptions;
    public LinearLayout motionOptions;
    public LinearLayout radiusOptions;

    public TextView defocalText;
    public TextView sizefocalText;
    public TextView hardfocalText;
    public TextView fadeFocalText;
    public TextView motionText;
    public TextView motionAngText;
    public TextView motionFaText;
    public TextView radialText;
    public TextView fadeRadialText;

    public ImageButton btnBack;
    public ImageButton btnSave;
    public ImageButton btnEraser;

    public SeekBar defocalWidth;
    public SeekBar fadeFocal;
    public SeekBar sizeFocal;
    public SeekBar hardFocal;
    public SeekBar motionSeek;
    public SeekBar motionFade;
    public SeekBar angMotionSeek;
    public SeekBar radialSeek;
    public SeekBar fadeRadialSeek;

    public RelativeLayout container;

    /**
     * Receives the close signal and the saved bitmap; it must be set with setListener before back
     * or save is pressed.
     */
    public EraserFragment.EraserCallback listener;

    /**
     * Takes no arguments; the image and callback are supplied afterwards through setBitmap and
     * setListener.
     */
    public static BlurEffectFragment newInstance() {
        BlurEffectFragment fragment = new BlurEffectFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.effect_fragment, container, false);
        this.container = itemView.findViewById(R.id.layout);
        defocalWidth = itemView.findViewById(R.id.DistanceFocal);
        fadeFocal = itemView.findViewById(R.id.fadeFocal);
        sizeFocal = itemView.findViewById(R.id.sizeFocal);
        hardFocal = itemView.findViewById(R.id.hardnessFocal);

        motionSeek = itemView.findViewById(R.id.seekBarMotion);
        motionFade = itemView.findViewById(R.id.seekBarMotionFade);
        angMotionSeek = itemView.findViewById(R.id.seekBarMotionAngle);
        radialSeek = itemView.findViewById(R.id.seekBarRadial);
        fadeRadialSeek = itemView.findViewById(R.id.fadeRadial);

        focalImg = itemView.findViewById(R.id.imvFocal);
        motionImg = itemView.findViewById(R.id.imvMotion);
        radiusImg = itemView.findViewById(R.id.imvRadius);
        focalMask = itemView.findViewById(R.id.maskFocal);
        motionMask = itemView.findViewById(R.id.maskMotion);
        radialMask = itemView.findViewById(R.id.maskRadial);

        focalOptions = itemView.findViewById(R.id.optionFocal);
        motionOptions = itemView.findViewById(R.id.optionMotion);
        radiusOptions = itemView.findViewById(R.id.optionRadial);

        defocalText = itemView.findViewById(R.id.textValueDistanceFocal);
        sizefocalText = itemView.findViewById(R.id.textValuesizeFocal);
        hardfocalText = itemView.findViewById(R.id.textValuehardnessFocal);
        fadeFocalText = itemView.findViewById(R.id.textValueFade);
        motionText = itemView.findViewById(R.id.textValueseekBarMotion);
        motionAngText = itemView.findViewById(R.id.textValueseekBarMotionAngle);
        motionFaText = itemView.findViewById(R.id.textValueseekBarMotionFade);
        radialText = itemView.findViewById(R.id.textValueseekBarRadial);
        fadeRadialText = itemView.findViewById(R.id.textValuefadeRadial);

        btnBack = itemView.findViewById(R.id.btnBack);
        btnSave = itemView.findViewById(R.id.btnSave);
        btnEraser = itemView.findViewById(R.id.btnEraser);

        // Applies a shared style to each slider; the call order among them carries no dependency.
        FileLocator.styleSeekBar(getActivity(), defocalWidth);
        FileLocator.styleSeekBar(getActivity(), fadeFocal);
        FileLocator.styleSeekBar(getActivity(), sizeFocal);
        FileLocator.styleSeekBar(getActivity(), hardFocal);
        FileLocator.styleSeekBar(getActivity(), motionSeek);
        FileLocator.styleSeekBar(getActivity(), motionFade);
        FileLocator.styleSeekBar(getActivity(), angMotionSeek);
        FileLocator.styleSeekBar(getActivity(), radialSeek);
        FileLocator.styleSeekBar(getActivity(), fadeRadialSeek);

        handler = new Handler();

        // The order matters. Listeners are attached before applyDefaults, so its setProgress calls
        // also fire onProgressChanged and fill in the value labels. setupBlurView must come before
        // applyDefaults, which calls blurView directly.
        bindListeners();
        setupBlurView();
        postPreview();
        applyDefaults();
        return itemView;
    }

    /**
     * Maps a 0–100 progress linearly onto [minValue, maxValue]. For example, progress 25 with
     * range 1..300 gives 299 * 25 / 100 + 1 = 75.75, and progress 70 with range 0..255 gives
     * 178.5. Progress 0 always yields minValue.
     */
    public float scaleFocal(int progress, float minValue, float maxValue) {
        return (maxValue - minValue) * progress / 100f + minValue;
    }

    /**
     * Uses the same linear formula as scaleFocal. It is used for the motion strength with range
     * 0..1, so progress 25 becomes 0.25.
     */
    public float scaleMotion(int progress, float minValue, float maxValue) {
        return (maxValue - minValue) * progress / 100f + minValue;
    }

    public void dismissEditor() {
        listener.onClose(true);
    }

    /**
     * Hides all three selection markers so that the caller can show just one.
     */
    public final void resetMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests a scaled copy with the width and height unchanged, so the stored bitmap has the
     * caller's dimensions.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    /**
     * Sets every slider, its label and the matching blurView parameter to the starting values. The
     * blur values are set explicitly because the seek bar listeners skip non-user changes, except
     * for motionFade.
     */
    @SuppressLint("SetTextI18n")
    public final void applyDefaults() {
        motionSeek.setProgress(25);
        // The motion blur receives both the scaled strength (25 becomes 0.25) and the raw
        // progress.
        blurView.setMotionBlur(scaleMotion(25, 0f, 1f), 25);
        motionText.setText("25");

        motionFade.setProgress(70);
        motionFaText.setText("70");

        angMotionSeek.setProgress(0);
        // The angle's upper bound is half of the distance the view reports when this line runs. At
        // progress 0 the result is 0 whatever that distance is.
        blurView.setAngleMotion(scaleFocal(0, 0f, blurView.getDistanceMotion() / 2f));
        motionAngText.setText("0");

        radialSeek.setProgress(50);
        // Progress 50 over 0..0.1 gives a radial blur value of 0.05.
        blurView.setValueBlurRadius(scaleFocal(50, 0f, 0.1f));
        radialText.setText("50");

        fadeRadialSeek.setProgress(70);
        fadeRadialText.setText("70");

        defocalWidth.setProgress(25);
        // Progress 25 over 0..0.002 gives a focal blur value of 0.0005.
        blurView.setBlurFocal(scaleFocal(25, 0f, 0.002f));
        defocalText.setText("25");

        fadeFocal.setProgress(70);
        blurView.setFadeFocal(scaleFocal(70, 0f, 255f));
        fadeFocalText.setText("70");

        sizeFocal.setProgress(25);
        // The size range starts at 1, not 0, so progress 25 maps to 75.75 and progress 0 still
        // gives size 1.
        blurView.setSizeFocal(scaleFocal(25, 1f, 300f));
        sizefocalText.setText("25");

        hardFocal.setProgress(25);
        blurView.setHardness(scaleFocal(25, 0f, 100f));
        hardfocalText.setText("25");
    }

    public void setListener(EraserFragment.EraserCallback listener) {
        this.listener = listener;
    }

    /**
     * Creates the editor view at the bitmap's full resolution and fits it into the screen area
     * above the controls.
     */
    public final void setupBlurView() {
        blurView = new BlurEffectView(getContext(), bitmap, bitmap.getWidth(), bitmap.getHeight(), R.drawable.ic_taget);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The usable height is the screen height minus 156 dp of chrome. For example, a 2000 px
        // screen at density 3 loses 468 px, leaving 1532 px.
        int imageHeight = (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156f, getResources().getDisplayMetrics()));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The fit matrix scales and places the bitmap inside screenWidth by imageHeight; the view
        // then draws through it.
        Matrix matrix = MatrixUtils.createFitMatrix(bitmap, screenWidth, imageHeight);
        blurView.setMatrixSetup(matrix);
        container.addView(blurView);
    }

    /**
     * Hides every option panel; callers read the clicked panel's previous visibility before
     * calling this.
     */
    public final void hideOptions() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radiusOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the buttons and tabs to the private click handlers and gives each slider a listener
     * with the same pattern: label on every change, throttled live update during drag, exact
     * update on release.
     */
    public final void bindListeners() {
        btnEraser.setOnClickListener(this::onEraserClick);
        btnBack.setOnClickListener(this::onBackClick);
        btnSave.setOnClickListener(this::onSaveClick);
        focalImg.setOnClickListener(this::onFocalClick);
        radiusImg.setOnClickListener(this::onRadialClick);
        motionImg.setOnClickListener(this::onMotionClick);

        fadeFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                fadeFocalText.setText(progress + "");

                // Uses the shared 250 ms throttle. A change updates the blur only if more than 250
                // ms have passed since the last accepted change from any slider. Intermediate
                // positions may be dropped, which is why onStopTrackingTouch re-applies the final
                // value.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        blurView.setFadeFocal(scaleFocal(progress, 0f, 255f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Restarting the timer at touch-down means a move within the first 250 ms of a
                // drag is only shown in the label.
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the settled progress and applies it unconditionally, so the view ends on
                // the released position even when the last drag events were throttled.
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(scaleFocal(progress, 0f, 255f));
                fadeFocalText.setText(progress + "");
            }
        });

        fadeRadialSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                fadeRadialText.setText(progress + "");

                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        blurView.setFadeFocal(scaleFocal(progress, 0f, 255f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(scaleFocal(progress, 0f, 255f));
                fadeRadialText.setText(progress + "");
            }
        });

        sizeFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                sizefocalText.setText(progress + "");

                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        // Applies the same 1..300 mapping as applyDefaults, so a value set in code
                        // and the same value dragged by the user give the same size.
                        blurView.setSizeFocal(scaleFocal(progress, 1f, 300f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setSizeFocal(scaleFocal(progress, 1f, 300f));
                sizefocalText.setText(progress + "");
            }
        });

        hardFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                hardfocalText.setText(progress + "");

                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        blurView.setHardness(scaleFocal(progress, 0f, 100f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setHardness(scaleFocal(progress, 0f, 100f));
                hardfocalText.setText(progress + "");
            }
        });

        defocalWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                defocalText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        // The focal blur range is very small (0..0.002), so each progress step
                        // changes it by 0.00002.
                        blurView.setBlurFocal(scaleFocal(progress, 0f, 0.002f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setBlurFocal(scaleFocal(progress, 0f, 0.002f));
                defocalText.setText("" + progress);
            }
        });

        // This listener has no isUser check. A programmatic setProgress that falls outside the
        // throttle window also updates the blur.
        motionFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                motionFaText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    blurView.setFadeFocal(scaleFocal(progress, 0f, 255f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(scaleFocal(progress, 0f, 255f));
            }
        });

        motionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                motionText.setText(progress + "");

                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        // Passes the raw progress along with the 0..1 strength, matching the call
                        // in applyDefaults.
                        blurView.setMotionBlur(scaleMotion(progress, 0f, 1f), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setMotionBlur(scaleMotion(progress, 0f, 1f), progress);
                motionText.setText(progress + "");
            }
        });

        radialSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                radialText.setText(progress + "");

                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        // Progress maps to 0..0.1, so the default of 50 gives 0.05.
                        blurView.setValueBlurRadius(scaleFocal(progress, 0f, 0.1f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setValueBlurRadius(scaleFocal(progress, 0f, 0.1f));
                radialText.setText(progress + "");
            }
        });

        // The angle slider is bound separately, but it follows the same throttle and release rules
        // and shares lastUpdateTime with the other sliders.
        bindAngleListener();
    }

    /**
     * Attaches the listener for the motion angle slider, whose range depends on the view's current
     * motion distance.
     */
    public final void bindAngleListener() {
        angMotionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                motionAngText.setText(progress + "");

                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (isUser) {
                        // The upper bound is re-read from blurView on each accepted change, so the
                        // same progress can give different angles if the motion distance changes
                        // between drags.
                        blurView.setAngleMotion(scaleFocal(progress, 0f, blurView.getDistanceMotion() / 2f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // On release the bound is read again, so the final angle uses the distance
                // reported at that moment.
                blurView.setAngleMotion(scaleFocal(progress, 0f, blurView.getDistanceMotion() / 2f));
                motionAngText.setText(progress + "");
            }
        });
    }

    /**
     * Builds the three tab thumbnails on the handler's queue, then marks the focal tab as
     * selected.
     */
    public final void postPreview() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses a quarter-size copy, for example 400x300 from 1600x1200, to keep the
                // preview render small. Integer division truncates odd sizes.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
                // A separate throwaway view, not the editor's blurView, so the preview settings do
                // not affect the real edit.
                BlurEffectView blurView = new BlurEffectView(getContext(), scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), R.drawable.ic_taget);
                // The identity matrix renders the small bitmap at its own scale with no screen
                // fit.
                blurView.setMatrixSetup(new Matrix());
                // Mode 0 is focal, 1 is motion and 2 is radial, the same numbers the tab click
                // handlers pass to the editor view. Each mode is set up and its bitmap read back
                // before switching to the next.
                blurView.setModeView(0);
                blurView.setBlurFocal(scaleFocal(50, 0f, 0.002f));
                blurView.invalidate();
                focalImg.setImageBitmap(blurView.getBitmap());

                blurView.setModeView(1);
                blurView.setMotionBlur(scaleMotion(50, 0f, 1f), 50);
                blurView.invalidate();
                motionImg.setImageBitmap(blurView.getBitmap());

                blurView.setModeView(2);
                blurView.setValueBlurRadius(scaleFocal(50, 0f, 0.1f));
                blurView.invalidate();
                radiusImg.setImageBitmap(blurView.getBitmap());
            }
        });
        // Runs immediately, before the posted runnable, so the focal marker shows even before the
        // thumbnails arrive.
        resetMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Casts the host to FrameEditorActivity and passes the "effect" tag, the original bitmap and
     * the current rendered output, so the host must be that activity.
     */
    private void onEraserClick(View view) {
        ((FrameEditorActivity) getActivity())
                .openEraser("effect", bitmap, blurView.getBitmap());
    }

    private void onBackClick(View view) {
        // Back only reports the close to the listener; this fragment does not remove itself.
        dismissEditor();
    }

    /**
     * Hands the editor view's current rendered bitmap to the callback.
     */
    private void onSaveClick(View view) {
        listener.onResult(blurView.getBitmap());
    }

    /**
     * Selects focal mode. Clicking the tab again while its panel is open closes the panel, but the
     * mode stays focal and the marker stays visible.
     */
    private void onFocalClick(View view) {
        resetMasks();
        // The visibility is captured before hideOptions, which would otherwise always make this
        // read INVISIBLE and turn the toggle into show-only.
        int isShow = focalOptions.getVisibility();
        hideOptions();
        if (isShow == View.INVISIBLE) {
            focalOptions.setVisibility(View.VISIBLE);
        }
        // Mode 0 matches the focal preview rendered in postPreview.
        blurView.setModeView(0);
        focalMask.setVisibility(View.VISIBLE);
    }

    private void onRadialClick(View view) {
        resetMasks();
        int isShow = radiusOptions.getVisibility();
        hideOptions();
        if (isShow == View.INVISIBLE) {
            radiusOptions.setVisibility(View.VISIBLE);
        }
        // Mode 2 matches the radial preview thumbnail.
        blurView.setModeView(2);
        radialMask.setVisibility(View.VISIBLE);
    }

    private void onMotionClick(View view) {
        resetMasks();
        int isShow = motionOptions.getVisibility();
        hideOptions();
        if (isShow == View.INVISIBLE) {
            motionOptions.setVisibility(View.VISIBLE);
        }
        motionMask.setVisibility(View.VISIBLE);
        // Mode 1 matches the motion preview thumbnail. Here the marker is shown before the mode is
        // set, but neither step depends on the other.
        blurView.setModeView(1);
    }
}

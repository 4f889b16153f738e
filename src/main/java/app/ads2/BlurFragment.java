/*
 * Hosts an editing tool that reveals the photo through an overlay wherever the finger strokes. In
 * sticker mode it hands the work to an EraserView placed over the sticker instead. The mode comes
 * from the fragment arguments, while the photo, extra bitmap, sticker and offset are set on fields
 * before onCreateView builds either an EraseView or the sticker eraser. effectLayer builds the
 * overlay for the mode, and EraseView keeps a mask of the strokes in photo pixels and composes
 * photo, overlay and mask. The two bars change the blur level and the brush size; apply sends
 * getResult to the callback, while cancel and dismissBlur close it with false and true.
 */
package app.ads2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.helper.util.FileLocator;

import app.collage.image.ImageProcessor;
import app.eraser.EraserView;
import foto.arte.selfie.camera.filter.beauty.R;
import util.MatrixUtils;

/**
 * Paints the photo back through an effect layer. Modes: "blur" (the photo blurred, the strength
 * bar sets how much), "colorSplash" (the photo in grey), "effect" (the extra bitmap, e.g. a blur
 * effect's result, over the photo) and "eraser_sticker" (erases the given sticker). A finger
 * stroke erases the layer, so the photo shows there again.
 */
public class BlurFragment extends Fragment {

    public interface BlurCallback {
        void onResult(Bitmap bitmap);

        /** The tool closes; true when the user leaves with changes that a discard must confirm. */
        void onClose(boolean confirmDiscard);
    }

    public String mode;
    public BlurCallback callback;
    public Bitmap bitmap;
    public Bitmap extraBitmap;
    public StickerView sticker;
    public float offsetX;
    public float offsetY;
    public EraseView eraseView;
    public EraserView stickerEraser;
    public SeekBar strengthBar;
    public SeekBar sizeBar;
    /**
     * Starting strength of the "blur" layer, from 0 to ImageProcessor.MAX_LEVEL, and also the
     * strength bar's first position.
     */
    public int blurLevel = 10;

    public static BlurFragment newInstance(String mode) {
        BlurFragment fragment = new BlurFragment();
        Bundle args = new Bundle();
        // Kept in the arguments and read back in onCreateView, since Android restores a fragment's
        // arguments when it re-creates the fragment.
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(BlurCallback callback) {
        this.callback = callback;
    }

    public void setSticker(StickerView sticker) {
        this.sticker = sticker;
    }

    /** Where the editor's canvas (and so the sticker) sits on the screen. */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** The ready-made effect layer of the "effect" mode. */
    public void setExtraBitmap(Bitmap bitmap) {
        this.extraBitmap = bitmap;
    }

    /** The photo; a new one starts the strokes over. null only drops the reference. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before onCreateView the view does not exist yet; onCreateView then passes this bitmap to
        // the view itself.
        if (bitmap != null && eraseView != null) {
            eraseView.setPhoto(bitmap, effectLayer());
        }
    }

    /** Back: leaves through the callback, which asks before dropping changes. */
    public void dismissBlur() {
        if (callback != null) {
            callback.onClose(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blur, container, false);
        mode = getArguments().getString("mode");
        FrameLayout content = view.findViewById(R.id.blur_content);
        strengthBar = view.findViewById(R.id.seekbar_blur_strength);
        sizeBar = view.findViewById(R.id.seekbar_blur_size);
        FileLocator.styleSeekBar(getActivity(), strengthBar);
        FileLocator.styleSeekBar(getActivity(), sizeBar);
        // The cancel button closes without asking for confirmation (false), unlike dismissBlur.
        view.findViewById(R.id.btn_blur_cancel).setOnClickListener(v -> callback.onClose(false));
        view.findViewById(R.id.btn_blur_apply).setOnClickListener(v -> callback.onResult(getResult()));

        if ("eraser_sticker".equals(mode)) {
            // The sticker eraser is shifted by the canvas offset so that it lines up with the
            // sticker as it is placed in the editor.
            stickerEraser = new EraserView(getContext(), sticker);
            stickerEraser.setTranslationX(offsetX);
            stickerEraser.setTranslationY(offsetY);
            content.addView(stickerEraser);
            view.findViewById(R.id.layout_blur_strength).setVisibility(View.GONE);
        } else {
            eraseView = new EraseView(getContext());
            // Needs bitmap to be set beforehand, because setPhoto reads its size and effectLayer
            // draws from it.
            eraseView.setPhoto(bitmap, effectLayer());
            content.addView(eraseView);
            // Only the blur mode has a strength to set, so the other photo modes hide that bar.
            if (!"blur".equals(mode)) {
                view.findViewById(R.id.layout_blur_strength).setVisibility(View.GONE);
            }
        }
        strengthBar.setMax(ImageProcessor.MAX_LEVEL);
        strengthBar.setProgress(blurLevel);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The layer is rebuilt once, when the finger lifts, rather than on every progress
                // step. setEffect keeps the mask, so the strokes made so far still show through
                // the new layer.
                blurLevel = seekBar.getProgress();
                eraseView.setEffect(effectLayer());
            }
        });
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraseView != null) {
                    // A progress of 0 would give a zero-width brush, so the size is at least 1. A
                    // null eraseView means the fragment is in sticker mode.
                    eraseView.brushSize = Math.max(1, progress);
                } else {
                    stickerEraser.setSizeEraser(Math.max(1, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    /** The photo with what is left of the layer; in sticker mode the erased sticker. */
    public Bitmap getResult() {
        return stickerEraser != null ? stickerEraser.getSourceBitmap() : eraseView.getResult();
    }

    /**
     * Builds the overlay for the current mode. "colorSplash" draws the photo through a
     * zero-saturation colour matrix into a new bitmap of the same size, and "effect" returns the
     * extra bitmap as it is. Every other case, including "effect" with no extra bitmap, runs
     * ImageProcessor at blurLevel.
     */
    private Bitmap effectLayer() {
        if ("colorSplash".equals(mode)) {
            Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
            return grey;
        }
        if ("effect".equals(mode) && extraBitmap != null) {
            return extraBitmap;
        }
        return new ImageProcessor().process(getContext(), bitmap, blurLevel);
    }

    /** The photo under the effect layer; strokes (in screen pixels) wipe the layer away. */
    public static class EraseView extends View {
        /**
         * Brush width in screen pixels; onTouchEvent divides it by the fit scale to get photo
         * pixels.
         */
        public float brushSize = 40;
        private Bitmap photo;
        private Bitmap effect;
        /**
         * Photo-sized record of the strokes; wherever it is opaque, the overlay is cut away.
         */
        private Bitmap mask;
        private Canvas maskCanvas;
        /**
         * Cached composite for getResult. Every change sets it to null, so the next call draws it
         * again.
         */
        private Bitmap shown;
        private Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint maskPaint = new Paint();
        private float lastX;
        private float lastY;

        public EraseView(Context context) {
            super(context);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            // DST_OUT removes the destination wherever the mask has alpha, which is how the
            // strokes punch holes in the overlay.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        public void setPhoto(Bitmap photo, Bitmap effect) {
            this.photo = photo;
            // The mask matches the photo pixel for pixel, because drawLayers draws both at the
            // origin.
            mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(mask);
            setEffect(effect);
        }

        public void setEffect(Bitmap effect) {
            this.effect = effect;
            shown = null;
            invalidate();
        }

        public Bitmap getResult() {
            if (shown == null) {
                shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                drawLayers(new Canvas(shown));
            }
            return shown;
        }

        /** The photo, then the effect layer with the strokes wiped out of it. */
        private void drawLayers(Canvas canvas) {
            canvas.drawBitmap(photo, 0, 0, null);
            // The overlay and the mask go into an offscreen layer, so DST_OUT cuts only the
            // overlay. Drawn straight onto the canvas, it would also erase the photo below and
            // leave transparent holes.
            int layer = canvas.saveLayer(0, 0, photo.getWidth(), photo.getHeight(), null);
            canvas.drawBitmap(effect, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, maskPaint);
            canvas.restoreToCount(layer);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the photo into the view, and the inverse maps touches back into photo pixels.
            // This runs at layout, after setPhoto, which onCreateView calls before it adds the
            // view.
            matrix = MatrixUtils.createFitMatrix(photo, w, h);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.concat(matrix);
            drawLayers(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // A new stroke starts at the touch point, so it does not join the last point of the
            // previous stroke. For a down event the line below is just a round dot.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = point[0];
                lastY = point[1];
            }
            // If the fit scale is 0.5, for example a 2000-pixel-wide photo in a 1000-pixel view, a
            // 40-pixel brush draws 80 photo pixels wide and so looks 40 pixels wide on screen.
            strokePaint.setStrokeWidth(brushSize / MatrixUtils.getScale(matrix));
            maskCanvas.drawLine(lastX, lastY, point[0], point[1], strokePaint);
            lastX = point[0];
            lastY = point[1];
            shown = null;
            invalidate();
            return true;
        }
    }
}

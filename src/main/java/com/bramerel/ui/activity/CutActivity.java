package com.bramerel.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.helper.util.FileLocator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.ads2.BlurCutFragment;
import app.ads2.CutEraserFragment;
import app.eraser.EraserView;
import common.DimenUtil;
import eraser.EraserViewCallback;
import eraser.HistoryListener;
import foto.arte.selfie.camera.filter.beauty.R;
import media.ImageUtils;
import util.MatrixUtils;

/**
 * The cut-out screen. It opens the picked photo ("path", "orientationImage"), or the cropped photo
 * in the private file tmp191119 when no path is given, or the motion tool's lasso ("from" 999: the
 * cut in tmp191119 and its outline "crop_path", whose top left is "boundLeft", "boundTop"). The
 * eraser controls erase and restore parts of it, the blur control smooths its edge. Done writes the
 * cut-out as a PNG to tmp191119, then opens the frame editor on it ("from" -3) or returns RESULT_OK;
 * for the home screen's other entries it also saves the cut-out and opens the share screen on it.
 */
public class CutActivity extends AppCompatActivity implements CutEraserFragment.CutEraserListener,
        HistoryListener, BlurCutFragment.ProgressListener, EraserView.UndoRedoListener {

    public int from;
    public Bitmap bitmap;
    /** Holds the photo and the matrix that eraserView draws it with; it shows the blur preview. */
    public StickerView stickerView;
    public EraserView eraserView;
    public EraserViewCallback eraserViewCallback;
    public CutEraserFragment eraserFragment;
    public BlurCutFragment blurFragment;
    public TextView eraserTab, blurTab;
    /** The seek bar values of the eraser controls. */
    public int size, hardness;
    /** The edge blur in photo pixels; BlurCutFragment's seek bar starts at 10. */
    public int blurRadius = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        from = getIntent().getIntExtra("from", 0);
        bitmap = loadBitmap();
        if (bitmap == null) {
            Toast.makeText(this, R.string.cut_load_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        FrameLayout canvasLayout = findViewById(R.id.fml_cut_canvas);
        stickerView = new StickerView(this, bitmap, new Matrix(), null, null, "cut", null, 0, 0);
        // The sticker only shows the blur preview: its handles (delete, flip, ...) stay out of reach.
        stickerView.setOnTouchListener((v, event) -> true);
        eraserView = new EraserView(this, stickerView);
        canvasLayout.addView(stickerView);
        canvasLayout.addView(eraserView);
        // The photo is fitted to the canvas once the canvas has its size.
        canvasLayout.post(() -> {
            stickerView.transformState.matrix.set(MatrixUtils.createFitMatrix(bitmap, canvasLayout.getWidth(), canvasLayout.getHeight()));
            eraserView.invalidate();
        });
        onSizeChanged(DimenUtil.getInt(this, "sizeEraserCut", 50));
        onHardnessChanged(DimenUtil.getInt(this, "hardnessEraserCut", 50));

        // A recreated screen gets its fragments back from the FragmentManager.
        FragmentManager manager = getSupportFragmentManager();
        eraserFragment = (CutEraserFragment) manager.findFragmentByTag("cut_eraser");
        blurFragment = (BlurCutFragment) manager.findFragmentByTag("cut_blur");
        if (eraserFragment == null) {
            eraserFragment = CutEraserFragment.newInstance(size, hardness);
            blurFragment = new BlurCutFragment();
            manager.beginTransaction().add(R.id.fml_cut_tool, eraserFragment, "cut_eraser")
                    .add(R.id.fml_cut_tool, blurFragment, "cut_blur").commit();
        }
        eraserFragment.setEditorListener(this);
        eraserFragment.setHistoryListener(this);
        blurFragment.setListener(this);

        eraserTab = findViewById(R.id.txt_cut_eraser);
        blurTab = findViewById(R.id.txt_cut_blur);
        eraserTab.setOnClickListener(v -> showEraserTools());
        blurTab.setOnClickListener(v -> showBlurTools());
        findViewById(R.id.btn_cut_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_cut_done).setOnClickListener(v -> saveCut());
        showEraserTools();
    }

    public Bitmap loadBitmap() {
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            Bitmap photo = ImageUtils.decodeUri(this, Uri.parse(path), 1500, 1500);
            return FileLocator.applyOrientation(photo, path, getIntent().getIntExtra("orientationImage", 0));
        }
        if (from != 999) {
            return ImageUtils.decodeFile(getFileStreamPath("tmp191119").getPath(), 1500, 1500);
        }
        // The lasso's cut keeps its size, because the motion tool puts it back at its bounds.
        try (InputStream in = openFileInput("tmp191119")) {
            return clipToLasso(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** The cut kept inside the lasso's outline, whose points are on the photo the lasso was drawn on. */
    public Bitmap clipToLasso(Bitmap cut) {
        ArrayList<Point> outline = getIntent().getParcelableArrayListExtra("crop_path");
        float left = ((Number) getIntent().getExtras().get("boundLeft")).floatValue();
        float top = ((Number) getIntent().getExtras().get("boundTop")).floatValue();
        Path path = new Path();
        path.moveTo(outline.get(0).x - left, outline.get(0).y - top);
        for (Point point : outline) {
            path.lineTo(point.x - left, point.y - top);
        }
        path.close();
        Bitmap clipped = Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cut, 0, 0, paint);
        return clipped;
    }

    /** The cut with its outline blurred by radius pixels; what is transparent stays transparent. */
    public static Bitmap smoothEdge(Bitmap cut, int radius) {
        // BlurMaskFilter takes only a radius above 0.
        if (radius <= 0) {
            return cut;
        }
        Paint blur = new Paint();
        blur.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        int[] offset = new int[2];
        Bitmap edge = cut.extractAlpha(blur, offset);
        Bitmap smooth = Bitmap.createBitmap(cut.getWidth(), cut.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(smooth);
        canvas.drawBitmap(edge, offset[0], offset[1], null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cut, 0, 0, paint);
        return smooth;
    }

    public void saveCut() {
        Bitmap cut = smoothEdge(eraserView.getSourceBitmap(), blurRadius);
        try (FileOutputStream out = openFileOutput("tmp191119", MODE_PRIVATE)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.cut_save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (from == -3) {
            // The cut-frame flow goes on in the frame editor, which reads tmp191119 for fromFrame -3.
            Intent intent = new Intent(this, FrameEditorActivity.class);
            intent.putExtra("fromFrame", -3);
            intent.putExtra("shop", getIntent().getBooleanExtra("shop", false));
            intent.putExtra("typeItem", getIntent().getStringExtra("typeItem"));
            intent.putExtra("package", getIntent().getStringExtra("package"));
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent());
            if (from != -2 && from != 999) {
                // The home screen's other cut entries ignore the result: like its other editors,
                // the cut-out is saved among the app's pictures and the share screen opens on it.
                Uri uri = ImageUtils.saveBitmap(this, cut, System.currentTimeMillis() + ".png", "/" + getString(R.string.directory), true);
                if (uri == null) {
                    Toast.makeText(this, R.string.cut_save_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, SaveAndShareActivity.class);
                intent.putExtra("KEY_CHOOSE", uri.toString());
                startActivity(intent);
            }
        }
        finish();
    }

    public void showEraserTools() {
        getSupportFragmentManager().beginTransaction().show(eraserFragment).hide(blurFragment).commit();
        eraserTab.setSelected(true);
        blurTab.setSelected(false);
        stickerView.setVisibility(View.GONE);
        eraserView.setVisibility(View.VISIBLE);
    }

    /** Shows the cut with its edge smoothed, as done will write it. */
    public void showBlurTools() {
        getSupportFragmentManager().beginTransaction().show(blurFragment).hide(eraserFragment).commit();
        eraserTab.setSelected(false);
        blurTab.setSelected(true);
        eraserView.setVisibility(View.GONE);
        stickerView.setVisibility(View.VISIBLE);
        onBlurChanged(blurRadius);
    }

    @Override
    public void onBlurChanged(int value) {
        blurRadius = value;
        stickerView.bitmap = smoothEdge(eraserView.getSourceBitmap(), value);
        stickerView.invalidate();
    }

    @Override
    public void onSizeChanged(int size) {
        this.size = size;
        // As in the frame editor's eraser, the seek bar's 0 to 100 span up to a fifth of the width.
        eraserView.setSizeEraser(size * (bitmap.getWidth() / 5) / 100);
    }

    @Override
    public void onSizeStop() {
        DimenUtil.putInt(this, "sizeEraserCut", size);
    }

    @Override
    public void onHardnessChanged(int hardness) {
        this.hardness = hardness;
        eraserView.setHardnessEraser(hardness);
    }

    @Override
    public void onHardnessStop() {
        DimenUtil.putInt(this, "hardnessEraserCut", hardness);
    }

    @Override
    public void onRedrawMode() {
        eraserView.setMode(3);
    }

    @Override
    public void onEraserMode() {
        eraserView.setMode(2);
    }

    /** False is zoom mode, where one finger pans; true goes back to the last drawing mode. */
    @Override
    public void setZoomEnabled(boolean drawing) {
        if (drawing) {
            eraserView.setMode(eraserView.mode);
            // Zoom mode turned undo and redo off.
            eraserView.notifyStageChanged();
            eraserView.notifyRedoState();
        } else {
            eraserView.setMode(4);
        }
    }

    @Override
    public void attach(EraserViewCallback callback) {
        eraserViewCallback = callback;
        eraserView.setUndoRedoStageChangeListener(this);
        eraserView.notifyStageChanged();
        eraserView.notifyRedoState();
    }

    @Override
    public void onUndo() {
        eraserView.undo();
    }

    @Override
    public void onRedo() {
        eraserView.redo();
    }

    @Override
    public void onUndoEnabled() {
        eraserViewCallback.setUndoEnabled(true);
    }

    @Override
    public void onUndoDisabled() {
        eraserViewCallback.setUndoEnabled(false);
    }

    @Override
    public void onRedoEnabled() {
        eraserViewCallback.setRedoEnabled(true);
    }

    @Override
    public void onRedoDisabled() {
        eraserViewCallback.setRedoEnabled(false);
    }
}

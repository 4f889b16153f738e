/*
 * Tints the masked part of the image in a chosen colour. source is the untouched copy, mask holds
 * the painted strokes in the current colour, and work is what is shown. render redraws source into
 * work, then the mask through the tint paint, whose alpha is the opacity. setColor recolours
 * strokes already painted, and erase mode clears mask pixels. In the hair colour mode work is the
 * activity's own bitmap, so each render changes it directly. release hides the panel and frees the
 * copies but never the activity's bitmap.
 */
package tools;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.editor.velnevia.StartPointSeekBar;
import com.bramerel.ui.activity.VelneViaActivity;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

import app.ui.picker.ColorListAdapter;
import color.ColorItem;
import foto.arte.selfie.camera.filter.beauty.R;

/**
 * Paints (or erases) a mask on the image with a finger and tints the masked area in the chosen
 * colour at the chosen opacity. In the hair colour mode the tint is drawn straight into the
 * activity's bitmap and the tool stays open until the image is saved.
 */
public class SkinColorTool extends BaseTool {

    private final Bitmap source;
    private final Bitmap work;
    private final Canvas workCanvas;
    /**
     * Transparent where nothing is painted; painted pixels carry the current colour.
     */
    private final Bitmap mask;
    private final Canvas maskCanvas;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its alpha is the opacity used to draw the mask over the image.
     */
    private final Paint tint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final View skinPanel;
    private final View drawButton;
    private final View eraseButton;
    private final StartPointSeekBar sizeBar;
    private int color;
    private float lastX;
    private float lastY;
    /**
     * True from the first finger down until a second finger or a cancel.
     */
    private boolean painting;

    public SkinColorTool(Bitmap bitmap, VelneViaActivity activity, ScaleImage imageView) {
        super(activity, imageView);
        source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // In the hair colour mode this is the activity's bitmap itself, not a copy.
        work = activity.hairColorMode ? activity.bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(work);
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(mask);
        brush.setStrokeCap(Paint.Cap.ROUND);

        skinPanel = activity.findViewById(R.id.ctl_editor_skin_color);
        skinPanel.setVisibility(View.VISIBLE);
        // The main panel is hidden only outside the hair colour mode.
        if (!activity.hairColorMode) hideMain();
        activity.findViewById(R.id.btnSkinApply).setOnClickListener(v -> apply());
        activity.findViewById(R.id.btnSkinCancel).setOnClickListener(v -> dismiss(false));
        drawButton = activity.findViewById(R.id.btnSkinDraw);
        eraseButton = activity.findViewById(R.id.btnSkinErase);
        drawButton.setOnClickListener(v -> setErase(false));
        eraseButton.setOnClickListener(v -> setErase(true));
        // The tool starts in draw mode.
        setErase(false);

        sizeBar = activity.findViewById(R.id.seekbarSkinSize);
        // The brush radius runs from 4 to 60 view units and starts at 20.
        sizeBar.setRange(4, 60);
        sizeBar.setProgress(20);
        StartPointSeekBar opacityBar = activity.findViewById(R.id.seekbarSkinOpacity);
        opacityBar.setRange(0, 100);
        opacityBar.setProgress(50);
        // About half opacity, matching the bar's 50.
        tint.setAlpha(128);
        opacityBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, long progress) {
                // Percent to alpha with integer division: 40 gives 102, 100 gives 255 and 0 gives
                // 0.
                tint.setAlpha((int) (progress * 255 / 100));
                render();
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            }
        });

        final ArrayList<ColorItem> colors = new ArrayList<>();
        for (String value : activity.getResources().getStringArray(R.array.velnevia_colors)) colors.add(new ColorItem(value, false));
        ColorListAdapter colorAdapter = new ColorListAdapter(colors, activity, position -> {
            // Position 0 sets no colour here.
            if (position > 0) setColor(Color.parseColor(colors.get(position).getColor()));
        });
        colorAdapter.setCallback(this::openColorPicker);
        // The list starts with item 1 selected and uses its colour.
        colorAdapter.selectedPosition = 1;
        RecyclerView colorList = activity.findViewById(R.id.rvSkinColors);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        setColor(Color.parseColor(colors.get(1).getColor()));

        imageView.setImageBitmap(work);
        imageView.setOnTouchListener(this::onTouch);
        activity.busy = false;
    }

    private void setErase(boolean erase) {
        // CLEAR makes strokes wipe mask pixels; null paints normally.
        brush.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        drawButton.setSelected(!erase);
        eraseButton.setSelected(erase);
    }

    /** The painted area takes the new colour too. */
    private void setColor(int color) {
        this.color = color;
        brush.setColor(color);
        // SRC_IN keeps the mask's alpha and replaces its colour, so painted areas take the new
        // colour and unpainted ones stay clear.
        maskCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        render();
    }

    private void openColorPicker() {
        ColorPickerDialogBuilder.with(activity)
                .setTitle(activity.getString(R.string.choose_color))
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("OK", (dialog, selectedColor, allColors) -> setColor(selectedColor))
                .setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {
                })
                .build().show();
    }

    /** One finger paints or erases the mask, a brush of the size bar's value in view pixels; more fingers zoom. */
    private boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) painting = true;
        // A second finger or a cancel stops painting until the next first finger.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_CANCEL) painting = false;
        if (!painting) return false;
        float[] point = toBitmap(event.getX(), event.getY());
        // Example: bar 20 at density 3 is 60 view pixels; at an image scale of 2 that is 30 bitmap
        // pixels.
        float radius = sizeBar.getProgress() * activity.getResources().getDisplayMetrics().density / imageScale();
        // The stroke width is the diameter, and with round caps a line matches the stamped circle.
        brush.setStrokeWidth(radius * 2);
        if (action == MotionEvent.ACTION_DOWN) {
            // The first touch stamps a dot, since a tap has no line to draw.
            maskCanvas.drawCircle(point[0], point[1], radius, brush);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Each move joins the last point to the new one, so fast strokes leave no gaps.
            maskCanvas.drawLine(lastX, lastY, point[0], point[1], brush);
        }
        lastX = point[0];
        lastY = point[1];
        render();
        return true;
    }

    private void render() {
        draw(workCanvas);
        imageView.invalidate();
    }

    private void draw(Canvas canvas) {
        // source is drawn first each time, so the tint replaces the last one rather than piling
        // up.
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, tint);
    }

    /** Draws the tinted image into the activity's bitmap, as it stands (the hair colour mode, before saving). */
    public void applyColor() {
        // Draws into the activity's bitmap directly, without touching work.
        draw(new Canvas(activity.bitmap));
    }

    @Override
    void apply() {
        activity.applyResult(work);
    }

    @Override
    void release() {
        skinPanel.setVisibility(View.GONE);
        source.recycle();
        mask.recycle();
        // In the hair colour mode work is the activity's bitmap, so it is not freed.
        if (work != activity.bitmap) work.recycle();
    }
}

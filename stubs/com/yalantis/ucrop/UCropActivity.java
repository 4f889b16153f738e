// Working replacement for uCrop (served only for the pre-AndroidX support library): called members only.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/** Shows the source image; a drag marks the region to keep; "Crop" writes it to the output Uri. */
public class UCropActivity extends Activity {
    private Bitmap source;
    private CropArea area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", "cannot read the image"));
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        area = new CropArea(this);
        root.addView(area, new LinearLayout.LayoutParams(-1, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndFinish());
        root.addView(crop);
        setContentView(root);
    }

    /** Writes the marked region of the source (all of it when nothing is marked) as a PNG. */
    public void cropAndFinish() {
        Rect region = area.sourceRegion();
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap result = Bitmap.createBitmap(source, region.left, region.top, region.width(), region.height());
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            // Always written as PNG at quality 100. uCrop itself writes the format and quality set
            // in its options, which default to JPEG at 90.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The result holds only the output Uri. uCrop's result also carries the crop's aspect
            // ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", e.toString()));
        }
        finish();
    }

    class CropArea extends View {
        final Paint paint = new Paint();
        final RectF image = new RectF();
        final RectF marked = new RectF();
        float downX, downY;

        CropArea(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        /** The marked rectangle in source pixels, clipped to the image. */
        Rect sourceRegion() {
            float scale = source.getWidth() / Math.max(1f, image.width());
            RectF r = new RectF(marked);
            if (r.width() < 1 || r.height() < 1 || !r.intersect(image)) {
                r.set(image);
            }
            Rect out = new Rect(Math.round((r.left - image.left) * scale), Math.round((r.top - image.top) * scale),
                    Math.round((r.right - image.left) * scale), Math.round((r.bottom - image.top) * scale));
            out.intersect(0, 0, source.getWidth(), source.getHeight());
            if (out.isEmpty()) {
                out.set(0, 0, source.getWidth(), source.getHeight());
            }
            return out;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
            float w = source.getWidth() * scale, h = source.getHeight() * scale;
            image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(source, null, image, null);
            canvas.drawRect(marked.isEmpty() ? image : marked, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
            }
            marked.set(Math.min(downX, e.getX()), Math.min(downY, e.getY()), Math.max(downX, e.getX()), Math.max(downY, e.getY()));
            invalidate();
            return true;
        }
    }
}

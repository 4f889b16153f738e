package app.text;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.view.TextStickerEditText;

/** Fonts and drawing of text stickers. */
public class TextRenderer {

    /** Shows the font in the editor and keeps it, with its asset path, in the sticker's data. */
    public static void applyFont(Typeface typeface, TextStickerEditText editor, TextData data, String fontPath, Activity activity) {
        editor.setTypeface(typeface);
        data.setFontPath(fontPath, activity);
    }

    /**
     * Lays the sticker's text out as wide as its widest line, wrapped at width as on screen, in
     * the paint's alignment.
     */
    public static StaticLayout layout(TextData data, int width) {
        TextPaint paint = new TextPaint(data.paint);
        Layout.Alignment alignment = paint.getTextAlign() == Paint.Align.CENTER ? Layout.Alignment.ALIGN_CENTER
                : paint.getTextAlign() == Paint.Align.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        paint.setTextAlign(Paint.Align.LEFT);
        int lineWidth = (int) Math.ceil(Math.min(width, Layout.getDesiredWidth(data.text, paint)));
        return new StaticLayout(data.text, paint, Math.max(1, lineWidth), alignment, 1f, 0f, false);
    }

    /** Where the text lies in the sticker's own coordinates: (x, y) is its top left, centre or right. */
    public static void getBounds(TextData data, Layout layout, RectF bounds) {
        float left = data.x;
        if (data.paint.getTextAlign() == Paint.Align.CENTER) {
            left -= layout.getWidth() / 2f;
        } else if (data.paint.getTextAlign() == Paint.Align.RIGHT) {
            left -= layout.getWidth();
        }
        bounds.set(left, data.y, left + layout.getWidth(), data.y + layout.getHeight());
    }

    /** Draws the sticker's text in its own coordinates, with its background colour behind it. */
    public static void draw(Canvas canvas, TextData data, int width) {
        if (data.text.isEmpty()) {
            return;
        }
        StaticLayout layout = layout(data, width);
        RectF bounds = new RectF();
        getBounds(data, layout, bounds);
        if (Color.alpha(data.getBackgroundColor()) > 0) {
            Paint background = new Paint();
            background.setColor(data.getBackgroundColor());
            canvas.drawRect(bounds, background);
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        layout.draw(canvas);
        canvas.restore();
    }
}

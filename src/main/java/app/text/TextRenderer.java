package app.text;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
     * Draws the sticker's text, wrapped at width as on screen, with its top left at (x, y) of the
     * sticker's own coordinates and its background colour behind it.
     */
    public static void draw(Canvas canvas, TextData data, int width) {
        if (data.text.isEmpty()) {
            return;
        }
        TextPaint paint = new TextPaint(data.paint);
        Layout.Alignment alignment = paint.getTextAlign() == Paint.Align.CENTER ? Layout.Alignment.ALIGN_CENTER
                : paint.getTextAlign() == Paint.Align.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        paint.setTextAlign(Paint.Align.LEFT);
        StaticLayout layout = new StaticLayout(data.text, paint, width, alignment, 1f, 0f, false);
        canvas.save();
        canvas.translate(data.x, data.y);
        if (Color.alpha(data.getBackgroundColor()) > 0) {
            Paint background = new Paint();
            background.setColor(data.getBackgroundColor());
            canvas.drawRect(0, 0, layout.getWidth(), layout.getHeight(), background);
        }
        layout.draw(canvas);
        canvas.restore();
    }
}

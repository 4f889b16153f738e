/*
 * Draws one text sticker from its TextData: the text is laid out at the view's width and painted
 * through the data's matrix, and a frame is drawn round the text's bounds while the sticker is
 * selected.
 */
package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

import app.text.TextRenderer;

/** A text sticker: its TextData drawn under its matrix, framed while selected. */
public class TextStickerView extends DecorateView {
    private TextData textData;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
    }

    public TextData getTextData() {
        return textData;
    }

    public void setTextData(TextData textData) {
        this.textData = textData;
        invalidate();
    }

    @Override
    public BaseData getData() {
        return textData;
    }

    @Override
    public void getContentBounds(RectF bounds) {
        // The bounds come from a layout at the current view width, the same one onDraw paints, and
        // are in the sticker's own coordinates before its matrix applies.
        TextRenderer.getBounds(textData, TextRenderer.layout(textData, getWidth()), bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Concatenating the matrix first makes the text and the frame move, turn and scale
        // together; the restore below undoes it for later drawing.
        canvas.concat(textData.getMatrix());
        TextRenderer.draw(canvas, textData, getWidth());
        if (viewSelected) {
            RectF bounds = new RectF();
            getContentBounds(bounds);
            canvas.drawRect(bounds, framePaint);
        }
        canvas.restore();
    }
}

package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Color;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import font.FontCache;

/**
 * One text sticker: its text, paint, font, background and top-left point (x, y), all kept in a
 * Bundle when the screen is rebuilt.
 */
public class TextData extends BaseData {
    /** First cell of the background palette: no background. */
    public static int backgroundColors = Color.TRANSPARENT;

    public MyPaint paint = new MyPaint();
    public String text = "";
    public float x;
    public float y;
    private String fontPath;
    private int backgroundColor = Color.TRANSPARENT;
    private int backgroundAlpha = 255;

    public TextData() {
    }

    public TextData(float textSize) {
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
    }

    public void copyFrom(TextData other) {
        paint.set(other.paint);
        text = other.text;
        x = other.x;
        y = other.y;
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        matrix = new MyMatrix(other.matrix);
        baseMatrix = other.baseMatrix == null ? null : new MyMatrix(other.baseMatrix);
    }

    /** Whether the sticker was never moved: its text then stands where (x, y) puts it. */
    public boolean isMatrixUnset() {
        return matrix.isIdentity();
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath, Context context) {
        this.fontPath = fontPath;
        paint.setTypeface(FontCache.get(context, fontPath));
    }

    /** The chosen colour with the background alpha, or transparent when none is chosen. */
    public int getBackgroundColor() {
        if (backgroundColor == Color.TRANSPARENT) {
            return Color.TRANSPARENT;
        }
        return (backgroundColor & 0xFFFFFF) | (backgroundAlpha << 24);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /** Sets the text colour under the current alpha and returns the colour that results. */
    public int setTextColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }
}

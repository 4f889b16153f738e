/*
 * Sets the main font asset on every instance made through the layout constructor, taking the
 * Typeface from FontCache so the asset is loaded only once.
 */
package com.bramerel.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import font.FontCache;

/** A TextView in the app's main font. */
public class TextViewMainFont extends AppCompatTextView {
    public static final String MAIN_FONT = "font_text/ahundredmiles.ttf";

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get(context, MAIN_FONT));
    }
}

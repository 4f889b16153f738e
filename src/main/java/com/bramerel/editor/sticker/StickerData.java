package com.bramerel.editor.sticker;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/** The placement of an image sticker: its matrix, and where its bitmap's top left lies before it. */
public class StickerData extends BaseData {
    public float left;
    public float top;
}

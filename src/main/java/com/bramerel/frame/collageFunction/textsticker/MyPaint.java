package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The paint of a text sticker, kept in a Bundle with its colour, alpha, size and alignment. The
 * typeface is not kept: TextData keeps the font's asset path and sets it again.
 */
public class MyPaint extends Paint implements Serializable {

    public MyPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }

    /** 0 left, 1 centre, 2 right: the alignment index of the text editor. */
    public static int alignmentIndexOf(Paint paint) {
        return paint.getTextAlign().ordinal();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getColor());
        out.writeFloat(getTextSize());
        out.writeInt(getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException {
        setAntiAlias(true);
        setColor(in.readInt());
        setTextSize(in.readFloat());
        setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}

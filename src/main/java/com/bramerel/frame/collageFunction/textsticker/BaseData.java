package com.bramerel.frame.collageFunction.textsticker;

import java.io.Serializable;

/** What a sticker keeps of itself: the matrix that places it over the photo. */
public class BaseData implements Serializable {
    public MyMatrix matrix = new MyMatrix();
    /**
     * The sticker's placement over the photo it follows, before the photo's own transform; null
     * until the sticker has been placed over one.
     */
    public MyMatrix baseMatrix;

    public MyMatrix getMatrix() {
        return matrix;
    }

    public MyMatrix getBaseMatrix() {
        return baseMatrix;
    }
}

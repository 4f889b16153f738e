package com.bramerel.frame.collageFunction.textsticker;

import java.io.Serializable;

/** What a sticker keeps of itself: the matrix that places it over the photo. */
public class BaseData implements Serializable {
    public MyMatrix matrix = new MyMatrix();

    public MyMatrix getMatrix() {
        return matrix;
    }
}

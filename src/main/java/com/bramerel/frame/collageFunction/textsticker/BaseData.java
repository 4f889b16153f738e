package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * What a sticker keeps of itself: the matrix that places it over the photo, and that placement
 * relative to the photo, so that the sticker follows when the photo is moved.
 */
public class BaseData implements Serializable {
    public MyMatrix matrix = new MyMatrix();
    /** The matrix without the photo's transform; null until the sticker was first let go. */
    public MyMatrix baseMatrix;

    public MyMatrix getMatrix() {
        return matrix;
    }

    /** Keeps the placement relative to the photo's transform (the sticker's matrix is base, then transform). */
    public void applyMatrix(Matrix transform) {
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        baseMatrix = new MyMatrix(matrix);
        baseMatrix.postConcat(inverse);
    }

    public MyMatrix getBaseMatrix() {
        return baseMatrix;
    }
}

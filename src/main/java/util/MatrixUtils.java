package util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MatrixUtils {

    /** Scales the bitmap, aspect ratio kept, to fit a width x height box and centres it there. */
    public static Matrix createFitMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return matrix;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /** The matrix's scale, rotation left aside. */
    public static float getScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** A matrix from nine comma-separated values in Matrix.getValues order. */
    public static Matrix parseMatrix(String values) {
        String[] parts = values.split(",");
        float[] v = new float[9];
        for (int i = 0; i < 9; i++) {
            v[i] = Float.parseFloat(parts[i].trim());
        }
        Matrix matrix = new Matrix();
        matrix.setValues(v);
        return matrix;
    }
}

package tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A mesh change of one area (the waist and hips tools): undo draws the area as it was, redo draws
 * it through the mesh again.
 */
class MeshStep implements BaseTool.Step {
    private final Canvas canvas;
    private final Bitmap crop;
    private final float[] vertices;
    private final int cols;
    private final int rows;
    private final float left;
    private final float top;

    MeshStep(Canvas canvas, Bitmap crop, float[] vertices, int cols, int rows, float left, float top) {
        this.canvas = canvas;
        this.crop = crop;
        this.vertices = vertices;
        this.cols = cols;
        this.rows = rows;
        this.left = left;
        this.top = top;
    }

    @Override
    public void undo() {
        canvas.drawBitmap(crop, left, top, null);
    }

    @Override
    public void redo() {
        Bitmap warped = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(warped).drawBitmapMesh(crop, cols, rows, vertices, 0, null, 0, null);
        canvas.drawBitmap(warped, left, top, null);
        warped.recycle();
    }

    @Override
    public void release() {
        crop.recycle();
    }
}

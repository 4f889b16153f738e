/*
 * Builds collage templates, each LayoutPiece holding the cell rectangles of one template in pixels
 * for a given width and height. create picks a template class by type number, or with isHoz lets
 * createVariant copy a single piece out of the full LayoutType0 set and record its aspect in the
 * static ratio. The add helpers let template classes describe cells as fractions of the frame, and
 * grid turns cell counts per row or column into those fractions.
 */
package app.collage.layout;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.common.ContextInitializer;

public class CollageLayout {

    public List<LayoutPiece> cells;

    public static float ratio = 1f;

    /**
     * Types 1 to 15 are handled; any other type returns null, so callers must check the result.
     */
    public static CollageLayout create(Context context, int type, int width, int height, boolean isHoz) {
        ContextInitializer.init(context);
        if (isHoz) {
            return createVariant(type, width, height);
        }
        if (type == 1) {
            return new LayoutType1(width, height);
        } else if (type == 2) {
            return new LayoutType2(width, height);
        } else if(type == 3){
            return new LayoutType3(width, height);
        } else if(type == 4){
            return new LayoutType4(width, height);
        } else if(type == 5){
            return new LayoutType5(width, height);
        } else if(type == 6){
            return new LayoutType6(width, height);
        } else if(type == 7){
            return new LayoutType7(width, height);
        } else if(type == 8){
            return new LayoutType8(width, height);
        } else if(type == 9){
            return new LayoutType9(width, height);
        } else if(type == 10){
            return new LayoutType10(width, height);
        } else if(type == 11){
            return new LayoutType11(width, height);
        } else if(type == 12){
            return new LayoutType12(width, height);
        } else if(type == 13){
            return new LayoutType13(width, height);
        } else if(type == 14){
            return new LayoutType14(width, height);
        } else if(type == 15){
            return new LayoutType15(width, height);
        }
        return null;
    }

    public static CollageLayout createVariant(int type, int width, int height) {
        CollageLayout layout = new CollageLayout();
        layout.cells = new ArrayList<>();
        // The variant keeps only the chosen piece of layoutAll. Types outside 1 to 9 leave cells
        // empty and ratio unchanged.
        CollageLayout layoutAll = new LayoutType0(width, height);
        if (type == 1) {
            layout.cells.add(layoutAll.cells.get(0));
            // ratio is static, so every layout sees the value from the latest createVariant call.
            ratio = 0.7f;
        } else if (type == 2) {
            // Some types choose between a portrait and a landscape piece: with width 100 and
            // height 200, type 2 takes piece 2, otherwise piece 1.
            layout.cells.add(layoutAll.cells.get(height > width ? 2 : 1));
            ratio = 1f;
        } else if (type == 3) {
            layout.cells.add(layoutAll.cells.get(3));
            ratio = 0.95f;
        } else if (type == 4) {
            layout.cells.add(layoutAll.cells.get(4));
            ratio = 1f;
        } else if (type == 5) {
            layout.cells.add(layoutAll.cells.get(5));
            ratio = 0.95f;
        } else if (type == 6) {
            layout.cells.add(layoutAll.cells.get(height > width ? 6 : 7));
            ratio = 1f;
        } else if (type == 7) {
            layout.cells.add(layoutAll.cells.get(height > width ? 8 : 9));
            ratio = 1f;
        } else if (type == 8) {
            layout.cells.add(layoutAll.cells.get(10));
            ratio = 1f;
        } else if (type == 9) {
            layout.cells.add(layoutAll.cells.get(11));
            ratio = 1f;
        }

        return layout;
    }

    /**
     * Adds a template of rectangular cells, four fractions of the width and height each (left,
     * top, right, bottom). Cells that meet share the very coordinates, so their dividers can be
     * found and dragged.
     */
    public LayoutPiece addCells(int width, int height, float... fractions) {
        // fractions come in groups of four, and each rectangle is stored as four corners clockwise
        // from top left. For width 100, height 200 and fractions 0, 0, 0.5, 1 the cell spans (0,0)
        // to (50,200).
        List<PointF[]> shapes = new ArrayList<>();
        for (int i = 0; i < fractions.length; i += 4) {
            float left = fractions[i] * width, top = fractions[i + 1] * height;
            float right = fractions[i + 2] * width, bottom = fractions[i + 3] * height;
            shapes.add(new PointF[]{new PointF(left, top), new PointF(right, top), new PointF(right, bottom), new PointF(left, bottom)});
        }
        // cells is created on first use; each call appends one piece holding all its rectangles.
        if (cells == null) {
            cells = new ArrayList<>();
        }
        LayoutPiece piece = new LayoutPiece(shapes);
        cells.add(piece);
        return piece;
    }

    /** Rows of equal height, row i split into counts[i] equal cells, in reading order. */
    public LayoutPiece addRows(int width, int height, int... counts) {
        return addCells(width, height, grid(false, counts));
    }

    /** Columns of equal width, column i split into counts[i] equal cells. */
    public LayoutPiece addColumns(int width, int height, int... counts) {
        return addCells(width, height, grid(true, counts));
    }

    /** addRows with every cell cut to the shape Icon.icons[icon]. */
    public LayoutPiece addShapes(int width, int height, int icon, int... counts) {
        LayoutPiece piece = addRows(width, height, counts);
        // One CellShape per rectangle, in the same order as shapes.
        for (int i = 0; i < piece.shapes.size(); i++) {
            piece.cellShapes.add(new CellShape(icon, i));
        }
        return piece;
    }

    private static float[] grid(boolean columns, int... counts) {
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        // Each cell takes four fractions. For rows with counts 1, 2: total is 3, row 0 gives (0,
        // 0, 1, 0.5), row 1 gives (0, 0.5, 0.5, 1) and (0.5, 0.5, 1, 1).
        float[] fractions = new float[total * 4];
        int k = 0;
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts[i]; j++) {
                float[] cell = {(float) j / counts[i], (float) i / counts.length, (float) (j + 1) / counts[i], (float) (i + 1) / counts.length};
                // XOR with 1 swaps indices 0 and 1, and 2 and 3, so the row cell (0, 0, 1, 0.5)
                // becomes (0, 0, 0.5, 1), a left column of full height.
                for (int c = 0; c < 4; c++) {
                    // Columns swap the axes: (x, y) of a cell in rows becomes (y, x).
                    fractions[k++] = columns ? cell[c ^ 1] : cell[c];
                }
            }
        }
        return fractions;
    }
}

/*
 * Holds one template's cell outlines, each a PointF array of corners, with per-cell shape cuts, an
 * optional per-cell parameter table and a main cell index.
 */
package app.collage.layout;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class LayoutPiece {

    public List<PointF[]> shapes;
    public boolean selected = false;
    public int[][] rows = null;
    public List<CellShape> cellShapes = new ArrayList<>();

    /**
     * -1 means no main cell; setMainIndex ignores indexes outside shapes.
     */
    public int mainIndex = -1;

    public boolean showGuides = true;

    public LayoutPiece(List<PointF[]> shapes) {
        this.shapes = shapes;
    }

    public int getMainIndex() {
        return mainIndex;
    }

    public boolean getType() {
        return selected;
    }

    public int[] getShapeParams(int index) {
        // Returns null when rows is unset or the index falls outside it.
        if (rows != null && index < rows.length && index >= 0)
            return rows[index];
        return null;
    }

    public void setMainIndex(int mainIndex) {
        if (mainIndex >= 0 && mainIndex < shapes.size()) {
            this.mainIndex = mainIndex;
        }
    }


}

package app.collage.layout;

public class CellShape {
    public int cellIndex;
    public int iconIndex;
    /**
     * Takes the icon before the cell, the reverse of the field order.
     */
    public CellShape(int iconIndex, int cellIndex) {
        this.cellIndex = cellIndex;
        this.iconIndex = iconIndex;
    }
}

package app.collage.layout;

public class GridSpan {
    public int row;
    public int column;
    /**
     * Takes column before row, the reverse of the field order.
     */
    public GridSpan(int column, int row) {
        this.row = row;
        this.column = column;
    }
}

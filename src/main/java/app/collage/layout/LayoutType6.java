package app.collage.layout;

/** The templates for 6 photos; the last one cuts each photo to a shape. */
public class LayoutType6 extends CollageLayout {

    public LayoutType6(int width, int height) {
        addRows(width, height, 3, 3);
        addRows(width, height, 2, 2, 2);
        addRows(width, height, 1, 2, 3);
        addColumns(width, height, 3, 3);
        addColumns(width, height, 2, 1, 3);
        addShapes(width, height, 0, 3, 3);
    }
}

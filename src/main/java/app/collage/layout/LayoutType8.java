package app.collage.layout;

/** The templates for 8 photos; the last one cuts each photo to a shape. */
public class LayoutType8 extends CollageLayout {

    public LayoutType8(int width, int height) {
        addRows(width, height, 4, 4);
        addRows(width, height, 2, 2, 2, 2);
        addRows(width, height, 3, 2, 3);
        addColumns(width, height, 3, 2, 3);
        addShapes(width, height, 0, 3, 2, 3);
    }
}

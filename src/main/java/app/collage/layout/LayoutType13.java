package app.collage.layout;

/** The templates for 13 photos; the last one cuts each photo to a shape. */
public class LayoutType13 extends CollageLayout {

    public LayoutType13(int width, int height) {
        addRows(width, height, 4, 5, 4);
        addRows(width, height, 3, 4, 3, 3);
        addColumns(width, height, 4, 5, 4);
        addShapes(width, height, 0, 4, 5, 4);
    }
}

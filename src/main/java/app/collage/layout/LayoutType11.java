package app.collage.layout;

/** The templates for 11 photos; the last one cuts each photo to a shape. */
public class LayoutType11 extends CollageLayout {

    public LayoutType11(int width, int height) {
        addRows(width, height, 4, 3, 4);
        addRows(width, height, 3, 3, 3, 2);
        addColumns(width, height, 4, 3, 4);
        addShapes(width, height, 0, 4, 3, 4);
    }
}

package app.collage.layout;

/** The templates for 9 photos; the last one cuts each photo to a shape. */
public class LayoutType9 extends CollageLayout {

    public LayoutType9(int width, int height) {
        addRows(width, height, 3, 3, 3);
        addRows(width, height, 2, 3, 4);
        addColumns(width, height, 4, 1, 4);
        addShapes(width, height, 0, 3, 3, 3);
    }
}

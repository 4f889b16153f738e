package app.collage.layout;

/** The templates for 7 photos; the last one cuts each photo to a shape. */
public class LayoutType7 extends CollageLayout {

    public LayoutType7(int width, int height) {
        addRows(width, height, 3, 1, 3);
        addRows(width, height, 2, 3, 2);
        addColumns(width, height, 3, 4);
        addRows(width, height, 4, 3);
        addShapes(width, height, 0, 2, 3, 2);
    }
}

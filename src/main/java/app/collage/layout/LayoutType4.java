package app.collage.layout;

/** The templates for 4 photos; the last one cuts each photo to a shape. */
public class LayoutType4 extends CollageLayout {

    public LayoutType4(int width, int height) {
        addRows(width, height, 2, 2);
        addRows(width, height, 1, 3);
        addRows(width, height, 3, 1);
        addColumns(width, height, 1, 3);
        addColumns(width, height, 3, 1);
        addRows(width, height, 1, 2, 1);
        addShapes(width, height, 0, 2, 2);
    }
}

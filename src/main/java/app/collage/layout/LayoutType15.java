package app.collage.layout;

/** The templates for 15 photos; the last one cuts each photo to a shape. */
public class LayoutType15 extends CollageLayout {

    public LayoutType15(int width, int height) {
        addRows(width, height, 5, 5, 5);
        addRows(width, height, 3, 3, 3, 3, 3);
        addColumns(width, height, 4, 3, 4, 4);
        addShapes(width, height, 0, 5, 5, 5);
    }
}

package app.collage.layout;

/** The templates for 10 photos; the last one cuts each photo to a shape. */
public class LayoutType10 extends CollageLayout {

    public LayoutType10(int width, int height) {
        addRows(width, height, 3, 4, 3);
        addRows(width, height, 2, 3, 3, 2);
        addColumns(width, height, 5, 5);
        addShapes(width, height, 0, 3, 4, 3);
    }
}

package app.collage.layout;

/** The templates for 12 photos; the last one cuts each photo to a shape. */
public class LayoutType12 extends CollageLayout {

    public LayoutType12(int width, int height) {
        addRows(width, height, 4, 4, 4);
        addRows(width, height, 3, 3, 3, 3);
        addColumns(width, height, 2, 4, 4, 2);
        addShapes(width, height, 0, 4, 4, 4);
    }
}

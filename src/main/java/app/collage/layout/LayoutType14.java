package app.collage.layout;

/** The templates for 14 photos; the last one cuts each photo to a shape. */
public class LayoutType14 extends CollageLayout {

    public LayoutType14(int width, int height) {
        addRows(width, height, 5, 4, 5);
        addRows(width, height, 4, 3, 3, 4);
        addColumns(width, height, 5, 4, 5);
        addShapes(width, height, 0, 5, 4, 5);
    }
}

package app.collage.layout;

/** The templates for 3 photos; the last one cuts each photo to a shape. */
public class LayoutType3 extends CollageLayout {

    public LayoutType3(int width, int height) {
        addRows(width, height, 1, 2);
        addRows(width, height, 2, 1);
        addColumns(width, height, 1, 2);
        addColumns(width, height, 2, 1);
        addRows(width, height, 3);
        addRows(width, height, 1, 1, 1);
        addShapes(width, height, 0, 1, 2);
    }
}

package app.collage.layout;

/** The templates for 2 photos; the last one cuts each photo to a shape. */
public class LayoutType2 extends CollageLayout {

    public LayoutType2(int width, int height) {
        addRows(width, height, 2);
        addRows(width, height, 1, 1);
        addShapes(width, height, 0, 2);
    }
}

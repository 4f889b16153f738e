package app.collage.layout;

/** The templates for one photo: whole, then cut to a heart and to a circle. */
public class LayoutType1 extends CollageLayout {

    public LayoutType1(int width, int height) {
        addRows(width, height, 1);
        addShapes(width, height, 0, 1);
        addShapes(width, height, 1, 1);
    }
}

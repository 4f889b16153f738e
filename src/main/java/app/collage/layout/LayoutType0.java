package app.collage.layout;

/**
 * The starting places of the photos of a scrapbook, one template per photo count in the order
 * createVariant takes them: 1, 2 (wide), 2 (tall), 3, 4, 5, 6 (tall), 6 (wide), 7 (tall),
 * 7 (wide), 8, 9.
 */
public class LayoutType0 extends CollageLayout {

    public LayoutType0(int width, int height) {
        addRows(width, height, 1);
        addRows(width, height, 2);
        addRows(width, height, 1, 1);
        addRows(width, height, 1, 2);
        addRows(width, height, 2, 2);
        addRows(width, height, 2, 1, 2);
        addRows(width, height, 2, 2, 2);
        addRows(width, height, 3, 3);
        addRows(width, height, 2, 3, 2);
        addRows(width, height, 4, 3);
        addRows(width, height, 3, 2, 3);
        addRows(width, height, 3, 3, 3);
    }
}

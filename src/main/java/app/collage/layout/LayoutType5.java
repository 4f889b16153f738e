package app.collage.layout;

/** The templates for 5 photos; the last one cuts each photo to a shape. */
public class LayoutType5 extends CollageLayout {

    public LayoutType5(int width, int height) {
        addRows(width, height, 2, 3);
        addRows(width, height, 3, 2);
        addColumns(width, height, 2, 3);
        addColumns(width, height, 2, 1, 2);
        // Four quarters and a round cell over their middle, drawn on top with a gap around
        // it; its overlap leaves no dividers to drag.
        LayoutPiece centre = addCells(width, height, 0, 0, .5f, .5f, .5f, 0, 1, .5f, 0, .5f, .5f, 1, .5f, .5f, 1, 1, .25f, .25f, .75f, .75f);
        centre.setMainIndex(4);
        centre.cellShapes.add(new CellShape(1, 4));
        centre.showGuides = false;
        addShapes(width, height, 0, 2, 1, 2);
    }
}

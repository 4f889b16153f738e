package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon21 extends ShapeIcon {

    public VectorIcon21() {
        super(6);
    }
}

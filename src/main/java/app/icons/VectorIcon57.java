package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon57 extends ShapeIcon {

    public VectorIcon57() {
        super(6);
    }
}

package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon67 extends ShapeIcon {

    public VectorIcon67() {
        super(6);
    }
}

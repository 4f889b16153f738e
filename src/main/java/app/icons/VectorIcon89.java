package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon89 extends ShapeIcon {

    public VectorIcon89() {
        super(6);
    }
}

package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon36 extends ShapeIcon {

    public VectorIcon36() {
        super(6);
    }
}

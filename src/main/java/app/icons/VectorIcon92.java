package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon92 extends ShapeIcon {

    public VectorIcon92() {
        super(6);
    }
}

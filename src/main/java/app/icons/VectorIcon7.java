package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon7 extends ShapeIcon {

    public VectorIcon7() {
        super(6);
    }
}

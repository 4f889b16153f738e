package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon48 extends ShapeIcon {

    public VectorIcon48() {
        super(8);
    }
}

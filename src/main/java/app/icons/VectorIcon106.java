package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon106 extends ShapeIcon {

    public VectorIcon106() {
        super(8);
    }
}

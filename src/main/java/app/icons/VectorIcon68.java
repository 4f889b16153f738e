package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon68 extends ShapeIcon {

    public VectorIcon68() {
        super(8);
    }
}

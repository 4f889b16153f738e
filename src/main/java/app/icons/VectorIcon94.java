package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon94 extends ShapeIcon {

    public VectorIcon94() {
        super(8);
    }
}

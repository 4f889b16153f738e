package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon37 extends ShapeIcon {

    public VectorIcon37() {
        super(8);
    }
}

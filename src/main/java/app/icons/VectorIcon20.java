package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon20 extends ShapeIcon {

    public VectorIcon20() {
        super(5);
    }
}

package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon58 extends ShapeIcon {

    public VectorIcon58() {
        super(8);
    }
}

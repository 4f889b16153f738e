package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon31 extends ShapeIcon {

    public VectorIcon31() {
        super(3);
    }
}

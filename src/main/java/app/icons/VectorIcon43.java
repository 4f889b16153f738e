package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon43 extends ShapeIcon {

    public VectorIcon43() {
        super(3);
    }
}

package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon88 extends ShapeIcon {

    public VectorIcon88() {
        super(3);
    }
}

package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon54 extends ShapeIcon {

    public VectorIcon54() {
        super(3);
    }
}

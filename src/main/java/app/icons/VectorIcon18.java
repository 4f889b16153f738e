package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon18 extends ShapeIcon {

    public VectorIcon18() {
        super(3);
    }
}

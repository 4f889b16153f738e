package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon3 extends ShapeIcon {

    public VectorIcon3() {
        super(3);
    }
}

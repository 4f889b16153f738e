package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon76 extends ShapeIcon {

    public VectorIcon76() {
        super(3);
    }
}

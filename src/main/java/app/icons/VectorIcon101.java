package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon101 extends ShapeIcon {

    public VectorIcon101() {
        super(3);
    }
}

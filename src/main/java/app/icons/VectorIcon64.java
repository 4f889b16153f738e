package app.icons;

/** Stand-in art: a triangle. */
public class VectorIcon64 extends ShapeIcon {

    public VectorIcon64() {
        super(3);
    }
}

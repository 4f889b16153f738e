package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon50 extends ShapeIcon {

    public VectorIcon50() {
        super(-5);
    }
}

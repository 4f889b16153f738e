package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon24 extends ShapeIcon {

    public VectorIcon24() {
        super(-5);
    }
}

package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon11 extends ShapeIcon {

    public VectorIcon11() {
        super(-5);
    }
}

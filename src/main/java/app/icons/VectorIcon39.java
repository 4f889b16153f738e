package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon39 extends ShapeIcon {

    public VectorIcon39() {
        super(-5);
    }
}

package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon70 extends ShapeIcon {

    public VectorIcon70() {
        super(-5);
    }
}

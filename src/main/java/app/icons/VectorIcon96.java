package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon96 extends ShapeIcon {

    public VectorIcon96() {
        super(-5);
    }
}

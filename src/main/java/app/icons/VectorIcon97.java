package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon97 extends ShapeIcon {

    public VectorIcon97() {
        super(-6);
    }
}

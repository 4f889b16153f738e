package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon84 extends ShapeIcon {

    public VectorIcon84() {
        super(-6);
    }
}

package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon12 extends ShapeIcon {

    public VectorIcon12() {
        super(-6);
    }
}

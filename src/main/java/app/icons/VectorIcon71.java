package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon71 extends ShapeIcon {

    public VectorIcon71() {
        super(-6);
    }
}

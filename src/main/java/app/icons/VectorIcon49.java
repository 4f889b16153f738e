package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon49 extends ShapeIcon {

    public VectorIcon49() {
        super(-4);
    }
}

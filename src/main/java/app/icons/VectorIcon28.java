package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon28 extends ShapeIcon {

    public VectorIcon28() {
        super(-6);
    }
}

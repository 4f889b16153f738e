package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon72 extends ShapeIcon {

    public VectorIcon72() {
        super(-8);
    }
}

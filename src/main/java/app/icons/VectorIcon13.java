package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon13 extends ShapeIcon {

    public VectorIcon13() {
        super(-8);
    }
}

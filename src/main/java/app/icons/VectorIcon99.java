package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon99 extends ShapeIcon {

    public VectorIcon99() {
        super(-8);
    }
}

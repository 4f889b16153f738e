package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon29 extends ShapeIcon {

    public VectorIcon29() {
        super(-8);
    }
}

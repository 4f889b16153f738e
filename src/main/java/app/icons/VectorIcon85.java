package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon85 extends ShapeIcon {

    public VectorIcon85() {
        super(-8);
    }
}

package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon62 extends ShapeIcon {

    public VectorIcon62() {
        super(-8);
    }
}

package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon41 extends ShapeIcon {

    public VectorIcon41() {
        super(-8);
    }
}

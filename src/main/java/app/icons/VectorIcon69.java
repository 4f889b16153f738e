package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon69 extends ShapeIcon {

    public VectorIcon69() {
        super(-4);
    }
}

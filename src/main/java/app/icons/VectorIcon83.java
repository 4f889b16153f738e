package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon83 extends ShapeIcon {

    public VectorIcon83() {
        super(-5);
    }
}

package app.icons;

/** Stand-in art: a five-pointed star. */
public class VectorIcon60 extends ShapeIcon {

    public VectorIcon60() {
        super(-5);
    }
}

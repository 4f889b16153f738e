package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon23 extends ShapeIcon {

    public VectorIcon23() {
        super(-4);
    }
}

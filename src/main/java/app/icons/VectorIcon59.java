package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon59 extends ShapeIcon {

    public VectorIcon59() {
        super(-4);
    }
}

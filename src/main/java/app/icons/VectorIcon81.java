package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon81 extends ShapeIcon {

    public VectorIcon81() {
        super(-4);
    }
}

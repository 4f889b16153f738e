package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon10 extends ShapeIcon {

    public VectorIcon10() {
        super(-4);
    }
}

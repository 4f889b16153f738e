package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon61 extends ShapeIcon {

    public VectorIcon61() {
        super(-6);
    }
}

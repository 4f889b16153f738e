package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon40 extends ShapeIcon {

    public VectorIcon40() {
        super(-6);
    }
}

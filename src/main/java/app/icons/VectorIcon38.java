package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon38 extends ShapeIcon {

    public VectorIcon38() {
        super(-4);
    }
}

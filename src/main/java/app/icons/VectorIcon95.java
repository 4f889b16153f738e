package app.icons;

/** Stand-in art: a four-pointed star. */
public class VectorIcon95 extends ShapeIcon {

    public VectorIcon95() {
        super(-4);
    }
}

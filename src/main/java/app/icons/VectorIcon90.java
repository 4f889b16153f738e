package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon90 extends ShapeIcon {

    public VectorIcon90() {
        super(4);
    }
}

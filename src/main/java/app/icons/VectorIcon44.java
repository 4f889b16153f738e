package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon44 extends ShapeIcon {

    public VectorIcon44() {
        super(4);
    }
}

package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon102 extends ShapeIcon {

    public VectorIcon102() {
        super(4);
    }
}

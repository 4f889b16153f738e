package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon19 extends ShapeIcon {

    public VectorIcon19() {
        super(4);
    }
}

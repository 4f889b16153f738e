package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon77 extends ShapeIcon {

    public VectorIcon77() {
        super(4);
    }
}
